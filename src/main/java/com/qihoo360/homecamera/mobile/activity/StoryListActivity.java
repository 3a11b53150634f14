/*
 * Shows every story of one group passed in as a StoryList, all at once and without paging or
 * choosing, and each tap opens the story for recording.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.adapter.StoryListAllAdapter;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.StoryList;

import java.util.ArrayList;
import java.util.List;

/**
 * All stories of one group ("list" extra, a StoryList) under "title"; a story opens for
 * recording.
 */
public class StoryListActivity extends BaseActivity implements StoryListAllAdapter.OnItemOption {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a list there is nothing to show, so the screen closes.
        StoryList list = getIntent().getParcelableExtra("list");
        if (list == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_story_list);
        // A "title" extra takes the place of the list's own title.
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.story_list_title)).setText(title != null ? title : list.title);
        findViewById(R.id.story_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With null data the adapter still gets an empty list, so the screen opens empty.
        List<Story> stories = list.data != null ? list.data : new ArrayList<Story>();
        StoryListAllAdapter adapter = new StoryListAllAdapter(stories, this, 0, this);
        // The whole group is already present, so the end-of-list row is shown from the start.
        adapter.showNoMore(true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.story_list_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void clickStory(int position, Story story) {
        PlayAndRecordStoryActivity.startRecord(this, story);
    }

    @Override
    public boolean isCheckModel() {
        // Choose mode is never used here, so no story is ever checked.
        return false;
    }

    @Override
    public List<Story> checkedStory() {
        // Null is returned because there is never a checked list on this screen.
        return null;
    }
}
