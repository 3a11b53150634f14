/*
 * Inflates custom_timer_picker and configures four NumberPicker wheels, one each for the start
 * hour, start minute, end hour and end minute, as hours 0–23 and minutes 0–59 with the two-digit
 * formatter. The getters read each wheel's current value on every call. No relation between start
 * and end is enforced, so an end time earlier than the start time is returned as is.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.widget.numberpicker.NumberPicker;

public class CustomTimerPicker extends RelativeLayout {

	private int mStartHour;
	private int mStartMinute;
	private int mEndHour;
	private int mEndMinute;
	
	private NumberPicker mStartHourNumberPicker;
	private NumberPicker mStartMinuteNumberPicker;
	private NumberPicker mEndHourNumberPicker;
	private NumberPicker mEndMinuteNumberPicker;
	
	public CustomTimerPicker(Context context) {
		super(context);
		initView(context);
	}
	
	public CustomTimerPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public CustomTimerPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Inflates with a null parent, so the layout's root params are dropped, and adds the result as
	 * this view's child.
	 */
	private void initView(Context context){
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.custom_timer_picker, null);
		
		mStartHourNumberPicker = (NumberPicker)itemView.findViewById(R.id.start_hour);
		// Hour wheels span 0–23 and minute wheels 0–59, so each getter returns a value in that
		// range.
		mStartHourNumberPicker.setMinValue(0);
		mStartHourNumberPicker.setMaxValue(23);
		// The same formatter from NumberPicker.getTwoDigitFormatter is applied to all four wheels.
		mStartHourNumberPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
		// FOCUS_BLOCK_DESCENDANTS keeps the views inside each wheel from receiving focus.
		mStartHourNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		mStartMinuteNumberPicker = (NumberPicker)itemView.findViewById(R.id.start_minute);
		mStartMinuteNumberPicker.setMinValue(0);
		mStartMinuteNumberPicker.setMaxValue(59);
		mStartMinuteNumberPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
		mStartMinuteNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		mEndHourNumberPicker = (NumberPicker)itemView.findViewById(R.id.end_hour);
		mEndHourNumberPicker.setMinValue(0);
		mEndHourNumberPicker.setMaxValue(23);
		mEndHourNumberPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
		mEndHourNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		mEndMinuteNumberPicker = (NumberPicker)itemView.findViewById(R.id.end_minute);
		mEndMinuteNumberPicker.setMinValue(0);
		mEndMinuteNumberPicker.setMaxValue(59);
		mEndMinuteNumberPicker.setFormatter(NumberPicker.getTwoDigitFormatter());
		mEndMinuteNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		this.addView(itemView);
	}
	
	/**
	 * Each of these getters reads the wheel directly and keeps no copy of the value.
	 */
	public int getStartHour(){
		
		return mStartHourNumberPicker.getValue();
	}
	
	public int getStartMinute(){
		
		return mStartMinuteNumberPicker.getValue();
	}
	
	public int getEndHour(){
		
		return mEndHourNumberPicker.getValue();
	}
	
	public int getEndMinute(){
		
		return mEndMinuteNumberPicker.getValue();
	}

	
	
}
