/*
 * Tab callbacks, split between selecting a position and reselecting one.
 */
package com.qihoo360.homecamera.mobile.ui.tabview.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
