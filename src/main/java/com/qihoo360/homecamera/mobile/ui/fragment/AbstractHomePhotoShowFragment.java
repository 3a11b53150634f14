/*
 * Abstract fragment contract for photo-list screens with multi-select: subclasses expose the
 * selected and total counts, toggle check-box visibility and the check-all state, and refresh
 * their data.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.support.v4.app.Fragment;

public abstract class AbstractHomePhotoShowFragment extends Fragment {

    public abstract int getmSelectCount();

    public abstract void setmSelectCount(int mSelectCount);

    public abstract void setSelectCheckAllChecked(int mSelectCount);

    public abstract void setSelectCheckVisible(boolean checkVisible);

    public abstract void notifyData();

    public abstract int getmTotalCount();
}
