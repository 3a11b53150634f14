package com.qihoo360.homecamera.mobile.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of PadFamilyManageFragment, in the order of the list.
 */
public class FamilyInvitedFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public FamilyInvitedFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
