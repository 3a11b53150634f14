/*
 * Declares setters for a loading layout's texts and looks: labels for the pull, release and
 * refreshing states, a last-updated label, a loading drawable and a text typeface.
 */
package com.qihoo360.homecamera.mobile.widget.listview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	public void setLoadingDrawable(Drawable drawable);
	
	public void setLastUpdatedLabel(CharSequence label);

	public void setTextTypeface(Typeface tf);
}
