/*
 * Builds a video grid cell by inflating video_picture_item and adding it as a child. It is driven
 * the same way as CustomAlbumItem: the selection setters toggle the checkbox and a cover layer,
 * and setIsVideo shows the video area with a duration label. The long overload formats the
 * duration with Utils.formatmmssEx, while the String overload shows the text exactly as given.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.Utils;

public class CustomVideoItem extends RelativeLayout {

	private View mCoverLayer;
	private CheckBox mCheckBox;
	private ImageView mAlbumVideoIv;
	private TextViewWithFont mAlbumVideoTimeTv;
	private RelativeLayout mVideoAreaRl;
	private ImageView mBgIv;
	
	public CustomVideoItem(Context context) {
		super(context);
		init(context);
	}

	public CustomVideoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	/**
	 * Every constructor calls this; the layout is inflated without a parent and then attached, and
	 * the fields are looked up in that inflated tree.
	 */
	public void init(Context context){
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View itemView = inflater.inflate(R.layout.video_picture_item, null);
		mCoverLayer = itemView.findViewById(R.id.cover_layer);
		mCheckBox = (CheckBox) itemView.findViewById(R.id.cb_check);
		mAlbumVideoIv = (ImageView) itemView.findViewById(R.id.iv_album_video);
		mAlbumVideoTimeTv = (TextViewWithFont) itemView.findViewById(R.id.tv_album_video_time);
		mVideoAreaRl = (RelativeLayout) itemView.findViewById(R.id.rl_video_area);
		mBgIv = (ImageView) itemView.findViewById(R.id.iv_bg);
		
		addView(itemView);
	}
	
	
	public CustomVideoItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Visibility is set to GONE when hidden, so the cover layer takes no space.
	 */
	public void setmCoverLayerVisibility(boolean isVisible){
		if(isVisible){
			mCoverLayer.setVisibility(View.VISIBLE);
		}
		else{
			mCoverLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Skips super.setSelected, leaving View's selected state untouched; selection appears only as
	 * the checked box plus the visible cover.
	 */
	@Override
	public void setSelected(boolean selected) {
		mCheckBox.setChecked(selected);
		setmCoverLayerVisibility(selected);
	}
	
	/**
	 * Sets the checkbox to selected but always hides the cover layer.
	 */
	public void setSelectedNoCover(boolean selected) {
		mCheckBox.setChecked(selected);
		setmCoverLayerVisibility(false);
	}

	/**
	 * duration is formatted by Utils.formatmmssEx; the area is toggled with Utils.ensureVisbility
	 * and the label is toggled directly.
	 */
	public void setIsVideo(boolean isVideo, long duration) {
		Utils.ensureVisbility(isVideo ? View.VISIBLE : View.GONE, mVideoAreaRl);
		if(isVideo){
			mAlbumVideoTimeTv.setVisibility(View.VISIBLE);
			mAlbumVideoTimeTv.setText(Utils.formatmmssEx(duration));
			
		}else{
			mAlbumVideoTimeTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same visibility logic as the long overload, but the text is shown as given, with no
	 * formatting.
	 */
	public void setIsVideo(boolean isVideo, String duration) {
		Utils.ensureVisbility(isVideo ? View.VISIBLE : View.GONE, mVideoAreaRl);
		if(isVideo){
			mAlbumVideoTimeTv.setVisibility(View.VISIBLE);
			mAlbumVideoTimeTv.setText(duration);
		}else{
			mAlbumVideoTimeTv.setVisibility(View.GONE);
		}
	}
	
	public ImageView getmBgIv() {
		return mBgIv;
	}
	
	public CheckBox getmCheckBox() {
		return mCheckBox;
	}
	
	/**
	 * 设置选中复选框的显示隐藏
	 * 
	 * @param visible
	 */
	public void setSelectItemVisible(boolean visible) {
		// INVISIBLE keeps the checkbox's space, so toggling it does not move the other views.
		mCheckBox.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
}
