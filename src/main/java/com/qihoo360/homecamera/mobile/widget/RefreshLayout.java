/*
 * Extends SwipeRefreshLayout with a pull-up load. dispatchTouchEvent records the Y of each
 * ACTION_DOWN; on ACTION_UP after an upward swipe longer than the touch slop, it calls
 * OnLoadListener.onLoad if canLoad allows. Both the pull-down check (canChildScrollUp) and the
 * load check search the child tree again each time for visible RecyclerViews and AbsListViews
 * through visibleLists. mLoading blocks further loads until the owner calls setLoading(false).
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull down to refresh (SwipeRefreshLayout) plus pull up at the end of the list to load more. The
 * list may sit anywhere inside the layout's child; of several lists the visible ones count.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * The minimum finger travel in px before a swipe counts as a pull-up.
     */
    private final int mTouchSlop;
    private OnLoadListener mOnLoadListener;
    private boolean mLoading;
    private float mDownY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    /**
     * Ends (false) a load started by pulling up; no other load starts while one runs.
     */
    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public boolean canChildScrollUp() {
        // The pull-to-refresh gesture starts only when no visible list can scroll up, that is,
        // when all of them are at their top.
        for (View list : visibleLists()) {
            if (list.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY - event.getY() > mTouchSlop && canLoad()) {
                    // Set before the callback, so a second gesture during the load is ignored even
                    // if onLoad returns at once.
                    mLoading = true;
                    mOnLoadListener.onLoad();
                }
                break;
            default:
                break;
        }
        // Every event still reaches SwipeRefreshLayout, so the pull-down gesture works alongside
        // the pull-up check.
        return super.dispatchTouchEvent(event);
    }

    /**
     * A list with items is shown and none of the shown lists can scroll further down.
     */
    private boolean canLoad() {
        if (mOnLoadListener == null || mLoading || isRefreshing()) {
            return false;
        }
        boolean hasItems = false;
        for (View list : visibleLists()) {
            if (list.canScrollVertically(1)) {
                // Any shown list that can still scroll down means the end has not been reached.
                return false;
            }
            if (list instanceof RecyclerView) {
                RecyclerView.Adapter adapter = ((RecyclerView) list).getAdapter();
                hasItems |= adapter != null && adapter.getItemCount() > 0;
            } else {
                // collect adds only RecyclerViews and AbsListViews, so this cast cannot fail.
                hasItems |= ((AbsListView) list).getCount() > 0;
            }
        }
        return hasItems;
    }

    private List<View> visibleLists() {
        List<View> lists = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            collect(getChildAt(i), lists);
        }
        return lists;
    }

    private static void collect(View view, List<View> into) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The search stops at a list, so a list nested inside a list item is not collected.
        if (view instanceof RecyclerView || view instanceof AbsListView) {
            into.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }
}
