/*
 * Builds an album grid cell by inflating album_picture_item and adding it as a child. The
 * selection setters drive the checkbox and a cover layer, and setIsVideo shows or hides the video
 * area together with a formatted duration label. The checkbox and the background image are exposed
 * so callers can load images and attach listeners.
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

public class CustomAlbumItem extends RelativeLayout {

	private View mCoverLayer;
	private CheckBox mCheckBox;
	private ImageView mAlbumVideoIv;
	private TextViewWithFont mAlbumVideoTimeTv;
	private RelativeLayout mVideoAreaRl;
	private ImageView mBgIv;
	
	public CustomAlbumItem(Context context) {
		super(context);
		init(context);
	}

	public CustomAlbumItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	/**
	 * Called from every constructor; the layout is inflated with a null parent, so its root layout
	 * params are not applied, and is then added as a child of this view.
	 */
	public void init(Context context){
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View itemView = inflater.inflate(R.layout.album_picture_item, null);
		mCoverLayer = itemView.findViewById(R.id.cover_layer);
		mCheckBox = (CheckBox) itemView.findViewById(R.id.cb_check);
		mAlbumVideoIv = (ImageView) itemView.findViewById(R.id.iv_album_video);
		mAlbumVideoTimeTv = (TextViewWithFont) itemView.findViewById(R.id.tv_album_video_time);
		mVideoAreaRl = (RelativeLayout) itemView.findViewById(R.id.rl_video_area);
		mBgIv = (ImageView) itemView.findViewById(R.id.iv_bg);
		
		addView(itemView);
	}
	
	
	public CustomAlbumItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * GONE rather than INVISIBLE, so a hidden cover takes no layout space.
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
	 * Does not call super, so View's own selected state is left unchanged; only the checkbox and
	 * the cover layer reflect the selection.
	 */
	@Override
	public void setSelected(boolean selected) {
		mCheckBox.setChecked(selected);
		setmCoverLayerVisibility(selected);
	}
	
	/**
	 * Checks or unchecks the box but always hides the cover, whatever the value of selected.
	 */
	public void setSelectedNoCover(boolean selected) {
		mCheckBox.setChecked(selected);
		setmCoverLayerVisibility(false);
	}
	
	/**
	 * time is formatted by Utils.formatmmssEx, and the video area's visibility is set through
	 * Utils.ensureVisbility.
	 */
	public void setIsVideo(boolean isVideo, long time){
		Utils.ensureVisbility(isVideo ? View.VISIBLE : View.GONE, mVideoAreaRl);
		if(isVideo){
			mAlbumVideoTimeTv.setVisibility(View.VISIBLE);
			mAlbumVideoTimeTv.setText(Utils.formatmmssEx(time));
			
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
		// INVISIBLE keeps the checkbox's space, so the layout does not shift when it is hidden.
		mCheckBox.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
}
