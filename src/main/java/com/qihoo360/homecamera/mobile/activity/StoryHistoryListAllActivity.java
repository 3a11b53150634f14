/*
 * Lists a device's recorded stories page by page, or shows a fixed list of stories passed in by
 * the caller. With a device, onResume loads page 1. Each load runs the request on an io thread and
 * delivers the answer on the main thread. Scrolling to the last row asks for the next page while
 * fewer stories are loaded than the server's total. In choose mode, tapped stories are collected
 * in the adapter's checkedList. Delete posts their ids, drops the ones the answer confirms and
 * reloads from page 1. A given list gets no paging and no choose mode.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.adapter.StoryListAllAdapter;
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.StoryGrandfather;
import com.qihoo360.homecamera.mobile.entity.StoryList;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The stories recorded on a device ("Bundle" extra with deviceInfo), newest first: one opens for
 * playing; in choose mode up to ten at a time can be deleted. Given a "list" extra (a StoryList)
 * it shows those stories instead, each opening for recording.
 */
public class StoryHistoryListAllActivity extends BaseActivity implements StoryListAllAdapter.OnItemOption, View.OnClickListener {

    /** At most this many recordings are deleted at once. */
    public static final int MAX_DELETE = 10;
    /**
     * Sent as "count" with each request; a successful answer moves mPage on by one.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Set only in device mode; load and delete read its sn.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * When present, this decides the mode even if deviceInfo is also given: onCreate returns
     * before adding paging, and onResume skips loading.
     */
    private StoryList mGivenList;
    /**
     * The same list object is handed to the adapter, so the adapter holds it too; loads and
     * deletes change it and then call dataChanage.
     */
    private final List<Story> mStories = new ArrayList<>();
    private StoryListAllAdapter mAdapter;
    private TextView mChoose;
    private View mBottomBar;
    private View mDelete;
    private boolean mChooseMode;
    /**
     * The next page to request, starting at 1; setting it back to 1 makes the next load replace
     * the whole list.
     */
    private int mPage = 1;
    /**
     * The server's story count; scrolling loads more only while fewer than this are held.
     */
    private int mTotal;
    /**
     * True while a request is running; load returns at once instead of starting a second one.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_history_list_all);
        Bundle bundle = getIntent().getBundleExtra("Bundle");
        if (bundle != null) {
            mDeviceInfo = bundle.getParcelable("deviceInfo");
        }
        mGivenList = getIntent().getParcelableExtra("list");
        // With neither a device nor a given list there is nothing to show.
        if (mDeviceInfo == null && mGivenList == null) {
            finish();
            return;
        }
        TextView title = (TextView) findViewById(R.id.story_history_title);
        mChoose = (TextView) findViewById(R.id.story_history_choose);
        mBottomBar = findViewById(R.id.story_history_bottom);
        mDelete = findViewById(R.id.story_history_delete);
        findViewById(R.id.story_history_back).setOnClickListener(this);
        mChoose.setOnClickListener(this);
        mDelete.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.story_history_list);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mAdapter = new StoryListAllAdapter(mStories, this, 3, this);
        // The header row spans both columns and every other row takes one, so stories sit two to a
        // row under it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);

        // Given-list mode: the choose button is hidden and all stories are added at once.
        if (mGivenList != null) {
            title.setText(mGivenList.title);
            mChoose.setVisibility(View.GONE);
            if (mGivenList.data != null) {
                mStories.addAll(mGivenList.data);
            }
            // A positive total from the list wins; otherwise the count shown is what arrived, e.g.
            // total 0 with 5 stories gives 5.
            mAdapter.setTotalCount(mGivenList.total > 0 ? mGivenList.total : mStories.size());
            // Returning here means no scroll listener is added, so this mode never pages.
            return;
        }
        title.setText(R.string.story_history_title);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // All three must hold: scrolling has stopped, the last adapter row is visible, and
                // more exist. For example, 40 stories loaded with total 45 asks for the page mPage
                // holds, here 3.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() + 1 == mAdapter.getItemCount()
                        && mStories.size() < mTotal) {
                    load();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this is the first load as well.
        if (mGivenList == null && mDeviceInfo != null) {
            // A story deleted while playing it must not stay in the list.
            mPage = 1;
            load();
        }
    }

    /** Loads page mPage of the device's recordings. */
    private void load() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        // The page is captured so the callbacks know which page the answer belongs to, even if
        // mPage changes meanwhile.
        final int page = mPage;
        Observable.fromCallable(new Callable<StoryGrandfather>() {
            @Override
            public StoryGrandfather call() throws Exception {
                // This runs on the io thread. An error code or a missing storyList is thrown,
                // which routes to onError instead of onNext.
                StoryGrandfather result = Api.request(false, "/storyRecord/list", StoryGrandfather.class, "sn", mDeviceInfo.sn,
                        "page", String.valueOf(page), "count", String.valueOf(PAGE_SIZE));
                if (result.errorCode != 0 || result.storyList == null) {
                    throw new Exception("storyRecord/list: " + result.errorCode);
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<StoryGrandfather>() {
            @Override
            public void onCompleted() {
                // On success onCompleted follows onNext, so the flag clears only after the list
                // has been updated.
                mLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                // mPage is left unchanged, so the next scroll or resume asks for the same page
                // again.
                mLoading = false;
                CLog.e(e);
                CameraToast.show(getString(R.string.network_disabled), Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(StoryGrandfather result) {
                // Page 1 replaces everything and clears the checks, since the checked Story
                // objects belonged to the old list.
                if (page == 1) {
                    mStories.clear();
                    mAdapter.checkedList.clear();
                }
                if (result.storyList.data != null) {
                    mStories.addAll(result.storyList.data);
                }
                mTotal = result.storyList.total;
                // The next page follows the one just answered, not mPage as it stood then.
                mPage = page + 1;
                mAdapter.setTotalCount(mTotal);
                mAdapter.dataChanage(mStories);
                updateDelete();
            }
        });
    }

    @Override
    public void clickStory(int position, Story story) {
        // In given-list mode a tap always opens recording; choose mode is never entered here.
        if (mGivenList != null) {
            PlayAndRecordStoryActivity.startRecord(this, story);
            return;
        }
        if (mChooseMode) {
            // The story's checked flag and its membership in checkedList are changed together so
            // the two stay in step.
            story.checked = !story.checked;
            if (story.checked) {
                mAdapter.checkedList.add(story);
            } else {
                mAdapter.checkedList.remove(story);
            }
            // Only this one row is redrawn.
            mAdapter.notifyItemChanged(position + 1);
            updateDelete();
            return;
        }
        // Outside choose mode a tap opens the story for playing on this device, marked online.
        Bundle bundle = new Bundle();
        bundle.putParcelable("story", story);
        bundle.putParcelable("deviceInfo", mDeviceInfo);
        bundle.putBoolean("online", true);
        Intent intent = new Intent(this, PlayAndRecordStoryActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void updateDelete() {
        int checked = mAdapter.checkedList.size();
        // Delete is enabled only for 1 to MAX_DELETE checked stories; for example, 0 or 11 leaves
        // it disabled.
        mDelete.setEnabled(checked > 0 && checked <= MAX_DELETE);
    }

    @Override
    public boolean isCheckModel() {
        return mChooseMode;
    }

    @Override
    public List<Story> checkedStory() {
        return mAdapter.checkedList;
    }

    /**
     * Leaving choose mode unchecks every story and empties checkedList, so the next time it starts
     * with nothing chosen.
     */
    private void setChooseMode(boolean choose) {
        mChooseMode = choose;
        if (!choose) {
            for (Story story : mStories) {
                story.checked = false;
            }
            mAdapter.checkedList.clear();
        }
        mChoose.setText(choose ? R.string.cancel : R.string.choose);
        mBottomBar.setVisibility(choose ? View.VISIBLE : View.GONE);
        // Every row changes its check look, so all rows are redrawn.
        mAdapter.notifyDataSetChanged();
        updateDelete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.story_history_back:
                finish();
                break;
            case R.id.story_history_choose:
                setChooseMode(!mChooseMode);
                break;
            case R.id.story_history_delete:
                int count = mAdapter.checkedList.size();
                // More than ten shows a toast, none does nothing, and 1 to 10 asks for
                // confirmation.
                if (count > MAX_DELETE) {
                    CameraToast.show("您已经选择了超过10个故事", Toast.LENGTH_SHORT);
                } else if (count > 0) {
                    confirmDelete(count);
                }
                break;
        }
    }

    private void confirmDelete(int count) {
        new CamAlertDialog.Builder(this)
                .setTitle(R.string.tips_47)
                .setMessage(getString(R.string.del_story_msg, count))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A copy is passed because setChooseMode(false) empties checkedList before
                        // the answer is read against these stories.
                        delete(new ArrayList<>(mAdapter.checkedList));
                    }
                })
                .show();
    }

    /** Deletes the chosen recordings; the answer tells per id whether it went ("1"). */
    private void delete(final List<Story> stories) {
        callWithTips(getString(R.string.del_story), new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // The ids are joined with commas, e.g. stories a, b and c give "a,b,c".
                StringBuilder ids = new StringBuilder();
                for (Story story : stories) {
                    ids.append(ids.length() > 0 ? "," : "").append(story.id);
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("sn", mDeviceInfo.sn);
                params.put("ids", ids.toString());
                params.put("version", "Android-1.3.123");
                String rs = OkHttpUtils.post().params(params).url("/storyRecord/deleteInfo").build().execute();
                Head head = new Gson().fromJson(rs, Head.class);
                // A nonzero errorCode or statusCode fails the call, with the raw answer as the
                // message.
                if (head.errorCode != 0 || head.statusCode != 0) {
                    throw new Exception(rs);
                }
                // The "data" object maps each id to a status string.
                return new Gson().fromJson(new JSONObject(rs).getJSONObject("data").toString(),
                        new TypeToken<Map<String, String>>() {
                        }.getType());
            }
        }, R.string.del_story_fail, new Action1<Map<String, String>>() {
            @Override
            public void call(Map<String, String> result) {
                int removed = 0;
                // Only stories whose id is answered "1" leave the list. If 2 of 3 are confirmed,
                // removed is 2 and the rest stay.
                for (Story story : stories) {
                    if ("1".equals(result.get(story.id))) {
                        mStories.remove(story);
                        removed++;
                    }
                }
                // The total is lowered by the same count so the header count matches at once.
                mTotal -= removed;
                setChooseMode(false);
                mAdapter.setTotalCount(mTotal);
                mAdapter.dataChanage(mStories);
                // After any removal the list is reloaded from page 1 so the paging matches the
                // server again.
                if (removed > 0) {
                    mPage = 1;
                    load();
                }
                // Success is shown only when every chosen story was removed; for example, 2 of 3
                // shows the failure text.
                CameraToast.show(getString(removed == stories.size() ? R.string.del_success : R.string.del_story_fail),
                        Toast.LENGTH_SHORT);
            }
        });
    }
}
