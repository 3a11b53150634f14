/*
 * Abstract base for fragments hosted by MainActivity that share the activity's header, title, menu
 * and search views. onAttach keeps the host as a MainActivity. onViewCreated copies the host's
 * view references into public fields, so subclasses can change the shared header directly. Because
 * the copy reads mainActivity, it relies on onAttach having run first. Subclasses must implement
 * doChangeDevice and the ActionListener callbacks.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.ui.tabview.CommonTabLayout;

import java.util.ArrayList;

public abstract class TwoBaseFragment extends BaseFragment implements ActionListener {


    public View appbar;
    public View rootView;
    public View view2;
    public ImageView main_head_img;
    public TextView titleView;
    public ImageView main_head_img_profile;
    public ImageButton story_history;
    public ImageView dropDownMenu;
    public ImageButton menuBtn;
    public ImageView mRedPotIv;
    public TextView choose;
    public View title_layout;
    public View head_layout;
    public View backView;
    public MainActivity mainActivity;
    public View searchView;
    public View enterPlayer;
    public CommonTabLayout bottom;
    public View fragmentRootView;
    private ArrayList<DeviceInfo> deviceInfoArrayList;
    private DeviceInfo deviceInfo;

    /**
     * Each subclass supplies its own response when handed a DeviceInfo.
     */
    public abstract void doChangeDevice(DeviceInfo deviceInfo);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other context fails this cast with a
        // ClassCastException before the null check is reached.
        mainActivity = (MainActivity) context;
        if (mainActivity == null) {
            onDestroy();
            return;
        }

    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These fields alias the activity's own view objects rather than copies, so visibility or
        // text changes made here show in the shared header.
        rootView = mainActivity.rootView;
        appbar = mainActivity.appbar;
        view2 = mainActivity.view2;
        main_head_img = mainActivity.main_head_img;
        main_head_img_profile = mainActivity.main_head_img_profile;
        titleView = mainActivity.titleView;
        story_history = mainActivity.story_history;
        dropDownMenu = mainActivity.dropDownMenu;
        menuBtn = mainActivity.menuBtn;
        mRedPotIv = mainActivity.mRedPotIv;
        choose = mainActivity.choose;

        title_layout = mainActivity.title_layout;
        head_layout = mainActivity.head_layout;
        backView = mainActivity.backView;
        // Two fields take their values from host fields with different names, story_search and
        // enter_player.
        searchView =mainActivity.story_search;
        enterPlayer = mainActivity.enter_player;
    }


}
