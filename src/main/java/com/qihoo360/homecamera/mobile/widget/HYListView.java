package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Chat list: pulling down while the first row is fully shown asks the listener to load older
 * rows; touches and scroll-state changes are passed on too.
 */
public class HYListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();

        void onListViewTouch(MotionEvent event);

        void onListViewScroll(AbsListView view, int scrollState);
    }

    /** How far (dp) the finger has to pull down from the top. */
    private static final int PULL_DISTANCE_DP = 60;

    private OnRefreshListener mRefreshListener;
    private float mPullStartY = -1;
    private boolean mRefreshing;

    public HYListView(Context context) {
        this(context, null);
    }

    public HYListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Called once the older rows are in, so the next pull refreshes again. */
    public void onRefreshComplete() {
        mRefreshing = false;
    }

    private boolean atTop() {
        if (getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshListener != null) {
            mRefreshListener.onListViewTouch(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullStartY < 0 && atTop()) {
                    mPullStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                float pulled = mPullStartY < 0 ? 0 : ev.getY() - mPullStartY;
                float need = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (pulled >= need && !mRefreshing && mRefreshListener != null) {
                    mRefreshing = true;
                    mRefreshListener.onRefresh();
                }
                mPullStartY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPullStartY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mRefreshListener != null) {
            mRefreshListener.onListViewScroll(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
