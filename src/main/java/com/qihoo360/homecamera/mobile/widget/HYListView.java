package com.qihoo360.homecamera.mobile.widget;

import android.view.MotionEvent;
import android.widget.AbsListView;

/**
 * The chat list's listener: asked to load older rows, and told of touches and scroll-state changes.
 */
public class HYListView {

    public interface OnRefreshListener {
        void onRefresh();

        void onListViewTouch(MotionEvent event);

        void onListViewScroll(AbsListView view, int scrollState);
    }
}
