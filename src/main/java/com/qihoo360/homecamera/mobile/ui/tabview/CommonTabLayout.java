/*
 * Builds its children from a list of tab entities and keeps them in step with a current index.
 * setTabData creates one weighted tab per entity and repaints, and setCurrentTab repaints. A click
 * either selects a new tab and tells the listener, or reports a reselect. Red dots sit in a list
 * parallel to the tabs, shown and hidden by position. updateTabs finds the icon and title by child
 * position, so it depends on the exact view tree setTabData builds.
 */
package com.qihoo360.homecamera.mobile.ui.tabview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.ui.tabview.listener.CustomTabEntity;
import com.qihoo360.homecamera.mobile.ui.tabview.listener.OnTabSelectListener;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.ArrayList;

/**
 * The main screen's bottom bar: one tab (icon over title) per entity, equal widths; the current
 * tab shows its selected icon and colour, and each tab can carry a red dot.
 */
public class CommonTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFF0096FF;
    private static final int COLOR_UNSELECTED = 0xFF999999;

    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private final ArrayList<View> mDots = new ArrayList<>();
    /**
     * Starts at 0, so the first tab is drawn selected after setTabData unless setCurrentTab ran
     * earlier; an index set before the tabs exist is kept and applied when they are built.
     */
    private int mCurrentTab;
    private OnTabSelectListener mListener;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        mTabEntities.clear();
        // The entities are copied into this list, so later changes to the caller's list do not
        // reach the tabs.
        mTabEntities.addAll(tabEntities);
        removeAllViews();
        mDots.clear();
        int dotSize = Utils.convertDpToPixel(getContext(), 8);
        for (int i = 0; i < mTabEntities.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            FrameLayout iconArea = new FrameLayout(getContext());
            ImageView icon = new ImageView(getContext());
            iconArea.addView(icon, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            View dot = new View(getContext());
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(0xFFFF3B30);
            dot.setBackgroundDrawable(red);
            dot.setVisibility(GONE);
            // The dot is an 8dp square in the top-right corner of the same frame as the icon, so
            // it overlaps the icon.
            iconArea.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.RIGHT));
            mDots.add(dot);
            tab.addView(iconArea, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(getContext());
            title.setText(mTabEntities.get(i).getTabTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Choosing a different tab repaints before the listener hears onTabSelect;
                    // tapping the current tab only reports onTabReselect.
                    if (mCurrentTab != position) {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    /**
     * Does not notify the listener; an index with no tab leaves every tab drawn unselected.
     */
    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /** Shows the red dot on the tab at position (ignored when there is no such tab). */
    public void showDot(int position) {
        if (position >= 0 && position < mDots.size()) {
            mDots.get(position).setVisibility(VISIBLE);
        }
    }

    /**
     * Hides a dot shown by showDot; positions without a tab are ignored.
     */
    public void hideMsg(int position) {
        if (position >= 0 && position < mDots.size()) {
            mDots.get(position).setVisibility(GONE);
        }
    }

    private void updateTabs() {
        // Bounded by both counts, so it does nothing before setTabData has built any tabs.
        for (int i = 0; i < getChildCount() && i < mTabEntities.size(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == mCurrentTab;
            CustomTabEntity entity = mTabEntities.get(i);
            // Child 0 of a tab is the icon frame, whose first child is the icon; child 1 is the
            // title, in the order setTabData adds them.
            ImageView icon = (ImageView) ((FrameLayout) tab.getChildAt(0)).getChildAt(0);
            icon.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
            tab.setSelected(selected);
        }
    }
}
