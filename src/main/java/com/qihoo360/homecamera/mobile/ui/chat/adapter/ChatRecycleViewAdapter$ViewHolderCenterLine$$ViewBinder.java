/*
 * Binds the centered time-line holder's two divider views and its text view by resource id, and
 * unbind clears all three fields.
 */
package com.qihoo360.homecamera.mobile.ui.chat.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qihoo360.homecamera.mobile.R;

public class ChatRecycleViewAdapter$ViewHolderCenterLine$$ViewBinder<T extends ChatRecycleViewAdapter.ViewHolderCenterLine> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.line1, "field 'line1'");
    // The dividers are stored as plain View, so only msgContent needs a cast to its field type.
    target.line1 = view;
    view = finder.findRequiredView(source, R.id.msg_content, "field 'msgContent'");
    target.msgContent = finder.castView(view, R.id.msg_content, "field 'msgContent'");
    view = finder.findRequiredView(source, R.id.line2, "field 'line2'");
    target.line2 = view;
  }

  @Override public void unbind(T target) {
    target.line1 = null;
    target.msgContent = null;
    target.line2 = null;
  }
}
