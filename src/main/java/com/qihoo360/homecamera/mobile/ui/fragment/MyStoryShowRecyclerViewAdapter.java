/*
 * Shows a list of Story items as cards, each with a name and a cover image loaded through Glide.
 * The adapter keeps a reference to the caller's list, and setData swaps in a new list and asks
 * RecyclerView to rebind every row. onCreateViewHolder inflates one card, and onBindViewHolder
 * fills it from the story at that position.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.List;

public class MyStoryShowRecyclerViewAdapter extends RecyclerView.Adapter<MyStoryShowRecyclerViewAdapter.ViewHolder> {

    /**
     * The list is held by reference, so changes the caller makes to it show on screen only after a
     * notify call. A null list makes getItemCount throw a NullPointerException.
     */
    private List<Story> mValues;

    public MyStoryShowRecyclerViewAdapter(List<Story> items) {
        mValues = items;
    }

    public void setData(List<Story> list){
        mValues = list;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_for_show, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            holder.info_text.setText(mValues.get(position).name);
            String uriString = mValues.get(position).cover_url;
            // The launcher icon shows while the cover loads and stays if the load fails.
            // DiskCacheStrategy.ALL caches both the downloaded image and its resized form on disk.
            Glide.with(Utils.context).load(uriString)
                    .placeholder(R.drawable.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_launcher)
                    .into(holder.image_head);
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView info_text;
        public ImageView image_head;
        public CardView card_item;

        public ViewHolder(View view) {
            super(view);
            card_item = (CardView) view.findViewById(R.id.card_item);
            info_text = (TextView) view.findViewById(R.id.info_text);
            image_head = (ImageView) view.findViewById(R.id.image_head);
        }
    }
}
