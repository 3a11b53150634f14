/*
 * Contract for a touch detector that takes MotionEvents, reports whether scaling is under way and
 * notifies an OnGestureListener.
 */
package com.qihoo360.homecamera.mobile.widget.gallary.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

	public abstract boolean onTouchEvent(MotionEvent event);

	public abstract boolean isScaling();
	
	public abstract void setOnGestureListener(OnGestureListener listener);
}
