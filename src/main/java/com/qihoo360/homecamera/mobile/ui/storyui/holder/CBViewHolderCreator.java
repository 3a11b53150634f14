/*
 * Factory whose createHolder returns a holder of the given type.
 */
package com.qihoo360.homecamera.mobile.ui.storyui.holder;

public interface CBViewHolderCreator<Holder> {
    /**
     * 创建ViewHolder
     */
    public Holder createHolder();
}
