/*
 * Slide-to-confirm control: the user drags a cursor image along a track, and releasing it past
 * half the travel counts as checked. The cursor's touch listener tracks the horizontal offset from
 * the press point, moveCursor positions the cursor and fades the track in, and the release
 * decision goes to OnCheckedChangeListener. That listener is called on every release without a
 * null check, so it must be set before the first touch. setChecked applies the same looks from
 * code without calling the listener.
 */
package com.qihoo360.homecamera.mobile.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.DensityUtil;

/**
 * 拖动开关按钮
 *
 *
 */
public class NewSwitchView extends RelativeLayout {
    private Context mContext;
    private ImageView mCursorIv, mBgIv;
    private TextView mSwitchTips;
    private int mButtonWidth = 0;
    private int mMargin = 0;
    /**
     * Starts as the cursor's initial left margin, then is overwritten with the raw screen X of
     * each press and used as the drag origin.
     */
    private float mStartPos = 0;
    private int lastPos = 0;
    private int mEffectDistance = 0;// 有效距离
    private float mStartBgAlpha = 0.3f;
    private float mEndBgAlpha = 1f;
    private int mBackgroundDrawablePre;
    private int mBackgroundDrawable;
    private int mTextColor;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private boolean robot = true;

    public NewSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewSwitchView);
        // Styleable indices 1 to 4 supply the margin, the idle track drawable, the tip text color
        // and the robot flag.
        mMargin = a.getDimensionPixelOffset(1, 0);
        mBackgroundDrawable = a.getResourceId(2, -1);
        mTextColor = a.getColor(3, Color.WHITE);
        mBackgroundDrawablePre  = R.drawable.slide_blue_bg;
        robot = a.getBoolean(4, true);
        a.recycle();
        initView();
    }

    private void initView() {
        View view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.switch_view, this);
        mCursorIv = (ImageView) view.findViewById(R.id.iv_cursor);
        mSwitchTips = (TextView) view.findViewById(R.id.tv_switch_tips);
        mBgIv = (ImageView) view.findViewById(R.id.iv_bg);

        LayoutParams lp = (LayoutParams) mCursorIv.getLayoutParams();
        lp.leftMargin = mMargin;
        mButtonWidth = lp.width;
        mStartPos = lp.leftMargin;
        mCursorIv.setLayoutParams(lp);

        mSwitchTips.setTextColor(mTextColor);
        mBgIv.setBackgroundResource(mBackgroundDrawable);

        // Travel range of the cursor inside a track taken to be 250dp wide, keeping the margin on
        // both sides; at density 3 with a 150 px cursor and a 15 px margin this is 750 - 150 -
        // 2×15 = 570 px.
        mEffectDistance = DensityUtil.dip2px(mContext, 250) - mButtonWidth - mMargin * 2;

        mCursorIv.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mBgIv.setBackgroundResource(mBackgroundDrawablePre);
                        mSwitchTips.setTextColor(0xFFC4C4C4);
                        mBgIv.setAlpha(mStartBgAlpha);
                        // Widens the cursor by 7dp while it is pressed; mButtonWidth keeps the
                        // original width so the unchecked path can restore it.
                        int currentWidth = mButtonWidth + DensityUtil.dip2px(mContext, 7);
                        setmButtonWidth(currentWidth);
                        mStartPos = event.getRawX();
                        lastPos = 0;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // With a 570 px range, a release at an offset above 285 checks the switch;
                        // a checked release leaves the cursor widened and the track in its pressed
                        // look.
                        if (lastPos > mEffectDistance / 2) {
                            moveCursor(mEffectDistance);
                            mOnCheckedChangeListener.onCheckedChanged(true);
                        } else {
                            moveCursor(0);
                            mBgIv.setBackgroundResource(mBackgroundDrawable);
                            mSwitchTips.setTextColor(mTextColor);
                            mBgIv.setAlpha(mEndBgAlpha);
                            setmButtonWidth(mButtonWidth);
                            mOnCheckedChangeListener.onCheckedChanged(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // lastPos keeps following the finger even where moveCursor ignores the
                        // offset, so dragging past the end still counts as checked and dragging
                        // left of the start counts as unchecked.
                        lastPos = (int) (event.getRawX() - mStartPos);
                        moveCursor(lastPos);
                        break;
                }
                return true;
            }
        });
    }

    private void moveCursor(int pos) {
        // Offsets outside 0..mEffectDistance are ignored, which leaves the cursor at its last
        // valid spot.
        if (pos < 0 || pos > mEffectDistance)
            return;
        LayoutParams lp = (RelativeLayout.LayoutParams) mCursorIv.getLayoutParams();
        lp.leftMargin = mMargin + pos;
        mCursorIv.setLayoutParams(lp);
        if (pos > 0 && pos < mEffectDistance) {
            // Track alpha rises linearly from 0.3 to 1; at 285 of 570 px it is 0.3 + 0.7 × 0.5 =
            // 0.65. At the two ends alpha is left to the callers.
            mBgIv.setAlpha(mStartBgAlpha + (1f - mStartBgAlpha) * ((float) pos / (float) mEffectDistance));
        }
        // The hint text hides once the cursor is past half the range.
        mSwitchTips.setVisibility(pos > mEffectDistance / 2 ? View.GONE : View.VISIBLE);
    }

    private void setmButtonWidth(int width) {
        LayoutParams lp = (LayoutParams) mCursorIv.getLayoutParams();
        lp.width = width;
        mCursorIv.setLayoutParams(lp);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public void setChecked(boolean isChecked) {
        if (isChecked) {
            // The checked look of a release past half the range: cursor at the end, pressed track.
            mBgIv.setBackgroundResource(mBackgroundDrawablePre);
            mBgIv.setAlpha(mEndBgAlpha);
            moveCursor(mEffectDistance);
            return;
        }
        moveCursor(0);
        mBgIv.setBackgroundResource(mBackgroundDrawable);
        mSwitchTips.setTextColor(mTextColor);
        mBgIv.setAlpha(mEndBgAlpha);
        setmButtonWidth(mButtonWidth);
    }



    public void setoffLine(boolean online) {
        // A disabled view does not pass touches to its OnTouchListener, so passing false stops the
        // cursor from being dragged.
        mCursorIv.setEnabled(online);
    }


    public interface OnCheckedChangeListener {
        public void onCheckedChanged(boolean isChecked);
    }
}
