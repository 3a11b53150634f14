/*
 * Abstract base for upload fragments that listen for actions and must provide select-all,
 * clear-selection and back-press handling.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;

public abstract class UploadFragmentBase extends BaseFragment implements ActionListener {

    public abstract void selectAll();

    public abstract void clearAllSelected();

    public abstract void clearAllSelectedNoExit();

    @Override
    public abstract boolean onBackPressed();

}
