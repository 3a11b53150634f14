// Stand-in for XhsEmoticonsKeyboard (not available here): chat input bar (text field, emoticon and panel keys, send button) over an emoticon panel.
package sj.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.widget.AutoHeightLayout;
import sj.keyboard.widget.FuncLayout;

/**
 * Views are built in code. The bar sits at the bottom; children given in the layout file are put
 * above it. The "☺" key opens the common emoticon pages, the "+" key the extra (robot panel)
 * pages, telling the MsgListener 1 when the extra pages open.
 */
public class XhsEmoticonsKeyBoard extends AutoHeightLayout {

    public interface keyBoardChangeListener {
        void OnKeyBoardChange(boolean systemKeyboard);
    }

    public interface MsgListener {
        void sendMsgObj(int nMsgId, Object obj);
    }

    private final LinearLayout mBar;
    private final EditText mEtChat;
    private final Button mBtnSend;
    private final FuncLayout mFuncLayout;

    private PageSetAdapter mCommonAdapter;
    private PageSetAdapter mExtraAdapter;
    private keyBoardChangeListener mKeyboardChangeListener;
    private MsgListener mMsgListener;

    public XhsEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBar = new LinearLayout(context);
        mBar.setId(View.generateViewId());
        mBar.setOrientation(LinearLayout.VERTICAL);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        Button btnFace = new Button(context);
        btnFace.setText("\u263A");
        Button btnPanel = new Button(context);
        btnPanel.setText("+");
        mEtChat = new EditText(context);
        mBtnSend = new Button(context);
        mBtnSend.setText("\u53D1\u9001");
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        row.addView(btnFace, new LinearLayout.LayoutParams(wrap, wrap));
        row.addView(btnPanel, new LinearLayout.LayoutParams(wrap, wrap));
        row.addView(mEtChat, new LinearLayout.LayoutParams(0, wrap, 1f));
        row.addView(mBtnSend, new LinearLayout.LayoutParams(wrap, wrap));
        mBar.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrap));

        mFuncLayout = new FuncLayout(context);
        mBar.addView(mFuncLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrap));

        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wrap);
        barParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mBar, barParams);

        btnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(mCommonAdapter);
            }
        });
        btnPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toggle(mExtraAdapter) && mMsgListener != null) {
                    mMsgListener.sendMsgObj(1, null);
                }
            }
        });
        // Typing takes over from the panel.
        mEtChat.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mFuncLayout.hide();
                }
                return false;
            }
        });
    }

    /** Layout-file children go above the bar. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child != mBar && mBar != null && params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ABOVE, mBar.getId());
        }
        super.addView(child, index, params);
    }

    /** Opens the pages (closing the soft keyboard), or closes them if they are shown; true when opened. */
    private boolean toggle(PageSetAdapter adapter) {
        if (adapter == null) {
            return false;
        }
        if (mFuncLayout.getShownAdapter() == adapter) {
            mFuncLayout.hide();
            return false;
        }
        closeSoftKeyboard();
        mFuncLayout.show(adapter);
        return true;
    }

    private void closeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    protected void onSoftKeyboardChange(boolean pop, int keyboardHeight) {
        if (pop) {
            mFuncLayout.hide();
        }
        if (mKeyboardChangeListener != null) {
            mKeyboardChangeListener.OnKeyBoardChange(pop);
        }
    }

    public EditText getEtChat() {
        return mEtChat;
    }

    public Button getBtnSend() {
        return mBtnSend;
    }

    public void setAdapterData(PageSetAdapter commonAdapter, PageSetAdapter extraAdapter) {
        mCommonAdapter = commonAdapter;
        mExtraAdapter = extraAdapter;
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        mFuncLayout.addOnKeyBoardListener(listener);
    }

    public void setFuncViewHeight(int height) {
        mFuncLayout.setHeight(height);
    }

    public void setKeyboardChangeListener(keyBoardChangeListener listener) {
        mKeyboardChangeListener = listener;
    }

    public void setMsgListener(MsgListener listener) {
        mMsgListener = listener;
    }

    /** Closes the soft keyboard and the emoticon panel. */
    public void reset() {
        closeSoftKeyboard();
        mFuncLayout.hide();
    }

    /**
     * 5 (the chat page is in video state): the text field takes no focus and everything is
     * closed; any other state (2, chat state): the text field can be used again.
     */
    public void dealKeyboardState(int state) {
        boolean usable = state != 5;
        mEtChat.setFocusable(usable);
        mEtChat.setFocusableInTouchMode(usable);
        if (!usable) {
            reset();
        }
    }
}
