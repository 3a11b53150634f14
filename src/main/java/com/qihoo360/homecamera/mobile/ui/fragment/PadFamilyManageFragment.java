/*
 * Shows a device's family invitations as a two-page pager, with the invited list on page 0 and the
 * inviting list on page 1. It highlights the tab label that matches the current page, and it
 * reloads both lists whenever the refresh broadcast arrives. getInstance stores the DeviceInfo in
 * the arguments, and onCreate reads it back. onCreateView builds the pager, then looks up the
 * labels, then registers the receiver, which stays active until onDestroy unregisters it. onResume
 * and onPause report the page start and page end to the stats agent under the same page name.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public class PadFamilyManageFragment extends BaseFragment {
    private DeviceInfo devInfo;

    private BroadcastReceiver refreshInvitedAndInvitingListReceiver;

    private TextViewWithFont mInvitedFamily;
    private TextViewWithFont mInvitingFamily;

    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragmentsList;
    private Fragment mFamilyInvitedFragment;
    private Fragment mFamilyInvitingFragment;

    /**
     * Each call builds a new fragment. The device info travels in the arguments, keyed by the
     * DeviceInfo simple class name, which onCreate reads back.
     */
    public static PadFamilyManageFragment getInstance(DeviceInfo deviceInfo) {
        PadFamilyManageFragment fragment = new PadFamilyManageFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(DeviceInfo.class.getSimpleName(), deviceInfo);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If no arguments were set, devInfo stays null.
            devInfo = getArguments().getParcelable(DeviceInfo.class.getSimpleName());
        }
    }

    private void initView(View v) {
        mInvitedFamily = (TextViewWithFont)v.findViewById(R.id.tv_invited_family);
        mInvitingFamily = (TextViewWithFont)v.findViewById(R.id.tv_inviting_family);
    }

    private void registerBroadcast() {
        // The receiver ignores the intent's contents and refreshes whichever child pages the
        // fields currently hold, casting each one to its concrete type. Any exception is printed
        // and swallowed, so a failed refresh does not escape onReceive.
        refreshInvitedAndInvitingListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    if (mFamilyInvitedFragment != null) {
                        ((FamilyInvitedFragment) mFamilyInvitedFragment).refreshList();
                    }
                    if (mFamilyInvitingFragment != null) {
                        ((FamilyInvitingFragment) mFamilyInvitingFragment).refreshList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        // The receiver is registered on the host activity, not on this fragment, so the same
        // activity must unregister it in onDestroy.
        getActivity().registerReceiver(refreshInvitedAndInvitingListReceiver, new IntentFilter("com.qihoo.jia.REFRESH_INVITED_AND_INVITING_LIST"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pad_family_manager_fragment_layout, container, false);

        // The page listener attached here writes to the label fields, so initView must run before
        // any page change can happen; both calls finish before the view is returned.
        initViewPager(v);
        initView(v);

        // onCreateView can run again for the same fragment instance, and this null check stops a
        // second receiver from being registered. onDestroy resets the field to null.
        if (refreshInvitedAndInvitingListReceiver == null) {
            registerBroadcast();
        }
        return v;
    }
    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(prefix, fd, writer, args);
    }

    private void initViewPager(View v) {
        mViewPager = (ViewPager)v.findViewById(R.id.viewpager);
        mFragmentsList = new ArrayList<Fragment>();
        // Every onCreateView creates fresh child pages and replaces these fields, so later
        // broadcasts refresh only the newest pages.
        mFamilyInvitedFragment = new FamilyInvitedFragment();
        mFamilyInvitingFragment = new FamilyInvitingFragment();

        mFragmentsList.add(mFamilyInvitedFragment);
        mFragmentsList.add(mFamilyInvitingFragment);

        // Pages follow the order of mFragmentsList, so position 0 is the invited list. The adapter
        // is given this fragment's child fragment manager.
        mViewPager.setAdapter(new FamilyInvitedFragmentPagerAdapter(getChildFragmentManager(), mFragmentsList));
        // setCurrentItem(0) runs before the listener is attached, so it triggers no onPageSelected
        // call. The labels keep their layout colours until the first page change.
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected page's label turns white and the other turns grey; for example, swiping
            // to page 1 makes the inviting label white. Any position other than 0 or 1 leaves both
            // colours unchanged.
            switch (position) {
                case 0:
                    mInvitedFamily.setBackgroundColor(0xFFFFFFFF);
                    mInvitingFamily.setBackgroundColor(0xFFAAAAAA);
                    break;
                case 1:
                    mInvitedFamily.setBackgroundColor(0xFFAAAAAA);
                    mInvitingFamily.setBackgroundColor(0xFFFFFFFF);
                    break;
            }
        }

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and cleared before super.onDestroy, which pairs with the
        // one-time registration in onCreateView.
        getActivity().unregisterReceiver(refreshInvitedAndInvitingListReceiver);
        refreshInvitedAndInvitingListReceiver = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The page name here must match the one in onPause so the stats agent can pair the start
        // and end events.
        QHStatAgent.onPageStart(getActivity(), "PadFamilyManageFragment");
        CLog.i("devuser", "PadFamilyManageFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadFamilyManageFragment");
        CLog.i("devuser", "PadFamilyManageFragment onPageEnd");
        super.onPause();
    }

}
