/*
 * Flattens groups of stories into one RecyclerView list: setData writes each group's title
 * followed by its stories into mItems and keeps the titles alone in mTitles, while setDetailData
 * fills mItems with stories only. getItemViewType tells the two apart by class; titles get their
 * own holder, and stories reuse the row holder and layout of StoryListAllAdapter. A story tap
 * starts recording through PlayAndRecordStoryActivity, and a title's "more" opens
 * PushStoryDetailActivity with every title as a tab.
 */
package com.qihoo360.homecamera.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.StoryList;
import com.qihoo360.homecamera.mobile.widget.PagerTabStrip.PushStoryDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushed stories: setData shows every group under its title ("more" opens the groups as tabs
 * of PushStoryDetailActivity), setDetailData the stories of one group. A story opens for
 * recording.
 */
public class PushStoryOutsideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** The page that lists the pushed story groups. */
    public static final String PUSH_HOME_URL = "/story/c/pushHome/t/pushHome/index.html";

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_STORY = 1;

    private final Context mContext;
    /** Group titles (String) and stories (Story) in the order shown. */
    private final List<Object> mItems = new ArrayList<>();
    /**
     * Kept apart from mItems because the detail screen takes only the titles, in group order.
     */
    private final ArrayList<String> mTitles = new ArrayList<>();

    public PushStoryOutsideAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<StoryList> groups) {
        mItems.clear();
        mTitles.clear();
        if (groups != null) {
            for (StoryList group : groups) {
                mTitles.add(group.title);
                mItems.add(group.title);
                // A group whose data is null still gets its title row, with no stories under it.
                if (group.data != null) {
                    mItems.addAll(group.data);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setDetailData(List<Story> stories) {
        // Leaves mTitles as setData left them; no title rows appear in this mode, so they are not
        // read.
        mItems.clear();
        mItems.addAll(stories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything not a Story is a title String, which is how setData stores titles.
        return mItems.get(position) instanceof Story ? TYPE_STORY : TYPE_TITLE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.push_story_outside_title, parent, false));
        }
        // Only show is called on this holder here, so its duration, recorded and check views stay
        // as inflated.
        return new StoryListAllAdapter.StoryHolder(inflater.inflate(R.layout.story_list_all_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).title.setText((String) mItems.get(position));
            ((TitleHolder) holder).more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every title's button sends the same extras, all titles plus PUSH_HOME_URL,
                    // whichever group was tapped.
                    Intent intent = new Intent(mContext, PushStoryDetailActivity.class);
                    intent.putStringArrayListExtra("tabs", mTitles);
                    intent.putExtra("linkUrl", PUSH_HOME_URL);
                    mContext.startActivity(intent);
                }
            });
            return;
        }
        final Story story = (Story) mItems.get(position);
        ((StoryListAllAdapter.StoryHolder) holder).show(story, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayAndRecordStoryActivity.startRecord(mContext, story);
            }
        });
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView more;

        TitleHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.story_sound_title);
            more = (TextView) view.findViewById(R.id.clickMoreStory);
        }
    }
}
