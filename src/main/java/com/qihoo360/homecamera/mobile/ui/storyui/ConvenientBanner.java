/*
 * Lays a row of indicator dots over the bottom centre of a ViewPager. setPages installs an adapter
 * that builds pages on demand from holders, and setPageIndicator supplies the two dot images. Both
 * setters rebuild the dots, so they may be called in either order. Dots exist only once images and
 * at least two pages are set, and a page-change listener repaints them whenever a page is
 * selected.
 */
package com.qihoo360.homecamera.mobile.ui.storyui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.homecamera.mobile.ui.storyui.holder.CBViewHolderCreator;
import com.qihoo360.homecamera.mobile.ui.storyui.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of pages to swipe through, with a dot per page below them. Each page is built by a holder
 * from the creator: createView, then UpdateUI with the page's data.
 */
public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private final List<ImageView> mDots = new ArrayList<>();
    private List<T> mDatas = new ArrayList<>();
    private CBViewHolderCreator mCreator;
    private int[] mIndicatorIds;

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        // A generated id lets the framework save and restore the pager's state, which it does not
        // do for views without an id.
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(mIndicator, lp);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    /**
     * The pages: one per item of datas, built by holders of holderCreator.
     */
    public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        mCreator = holderCreator;
        // The list must not be null, because buildDots and getCount read its size.
        mDatas = datas;
        mPager.setAdapter(new Adapter());
        buildDots();
        return this;
    }

    /**
     * The dot images: ids[0] for the other pages, ids[1] for the one shown.
     */
    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        // Fewer than two entries makes showDot throw ArrayIndexOutOfBoundsException once any dots
        // exist.
        mIndicatorIds = ids;
        buildDots();
        return this;
    }

    private void buildDots() {
        mIndicator.removeAllViews();
        mDots.clear();
        // With one page or none, or with no images yet, the row is left empty; showDot then loops
        // over nothing.
        if (mIndicatorIds == null || mDatas.size() < 2) {
            return;
        }
        // 4dp of padding on every side of each dot, converted to pixels: at density 2 that is 8.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(pad, pad, pad, pad);
            mIndicator.addView(dot);
            mDots.add(dot);
        }
        // Paints the dots for the page currently shown at once, instead of waiting for a page
        // change.
        showDot(mPager.getCurrentItem());
    }

    private void showDot(int position) {
        for (int i = 0; i < mDots.size(); i++) {
            // With three pages and position 1, dots 0 and 2 get ids[0] and dot 1 gets ids[1].
            mDots.get(i).setImageResource(mIndicatorIds[i == position ? 1 : 0]);
        }
    }

    private class Adapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page gets a fresh holder from the creator, and holders are never reused. The
            // view is built first, then UpdateUI binds the item at the same position.
            Holder<T> holder = (Holder<T>) mCreator.createHolder();
            View view = holder.createView(container.getContext(), position);
            holder.UpdateUI(container.getContext(), position, mDatas.get(position));
            container.addView(view);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity and destroyItem can remove it directly.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
