// Stand-in for XhsEmoticonsKeyboard (not available here): the panel under the input row that shows emoticon pages.
package sj.keyboard.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.adpater.PageSetAdapter;

public class FuncLayout extends LinearLayout {

    public interface OnFuncKeyBoardListener {
        void OnFuncPop(int height);

        void OnFuncClose();
    }

    private final List<OnFuncKeyBoardListener> mListeners = new ArrayList<OnFuncKeyBoardListener>();
    private final ViewPager mPager;
    private int mHeight;

    public FuncLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    public void addOnKeyBoardListener(OnFuncKeyBoardListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void setHeight(int height) {
        mHeight = height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /** The pages shown now, or null while closed. */
    public PageSetAdapter getShownAdapter() {
        return isOpen() ? (PageSetAdapter) mPager.getAdapter() : null;
    }

    public boolean isOpen() {
        return getVisibility() == VISIBLE;
    }

    public void show(PageSetAdapter adapter) {
        if (mPager.getAdapter() != adapter) {
            mPager.setAdapter(adapter);
        }
        if (!isOpen()) {
            setVisibility(VISIBLE);
            // In this stub listeners hear only show and hide, and only when visibility really
            // changes; in XhsEmoticonsKeyboard the FuncLayout's setVisibility override tells them
            // on every call.
            for (OnFuncKeyBoardListener l : mListeners) {
                l.OnFuncPop(mHeight);
            }
        }
    }

    public void hide() {
        if (isOpen()) {
            setVisibility(GONE);
            for (OnFuncKeyBoardListener l : mListeners) {
                l.OnFuncClose();
            }
        }
    }
}
