/*
 * A RelativeLayout that fills its parent with a RecyclerView of Story items. Because type is 1
 * whenever init runs, the list is a two-column grid. initDate and initListData replace the list's
 * contents through the adapter and then redraw.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.StoryList;

import java.util.ArrayList;
import java.util.List;

public class StoryShowView extends RelativeLayout {

    public MyStoryShowRecyclerViewAdapter myStoryShowRecyclerViewAdapter;
    public List<Story> stories = new ArrayList<>();
    /**
     * Field initializers run before the constructor body, so init always sees 1 and builds the
     * grid; changing type later does not change the layout manager.
     */
    public int type = 1;

    public StoryShowView(Context context) {
        super(context);
        // Passes the empty list from the field initializer, so the adapter starts with no items.
        init(context, stories);
    }


    private void init(Context context, List<Story> stories) {
        this.stories = stories;
        RecyclerView mRecyclerView = new RecyclerView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRecyclerView.setLayoutParams(layoutParams);
        if (type == 1) {
            GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        myStoryShowRecyclerViewAdapter = new MyStoryShowRecyclerViewAdapter(stories);
        mRecyclerView.setAdapter(myStoryShowRecyclerViewAdapter);
        addView(mRecyclerView);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces the size to MATCH_PARENT after measuring; the change applies on a later layout
        // pass, not to this measurement.
        getLayoutParams().width = LayoutParams.MATCH_PARENT;
        getLayoutParams().height = LayoutParams.MATCH_PARENT;
    }

    public void initDate(List<Story> stories) {

        this.stories = stories;
        myStoryShowRecyclerViewAdapter.setData(stories);
        invalidate();
    }

    public void initListData(StoryList storyList) {
        // Does not update the stories field, so stories can differ from what the list shows after
        // this call.
        myStoryShowRecyclerViewAdapter.setData(storyList.data);
        invalidate();
    }

}
