/*
 * Classifies each touch gesture as a horizontal swipe, an upward swipe, a downward swipe or no
 * movement, and reports the touch-down and the first vertical swipe to a GestureMsgListener.
 * ACTION_DOWN records the start point, resets the classification and the notify flag, and returns
 * true without calling super. Each later MOVE or UP event compares the displacement with pixel
 * thresholds, which init converts from dp. The first direction past its threshold is locked, at
 * most one swipe message is sent per gesture, and the event is then passed to RelativeLayout.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.qihoo360.homecamera.mobile.utils.Utils;

public class ChatGestureView extends RelativeLayout {
	
	/**
	 * Message ids passed to GestureMsgListener.sendMsg; NONE is never sent and only marks that
	 * there is nothing to report.
	 */
	public static final int GESTURE_MSG_TOUCH_NONE = 0;//没有滑动
	public static final int GESTURE_MSG_TOUCH_MOVE_UP = 1;//上滑动
	public static final int GESTURE_MSG_TOUCH_MOVE_DOWN = 2;// 下滑动
	public static final int GESTURE_MSG_TOUCH_DOWN = 3;
	
	/**
	 * Internal classification of the current gesture, separate from the message ids; HORIZONTAL
	 * blocks vertical detection for the rest of the gesture but produces no message.
	 */
	private static final int SCROLL_MOVE_NONE = 100;//没有滑动
	private static final int SCROLL_MOVE_UP = 101;//上滑动
	private static final int SCROLL_MOVE_DOWN = 102;// 下滑动
	private static final int SCROLL_MOVE_HORIZONTAL = 103;// 水平方向滑动
	
	private static final int SCROLL_MOVE_VERTICAL_LIMIT = 40;// 垂直滑动最小位移，在此值以内认为无滑动(int dp)
	private static final int SCROLL_MOVE_HORIZONTAL_LIMIT = 20;// 水平滑动最小位移，在此值以内认为无滑动(int dp)
	
	/**
	 * Pixel thresholds derived in init from the dp constants; a displacement must be strictly
	 * greater than them to count.
	 */
	private int mVerticalLimit;// 垂直滑动最小位移，在此值以内认为无滑动(px)
	private int mHorizontalLimit;// 水平滑动最小位移，在此值以内认为无滑动(px)
	
	private GestureMsgListener mMsgListener;
	
	private Context mContext;
	private float mDownPosX = 0.0f;
	private float mDownPosY = 0.0f;
	private int mMoveResult = SCROLL_MOVE_NONE;
	
	/**
	 * Set once a direction has been locked, so later MOVE and UP events of the same gesture send
	 * nothing more; ACTION_DOWN clears it.
	 */
	private boolean mHasNotify = false;
	
	public ChatGestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ChatGestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ChatGestureView(Context context) {
		super(context);
		init(context);
	}
	

	private void init(Context context) {
		mContext = context;
		
		mHorizontalLimit = Utils.convertDpToPixel(SCROLL_MOVE_HORIZONTAL_LIMIT);
		mVerticalLimit = Utils.convertDpToPixel(SCROLL_MOVE_VERTICAL_LIMIT);
	}
	
	
	public void setGestureMsgListener(GestureMsgListener msgListener) {
		mMsgListener = msgListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return this.dealTouchEvent(event);
	}
	
	private boolean dealTouchEvent(MotionEvent event){
		
		float posX = event.getX();
		float posY = event.getY();
		boolean result = true;
		
		// Matches the raw getAction value, so only plain DOWN, MOVE and UP are handled here; any
		// other action, such as CANCEL, goes straight to super.onTouchEvent.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:// 触屏
		{
			mDownPosX = posX;
			mDownPosY = posY;
			mMoveResult = SCROLL_MOVE_NONE;
			
			mHasNotify = false;
			
			if (mMsgListener != null) {
				mMsgListener.sendMsg(GESTURE_MSG_TOUCH_DOWN);
			}
			
			// 按下事件直接消费，不交给父类处理
			return result;
		}
		case MotionEvent.ACTION_MOVE:// 移动
		case MotionEvent.ACTION_UP:// 放开
		{
			// Horizontal is tested first, so a diagonal drag past both limits locks as horizontal;
			// with limits of 40 and 80 px, dx=50, dy=-100 becomes HORIZONTAL (no message), while
			// dx=10, dy=-100 becomes UP.
			if (mMoveResult == SCROLL_MOVE_NONE) {// 锁定没有移动（有冲突）
				if (Math.abs(posX - mDownPosX) > mHorizontalLimit) {
					mMoveResult = SCROLL_MOVE_HORIZONTAL;
				} else if (Math.abs(posY - mDownPosY) > mVerticalLimit) {
					// Screen y grows downward, so a negative dy means the finger moved up.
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
				
				// HORIZONTAL maps to NONE and is filtered out below, yet mHasNotify is still set,
				// so nothing more is reported for this gesture.
				int nMsgId = GESTURE_MSG_TOUCH_NONE;
				
				if (mMoveResult == SCROLL_MOVE_UP) {
					nMsgId = GESTURE_MSG_TOUCH_MOVE_UP;
				} else if (mMoveResult == SCROLL_MOVE_DOWN) {
					nMsgId = GESTURE_MSG_TOUCH_MOVE_DOWN;
				}
				
				if (nMsgId != GESTURE_MSG_TOUCH_NONE && mMsgListener != null) {
					mMsgListener.sendMsg(nMsgId);
				}
			}
		}
		break;
		}
		
		// MOVE and UP return whatever RelativeLayout decides; DOWN already returned true so that
		// this view keeps receiving the rest of the gesture.
		result = super.onTouchEvent(event);
		
		return result;		
	}
	
	/**
	 * Receives the GESTURE_MSG_* ids from dealTouchEvent on the thread that delivers touch events.
	 */
	public interface GestureMsgListener {
		void sendMsg(int nMsg);
	}
	
}
