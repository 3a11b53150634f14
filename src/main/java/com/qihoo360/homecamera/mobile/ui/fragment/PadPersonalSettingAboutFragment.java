/*
 * Shows the current version and four tappable rows, and hands each tap to the hosting
 * SettingDetialActivity, which swaps the shown fragment. The site and forum rows get their own
 * fragments. The licence and privacy rows get a protocolPage built from a fixed address and a
 * title string.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;

/**
 * The about page (key PAD_PERSONAL_SETTING_ABOUT_ITEM): the app version and the official site,
 * forum, licence and privacy pages, opened in the host.
 */
public class PadPersonalSettingAboutFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed with the software protocol title to SettingDetialActivity.protocolPage when the
     * licence row is tapped; PRIVACY_URL is used the same way for the privacy row.
     */
    public static final String LICENSE_URL = "http://app.example/story/wap_protocol_license.html";
    public static final String PRIVACY_URL = "http://app.example/story/wap_protocol_privacy.html";

    /**
     * Returns a new fragment on every call; nothing is cached.
     */
    public static PadPersonalSettingAboutFragment getInstance() {
        return new PadPersonalSettingAboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_setting_about, null);
        ((TextView) view.findViewById(R.id.tv_about_version)).setText(getString(R.string.current_version, SysConfig.VERSION_NAME));
        view.findViewById(R.id.item_about_website).setOnClickListener(this);
        view.findViewById(R.id.item_about_forum).setOnClickListener(this);
        view.findViewById(R.id.item_about_protocol).setOnClickListener(this);
        view.findViewById(R.id.item_about_privacy).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the host is a SettingDetialActivity; under any other activity it throws
        // ClassCastException.
        SettingDetialActivity host = (SettingDetialActivity) getActivity();
        switch (v.getId()) {
            case R.id.item_about_website:
                host.replaceFragment(PadPersonalSettingWebsiteFragment.getInstance());
                break;
            case R.id.item_about_forum:
                host.replaceFragment(PadPersonalSettingForumFragment.getInstance());
                break;
            case R.id.item_about_protocol:
                host.replaceFragment(SettingDetialActivity.protocolPage(LICENSE_URL, R.string.software_protocol));
                break;
            case R.id.item_about_privacy:
                host.replaceFragment(SettingDetialActivity.protocolPage(PRIVACY_URL, R.string.privacy_protocol));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }
}
