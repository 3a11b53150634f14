/*
 * Declares two setters for the view shown when a list has no items, so that callers can reach the
 * underlying list's own empty-view methods.
 */
package com.qihoo360.homecamera.mobile.widget.listview.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	/**
	 * 呼叫AbsListView的setEmptyView 而不是PullToRefreshBase的
	 */
	public void setEmptyView(View emptyView);

	/**
	 * AbsListView的setEmptyViewInternal 方法，设置空listview时，要显示的view
	 */
	public void setEmptyViewInternal(View emptyView);

}
