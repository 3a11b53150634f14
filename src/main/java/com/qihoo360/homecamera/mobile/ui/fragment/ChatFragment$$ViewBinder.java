/*
 * Copies each view that ChatFragment needs from an inflated layout into the fragment's public
 * fields, and clears those fields again. bind looks up each id with findRequiredView and casts the
 * result to the field's declared type with castView. unbind sets the same fields to null.
 * ChatFragment.onCreateView starts bind through ButterKnife.bind, and onDestroyView starts unbind,
 * so the fields can be used only between those two calls.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.qihoo360.homecamera.mobile.R;

/**
 * The type parameter lets the binder write straight into ChatFragment's public fields. Those
 * fields therefore cannot become private without breaking this class.
 */
public class ChatFragment$$ViewBinder<T extends com.qihoo360.homecamera.mobile.ui.fragment.ChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each pair finds the view by id and then casts it, so a
    // layout view of the wrong class fails in castView with the same field description.
    View view;
    view = finder.findRequiredView(source, R.id.lv_chat, "field 'lvChat'");
    target.lvChat = finder.castView(view, R.id.lv_chat, "field 'lvChat'");
    view = finder.findRequiredView(source, R.id.ek_bar, "field 'ekBar'");
    target.ekBar = finder.castView(view, R.id.ek_bar, "field 'ekBar'");
    view = finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_refresh, "field 'swipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.front_container, "field 'mFrontContainer'");
    target.mFrontContainer = finder.castView(view, R.id.front_container, "field 'mFrontContainer'");
    view = finder.findRequiredView(source, R.id.cover_container, "field 'mCoverContainer'");
    target.mCoverContainer = finder.castView(view, R.id.cover_container, "field 'mCoverContainer'");
    view = finder.findRequiredView(source, R.id.video_waiting_close, "field 'mIvWaitingClose'");
    target.mIvWaitingClose = finder.castView(view, R.id.video_waiting_close, "field 'mIvWaitingClose'");
    view = finder.findRequiredView(source, R.id.ll_loading_area, "field 'mLlLoadingArea'");
    target.mLlLoadingArea = finder.castView(view, R.id.ll_loading_area, "field 'mLlLoadingArea'");
    view = finder.findRequiredView(source, R.id.ll_retry, "field 'mLlRetryArea'");
    target.mLlRetryArea = finder.castView(view, R.id.ll_retry, "field 'mLlRetryArea'");
    view = finder.findRequiredView(source, R.id.iv_inner_loading, "field 'mIvInnerLoading'");
    target.mIvInnerLoading = finder.castView(view, R.id.iv_inner_loading, "field 'mIvInnerLoading'");
    view = finder.findRequiredView(source, R.id.video_close, "field 'mIvVideoClose'");
    target.mIvVideoClose = finder.castView(view, R.id.video_close, "field 'mIvVideoClose'");
    view = finder.findRequiredView(source, R.id.video_show_control, "field 'mVideoShowContainer'");
    target.mVideoShowContainer = finder.castView(view, R.id.video_show_control, "field 'mVideoShowContainer'");
    view = finder.findRequiredView(source, R.id.common_video_call_inner_time, "field 'mCommonTime'");
    target.mCommonTime = finder.castView(view, R.id.common_video_call_inner_time, "field 'mCommonTime'");
    view = finder.findRequiredView(source, R.id.video_control_tool_bar, "field 'mRlControlToolbar'");
    target.mRlControlToolbar = finder.castView(view, R.id.video_control_tool_bar, "field 'mRlControlToolbar'");
    view = finder.findRequiredView(source, R.id.video_cover_tool_bar, "field 'mRlCoverToolbar'");
    target.mRlCoverToolbar = finder.castView(view, R.id.video_cover_tool_bar, "field 'mRlCoverToolbar'");
    view = finder.findRequiredView(source, R.id.video_scroll_container, "field 'mHSVideoContainer'");
    target.mHSVideoContainer = finder.castView(view, R.id.video_scroll_container, "field 'mHSVideoContainer'");
    view = finder.findRequiredView(source, R.id.angle_view, "field 'mAngleView'");
    target.mAngleView = finder.castView(view, R.id.angle_view, "field 'mAngleView'");
    view = finder.findRequiredView(source, R.id.cover_img_bg, "field 'mCoverImgBg'");
    target.mCoverImgBg = finder.castView(view, R.id.cover_img_bg, "field 'mCoverImgBg'");
    view = finder.findRequiredView(source, R.id.tv_disable_tips, "field 'mTvDisableTips'");
    target.mTvDisableTips = finder.castView(view, R.id.tv_disable_tips, "field 'mTvDisableTips'");
    view = finder.findRequiredView(source, R.id.guide_container, "field 'mGuideContainer'");
    target.mGuideContainer = finder.castView(view, R.id.guide_container, "field 'mGuideContainer'");
    view = finder.findRequiredView(source, R.id.guide_unlock, "field 'mIvGuideUnlock'");
    target.mIvGuideUnlock = finder.castView(view, R.id.guide_unlock, "field 'mIvGuideUnlock'");
    view = finder.findRequiredView(source, R.id.guide_remote_view_1, "field 'mIvGuideRemoteView1'");
    target.mIvGuideRemoteView1 = finder.castView(view, R.id.guide_remote_view_1, "field 'mIvGuideRemoteView1'");
    view = finder.findRequiredView(source, R.id.guide_remote_view_2, "field 'mIvGuideRemoteView2'");
    target.mIvGuideRemoteView2 = finder.castView(view, R.id.guide_remote_view_2, "field 'mIvGuideRemoteView2'");
    // mViewMain is declared as ViewGroup, so video_container can be any container type.
    // JustalkMsgProxy later receives it as the video container view.
    view = finder.findRequiredView(source, R.id.video_container, "field 'mViewMain'");
    target.mViewMain = finder.castView(view, R.id.video_container, "field 'mViewMain'");
  }

  @Override
  public void unbind(T target) {
    target.lvChat = null;
    target.ekBar = null;
    target.swipeRefreshLayout = null;
    target.mFrontContainer = null;
    target.mCoverContainer = null;
    target.mIvWaitingClose = null;
    target.mLlLoadingArea = null;
    target.mLlRetryArea = null;
    target.mIvInnerLoading = null;
    target.mIvVideoClose = null;
    target.mVideoShowContainer = null;
    target.mCommonTime = null;
    target.mRlControlToolbar = null;
    target.mRlCoverToolbar = null;
    target.mHSVideoContainer = null;
    target.mAngleView = null;
    target.mCoverImgBg = null;
    target.mTvDisableTips = null;
    target.mGuideContainer = null;
    target.mIvGuideUnlock = null;
    target.mIvGuideRemoteView1 = null;
    target.mIvGuideRemoteView2 = null;
    target.mViewMain = null;
  }
}
