/*
 * Binds stories in one of two layouts picked by itemCount: 3 gives a grid with a header row first,
 * any other value a list with a footer row last. getItemCount adds one row to mValues for that
 * header or footer, getItemViewType places it, and onBindViewHolder maps the other positions back
 * to story indexes. Clicks and choose mode are delegated to the OnItemOption listener, while the
 * tick shown comes from each Story's checked flag. showNoMore and setTotalCount store a value and
 * redraw; the footer and header read it on bind.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stories of one list. itemCount 3 is the grid of recorded stories: a header with their number,
 * then one cell per story, with check boxes while choosing. Any other itemCount is a library
 * category: one row per story (recorded ones marked) and a footer that says whether more follow.
 */
public class StoryListAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemOption {
        /** position is the story's index in the list. */
        void clickStory(int position, Story story);

        boolean isCheckModel();

        List<Story> checkedStory();
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    /** The stories chosen in choose mode. */
    public List<Story> checkedList = new ArrayList<>();

    /**
     * Held by reference; dataChanage replaces it and redraws.
     */
    private List<Story> mValues;
    private final OnItemOption mListener;
    private final int mItemCount;
    private final Context mContext;
    private boolean mNoMore;
    private int mTotalCount;

    public StoryListAllAdapter(List<Story> stories, OnItemOption listener, int itemCount, Context context) {
        mValues = stories;
        mListener = listener;
        mItemCount = itemCount;
        mContext = context;
    }

    private boolean isGrid() {
        return mItemCount == 3;
    }

    public boolean isHeader(int position) {
        // Always false outside grid mode, where position 0 is a story.
        return isGrid() && position == 0;
    }

    public void dataChanage(List<Story> stories) {
        mValues = stories;
        notifyDataSetChanged();
    }

    public void showNoMore(boolean noMore) {
        mNoMore = noMore;
        notifyDataSetChanged();
    }

    /** The number of recorded stories on the server, shown in the header. */
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
        notifyDataSetChanged();
    }

    public List<Story> getCheckedStoryList() {
        return checkedList;
    }

    public boolean getCheckModel() {
        return mListener.isCheckModel();
    }

    @Override
    public int getItemCount() {
        // Exactly one extra row: the header in grid mode, the footer otherwise. Example: 10
        // stories give 11 rows, the header at 0 in the grid or the footer at 10 in the list.
        return mValues.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isGrid()) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }
        return position == mValues.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new TextHolder(inflater.inflate(R.layout.story_list_all_header, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new TextHolder(inflater.inflate(R.layout.story_list_all_footer, parent, false));
        }
        // StoryHolder looks up the views of both layouts, so views the chosen layout lacks come
        // back null and are skipped on bind.
        return new StoryHolder(inflater.inflate(isGrid() ? R.layout.story_list_all_grid_item
                : R.layout.story_list_all_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            // The string resource is filled with mTotalCount and parsed as HTML, so it may carry
            // markup.
            String html = mContext.getString(R.string.story_with_sound_all, mTotalCount);
            ((TextHolder) holder).text.setText(Html.fromHtml(html));
            return;
        }
        if (type == TYPE_FOOTER) {
            ((TextHolder) holder).text.setText(mNoMore ? R.string.story_no_more : R.string.inner_loading);
            return;
        }
        // In the grid the header takes position 0, so position 1 is story 0; in the list positions
        // and indexes match, with the footer after the last story.
        final int index = isGrid() ? position - 1 : position;
        final Story story = mValues.get(index);
        StoryHolder h = (StoryHolder) holder;
        h.show(story, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.clickStory(index, story);
            }
        });
        if (h.duration != null) {
            // Only a digits-only duration is parsed as a long and formatted by Utils.formatmmssEx;
            // an empty or non-numeric one, e.g. "1:30", shows empty text and never reaches
            // parseLong.
            h.duration.setText(TextUtils.isEmpty(story.duration) || !TextUtils.isDigitsOnly(story.duration)
                    ? "" : Utils.formatmmssEx(Long.parseLong(story.duration)));
        }
        if (h.recorded != null) {
            h.recorded.setVisibility(story.isRecord ? View.VISIBLE : View.GONE);
        }
        if (h.check != null) {
            // The box shows only in choose mode, asked of the listener on each bind, and is ticked
            // from story.checked.
            boolean choosing = mListener.isCheckModel();
            h.check.setVisibility(choosing ? View.VISIBLE : View.GONE);
            h.check.setChecked(choosing && story.checked);
        }
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(R.id.story_list_text);
        }
    }

    static class StoryHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView duration;
        final TextView recorded;
        final CheckBox check;

        StoryHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.story_cover);
            name = (TextView) view.findViewById(R.id.story_name);
            duration = (TextView) view.findViewById(R.id.story_duration);
            recorded = (TextView) view.findViewById(R.id.story_recorded);
            check = (CheckBox) view.findViewById(R.id.story_check);
        }

        /** Shows the story's name and cover; a click on the row runs onClick. */
        void show(Story story, View.OnClickListener onClick) {
            name.setText(story.name);
            // cover_url is preferred, cover used when it is empty; the launcher icon stands in
            // while loading and on error.
            Glide.with(Utils.context)
                    .load(TextUtils.isEmpty(story.cover_url) ? story.cover : story.cover_url)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(cover);
            // The whole row is the click target; each caller passes in what a tap does.
            itemView.setOnClickListener(onClick);
        }
    }
}
