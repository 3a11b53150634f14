/*
 * Binds the layout's rl_bottom_tool view into the fragment's mBottomAreaRL field when bound, and
 * sets that field back to null on unbind.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.qihoo360.homecamera.mobile.R;

public class MachineMainFragment$$ViewBinder<T extends MachineMainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, so the inflated layout must contain
    // rl_bottom_tool.
    view = (View) finder.findRequiredView(source, R.id.rl_bottom_tool, "field 'mBottomAreaRL'");
    target.mBottomAreaRL = (RelativeLayout) finder.castView(view, R.id.rl_bottom_tool, "field 'mBottomAreaRL'");
  }

  @Override
  public void unbind(T target) {
    target.mBottomAreaRL = null;
  }
}
