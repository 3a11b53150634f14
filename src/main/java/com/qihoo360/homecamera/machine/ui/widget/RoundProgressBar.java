/*
 * A TextView that plays a loaded sound file when touched and, while playing, animates three fading
 * sine waves and an arc showing elapsed playback time. loadSound prepares a MediaPlayer
 * asynchronously, onPrepared marks it ready, and start (called on a touch-down while the view is
 * not selected) starts playback and selects the view. While the view is selected, onDraw draws the
 * waves and the arc, and drawSoundWave posts a handler message 50 ms later whose handler advances
 * phase, amplitude and sweep angle and invalidates again, so the loop runs until the view is
 * deselected. The selected flag serves as the playing flag: onCompletion and stop clear it, and
 * stop also releases the player and deletes the sound file. When not selected, the view shows a
 * prompt string instead.
 */
package com.qihoo360.homecamera.machine.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.io.File;

@SuppressLint("HandlerLeak")
public class RoundProgressBar extends TextView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
                                                          MediaPlayer.OnCompletionListener {
	// 是否显示中间的进度
	private boolean textIsDisplayable;
	
	/**
	 * Kept within 0..MAXPROGRESS by setProgress; only the FILL style and drawText read it, while
	 * the STROKE arc follows sweepAngle instead.
	 */
	private int progress;
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int MAXPROGRESS;
	private int style;
	private Paint mWavePaint;
	private Paint mTextPaint;
	private Paint mStrokePaint;
	private Paint mFillPaint;
	private RectF oval;
	
	public static final int STROKE = 0;
	public static final int FILL = 1;
	public static final int PLAYSTART = 0;
	public static final int MAX_AMPLIFIER = 20;
	/**
	 * Degrees of elapsed playback, from 0 to 360, recomputed on each handler tick and drawn
	 * counter-clockwise from the top by drawProgress.
	 */
	private int sweepAngle;
	private AudioManager audioManager;
	private MediaPlayer mediaPlayer;
	private File sound;
	private long startTimeMillis;// 开始播放时间
	private playTask currentPlayTask;
	
	/**
	 * Holds one of the STATE_* values; after playback completes it stays STATE_PLAYING, so a later
	 * start() plays the same prepared player again.
	 */
	private int mCurrentState = 0;
	private Context context;
	private final static int STATE_IDLE = 0;
	private final static int STATE_PREPARING = 1;
	private final static int STATE_PREPARED = 2;
	private final static int STATE_PLAYING = 3;
	private PlayingListener playingListener;
	/**
	 * The amplitude in pixels ramps up by 1 per tick to MAX_AMPLIFIER and falls near the end;
	 * phase is in degrees and drops by 30 per tick, which scrolls the waves; frequency is the
	 * number of cycles across the width for the first curve.
	 */
	private float amplifier = 0;// 振幅
	private float phase = 0f;
	private float frequency = 4.5f;
	/**
	 * Each message is one animation tick, scheduled by drawSoundWave; if the view is no longer
	 * selected or the player is gone, no invalidate is issued, so the draw loop stops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isSelected() && mediaPlayer != null) {
				// Zero means the timer is not running; start() does not set it, so timing begins
				// at the first tick after playback starts.
				if (startTimeMillis == 0) {
					startTimeMillis = System.currentTimeMillis();
				}
				phase -= 30f;
				// 逐渐增大振幅
				if (amplifier < MAX_AMPLIFIER && sweepAngle < 180) {
					amplifier++;
				}
				// With a 3000 ms duration and 1500 ms elapsed, this gives 360 * 1500 / 3000 = 180
				// degrees, which also ends the amplitude ramp above.
				sweepAngle = (int) (360 * (System.currentTimeMillis() - startTimeMillis) / mediaPlayer.getDuration());
				// In the last 600 ms the amplitude drops by 1.5 per tick, so a full 20 takes about
				// 14 ticks to reach 0.
				if (mediaPlayer.getDuration() - System.currentTimeMillis() + startTimeMillis < 600) {
					amplifier -= 1.5;
					if (amplifier < 0) {
						amplifier = 0;
					}
				}
				invalidate();
			}
		}
	};
	
	public RoundProgressBar(Context context) {
		super(context);
		init(context, null);
	}
	
	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}
	
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	/**
	 * Attributes are read by index from the styleable array; without attributes every field keeps
	 * its Java default, for example MAXPROGRESS 0, roundWidth 0 and textIsDisplayable false.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		if (attrs != null) {
			TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
			// 获取自定义属性和默认值
			roundColor = mTypedArray.getColor(0, Color.RED);
			roundProgressColor = mTypedArray.getColor(1, Color.GREEN);
			textColor = mTypedArray.getColor(3, Color.GREEN);
			textSize = mTypedArray.getDimension(4, 15);
			roundWidth = mTypedArray.getDimension(2, 5);
			MAXPROGRESS = mTypedArray.getInteger(5, 100);
			textIsDisplayable = mTypedArray.getBoolean(6, true);
			style = mTypedArray.getInt(7, 0);
			mTypedArray.recycle();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}
	
	private int measureWidth(int measureSpec) {
		int result = getMeasuredWidth();
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// Starting from the text view's own measurement, AT_MOST caps it at the spec size and
			// UNSPECIFIED keeps it.
			result = Math.min(result, specSize);
		}
		return result;
	}
	
	/**
	 * Uses the same rule as measureWidth, starting from the text view's measured height.
	 */
	private int measureHeight(int measureSpec) {
		int result = getMeasuredHeight();
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			// 绘制声波
			drawSoundWave(canvas);
			// Clears the prompt so it does not overlap the wave and the arc while playing.
			setText("");
			// 绘制进度
			drawProgress(canvas);
		} else {
			setText(Utils.getString(com.qihoo360.kibot.R.string.click_to_send_sound_signal_prompt));
		}
		
	}
	
	// 绘制声波
	private void drawSoundWave(Canvas canvas) {
		int layoutHeight = getHeight();
		int layoutWidth = getWidth();
		float centerY = layoutHeight / 2;
		mWavePaint = new Paint();
		mWavePaint.setAntiAlias(true);
		mWavePaint.setColor(Color.WHITE);
		mWavePaint.setStrokeWidth(5.0f);
		
		// Keeps the amplitude at or below half the height, for example a 30 px height turns an
		// amplifier of 20 into 15.
		amplifier = amplifier * 2 > layoutHeight ? (layoutHeight / 2) : amplifier;
		int initAlpha = 0;
		mWavePaint.setAlpha(initAlpha);
		// 第一条曲线
		for (int i = (int) (roundWidth); i < (layoutWidth - roundWidth); i++) {// 首尾像素透明度渐变处理
			// Fades in over the first pixels: with roundWidth 5, alpha rises by 25 per pixel from
			// x = 5 to 14, reaching 250, and the mirror branch fades it out at the right edge.
			if (i < (roundWidth * 3)) {
				initAlpha = (int) (initAlpha + 125f / roundWidth);
				mWavePaint.setAlpha(initAlpha);
			}
			if (i > (layoutWidth - roundWidth * 3)) {
				initAlpha = (int) (initAlpha - 125f / roundWidth);
				if (initAlpha >= 0) {
					mWavePaint.setAlpha(initAlpha);
				}
			}
			// Each pixel column gets a one-pixel segment between two samples of the sine; the
			// phase is converted from degrees to radians and added to 4.5 cycles across the full
			// width.
			canvas.drawLine(
					i,
					centerY - amplifier * 0.7f
							* (float) Math.sin(
									phase * 2f * (float) Math.PI / 360f + 2 * Math.PI * frequency * i / (layoutWidth)),
					i + 1,
					centerY - amplifier * 0.7f
							* (float) Math.sin(
									phase * 2f * (float) Math.PI / 360f + 2 * Math.PI * frequency * (i + 1) / (layoutWidth)),
					mWavePaint);
		}
		initAlpha = 0;
		mWavePaint.setAlpha(initAlpha);
		// 第二条曲线
		for (int i = (int) (roundWidth); i < (layoutWidth - roundWidth); i++) {// 首尾像素透明度渐变处理
			if (i < (roundWidth * 3)) {
				initAlpha = (int) (initAlpha + 40f / roundWidth);
				mWavePaint.setAlpha(initAlpha);
			}
			if (i > (layoutWidth - roundWidth * 3)) {
				initAlpha = (int) (initAlpha - 40f / roundWidth);
				if (initAlpha >= 0) {
					mWavePaint.setAlpha(initAlpha);
				}
			}
			canvas.drawLine(
					i,
					centerY - amplifier * 2.0f * (float) Math
							.sin((phase + 45f) * 2f * (float) Math.PI / 360f + 2 * Math.PI * frequency / 2.0 * i / (layoutWidth)),
					i + 1,
					centerY - amplifier * 2.0f * (float) Math.sin(
							(phase + 45f) * 2f * (float) Math.PI / 360f + 2 * Math.PI * frequency / 2.0 * (i + 1) / (layoutWidth)),
					mWavePaint);
		}
		initAlpha = 0;
		mWavePaint.setAlpha(initAlpha);
		// Third curve: 4.0 times the amplitude, a 135 degree offset, a third of the frequency, and
		// a peak alpha of 120 when roundWidth is 5.
		for (int i = (int) (roundWidth); i < (layoutWidth - roundWidth); i++) {// 首尾像素透明度渐变处理
			if (i < (roundWidth * 3)) {
				initAlpha = (int) (initAlpha + 60f / roundWidth);
				mWavePaint.setAlpha(initAlpha);
			}
			if (i > (layoutWidth - roundWidth * 3)) {
				initAlpha = (int) (initAlpha - 60f / roundWidth);
				if (initAlpha >= 0) {
					mWavePaint.setAlpha(initAlpha);
				}
			}
			canvas.drawLine(
					i,
					centerY - amplifier * 4.0f * (float) Math
							.sin((phase + 135f) * 2f * (float) Math.PI / 360f + 2 * Math.PI * frequency / 3.0 * i / (layoutWidth)),
					i + 1,
					centerY - amplifier * 4.0f * (float) Math.sin(
							(phase + 135f) * 2f * (float) Math.PI / 360f + 2 * Math.PI * frequency / 3.0 * (i + 1) / (layoutWidth)),
					mWavePaint);
		}
		// This schedules the next tick, so every wave frame requests the following one.
		handler.sendEmptyMessageDelayed(0, 50);
	}
	
	public void drawText(Canvas canvas) {
		mTextPaint = new Paint();
		mTextPaint.setColor(textColor);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTextPaint.setAntiAlias(true);
		// Integer percentage, for example progress 37 of 50 gives 74; nothing is drawn at 0%, for
		// FILL, or when textIsDisplayable is false.
		int percent = (int) (((float) progress / (float) MAXPROGRESS) * 100);
		float textWidth = mTextPaint.measureText(percent + "%");
		if (textIsDisplayable && percent != 0 && style == STROKE) {
			// The baseline also uses half the width, which centres the text for a square view.
			canvas.drawText(percent + "%", getWidth() / 2 - textWidth / 2, getWidth() / 2 + textSize / 2, mTextPaint);
		}
	}
	
	// 绘制进度
	public void drawProgress(Canvas canvas) {
		int centre = getWidth() / 2; // 获取圆心的x坐标
		// Insets the radius by half the stroke so the ring stays inside the view, for example
		// width 200 and roundWidth 10 give centre 100 and radius 95.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		if (style == STROKE) {
			mStrokePaint = new Paint();
			mStrokePaint.setStyle(Paint.Style.STROKE);
			mStrokePaint.setStrokeWidth(roundWidth);
			mStrokePaint.setColor(roundProgressColor);
			mStrokePaint.setAntiAlias(true);
			// Starts at 270 degrees (top) and sweeps counter-clockwise because the angle is
			// negative.
			canvas.drawArc(oval, 270, -sweepAngle, false, mStrokePaint);
		} else if (style == FILL) {
			mFillPaint = new Paint();
			mFillPaint.setStrokeWidth(roundWidth);
			mFillPaint.setColor(roundProgressColor);
			mFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			mFillPaint.setAntiAlias(true);
			if (progress != 0) {
				// Draws a pie wedge from 3 o'clock, for example progress 25 of 100 gives 90
				// degrees.
				canvas.drawArc(oval, 0, 360 * progress / MAXPROGRESS, true, mFillPaint);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!isSelected()) {
					// A touch only starts playback when idle; touches during playback are ignored
					// here.
					start();
				}
				break;
		}
		// Still passes the event to the TextView so its normal click handling runs.
		return super.onTouchEvent(event);
	}
	
	public synchronized int getMAXPROGRESS() {
		return MAXPROGRESS;
	}
	
	public synchronized void setMaxProgress(int MAXPROGRESS) {
		// Negative values are ignored; zero is accepted.
		if (MAXPROGRESS < 0) {
			return;
		}
		this.MAXPROGRESS = MAXPROGRESS;
	}
	
	public synchronized int getProgress() {
		return progress;
	}
	
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			return;
		}
		// Values above the maximum are clamped, for example 120 with max 100 stores 100.
		if (progress > MAXPROGRESS) {
			progress = MAXPROGRESS;
		}
		if (progress <= MAXPROGRESS) {
			this.progress = progress;
			// postInvalidate lets playTask call this from its background thread.
			postInvalidate();
		}
		
	}
	
	/**
	 * Polls the player every 200 ms and turns its position into progress until stop() is called or
	 * playback ends; an interrupt only skips one sleep, while any other exception ends the loop.
	 */
	class playTask implements Runnable {
		private boolean isRun = true;
		private int factor;
		
		public playTask(int factor) {
			this.factor = factor;
		}
		
		private void stop() {
			isRun = false;
		}
		
		public void run() {
			try {
				while (isRun && mediaPlayer.isPlaying()) {
					try {
						// With factor 30 and position 1500 ms this sets 1500 / 30 + 5 = 55, which
						// setProgress then clamps to the maximum.
						RoundProgressBar.this.setProgress(mediaPlayer.getCurrentPosition() / factor + 5);
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a new player each call without releasing an earlier one; the player is not usable by
	 * start() until onPrepared moves the state to STATE_PREPARED.
	 */
	public void loadSound(File file) {
		this.sound = file;
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		try {
			mCurrentState = STATE_IDLE;
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setLooping(false);
			mediaPlayer.setDataSource(file.getAbsolutePath());
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(this);
			mCurrentState = STATE_PREPARING;
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the state stays STATE_IDLE if the exception came before prepareAsync
			// returned, so start() will not play.
			CameraToast.show(context, context.getString(com.qihoo360.kibot.R.string.sound_code_fail), 0);
		}
	}
	
	public void start() {
		// A plugged-in wired headset blocks playback and shows a toast; while the player is still
		// preparing, start() does nothing at all.
		if (audioManager != null && audioManager.isWiredHeadsetOn()) {
			// 播放提醒耳机
			CameraToast.show(context, context.getString(com.qihoo360.kibot.R.string.please_pull_headset), 0);
		} else if (isInPlaybackState()) {
			if (playingListener != null) {
				playingListener.onPlay();
			}
			setSelected(true);
			mediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			sweepAngle = 0;
			invalidate();
		} else if (mediaPlayer == null && sound == null) {
			CameraToast.show(context, context.getString(com.qihoo360.kibot.R.string.sound_loading), 0);
		}
	}
	
	/**
	 * Reports the selected flag, not the player state, so it turns false on completion even though
	 * the player is kept.
	 */
	public boolean isPlaying() {
		return this.isSelected();
	}
	
	public void stop() {
		// Removing pending messages breaks the wave redraw loop at once.
		handler.removeCallbacksAndMessages(null);
		if (currentPlayTask != null) {
			currentPlayTask.stop();
		}
		if (mediaPlayer != null) {
			// A player that has not started is reset rather than stopped before release.
			if (mCurrentState == STATE_PREPARED || mCurrentState == STATE_PREPARING) {
				mediaPlayer.reset();
			} else {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			mCurrentState = STATE_IDLE;
			// Deletes the sound file, so playing again needs a new file passed to loadSound.
			if (sound != null && sound.exists()) {
				sound.delete();
			}
			setProgress(0);
			setSelected(false);
			amplifier = 0;
			startTimeMillis = 0;
		}
	}
	
	/**
	 * True only for STATE_PREPARED or STATE_PLAYING with a live player.
	 */
	private boolean isInPlaybackState() {
		return (mediaPlayer != null && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}
	
	public int getCricleColor() {
		return roundColor;
	}
	
	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}
	
	public int getCricleProgressColor() {
		return roundProgressColor;
	}
	
	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	@Override
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	@Override
	public float getTextSize() {
		return textSize;
	}
	
	@Override
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}
	
	public float getRoundWidth() {
		return roundWidth;
	}
	
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
	
	public PlayingListener getPlayingListener() {
		return playingListener;
	}
	
	public void setPlayingListener(PlayingListener playingListener) {
		this.playingListener = playingListener;
	}
	
	/**
	 * onPlay fires just before playback starts in start(); onCompletion fires when the player
	 * finishes.
	 */
	public interface PlayingListener {
		public void onPlay();
		
		public void onCompletion();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playingListener != null) {
			playingListener.onCompletion();
		}
		setProgress(0);
		setSelected(false);
		amplifier = 0;
		startTimeMillis = 0;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// 放音错误
		CLog.d("RoundProgressBaronInfo what: " + what + ", extra: " + extra);
		// Returning false lets MediaPlayer go on to call onCompletion, which resets the view.
		return false;
	}
	
	/**
	 * Only marks the player ready; playback still waits for start().
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// 准备完成
		mCurrentState = STATE_PREPARED;
	}
}
