/*
 * Looks up seven views of the right-side text item by id, casts each to its field's type and
 * stores it on the holder; unbind sets every one of those fields back to null. The adapter's bind
 * step later reads progress, sendAgain, imageEmoji, messageContent and userPortrait from these
 * fields, so a layout without one of these ids fails at binding time rather than at that later
 * use.
 */
package com.qihoo360.homecamera.mobile.ui.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.widget.CircleImageView;

public class ChatRecycleViewAdapter$ViewHolderItemRTtxt$$ViewBinder<T extends ChatRecycleViewAdapter.ViewHolderItemRTtxt> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.send_again, "field 'sendAgain'");
    target.sendAgain = finder.castView(view, R.id.send_again, "field 'sendAgain'");
    view = finder.findRequiredView(source, R.id.icon_layout, "field 'iconLayout'");
    target.iconLayout = finder.castView(view, R.id.icon_layout, "field 'iconLayout'");
    // imageEmoji is bound for every row, even rows without an image, because the adapter only
    // switches its visibility.
    view = finder.findRequiredView(source, R.id.image_emoji, "field 'imageEmoji'");
    target.imageEmoji = finder.castView(view, R.id.image_emoji, "field 'imageEmoji'");
    view = finder.findRequiredView(source, R.id.message_content, "field 'messageContent'");
    target.messageContent = finder.castView(view, R.id.message_content, "field 'messageContent'");
    view = finder.findRequiredView(source, R.id.message_layout, "field 'messageLayout'");
    target.messageLayout = finder.castView(view, R.id.message_layout, "field 'messageLayout'");
    view = finder.findRequiredView(source, R.id.user_portrait, "field 'userPortrait'");
    target.userPortrait = finder.castView(view, R.id.user_portrait, "field 'userPortrait'");
  }

  /**
   * Clearing the fields drops the holder's references to the item's views.
   */
  @Override public void unbind(T target) {
    target.progress = null;
    target.sendAgain = null;
    target.iconLayout = null;
    target.imageEmoji = null;
    target.messageContent = null;
    target.messageLayout = null;
    target.userPortrait = null;
  }
}
