/*
 * Connects MachineChatFragment's view fields and click handlers to the views of its inflated
 * layout for ButterKnife. bind looks up each id in the source, casts the view to the field's type
 * and stores it on the target. For the input buttons and the text box, it also attaches a listener
 * that calls back into the fragment, and unbind clears the same fields. bind must run after the
 * layout exists and before the fragment touches any of these fields.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qihoo360.homecamera.mobile.R;

public class MachineChatFragment$$ViewBinder<T extends MachineChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the source, and the quoted text names the
    // field in that error, so a missing view fails at bind time instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.bottom_zone, "field 'inputZone'");
    target.inputZone = finder.castView(view, R.id.bottom_zone, "field 'inputZone'");
    view = finder.findRequiredView(source, R.id.btn_voice, "field 'btnVoice' and method 'btnVoiceClick'");
    target.btnVoice = finder.castView(view, R.id.btn_voice, "field 'btnVoice'");
    // DebouncingOnClickListener ignores clicks on any debounced view until the current click has
    // been handled and the main thread has moved on, so a quick double tap calls btnVoiceClick
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btnVoiceClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_keyboard_left, "field 'btnKeyBoardLeft' and method 'openKeyBoardLeft'");
    target.btnKeyBoardLeft = finder.castView(view, R.id.btn_keyboard_left, "field 'btnKeyBoardLeft'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openKeyBoardLeft(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_press_voice, "field 'btnPressVoice' and method 'btnInputVoice'");
    target.btnPressVoice = finder.castView(view, R.id.btn_press_voice, "field 'btnPressVoice'");
    // The press-to-talk button gets a long-click listener with no debouncing. Whatever
    // btnInputVoice returns is passed back to the view, and true marks the long press as consumed
    // so no ordinary click follows it.
    view.setOnLongClickListener(
      new View.OnLongClickListener() {
        @Override public boolean onLongClick(View p0) {
          return target.btnInputVoice(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.editText, "field 'editText' and method 'btnEditText'");
    target.editText = finder.castView(view, R.id.editText, "field 'editText'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btnEditText(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_keyboard_right, "field 'btnKeyBoardRight' and method 'openKeyBoardRight'");
    target.btnKeyBoardRight = finder.castView(view, R.id.btn_keyboard_right, "field 'btnKeyBoardRight'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openKeyBoardRight(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_open_expression, "field 'btnOpenExpression' and method 'btnOpenExpression'");
    target.btnOpenExpression = finder.castView(view, R.id.btn_open_expression, "field 'btnOpenExpression'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btnOpenExpression(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.btn_submit_text, "field 'btnSubmit' and method 'btnSubmitText'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit_text, "field 'btnSubmit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.btnSubmitText(
          );
        }
      });
    // The remaining views are only stored on the target, with no listener attached here.
    view = finder.findRequiredView(source, R.id.chat_list, "field 'chatList'");
    target.chatList = finder.castView(view, R.id.chat_list, "field 'chatList'");
    view = finder.findRequiredView(source, R.id.expression_zone, "field 'expressionZone'");
    target.expressionZone = finder.castView(view, R.id.expression_zone, "field 'expressionZone'");
    view = finder.findRequiredView(source, R.id.indicate_img, "field 'indiceteImg'");
    target.indiceteImg = finder.castView(view, R.id.indicate_img, "field 'indiceteImg'");
    view = finder.findRequiredView(source, R.id.expression_pager, "field 'expressionPager'");
    target.expressionPager = finder.castView(view, R.id.expression_pager, "field 'expressionPager'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'emptyView'");
  }

  /**
   * Only the fields are cleared. The listeners set in bind stay on the views and still reach the
   * target through their anonymous classes until the views themselves are dropped.
   */
  @Override public void unbind(T target) {
    target.inputZone = null;
    target.btnVoice = null;
    target.btnKeyBoardLeft = null;
    target.btnPressVoice = null;
    target.editText = null;
    target.btnKeyBoardRight = null;
    target.btnOpenExpression = null;
    target.btnSubmit = null;
    target.chatList = null;
    target.expressionZone = null;
    target.indiceteImg = null;
    target.expressionPager = null;
    target.emptyView = null;
  }
}
