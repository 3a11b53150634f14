/*
 * Callback receiving the position of a clicked item.
 */
package com.qihoo360.homecamera.mobile.ui.storyui.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
