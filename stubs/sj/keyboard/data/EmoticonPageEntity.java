// Stand-in for XhsEmoticonsKeyboard (not available here): one page of emoticons in a row x line grid.
package sj.keyboard.data;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class EmoticonPageEntity<T> {

    /** Builds the page's view (e.g. a GridView with an emoticon adapter). */
    public interface PageViewInstantiateListener {
        View instantiateItem(ViewGroup container, int position, EmoticonPageEntity pageEntity);
    }

    private final List<T> mEmoticonList;
    private final int mRow;
    private final int mLine;
    private final PageViewInstantiateListener mInstantiateListener;
    private View mRootView;

    public EmoticonPageEntity(List<T> emoticonList, int row, int line, PageViewInstantiateListener listener) {
        mEmoticonList = emoticonList;
        mRow = row;
        mLine = line;
        mInstantiateListener = listener;
    }

    public List<T> getEmoticonList() {
        return mEmoticonList;
    }

    public int getRow() {
        return mRow;
    }

    public int getLine() {
        return mLine;
    }

    /** The page's view, built once by the listener. */
    public View instantiateItem(ViewGroup container, int position) {
        if (mRootView == null && mInstantiateListener != null) {
            mRootView = mInstantiateListener.instantiateItem(container, position, this);
        }
        return mRootView;
    }
}
