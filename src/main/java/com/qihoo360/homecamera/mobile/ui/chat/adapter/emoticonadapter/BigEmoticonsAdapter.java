/*
 * Serves one page of big emoticons to a grid. The constructor copies the page's emoticon list into
 * mData. getView inflates a cell, or reuses a recycled one through the ViewHolder kept in its tag,
 * lets bindView fill it, then sizes it with itemHeight. bindView loads the picture through loadImg
 * and sets a click listener that forwards the entity with its delete flag. loadImg takes either an
 * app drawable by name or anything else through Glide. Cell height depends on the parent's height
 * at bind time, so each cell is sized again on every getView.
 */
package com.qihoo360.homecamera.mobile.ui.chat.adapter.emoticonadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.ui.chat.Constants;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonClickListener;

/**
 * Grid cells of one page of big emoticons (picture over its name). A click reports the entity
 * as Constants.EMOTICON_CLICK_BIGIMAGE.
 */
public class BigEmoticonsAdapter extends BaseAdapter {

    /** Icon uri of a drawable of the app: "drawable://" + its name. */
    public static final String DRAWABLE_SCHEME = "drawable://";

    /**
     * Default for mItemHeightMaxRatio: with a 100 px base, a cell grows to at most 200 px.
     */
    protected final double DEF_HEIGHTMAXTATIO = 2;

    protected final Context mContext;
    protected final LayoutInflater mInflater;
    /**
     * Filled once in the constructor; addAll copies the references into this list, so later
     * changes to the page's own list do not reach the adapter.
     */
    protected final List<EmoticonEntity> mData = new ArrayList<EmoticonEntity>();
    protected final EmoticonPageEntity mEmoticonPageEntity;
    protected final EmoticonClickListener mOnEmoticonClickListener;
    /** Cell height (px) when the page has no room to spare; cells grow to mItemHeight * mItemHeightMaxRatio. */
    protected int mItemHeight;
    protected double mItemHeightMaxRatio;
    /** Position of the delete cell, -1 for none. */
    protected int mDelbtnPosition = -1;

    /**
     * Silences the warning of the unchecked list cast below.
     */
    @SuppressWarnings("unchecked")
    public BigEmoticonsAdapter(Context context, EmoticonPageEntity pageEntity, EmoticonClickListener onEmoticonClickListener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mEmoticonPageEntity = pageEntity;
        mOnEmoticonClickListener = onEmoticonClickListener;
        // getDimension gives pixels as a float; the cast drops the fraction.
        mItemHeight = (int) context.getResources().getDimension(R.dimen.item_emoticon_size_big);
        mItemHeightMaxRatio = DEF_HEIGHTMAXTATIO;
        // A null page or a null list leaves mData empty, so getCount is 0 and the grid shows no
        // cells.
        if (pageEntity != null && pageEntity.getEmoticonList() != null) {
            mData.addAll((List<EmoticonEntity>) pageEntity.getEmoticonList());
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A cell is inflated only when the grid has none to recycle; a recycled one already
        // carries its ViewHolder in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.big_emoticons_adapter, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(position, viewHolder);
        // Set on every bind, since the parent's height can differ between layout passes; a grid's
        // children take AbsListView params.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight(parent)));
        return convertView;
    }

    /** The rows share the page height, within mItemHeight .. mItemHeight * mItemHeightMaxRatio. */
    protected int itemHeight(ViewGroup parent) {
        int rows = mEmoticonPageEntity == null ? 0 : mEmoticonPageEntity.getRow();
        // Before layout the parent reports height 0, and a page without rows leaves nothing to
        // divide, so the base height is used.
        if (parent == null || parent.getHeight() <= 0 || rows <= 0) {
            return mItemHeight;
        }
        int share = parent.getHeight() / rows;
        // Clamps the share between the base and base times the ratio. With base 150 and a 600 px
        // page, 3 rows use the share of 200; 5 rows raise the share of 120 to 150; 1 row caps the
        // 600 at 300.
        return Math.max(mItemHeight, Math.min(share, (int) (mItemHeight * mItemHeightMaxRatio)));
    }

    /**
     * With the default -1, no position is the delete cell.
     */
    protected boolean isDelBtn(int position) {
        return position == mDelbtnPosition;
    }

    protected void bindView(int position, ViewHolder viewHolder) {
        final boolean isDelBtn = isDelBtn(position);
        final EmoticonEntity emoticonEntity = mData.get(position);
        // Cells are reused, so the custom badge is hidden and the plain image shown again on each
        // bind.
        viewHolder.custom_emoticon.setVisibility(View.GONE);
        viewHolder.iv_emoticon.setVisibility(View.VISIBLE);
        if (isDelBtn) {
            viewHolder.iv_emoticon.setImageResource(R.drawable.icon_del);
            viewHolder.iv_emoticon.setBackgroundResource(R.drawable.bg_emoticon);
            // The texts are cleared so a recycled cell keeps none from the emoticon it showed
            // before.
            viewHolder.tv_content.setText("");
            viewHolder.tv_des.setText("");
        } else if (emoticonEntity != null) {
            loadImg(viewHolder.iv_emoticon, emoticonEntity.getIconUri());
            viewHolder.tv_content.setText(emoticonEntity.getContent());
            viewHolder.tv_des.setText(emoticonEntity.getmDesc());
        }
        // A new listener on each bind captures this position's entity and delete flag, so a
        // recycled cell reports what it now shows. Without a click listener the tap does nothing.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnEmoticonClickListener != null) {
                    mOnEmoticonClickListener.onEmoticonClick(emoticonEntity, Constants.EMOTICON_CLICK_BIGIMAGE, isDelBtn);
                }
            }
        });
    }

    /**
     * "drawable://name" is a drawable of the app; anything else (file path, file:// or http uri)
     * goes through Glide. Empty clears the image.
     */
    protected void loadImg(ImageView imageView, String uri) {
        if (TextUtils.isEmpty(uri)) {
            imageView.setImageDrawable(null);
            return;
        }
        if (uri.startsWith(DRAWABLE_SCHEME)) {
            int id = mContext.getResources().getIdentifier(uri.substring(DRAWABLE_SCHEME.length()),
                    "drawable", mContext.getPackageName());
            imageView.setImageResource(id);
            return;
        }
        // dontAnimate shows the loaded picture without Glide's transition animation.
        Glide.with(mContext).load(uri).dontAnimate().into(imageView);
    }
}
