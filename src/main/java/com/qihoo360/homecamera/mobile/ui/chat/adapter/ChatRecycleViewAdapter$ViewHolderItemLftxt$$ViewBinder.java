/*
 * Fills the left-side text holder's portrait, message text and message layout fields by looking up
 * each id in the item view and casting it to the field's declared type; unbind nulls the same
 * three fields.
 */
package com.qihoo360.homecamera.mobile.ui.chat.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.widget.CircleImageView;

public class ChatRecycleViewAdapter$ViewHolderItemLftxt$$ViewBinder<T extends ChatRecycleViewAdapter.ViewHolderItemLftxt> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required id missing from the layout fails here, with the quoted field name in the error,
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.robot_potrait, "field 'robotPotrait'");
    target.robotPotrait = finder.castView(view, R.id.robot_potrait, "field 'robotPotrait'");
    view = finder.findRequiredView(source, R.id.message_content, "field 'messageContent'");
    target.messageContent = finder.castView(view, R.id.message_content, "field 'messageContent'");
    view = finder.findRequiredView(source, R.id.message_layout, "field 'messageLayout'");
    target.messageLayout = finder.castView(view, R.id.message_layout, "field 'messageLayout'");
  }

  @Override public void unbind(T target) {
    target.robotPotrait = null;
    target.messageContent = null;
    target.messageLayout = null;
  }
}
