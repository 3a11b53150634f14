/*
 * Binds each cell of a big-emoticon page, choosing its layout from the entry's event type. The
 * delete slot shows a fixed icon. Type 3 shows a custom image with content and description. Type 4
 * shows the first character of its content in a text badge. Type 5 hides both image areas, and any
 * other type shows the icon image alone. Every cell, whatever its type, reports clicks to the
 * shared listener.
 */
package com.qihoo360.homecamera.mobile.ui.chat.adapter.emoticonadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.ui.chat.Constants;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

/**
 * 带标题的
 */
public class BigEmoticonsAndTitleAdapter extends BigEmoticonsAdapter {

    protected final double DEF_HEIGHTMAXTATIO=1.6;

    public BigEmoticonsAndTitleAdapter(Context context, EmoticonPageEntity pageEntity, EmoticonClickListener onEmoticonClickListener) {
        super(context, pageEntity, onEmoticonClickListener);
        // Runs after super(...), so these values replace whatever the parent constructor left in
        // mItemHeight and mItemHeightMaxRatio.
        mItemHeight = (int) context.getResources().getDimension(R.dimen.item_emoticon_size_big);
        mItemHeightMaxRatio = DEF_HEIGHTMAXTATIO;
    }

    @Override
    protected void bindView(int position, ViewHolder viewHolder) {
        final int p = position;
        // Computed once and captured as final, so the click listener below reports the same delete
        // flag and entry that this bind used.
        final boolean isDelBtn = isDelBtn(p);
        final EmoticonEntity emoticonEntity = mData.get(p);
        // The delete slot takes priority: its entry is fetched but not drawn, and only the delete
        // icon and background are set.
        if (isDelBtn) {
            viewHolder.iv_emoticon.setImageResource(R.drawable.icon_del);
            viewHolder.iv_emoticon.setBackgroundResource(R.drawable.bg_emoticon);
        } else {
            // A null entry outside the delete slot leaves every view in the holder as it was.
            if (emoticonEntity != null) {
                // 3: picture with text, 4: text only, 5: title
                if (emoticonEntity.getEventType() == 3L) {
                    viewHolder.custom_emoticon.setVisibility(View.VISIBLE);
                    viewHolder.iv_emoticon.setVisibility(View.GONE);
                    viewHolder.custom_emoticon_text.setVisibility(View.GONE);
                    viewHolder.custom_emoticon_img.setVisibility(View.VISIBLE);

                    String iconUri = emoticonEntity.getIconUri();
                    loadImg(viewHolder.custom_emoticon_img, iconUri);

                    viewHolder.tv_content.setText(emoticonEntity.getContent());
                    viewHolder.tv_des.setText(emoticonEntity.getmDesc());
                } else if (emoticonEntity.getEventType() == 4L) {
                    viewHolder.custom_emoticon.setVisibility(View.VISIBLE);
                    viewHolder.iv_emoticon.setVisibility(View.GONE);
                    viewHolder.custom_emoticon_text.setVisibility(View.VISIBLE);
                    viewHolder.custom_emoticon_img.setVisibility(View.GONE);

                    String showStr = "";
                    if (!TextUtils.isEmpty(emoticonEntity.getContent())) {
                        // Only the first character goes into the badge, e.g. content "Hello" shows
                        // "H", while the full string still goes to tv_content. Empty or null
                        // content leaves the badge text unchanged.
                        showStr = showStr + emoticonEntity.getContent().charAt(0);
                        viewHolder.custom_emoticon_text.setText(showStr);
                    }
                    viewHolder.tv_content.setText(emoticonEntity.getContent());
                    // The description is cleared for this type, even when the entry has one.
                    viewHolder.tv_des.setText("");
                } else if (emoticonEntity.getEventType() == 5L) {
                    // Title entries hide both image areas; the text views are not touched in this
                    // branch.
                    viewHolder.custom_emoticon.setVisibility(View.GONE);
                    viewHolder.iv_emoticon.setVisibility(View.GONE);
                } else {
                    viewHolder.custom_emoticon.setVisibility(View.GONE);
                    viewHolder.iv_emoticon.setVisibility(View.VISIBLE);
                    String iconUri = emoticonEntity.getIconUri();
                    loadImg(viewHolder.iv_emoticon, iconUri);

                    viewHolder.tv_content.setText(emoticonEntity.getContent());
                    viewHolder.tv_des.setText(emoticonEntity.getmDesc());
                }
            }

        }
        // A new listener is set on every bind and replaces the previous one, so a recycled holder
        // reports only the entry it was last bound to.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnEmoticonClickListener) {
                    // The delete flag lets the listener tell the delete slot apart from a real
                    // emoticon. EMOTICON_CLICK_BIGIMAGE tags the click as coming from this
                    // big-image grid.
                    mOnEmoticonClickListener.onEmoticonClick(emoticonEntity, Constants.EMOTICON_CLICK_BIGIMAGE, isDelBtn);
                }
            }
        });
    }
}
