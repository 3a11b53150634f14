/*
 * Builds one TextView per page of a ViewPager's adapter inside a horizontal LinearLayout held by
 * this scroll view, and draws dividers and an orange indicator bar on top in onDraw. setViewPager
 * registers a page-change listener that records the current page and scroll fraction in mCurrent
 * and mOffset; onDraw uses these to slide the bar between tabs. The same listener scrolls the
 * selected tab to the middle. notifyDataSetChanged rebuilds the tabs and does nothing until a
 * pager with an adapter is set, so setShouldExpand before setViewPager only stores the flag.
 */
package com.qihoo360.homecamera.mobile.widget.PagerTabStrip.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The titles of a ViewPager's pages in a row: tapping one shows its page, a bar under the title
 * follows the page shown, thin dividers stand between the titles. With shouldExpand the titles
 * share the width; otherwise each is as wide as its text and the row scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The row of tab views; the positions of its children drive where the dividers and the
     * indicator are drawn.
     */
    private final LinearLayout mTabs;
    private final Paint mIndicatorPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    private ViewPager mPager;
    private int mIndicatorHeight;
    private boolean mShouldExpand;
    /**
     * The index of the page at the left edge while scrolling, as reported by onPageScrolled;
     * mOffset is the fraction (0 to 1) scrolled toward the next page.
     */
    private int mCurrent;
    private float mOffset;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport makes the row at least as wide as this view, so weighted tabs with
        // shouldExpand share the full width.
        setFillViewport(true);
        // A scroll view skips onDraw by default, but the dividers and the bar are drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        mTabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // The default bar height is 3 dp, e.g. 9 px at density 3.
        mIndicatorHeight = (int) (3 * density);
        mIndicatorPaint.setColor(Color.parseColor("#ff8a00"));
        // The divider is black with alpha 0x1A and a stroke of 1 dp.
        mDividerPaint.setColor(0x1A000000);
        mDividerPaint.setStrokeWidth(density);
    }

    /** Height of the bar under the current title, in px. */
    public void setIndicatorHeight(int indicatorHeightPx) {
        mIndicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Rebuilds the tabs so their layout params switch between weighted and wrap-content.
        notifyDataSetChanged();
    }

    public void setDividerColor(int dividerColor) {
        mDividerPaint.setColor(dividerColor);
        invalidate();
    }

    /** Shows the titles of the pager's adapter, which must be set already. */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrent = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                mCurrent = position;
                mOffset = 0;
                View tab = mTabs.getChildAt(position);
                if (tab != null) {
                    // Scrolls so the selected tab is centred. For example, a tab at left 300 with
                    // width 100 in a 400 wide strip gives 300 - (400 - 100)/2 = 150;
                    // HorizontalScrollView clamps the value to its scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        // The tabs are rebuilt from scratch, so their titles and count follow the adapter as it is
        // at call time.
        mTabs.removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(mPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the captured loop index, so each tab selects its own page.
                    mPager.setCurrentItem(position);
                }
            });
            mTabs.addView(tab, mShouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Syncs the indicator with the pager; mOffset keeps its last value.
        mCurrent = mPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mTabs.getChildCount();
        if (count == 0) {
            return;
        }
        int height = getHeight();
        // Draws dividers only between neighbours (count - 1 of them), at each tab's right edge,
        // from a quarter to three quarters of the height.
        for (int i = 0; i < count - 1; i++) {
            View tab = mTabs.getChildAt(i);
            canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, mDividerPaint);
        }
        // Clamped so that an mCurrent left over after the tabs shrink still points at an existing
        // tab.
        View current = mTabs.getChildAt(Math.min(mCurrent, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // While dragging, both edges of the bar move toward the next tab. For example, current
        // 0..100, next 100..250 and offset 0.4 give 40..160.
        if (mOffset > 0 && mCurrent < count - 1) {
            View next = mTabs.getChildAt(mCurrent + 1);
            left += (next.getLeft() - left) * mOffset;
            right += (next.getRight() - right) * mOffset;
        }
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
    }
}
