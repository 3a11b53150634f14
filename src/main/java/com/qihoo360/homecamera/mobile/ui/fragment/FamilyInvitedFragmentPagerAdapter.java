package com.qihoo360.homecamera.mobile.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.qihoo360.homecamera.mobile.adapter.MainViewPagerAdapter;

import java.util.List;

/**
 * The pages of PadFamilyManageFragment, in the order of the list. A page learns it is visible
 * (and loads its list through its host) only once it is attached.
 */
public class FamilyInvitedFragmentPagerAdapter extends MainViewPagerAdapter {

    /** The page made primary before it was attached: {position, fragment}. */
    private Object[] mPendingPrimary;

    public FamilyInvitedFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof Fragment && !((Fragment) object).isAdded()) {
            mPendingPrimary = new Object[]{position, object};
            return;
        }
        super.setPrimaryItem(container, position, object);
    }

    /** Adds the new pages, then tells the primary one it is visible. */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (mPendingPrimary != null) {
            Object[] pending = mPendingPrimary;
            mPendingPrimary = null;
            super.setPrimaryItem(container, (Integer) pending[0], pending[1]);
        }
    }
}
