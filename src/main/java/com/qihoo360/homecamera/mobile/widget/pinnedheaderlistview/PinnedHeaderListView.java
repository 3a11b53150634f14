/*
 * Keeps a copy of the current section's header drawn over the top of the list. The view registers
 * itself as its own scroll listener and forwards events to any listener set by callers. On each
 * onScroll it asks the SectionedBaseAdapter for the header of the first visible row's section,
 * measures and lays it out off-screen, and works out how far the next visible header pushes it up.
 * dispatchDraw then paints that header after the rows. Adapters that are not a
 * SectionedBaseAdapter show no pinned header.
 */
package com.qihoo360.homecamera.mobile.widget.pinnedheaderlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView for a SectionedBaseAdapter that keeps the header of the section at the top pinned
 * there; the next header pushes it up as it arrives.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    private SectionedBaseAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    private View mHeader;
    private int mHeaderSection = -1;
    /**
     * Zero or negative: the vertical shift of the pinned header while the next header pushes it
     * out.
     */
    private float mHeaderOffset;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super so that the override below, which only stores the caller's listener, does
        // not replace this view as the listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mHeader = null;
        mHeaderSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        // Forces the header view to be fetched again on the next scroll, since the data behind its
        // section may have changed.
        mHeader = null;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Adapter positions exclude any ListView header views added with addHeaderView.
        int first = firstVisibleItem - getHeaderViewsCount();
        if (mAdapter == null || mAdapter.getCount() == 0 || first < 0 || first >= mAdapter.getCount()) {
            mHeader = null;
            return;
        }
        int section = mAdapter.getSectionForPosition(first);
        if (mHeader == null || section != mHeaderSection) {
            mHeader = mAdapter.getSectionHeaderView(section, section == mHeaderSection ? mHeader : null, this);
            mHeaderSection = section;
            measureHeader();
        }
        mHeaderOffset = 0;
        for (int i = 0; i < visibleItemCount; i++) {
            int position = first + i;
            // Only the first section header below the top row matters; the top row itself is
            // skipped.
            if (position < mAdapter.getCount() && mAdapter.isSectionHeader(position) && position != first) {
                View child = getChildAt(i);
                // For example, a pinned header 40 px tall and the next header's top at 25 give an
                // offset of -15, so the pinned header slides up as the next one arrives.
                if (child != null && child.getTop() < mHeader.getMeasuredHeight()) {
                    mHeaderOffset = child.getTop() - mHeader.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    private void measureHeader() {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // A positive fixed height in the layout params is used exactly; otherwise the header takes
        // its natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        mHeader.measure(widthSpec, heightSpec);
        // Laid out at 0,0; dispatchDraw shifts it by the left padding and by the offset.
        mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so that it covers them, and clipped to its own height.
        if (mHeader != null && getChildCount() > 0) {
            int save = canvas.save();
            canvas.translate(getPaddingLeft(), mHeaderOffset);
            canvas.clipRect(0, 0, getWidth(), mHeader.getMeasuredHeight());
            mHeader.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
