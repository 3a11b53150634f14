// Stand-in for XhsEmoticonsKeyboard (not available here): layout that tracks its tallest height and whether the soft keyboard is up.
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class AutoHeightLayout extends RelativeLayout {

    public interface OnMaxParentHeightChangeListener {
        void onMaxParentHeightChange(int height);
    }

    private OnMaxParentHeightChangeListener mMaxParentHeightChangeListener;
    private int mMaxParentHeight;
    private boolean mSoftKeyboardPop;

    /** The soft keyboard counts as up when it hides more than a quarter of the window. */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int rootHeight = getRootView().getHeight();
            if (rootHeight <= 0) {
                return;
            }
            Rect visible = new Rect();
            getWindowVisibleDisplayFrame(visible);
            int hidden = rootHeight - visible.bottom;
            boolean pop = hidden > rootHeight / 4;
            if (pop != mSoftKeyboardPop) {
                mSoftKeyboardPop = pop;
                onSoftKeyboardChange(pop, pop ? hidden : 0);
            }
        }
    };

    public AutoHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);
    }

    public void setOnMaxParentHeightChangeListener(OnMaxParentHeightChangeListener listener) {
        mMaxParentHeightChangeListener = listener;
    }

    public boolean isSoftKeyboardPop() {
        return mSoftKeyboardPop;
    }

    public void removeGlobalListener() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalListener);
    }

    /** Subclasses react to the soft keyboard opening (with its height) or closing. */
    protected void onSoftKeyboardChange(boolean pop, int keyboardHeight) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > mMaxParentHeight) {
            mMaxParentHeight = h;
            if (mMaxParentHeightChangeListener != null) {
                mMaxParentHeightChangeListener.onMaxParentHeightChange(h);
            }
        }
    }
}
