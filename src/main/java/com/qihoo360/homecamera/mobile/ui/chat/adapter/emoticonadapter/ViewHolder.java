/*
 * Looks up the views of one emoticon cell once, in the constructor, so an adapter can keep the
 * holder in the cell's tag. Recycled cells are then bound without searching the view tree again.
 * Every field is public and is filled from the given root view.
 */
package com.qihoo360.homecamera.mobile.ui.chat.adapter.emoticonadapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;

/**
 * Views of one emoticon cell (layout big_emoticons_adapter).
 */
public class ViewHolder {

    public View rootView;
    public ImageView iv_emoticon;
    /** Picture-with-text or text-only badge, in place of iv_emoticon. */
    public View custom_emoticon;
    public ImageView custom_emoticon_img;
    public TextView custom_emoticon_text;
    public TextView tv_content;
    public TextView tv_des;

    public ViewHolder(View view) {
        rootView = view;
        iv_emoticon = (ImageView) view.findViewById(R.id.iv_emoticon);
        custom_emoticon = view.findViewById(R.id.custom_emoticon);
        custom_emoticon_img = (ImageView) view.findViewById(R.id.custom_emoticon_img);
        custom_emoticon_text = (TextView) view.findViewById(R.id.custom_emoticon_text);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_des = (TextView) view.findViewById(R.id.tv_des);
    }
}
