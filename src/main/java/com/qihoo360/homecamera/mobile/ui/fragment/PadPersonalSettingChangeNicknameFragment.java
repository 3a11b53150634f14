/*
 * Edits the user's nickname inside a SettingDetialActivity host. onCreateView prefills the field
 * from the host's getmNickName and hides the host's right-hand text button. The fragment's own
 * save view then calls the host's rightButtonTvClick in its place. getTitle returns the field's
 * current text.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.MagicTextLengthWatcher;

public class PadPersonalSettingChangeNicknameFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEtNickname;
    private TextView saveNickname;

    /**
     * Unlike the account page, this returns a new fragment on every call.
     */
    public static PadPersonalSettingChangeNicknameFragment getInstance() {

        return new PadPersonalSettingChangeNicknameFragment();
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pad_title, null);
        mEtNickname = (EditText) view.findViewById(R.id.et_nickname);
        // Watches edits with a MagicTextLengthWatcher given 14 and this same field.
        mEtNickname.addTextChangedListener(new MagicTextLengthWatcher(14,mEtNickname));
        view.findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
        ImageView imageClean  = (ImageView) view.findViewById(R.id.clean_name);
        imageClean.setOnClickListener(this);
        saveNickname = (TextView) view.findViewById(R.id.save_nickname);
        saveNickname.setOnClickListener(this);
        // Reads the nickname the account page stored in the host through setmNickName; the cast
        // throws ClassCastException for any other host activity.
        final String nickname = ((SettingDetialActivity) getActivity()).getmNickName();
        mEtNickname.setText(nickname);
        // The cursor goes after the last character of the shown text. Empty or null
        // nicknames skip this.
        if(!TextUtils.isEmpty(nickname))
        mEtNickname.setSelection(mEtNickname.getText().length());
        ((SettingDetialActivity)getActivity()).hideRightButtonTv();

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clean_name:
                // Clears only the field; nothing is saved until the save view is clicked.
                mEtNickname.setText("");
                break;
            // Saving runs the host's handler for its right-hand text button, which onCreateView
            // hid.
            case R.id.save_nickname:
                ((SettingDetialActivity)getActivity()).rightButtonTvClick();
                break;
            default:
                break;
        }
    }

    /**
     * Reads mEtNickname, so it depends on onCreateView having run first.
     */
    public String getTitle(){
        return mEtNickname.getText().toString();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only passes the hint to the superclass; unlike the account page, nothing is refreshed on
        // becoming visible.
        super.setUserVisibleHint(isVisibleToUser);
    }
    @Override
    public void onResume() {
        // Page start here pairs with page end in onPause, both reported under this class name.
        QHStatAgent.onPageStart(getActivity(), "PadPersonalSettingChangeNicknameFragment");
        CLog.i("devtrace", "PadPersonalSettingChangeNicknameFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadPersonalSettingChangeNicknameFragment");
        CLog.i("devtrace", "PadPersonalSettingChangeNicknameFragment onPageEnd");
        super.onPause();
    }

}
