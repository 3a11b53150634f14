/*
 * Adds two listeners to a HorizontalScrollView. It forwards every scroll-offset change to an
 * OnScrollListener. It also runs the same swipe classification as ChatGestureView and reports the
 * touch-down and the first upward or downward swipe of each gesture to a ScrollMsgListener. Unlike
 * ChatGestureView, every touch event, ACTION_DOWN included, is passed on to HorizontalScrollView
 * after classification, so the view's own scrolling keeps working.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.qihoo360.homecamera.mobile.utils.Utils;

public class ChatScrollView extends HorizontalScrollView {
	
	public interface ScrollMsgListener {
		void sendMsg(int msgID);
		void sendMsgObj(int msgID, Object msg);
	}
	
	/**
	 * Ids sent through ScrollMsgListener.sendMsg; NONE is never sent and only marks that there is
	 * nothing to report.
	 */
	public static final int SCROLL_MSG_TOUCH_NONE = 0;//没有滑动
	public static final int SCROLL_MSG_TOUCH_MOVE_UP = 1;//上滑动
	public static final int SCROLL_MSG_TOUCH_MOVE_DOWN = 2;// 下滑动
	public static final int SCROLL_MSG_TOUCH_DOWN = 3;
	
	/**
	 * Internal classification of the current gesture; HORIZONTAL locks out vertical detection
	 * until the next ACTION_DOWN but sends nothing.
	 */
	private static final int SCROLL_MOVE_NONE = 100;//没有滑动
	private static final int SCROLL_MOVE_UP = 101;//上滑动
	private static final int SCROLL_MOVE_DOWN = 102;// 下滑动
	private static final int SCROLL_MOVE_HORIZONTAL = 103;// 水平方向滑动
	
	/**
	 * Pixel thresholds set in init from the dp constants below; a displacement must strictly
	 * exceed them.
	 */
	private int mHorizontalLimit;// 水平滑动最小位移（Pix）
	private int mVerticalLimit;// 垂直滑动最小位移（Pix）
	
	private static final int SCROLL_MOVE_VERTICAL_LIMIT = 40;// 垂直滑动最小位移，在此值以内认为无滑动(int dp)
	private static final int SCROLL_MOVE_HORIZONTAL_LIMIT = 20;// 水平滑动最小位移，在此值以内认为无滑动(int dp)
	
	
	
	
	private ScrollMsgListener mMsgListener;
	private OnScrollListener mScrollListener;
	
	private float mDownPosX = 0.0f;
	private float mDownPosY = 0.0f;
	private int mMoveResult = SCROLL_MOVE_NONE;
	
	/**
	 * True once a direction is locked for the current gesture, so at most one swipe message is
	 * sent; reset on ACTION_DOWN.
	 */
	private boolean mHasNotify = false;
	
	/**
	 * Receives the new scroll offsets first and the previous ones second, exactly as
	 * onScrollChanged gets them.
	 */
	public interface OnScrollListener {
        void onScrollChange(int x, int y, int oldx, int oldy);
    }
	
	
	public ChatScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public ChatScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ChatScrollView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		
		mHorizontalLimit = Utils.convertDpToPixel(SCROLL_MOVE_HORIZONTAL_LIMIT);
		mVerticalLimit = Utils.convertDpToPixel(SCROLL_MOVE_VERTICAL_LIMIT);
	}
	
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The framework's handling runs first; the listener is then told of every offset change,
        // whether it comes from a drag, a fling or a programmatic scroll.
        super.onScrollChanged(l, t, oldl, oldt);
        
        if (mScrollListener != null) {
        	mScrollListener.onScrollChange(l, t, oldl, oldt);
        }
    }
	
	public void setScrollListener(OnScrollListener scrollListener) {
		mScrollListener = scrollListener;
	}
	
	
	public void setScrollMsgListener(ScrollMsgListener msgListener) {
		mMsgListener = msgListener;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		float posX = event.getX();
		float posY = event.getY();
		
		// Only the exact DOWN, MOVE and UP values match; other actions skip classification and go
		// directly to super.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 触屏
		{
			mDownPosX = posX;
			mDownPosY = posY;
			mMoveResult = SCROLL_MOVE_NONE;
			
			mHasNotify = false;
			
			if (mMsgListener != null) {
				mMsgListener.sendMsg(SCROLL_MSG_TOUCH_DOWN);
			}
		}
		// Break rather than return, so HorizontalScrollView also sees the down event and can start
		// tracking a drag.
		break;
		case MotionEvent.ACTION_MOVE:// 移动
		case MotionEvent.ACTION_UP:// 放开
		{
			if (mMoveResult == SCROLL_MOVE_NONE) {// 锁定没有移动（有冲突）
				// Horizontal wins over vertical: with limits of 40 and 80 px, dx=-60, dy=90 locks
				// HORIZONTAL, while dx=30, dy=90 locks DOWN.
				if (Math.abs(posX - mDownPosX) > mHorizontalLimit) {
					mMoveResult = SCROLL_MOVE_HORIZONTAL;
				} else if (Math.abs(posY - mDownPosY) > mVerticalLimit) {
					// A negative dy is upward movement, because screen y grows downward.
					if (posY - mDownPosY < 0) {
						mMoveResult = SCROLL_MOVE_UP;
					} else {
						mMoveResult = SCROLL_MOVE_DOWN;
					}
				}
			}
			
			// 判断与前一状态是否有不同
			if (!mHasNotify && mMoveResult != SCROLL_MOVE_NONE) {
				mHasNotify = true;
				
				int nMsgId = SCROLL_MSG_TOUCH_NONE;
				
				if (mMoveResult == SCROLL_MOVE_UP) {
					nMsgId = SCROLL_MSG_TOUCH_MOVE_UP;
				} else if (mMoveResult == SCROLL_MOVE_DOWN) {
					nMsgId = SCROLL_MSG_TOUCH_MOVE_DOWN;
				}
				
				if (nMsgId != SCROLL_MSG_TOUCH_NONE && mMsgListener != null) {
					mMsgListener.sendMsg(nMsgId);
				}
			}
		}
		break;
		}
		// The return value is HorizontalScrollView's own answer for every action.
		return super.onTouchEvent(event);
	}
	

}
