/*
 * Adapts a list of story sections to RecyclerView rows. Row 0 is a header showing count; tapping
 * it opens StoryListActivity with section 0. Each later row shows the title of one section, a
 * ConvenientBanner paging through groups of four stories, and a link that opens
 * StoryHistoryListAllActivity with that section. The adapter is also the banner's page holder:
 * createHolder returns this adapter, whose createView and UpdateUI fill the pages from section 0.
 * setData swaps mValues and refreshes every row.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.StoryHistoryListAllActivity;
import com.qihoo360.homecamera.mobile.activity.StoryListActivity;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.StoryList;
import com.qihoo360.homecamera.mobile.ui.storyui.ConvenientBanner;
import com.qihoo360.homecamera.mobile.ui.storyui.holder.CBViewHolderCreator;
import com.qihoo360.homecamera.mobile.ui.storyui.holder.Holder;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link RecyclerView.Adapter} that shows a header row followed by one banner row per {@link StoryList}.
 */
public class StoryOneRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Holder<StoryShowView> {
    public Context context;
    /**
     * Lets the anonymous CBViewHolderCreator return this adapter, since this inside that class
     * refers to the creator.
     */
    public StoryOneRecyclerViewAdapter storyOneRecyclerViewAdapter;

    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_ITEM = 1;  //说明是不带有header和footer的
    private static final int TYPE_FOOTER = 2;  //说明是带有footer的

    /**
     * Number formatted into the header text and into the title passed to StoryListActivity;
     * setCount redraws only row 0.
     */
    public int count = 10;

    public void setCount(int count) {
        this.count = count;
        notifyItemChanged(0);
    }

    private List<StoryList> mValues;
    private StoryOneFragment.OnListFragmentInteractionListener mListener;

    public StoryOneRecyclerViewAdapter(List<StoryList> items, StoryOneFragment.OnListFragmentInteractionListener listener, Context context) {

        mValues = items;
        mListener = listener;
        this.context = context;
        this.storyOneRecyclerViewAdapter = this;
    }

    public void setData(List<StoryList> data) {
        mValues = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for TYPE_FOOTER, which getItemViewType never returns for a position below
        // getItemCount.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.story_list_viewpager_item, parent, false);
            holder = new ViewHolderItem(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sotry_list_head, parent, false);
            holder = new ViewHolderHead(view);
        }

        return holder;
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolderItem) {

            final ViewHolderItem viewHolder = (ViewHolderItem) holder;
            // Row position - 1 is the section index because row 0 is the header.
            viewHolder.textView.setText(mValues.get(position - 1).title);

            List<StoryShowView> localImages = new ArrayList<>();

            // Page count is size/4 rounded up. For example, 10 stories give 3 pages, and 8
            // stories give 2 pages.
            int count = (mValues.get(position - 1).data.size() + 3) / 4;
            List<Story> stories = new ArrayList<>();
            List<Story> storiesa = new ArrayList<>();
            // Story 4 is added only when the section has at least five stories.
            if (mValues.get(position - 1).data.size() > 4) {
                storiesa.add(mValues.get(position - 1).data.get(4));
            }
            // One StoryShowView per page; these views are the banner's page data.
            for (int i = 0; i < count; i++) {
                StoryShowView storyshowfragment = new StoryShowView(context);
                localImages.add(storyshowfragment);
            }
            viewHolder.convenientBanner.setPages(new CBViewHolderCreator<StoryOneRecyclerViewAdapter>() {

                @Override
                public StoryOneRecyclerViewAdapter createHolder() {
                    // The banner receives this adapter as its holder, so its pages are built by
                    // createView and UpdateUI.
                    return storyOneRecyclerViewAdapter;
                }
            }, localImages)
                    .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});

            viewHolder.clickMoreStory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StoryHistoryListAllActivity.class);
                    // StoryList must implement Parcelable, or this cast throws when the link is
                    // tapped.
                    intent.putExtra("list", (Parcelable) mValues.get(position - 1));
                    context.startActivity(intent);
                }
            });


        } else {

            CLog.d("the type is :" + position);
            final ViewHolderHead viewHolderHead = (ViewHolderHead) holder;
            // The header uses the count field, not the number of sections, and renders the string
            // as HTML.
            String html = context.getResources().getString(R.string.story_with_sound_all, count);
            viewHolderHead.textView.setText(Html.fromHtml(html));
            viewHolderHead.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no sections yet, the tap does nothing instead of reading
                    // mValues.get(0).
                    if (mValues.isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(context, StoryListActivity.class);
                    intent.putExtra("list", (Parcelable) mValues.get(0));
                    intent.putExtra("title", context.getString(R.string.peiyingushibiaoti, count));
                    context.startActivity(intent);
                    CameraToast.show("------------>", 0);
                }
            });

        }

    }

    /**
     * Reads a static int field named variableName from class c through reflection; a missing
     * field, a non-int field or a non-static field throws inside the try and yields -1.
     */
    public int getResId(String variableName, Class<?> c) {

        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and position mValues.size() + 1 would be the footer; every
        // other position is an item.
        return isPositionHeader(position) ? TYPE_HEADER : isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private boolean isPositionFooter(int position) {
        // With three sections getItemCount is 4, so positions run 0 to 3 and the footer position 4
        // is never bound.
        return position == mValues.size() + 1;
    }

    @Override
    public int getItemCount() {

        // One header plus one row per section; mValues must not be null.
        return mValues.size() + 1;
    }

    @Override
    public View createView(Context context, int position) {
        StoryShowView imageView = null;
        List<Story> stories = new ArrayList<>();
        List<Story> storiesa = new ArrayList<>();
        // Every banner page is built from section 0, whatever row it belongs to. Story 4 is added
        // only when section 0 has at least five stories.
        if (mValues.get(0).data.size() > 4) {
            storiesa.add(mValues.get(0).data.get(4));
        }
        if (position == 0) {
            // Needs at least four stories in section 0, or get(i) throws; a new view is made on
            // each pass, and the one returned holds all four stories.
            for (int i = 0; i < 4; i++) {
                stories.add(mValues.get(0).data.get(i));
                imageView = new StoryShowView(context);
                imageView.initDate(stories);
            }
        } else {
            // Pages after the first show only storiesa, which starts with story 4 when section 0
            // has more than four stories and is otherwise empty.
            imageView = new StoryShowView(context);
            if (mValues.get(0).data.size() > 4) {
                storiesa.add(mValues.get(0).data.get(4));
            }
            imageView.initDate(storiesa);
        }

        return imageView;
    }

    @Override
    public void UpdateUI(Context context, final int position, StoryShowView data) {

        // Resets the page to every story of section 0, replacing the subset createView gave it.
        data.initDate(this.mValues.get(0).data);

    }

    // 自定义的ViewHolder，持有每个Item的的所有界面元素,绑定item的数据
    public class ViewHolderItem extends RecyclerView.ViewHolder {

        public ConvenientBanner convenientBanner;
        public TextView textView;
        public View clickMoreStory;

        public final View mView;


        public ViewHolderItem(View view) {
            super(view);
            mView = view;
            convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenientBanner);
            clickMoreStory = view.findViewById(R.id.clickMoreStory);
            textView = (TextView) view.findViewById(R.id.story_sound_title);
        }

    }

    public class ViewHolderHead extends RecyclerView.ViewHolder {

        public final View mView;
        public TextView textView;

        public ViewHolderHead(View view) {
            super(view);
            // mView is the story_sound_all child, not the row root, so only that child takes the
            // header click.
            mView = view.findViewById(R.id.story_sound_all);
            textView = (TextView) view.findViewById(R.id.story_sound_title);

        }

    }
}
