// Stand-in for XhsEmoticonsKeyboard (not available here): pager adapter over emoticon pages.
package sj.keyboard.adpater;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.EmoticonPageEntity;

public class PageSetAdapter extends PagerAdapter {

    private final List<EmoticonPageEntity> mPages = new ArrayList<EmoticonPageEntity>();

    public void add(EmoticonPageEntity page) {
        if (page != null) {
            mPages.add(page);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mPages.get(position).instantiateItem(container, position);
        if (view == null) {
            view = new View(container.getContext());
        }
        if (view.getParent() != container) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
