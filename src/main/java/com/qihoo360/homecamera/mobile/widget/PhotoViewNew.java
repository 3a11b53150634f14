/*
 * Draws a thumbnail image and then paints overlays on top of it: a dark band with a video icon for
 * type 4, an optional frame, a check box in selection mode, and a grey shadow while a finger is
 * down. The drawables, bitmaps and paints are static. The first instance built loads them and
 * every later instance shares them, so bounds are set again before each draw. onLayout sizes the
 * band rect that onDrawIcon fills, and onTouchEvent flips the pressed flag that onDrawIcon reads.
 * Callers switch mode, check state and type through setModeAndCheck, which triggers a redraw.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;

public class PhotoViewNew extends ImageView {
	public static final int MODE_NORMAL = 1;
	public static final int MODE_SELECTED = 2;
	protected int mMode = MODE_NORMAL;
	protected boolean mCheck = false;
	protected static Drawable mDrawable;
	/**
	 * Set to false by ACTION_DOWN and back to true by ACTION_UP or ACTION_CANCEL; the press shadow
	 * is drawn while it is false.
	 */
	protected boolean mIsUp = true;
	protected boolean mShowTouchShadow = true;
	protected boolean mShowBgFram = false;
	protected static Drawable mBgFram;

	private Context mContext;
	private AlphaAnimation alphaOut;
	private AlphaAnimation alphaIn;

	protected static Bitmap sBackuped;
	protected int mVideoTop;
	protected static Bitmap sPraise;
	protected static Bitmap sComment;
	protected int mIconMargin;
	/**
	 * The constructor replaces this with the video_hover_height dimension, so 40 only holds until
	 * then.
	 */
	protected int mVideoHoverHeight = 40;
	/**
	 * Item type, set through setModeAndCheck; only the value 4 draws the video band and icon.
	 */
	public int mType = 1;
	protected static TextPaint mPaint;
	// 遮罩
	protected static Paint mHoverPaint;
	protected Rect mHoverRect;
	protected static Bitmap mVedio;

	protected static Drawable mCheckNormal;

	public PhotoViewNew(Context context) {
		this(context, null);
		this.mContext = context;
	}

	public PhotoViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		mVideoHoverHeight = getResources().getDimensionPixelSize(R.dimen.video_hover_height);
		mIconMargin = getResources().getDimensionPixelSize(R.dimen.backuped_icon_margin);

		// mCheckNormal guards the whole shared set: the first instance loads every static resource
		// here, and later instances skip this block and reuse them.
		if (null == mCheckNormal) {
			(mPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG)).setColor(Color.WHITE); // 文本字体颜色
			mPaint.setTextSize(13f * SysConfig.DENSITY); // 文本字号大小

			mBgFram = getResources().getDrawable(R.drawable.photo_bg_fram);
			mCheckNormal = getResources().getDrawable(R.drawable.v2_option);
			mDrawable = getResources().getDrawable(R.drawable.v2_option_pressed);
			mVedio = BitmapFactory.decodeResource(getResources(), R.drawable.icon_video);
			sBackuped = BitmapFactory.decodeResource(getResources(), R.drawable.backuped_icon);
			sPraise = BitmapFactory.decodeResource(getResources(), R.drawable.photolist_like);
			sComment = BitmapFactory.decodeResource(getResources(), R.drawable.com_normal);

			mHoverPaint = new Paint();
			mHoverPaint.setStyle(Paint.Style.FILL);
			// Black at alpha 0x3F, a translucent darkening used for the video band.
			mHoverPaint.setColor(0x3F000000);
		}
		mHoverRect = new Rect();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// The band spans the full width and the bottom mVideoHoverHeight pixels. It is recomputed
		// on each layout so it follows size changes.
		mHoverRect.left = 0;
		mHoverRect.top = getHeight() - mVideoHoverHeight;
		mHoverRect.right = getWidth();
		mHoverRect.bottom = getHeight();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		onDrawIcon(canvas);
	}

	protected void onDrawIcon(Canvas canvas) {
		setMaxWidth(getWidth());
		setMaxHeight(getHeight());
		// Centres the video icon vertically in the band. With height 200, band 40 and icon 24, top
		// is 200 - 32 = 168, so the icon covers 168 to 192 inside the band's 160 to 200.
		mVideoTop = getHeight() - (mVideoHoverHeight + mVedio.getHeight()) / 2;

		// Layers are painted in this order, so the band sits over the image, the frame over the
		// band, and the check box and press shadow on top.
		if (mType == 4) {// 视频文件
			canvas.drawRect(mHoverRect, mHoverPaint);
			canvas.drawBitmap(mVedio, mIconMargin, mVideoTop, null);
		}

		if (mShowBgFram) { // 视频选框
			mBgFram.setBounds(0, 0, getWidth(), getHeight());
			mBgFram.draw(canvas);
		}

		if (mMode == MODE_SELECTED) { // 编辑模式下的选框
			if (mCheck) {
				int right = 20;
				int top = 20;

				// A 70 by 70 pixel box set 20 px in from the top and right edges. With width 300
				// it spans 210 to 280 horizontally and 20 to 90 vertically.
				mDrawable.setBounds(getWidth() - 70 - right, top, getWidth() - right, 90);
				mDrawable.draw(canvas);
			} else {
				int right = 20;
				int top = 20;

				mCheckNormal.setBounds(getWidth() - 70 - right, top, getWidth() - right, 90);
				mCheckNormal.draw(canvas);
			}
		}

		// The press shadow covers the whole canvas and is drawn only outside selection mode.
		if (!mIsUp && mMode != MODE_SELECTED) {
			canvas.drawColor(0x3F000000); // 设置手指按下时的灰色阴影罩
		}

	}

	public void setModeAndCheck(int mode, boolean check, int type) {
		mMode = mode;
		mCheck = check;
		mType = type;
		invalidate();
	}

	public void setCheck(boolean check) {
		mCheck = check;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// With the shadow off, events go straight to ImageView and mIsUp is left unchanged. With
		// it on, a null event returns false without reaching the superclass.
		if (!mShowTouchShadow) {
			ret = super.onTouchEvent(event);
		} else if (event != null) {
			final int action = event.getAction();
			if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action) {
				mIsUp = true;
				invalidate();
			} else if (MotionEvent.ACTION_DOWN == action) {
				mIsUp = false;
				invalidate();
			}

			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	/**
	 * 触摸时是否显示阴影罩
	 * 
	 * @param show
	 */
	public void setTouchShadow(boolean show) {
		// There is no invalidate here, so the change shows from the next press or redraw.
		mShowTouchShadow = show;
	}

	/**
	 * 是否显示外边框
	 * 
	 * @param show
	 */
	public void setShowBgFram(boolean show) {
		// Does not invalidate; the frame appears or disappears on the next redraw.
		mShowBgFram = show;
	}

	/**
	 * 渐隐动画
	 */
	public AlphaAnimation getAlphaOut() {
		// Built once and reused. Fill-after keeps the view transparent after the 200 ms fade ends.
		if (null != alphaOut) {
			return alphaOut;
		}
		alphaOut = new AlphaAnimation(1f, 0f);
		alphaOut.setFillAfter(true);
		alphaOut.setDuration(200);
		return alphaOut;
	}

	/**
	 * 渐显动画
	 */
	public AlphaAnimation getAlphaIn() {
		if (null != alphaIn) {
			return alphaIn;
		}
		alphaIn = new AlphaAnimation(0f, 1f);
		alphaIn.setFillAfter(true);
		alphaIn.setDuration(600);
		return alphaIn;
	}

	/**
	 * Attaches empty listener callbacks to the fade-out animation, which is not started here, and
	 * runs the 600 ms fade-in on this view.
	 */
	public void setAlphaAnim() {
		getAlphaOut().setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		startAnimation(getAlphaIn());
	}

}
