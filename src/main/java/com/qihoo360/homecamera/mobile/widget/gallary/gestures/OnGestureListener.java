/*
 * Callbacks that carry drag deltas, a fling's start point and velocities, and a scale factor
 * around a focus point.
 */
package com.qihoo360.homecamera.mobile.widget.gallary.gestures;

/**
* @ClassName: OnGestureListener 
* @Description: 手势监听
*/

public interface OnGestureListener {

	public void onDrag(float dx, float dy);
	public void onFling(float startX, float startY, float velocityX, float velocityY);
	public void onScale(float scaleFactor, float focusX, float focusY);
}
