/*
 * The caller supplies the pages and they are reused. Each page's grid gets its slice of the
 * expression_names array the first time the page is shown. A tap turns the page and cell index
 * into an emoji id for the ExpressInterface.
 */
package com.qihoo360.homecamera.machine.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.qihoo360.homecamera.mobile.R;

import java.util.List;

/**
 * Pages of the sound emoji panel: each page's grid lists the emojis (ids 1 to 8); a tap sends
 * the emoji.
 */
public class ExpressionAdapter extends PagerAdapter {

    public interface ExpressInterface {
        void sendExpress(int emojiId);
    }

    /** Emojis per page. */
    private static final int PAGE_SIZE = 8;

    private final List<View> mViews;
    private final ExpressInterface mExpressInterface;

    public ExpressionAdapter(List<View> views, ExpressInterface expressInterface) {
        mViews = views;
        mExpressInterface = expressInterface;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so the match is by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = mViews.get(position);
        GridView grid = (GridView) page.findViewById(R.id.expression_grid);
        // A grid that already has an adapter is left alone. A page destroyed and shown again keeps
        // its adapter and listener instead of getting new ones.
        if (grid != null && grid.getAdapter() == null) {
            String[] names = page.getResources().getStringArray(R.array.expression_names);
            // Each page gets a slice of PAGE_SIZE names. With 12 names, page 1 gets indexes 8 to
            // 11, and page 2 clamps to an empty slice instead of failing.
            int from = Math.min(position * PAGE_SIZE, names.length);
            int to = Math.min(from + PAGE_SIZE, names.length);
            final String[] pageNames = new String[to - from];
            System.arraycopy(names, from, pageNames, 0, pageNames.length);
            grid.setAdapter(new ArrayAdapter<String>(page.getContext(), R.layout.expression_adapter_item,
                    R.id.expression_item, pageNames));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    if (mExpressInterface != null) {
                        // The id is page index times PAGE_SIZE, plus the cell, plus one. The third
                        // cell sends 3 on page 0 and 11 on page 1.
                        mExpressInterface.sendExpress(position * PAGE_SIZE + pos + 1);
                    }
                }
            });
        }
        // destroyItem removes this same view before it can be added again, because a view that
        // still has a parent cannot be added to another.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
