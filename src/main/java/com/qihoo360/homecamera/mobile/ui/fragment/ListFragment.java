/*
 * Shows a paged list of stories fetched over HTTP in a RecyclerView, with pull-to-refresh, paging
 * when scrolled to the end, and, for the grid tab where itemCount is 3, a choose mode whose bottom
 * bar deletes selected stories on the server. newInstance packs the arguments, onCreate turns them
 * into a request URL, and onViewCreated wires the views, posts an initial refresh and installs the
 * scroll listener that drives further loads. loadData runs the request on an io thread, falls back
 * to the cached first page on failure, marks already uploaded stories, then appends or replaces
 * storyLists on the main thread. The page field is the shared paging cursor: onRefresh and one
 * action code reset it to 1, and only a successful, non-stale load advances it. The fragment
 * registers itself with two global managers in onAttach and must be removed from both in onDetach.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.adapter.StoryListAllAdapter;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.FileUploadWrapper;
import com.qihoo360.homecamera.mobile.db.StoryCacheWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.StoryGrandfather;
import com.qihoo360.homecamera.mobile.entity.StoryList;
import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.storyui.VerticalSwipeRefreshLayout;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.CompatibilitySupport;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the adapter's item callback, the refresh listener, the bottom-bar click handler and an
 * action listener for the story and camera managers.
 */
public class ListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, StoryListAllAdapter.OnItemOption, View.OnClickListener, StoryFragment.PadInfoCallBack, ActionListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private static final String STORY_URL = "STORY-URL";
    private static final String ARG_ITME_COUNT = "ITEM_COUNT";

    /**
     * Key under which newInstance stores the device info parcelable.
     */
    private static String DEVICEINFO = "DEVICE_INFO";

    /**
     * Span count for the grid layout; stays 1 when no arguments were supplied.
     */
    private int mColumnCount = 1;
    /**
     * Tab index: it picks the title from the story_title array, and the value 3 selects the grid
     * layout, a fixed request URL and choose mode.
     */
    public int itemCount = 0;
    private String title;
    /**
     * For the grid tab this is the URL as passed in; for other tabs it is baseUrl formatted with
     * the current page.
     */
    private String requestUrl;
    /**
     * Format string with one placeholder for the page number, re-formatted with each load's page
     * in loadData.
     */
    private String baseUrl;
    private StoryListAllAdapter storylistalladapter;
    private boolean isScrollToLast;
    private GridLayoutManager gridLayoutManager;
    /**
     * Last visible adapter position, refreshed in onScrolled and compared with the adapter's item
     * count when scrolling stops.
     */
    private int lastVisibleItem;
    public RelativeLayout bottomBar;
    private List<UploadToken> uploadTokenList;
    private int firstVisibleItem;
    private static final String MAIN_BOTTOM = "main_bottom";
    /**
     * Static, so every instance shares the host's bottom view and the most recent newInstance call
     * decides which view it is.
     */
    private static View mBottom;
    private ImageButton downBtn, shareBtn, delBtn;
    /**
     * Soft reference to the host, cleared in onDetach; the delete flow reads the activity through
     * it.
     */
    SoftReference<MainActivity> activityWeakReference;
    /**
     * Page size copied from the response when the cached first page is used instead of the server
     * result.
     */
    private int serverSize;
    /**
     * Set by setChooseModel and read by isCheckModel to decide whether rows are in check mode.
     */
    private boolean choose;
    private CamAlertDialog delDialog;
    private int totalItemCount;
    private LinearLayout laodFailedView;
    VerticalSwipeRefreshLayout swipeRefreshLayout;
    /**
     * The list shown by the adapter; page 1 replaces it, later pages are appended to it, and
     * deletions remove from it.
     */
    List<Story> storyLists;
    /**
     * Next page to request, starting at 1.
     */
    int page = 1;
    private RecyclerView mRecyclerView;
    private int pageCount = 20;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ListFragment() {
    }

    /**
     * Stores the bottom view in a static field, not in the Bundle, so it is lost if the system
     * recreates the fragment from its arguments alone.
     */
    public static ListFragment newInstance(int columnCount, String url, int itemCount, DeviceInfo deviceInfo, View bottom) {
        mBottom = bottom;
        ListFragment fragment = new ListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putString(STORY_URL, url);
        args.putInt(ARG_ITME_COUNT, itemCount);
        args.putParcelable(DEVICEINFO, deviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With itemCount 3 the URL is used verbatim; otherwise it is treated as a format string, so a
     * URL ending in page=%d becomes page=1 here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
            itemCount = getArguments().getInt(ARG_ITME_COUNT);
            if (itemCount == 3) {
                requestUrl = getArguments().getString(STORY_URL);
            } else {
                baseUrl = getArguments().getString(STORY_URL);
                requestUrl = String.format(baseUrl, page);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // itemCount indexes the string array directly, so it must lie within that array's bounds.
        title = getResources().getStringArray(R.array.story_title)[itemCount];
        bottomBar = (RelativeLayout) view.findViewById(R.id.bottom_bar);
        // The bar with the download, share and delete buttons stays hidden until
        // setChooseModel(true).
        bottomBar.setVisibility(View.GONE);
        downBtn = (ImageButton) bottomBar.findViewById(R.id.down_story);
        downBtn.setOnClickListener(this);
        shareBtn = (ImageButton) bottomBar.findViewById(R.id.share_story);
        shareBtn.setOnClickListener(this);
        delBtn = (ImageButton) bottomBar.findViewById(R.id.del_story);
        delBtn.setOnClickListener(this);
        laodFailedView = (LinearLayout) view.findViewById(R.id.retry);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.
                        holo_red_light, android.R.color.holo_red_light,
                android.R.color.holo_red_light, android.R.color.holo_red_light);
        // The posted refresh runs after this method returns, by which time storyLists and the
        // adapter below exist for onRefresh to use.
        showNewDeviceRef();
        storyLists = new ArrayList<>();
        // Built for every tab but attached only to the grid tab; the span lookup gives header rows
        // the full width, so with 3 columns a header takes 3 spans and each story takes 1.
        gridLayoutManager = new GridLayoutManager(Utils.context, mColumnCount);
        storylistalladapter = new StoryListAllAdapter(storyLists, this, itemCount, mainActivity);
        if (itemCount != 3) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(Utils.context));
        } else {
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }
        mRecyclerView.setAdapter(storylistalladapter);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return storylistalladapter.isHeader(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        // Starts a page-1 load alongside the posted refresh; the page check in loadData's onNext
        // drops whichever result arrives second.
        loadData();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Positions are read from whichever manager is attached, so the idle check below
                // works for both the list and the grid.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                totalItemCount = layoutManager.getItemCount();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                } else if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = gridLayoutManager.findFirstCompletelyVisibleItemPosition();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, paused image loads resume, and if the last visible
                // position is the adapter's last row, the next page is requested; for example,
                // with 21 adapter rows and position 20 visible, 20 + 1 == 21 triggers loadData.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        if (!isDetached()) {
                            // On API 17 and above a destroyed host is skipped, because Glide
                            // refuses to start or resume requests for a destroyed activity.
                            if (CompatibilitySupport.isGreatOrEqual42() && mainActivity.isDestroyed()) {
                                return;
                            }
                            Glide.with(mainActivity).resumeRequests();
                        }
                        if (lastVisibleItem + 1 == storylistalladapter.getItemCount()) {
                            if (Utils.isNetworkAvailable(Utils.context)) {
                                loadData();
                            } else {
                                CameraToast.show(R.string.network_disabled, Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    // Image requests pause while the user drags and resume once the list is
                    // settling, which keeps flings smooth.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if (!isDetached() && !(CompatibilitySupport.isGreatOrEqual42() && mainActivity.isDestroyed())) {
                            Glide.with(mainActivity).pauseRequests();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (!isDetached() && !(CompatibilitySupport.isGreatOrEqual42() && mainActivity.isDestroyed())) {
                            Glide.with(mainActivity).resumeRequests();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Posting to the refresh layout lets the spinner show and the refresh run once the view is
     * attached and laid out.
     */
    public void showNewDeviceRef() {
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                onRefresh();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public MainActivity mainActivity;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity; any other activity throws ClassCastException here.
        activityWeakReference = new SoftReference<>((MainActivity) activity);
        mainActivity = activityWeakReference.get();
        // Both registrations are undone in onDetach; without that, the managers would keep calling
        // into a detached fragment.
        GlobalManager.getInstance().getStorymanager().registerActionListener(this);
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);
        super.onAttach(mainActivity);

    }


    /**
     * Resets paging so loadData fetches page 1 and its result replaces the list; grid selections
     * are dropped because the rows they refer to are being reloaded.
     */
    @Override
    public void onRefresh() {
        page = 1;
        loadData();

        if (itemCount == 3) {
            storylistalladapter.checkedList.clear();
        }
    }

    /**
     * List tabs open the recorder only when the host has a device with a non-empty serial number,
     * and otherwise explain that binding is needed. The grid tab either toggles a story's
     * selection in check mode or opens it in online mode.
     */
    @Override
    public void clickStory(int position, Story story) {
        Intent intent = new Intent(getActivity(), PlayAndRecordStoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("story", story);
        bundle.putParcelable("deviceInfo", mainActivity.deviceInfo);
        if (itemCount != 3) {
            if (mainActivity.deviceInfo != null && !TextUtils.isEmpty(mainActivity.deviceInfo.sn)) {
                QHStatAgentHelper.commitCommonEvent("S_Record_xw001");
                bundle.putBoolean("online", false);
                // The list tabs nest the bundle under the "Bundle" extra, while the grid branch
                // below copies its entries into the intent's extras directly.
                intent.putExtra("Bundle", bundle);
                startActivity(intent);
            } else {
                showBindRobot();
            }
        } else {
            if (storylistalladapter.getCheckModel()) {
                // Toggles the checked flag and keeps the adapter's checkedList in step with it, so
                // the two stay consistent for the delete flow.
                if (storyLists.get(position).checked) {
                    storyLists.get(position).checked = false;
                    storylistalladapter.checkedList.remove(story);
                } else {
                    storyLists.get(position).checked = true;
                    storylistalladapter.checkedList.add(story);
                }
            } else {
                bundle.putBoolean("online", true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            // The refreshed adapter row is position + 1, one past the story index, so story index
            // 4 redraws row 5.
            storylistalladapter.notifyItemChanged(position + 1);
            // Deletion is allowed for at most 10 selected stories; selecting an 11th disables the
            // delete button.
            delBtn.setEnabled(storylistalladapter.checkedList.size() <= 10 ? true : false);
        }
    }

    /**
     * Two-button dialog: the positive button only closes it, and the negative one opens an
     * external web page with ACTION_VIEW.
     */
    public void showBindRobot() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mainActivity);
        builder.setTitle("绑定设备");
        builder.setMessage("需要绑定机器人后，才能录故事哦");
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("了解机器人", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse("http://robot.example/wap_index.html");
                intent.setData(contentUrl);
                intent = new Intent(Intent.ACTION_VIEW, contentUrl);
                ListFragment.this.startActivity(intent);

            }
        });
        // The shown dialog is kept in delDialog.
        delDialog = builder.show();
    }

    @Override
    public void chanagePadInfo(DeviceInfo deviceInfo) {
    }

    /**
     * Shows or hides the bottom bar and rebinds every row under the new mode.
     */
    public void setChooseModel(boolean chooseModel) {
        choose = chooseModel;
        int visibility = chooseModel ? View.VISIBLE : View.GONE;
        bottomBar.setVisibility(visibility);
        storylistalladapter.notifyDataSetChanged();
    }

    /**
     * True only for the grid tab while choose mode is on. Any other call clears the checked flag
     * on every story, so leaving choose mode and rebinding drops all check marks.
     */
    @Override
    public boolean isCheckModel() {
        if (itemCount == 3 && choose) {
            return true;
        } else {
            for (int i = 0; i < storyLists.size(); i++) {
                storyLists.get(i).checked = false;
            }
        }
        return false;
    }


    @Override
    public List<Story> checkedStory() {
        return null;
    }

    /**
     * Fetches one page on an io thread, post-processes it there, and applies it on the main
     * thread. Callers set page beforehand: onRefresh sets 1 for a reload, and the scroll listener
     * relies on the value left by the last successful load.
     */
    public void loadData() {

        CLog.i("test3", "loadData called");
        // The page asked for: loads started together (view created, refresh, tab shown) must not
        // append the same page twice.
        final int loadPage = page;
        // Captured now, so the background steps keep using this activity even if onDetach later
        // nulls mainActivity.
        final MainActivity activity = mainActivity;
        Observable.create(new Observable.OnSubscribe<StoryGrandfather>() {
            @Override
            public void call(Subscriber<? super StoryGrandfather> subscriber) {
                HashMap<String, String> head = new HashMap<>();
                // The grid tab always requests its fixed URL, while other tabs format baseUrl with
                // the page captured for this load.
                String res = OkHttpUtils.get().params(null).isHttps(false).headers(head).isDebug(false).isStatic(true).url(itemCount == 3 ? requestUrl : String.format(baseUrl, loadPage)).build().execute();
                StoryGrandfather result = new StoryGrandfather();
                Gson gson = new Gson();
                result = gson.fromJson(res, StoryGrandfather.class);
                // On a server error or a missing list, only page 1 falls back to the cache stored
                // for this itemCount. Every other failure reaches onError with the raw response as
                // its message, which onError then tries to parse as a Head.
                if (result.errorCode != 0 || result.storyList == null) {
                    // 首页请求失败时使用缓存
                    if (loadPage == 1) {
                        List<Story> storyList1 = StoryCacheWrapper.getInstance().getStoryCache(itemCount);
                        if (storyList1 != null && storyList1.size() > 0) {
                            StoryList storyList = new StoryList();

                            storyList.data = storyList1;
                            result.storyList = storyList;
                            serverSize = result.pageSize;
                            subscriber.onNext(result);
                        } else {
                            subscriber.onError(new Throwable(res));
                        }
                    } else {
                        subscriber.onError(new Throwable(res));
                    }
                } else {
                    subscriber.onNext(result);
                }

                if (result.storyList == null) {
                    subscriber.onError(new Throwable(res));
                }
                subscriber.onCompleted();
            }

        }).map(new Func1<StoryGrandfather, StoryGrandfather>() {
            @Override
            public StoryGrandfather call(StoryGrandfather storyGrandfather) {
                // Runs on the io thread. Only a first page is cached, keyed by the device serial
                // number and itemCount, and only when a device is known.
                if (loadPage == 1 && activity.deviceInfo != null && !TextUtils.isEmpty(activity.deviceInfo.sn)) {
                    //缓存数据
                    StoryCacheWrapper.getInstance().write(storyGrandfather.storyList.data, activity.deviceInfo.sn, itemCount);
                }

                //标记已上传的故事
                uploadTokenList = activity.deviceInfo != null
                        ? FileUploadWrapper.getInstance().getPublicTokeList(activity.deviceInfo.sn, 1) : null;
                // Builds a map from story id to upload token, then flags each story whose id is in
                // it; with tokens for ids a and b and a page holding b and c, only b gets
                // isRecord.
                if (uploadTokenList != null && !uploadTokenList.isEmpty()) {
                    HashMap<String, Object> tokenMap = new HashMap<>();
                    for (UploadToken up : uploadTokenList) {
                        tokenMap.put(up.storyId, up);
                    }
                    for (int i = 0; i < storyGrandfather.storyList.data.size(); i++) {
                        Story story = storyGrandfather.storyList.data.get(i);
                        if (tokenMap.containsKey(story.id)) {
                            storyGrandfather.storyList.data.get(i).isRecord = true;
                        }
                    }
                }
                return storyGrandfather;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<StoryGrandfather>() {
            @Override
            public void onCompleted() {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Throwable e) {
                CLog.d(e.getMessage());
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                Gson gson = new Gson();
                String error = e.getMessage();
                Head head = null;
                try {
                    head = gson.fromJson(error, Head.class);
                    if (head != null) {
                        if (head.statusCode == 0 || head.statusCode == 404) {
                            storylistalladapter.showNoMore(true);
                        }
                    }
                } catch (Exception es) {
                    CLog.e(es);
                }
                if (storyLists != null && storyLists.size() == 0 && laodFailedView != null) {
                    laodFailedView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNext(StoryGrandfather storyGrandfather) {
                // Drops stale results: if two page-1 loads are in flight, the first success sets
                // page to 2, so the second sees loadPage 1 != 2 and is ignored rather than applied
                // twice.
                if (loadPage != page) {
                    return;
                }
                laodFailedView.setVisibility(View.GONE);
                StoryList storyList = storyGrandfather.storyList;
                if (storyList.data != null) {
                    if (storyGrandfather.storyList.data.size() > 0) {
                        if (storyList != null) {
                            // Later pages are appended to the shown list; a first page replaces
                            // the list reference, and dataChanage hands the new list to the
                            // adapter.
                            if (loadPage > 1) {
                                storyLists.addAll(storyList.data);
                            } else {
                                storyLists = storyList.data;
                            }
                            storylistalladapter.dataChanage(storyLists);
                            if (storyGrandfather.errorCode != 0) {
                                CLog.json(storyGrandfather.toJson());
                            }
                        }
                        if (itemCount == 3) {
                            storylistalladapter.setTotalCount(storyList.total);
                        }

                        // The cursor advances from the page that was actually loaded, so a page-3
                        // result sets page to 4 whatever page held in the meantime.
                        page = loadPage + 1;
                    } else {
                        // An empty page ends paging with the no-more footer, and an empty first
                        // page also shows the retry view.
                        if (loadPage == 1) {
                            laodFailedView.setVisibility(View.VISIBLE);
                            storylistalladapter.showNoMore(false);
                        }
                        storylistalladapter.showNoMore(true);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The download button only logs the selected stories; the delete button and the bottom bar
        // open the delete confirmation when 10 or fewer stories are chosen, and otherwise show a
        // toast.
        switch (v.getId()) {
            case R.id.down_story:
                CLog.d(String.format("已经选择了几个 %d 个故事 他们分别是：", storylistalladapter.getCheckedStoryList().size()));
                for (int i = 0; i < storylistalladapter.getCheckedStoryList().size(); i++) {
                    CLog.d(storylistalladapter.getCheckedStoryList().get(i).toJson() + "\n\n");
                }

                break;
            case R.id.del_story:
            case R.id.bottom_bar:
                //删除
                if (storylistalladapter.checkedList.size() <= 10) {
                    showDelstoryalertdialog(storylistalladapter.checkedList.size());
                } else {
                    CameraToast.show("您已经选择了超过10个故事", Toast.LENGTH_SHORT);
                }
                break;
        }
    }

    /**
     * On confirmation, a loading dialog is shown and the selected ids are posted to the server on
     * an io thread. The response's data object maps each id to a result string. Every story in
     * storyLists whose value is 1 is then removed on the main thread, each removal clearing the
     * selection and redrawing the adapter.
     */
    public void showDelstoryalertdialog(final int count) {
        delStoryAlertDialog = new CamAlertDialog.Builder(getActivity()).setTitle(R.string.tips_47).setMessage(getString(R.string.del_story_msg, count)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                final MainActivity activity = activityWeakReference.get();
                activity.showTipsDialog(getString(R.string.del_story), R.drawable.icon_loading, true);
                //请求服务器端删除故事文件
                //sn ids version
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        // Joins the selected ids with commas and no trailing separator, so ids 7
                        // and 9 become "7,9".
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < storylistalladapter.checkedList.size(); i++) {
                            stringBuilder.append(storylistalladapter.checkedList.get(i).id);
                            if (i < storylistalladapter.checkedList.size() - 1) {
                                stringBuilder.append(",");
                            }
                        }
                        HashMap<String, String> params = new HashMap<>();
                        params.put("sn", activity.deviceInfo.getSn());
                        params.put("ids", stringBuilder.toString());
                        params.put("version", "Android-1.3.123");
                        try {
                            String res = OkHttpUtils.post().headers(null).params(params).url("/storyRecord/deleteInfo").build().execute();
                            subscriber.onNext(res);
                        } finally {
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.io()).flatMap((new Func1<String, Observable<Map<String, String>>>() {

                    @Override
                    public Observable<Map<String, String>> call(String res) {
                        Gson gson = new Gson();
                        Head head = gson.fromJson(res, Head.class);
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // Only a response whose errorCode and statusCode are both 0 is turned
                            // into the id-to-result map; any other response becomes an error
                            // carrying the raw body, which onError logs after hiding the loading
                            // dialog.
                            if (head.errorCode == 0 && head.statusCode == 0) {
                                Map<String, String> myMap = gson.fromJson(jsonObject.optJSONObject("data").toString(), new TypeToken<Map<String, String>>() {
                                }.getType());
                                return Observable.just(myMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Observable.error(new Throwable(res));
                        }
                        return Observable.error(new Throwable(res));
                    }
                })).observeOn(AndroidSchedulers.mainThread()).flatMap(new Func1<Map<String, String>, Observable<Story>>() {
                    @Override
                    public Observable<Story> call(Map<String, String> stringStringMap) {
                        ArrayList<Story> vStory = new ArrayList<Story>();
                        for (int i = 0; i < storyLists.size(); i++) {
                            // With the map {12: "1", 15: "0"} and stories 12 and 15 shown, only
                            // story 12 is emitted. The value is trimmed before parsing, and a
                            // non-numeric value throws inside flatMap, which RxJava delivers to
                            // onError.
                            if (stringStringMap.containsKey(storyLists.get(i).id) && Integer.parseInt(stringStringMap.get(storyLists.get(i).id).trim()) == 1) {
                                vStory.add(storyLists.get(i));
                            }
                        }
                        return Observable.from(vStory);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Story>() {
                    @Override
                    public void onCompleted() {

                        // Runs after every emitted story has been removed, closing the
                        // confirmation and the loading dialog together.
                        dialogInterface.dismiss();
                        activity.hideTipsDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.hideTipsDialog();
                        CLog.d(String.format("the error is :%s", e.getMessage()));
                    }

                    @Override
                    public void onNext(Story o) {
                        CLog.d(String.format("the o %s", o.toJson()));
                        storylistalladapter.checkedList.clear();
                        // Removal works by object identity or Story.equals, so the emitted story
                        // must be the same element taken from storyLists above.
                        storyLists.remove(o);
                        storylistalladapter.dataChanage(storyLists);
                    }
                });
            }
        }).setCancelable(true).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create();
        delStoryAlertDialog.show();
    }

    /**
     * Handles four manager action codes. The first resets page to 1 and clears grid selections
     * without loading; the second loads with the current page. The last two switch choose mode on
     * or off for the grid tab, hiding or showing the shared bottom view. Handled codes return true
     * and all others return null.
     */
    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        switch (actionCode) {
            case 65929228:
                page = 1;
                if (itemCount == 3) {
                    storylistalladapter.checkedList.clear();
                }
                return true;
            case 65929237:
                loadData();
                return true;
            case 66519046:
                if (itemCount == 3) {
                    setChooseModel(true);
                    if (mBottom != null) {
                        mBottom.setVisibility(View.GONE);
                    }
                }
                return true;
            case 66519047:
                if (itemCount == 3) {
                    setChooseModel(false);
                    if (mBottom != null) {
                        mBottom.setVisibility(View.VISIBLE);
                    }
                }
                return true;
        }
        return null;
    }

    /**
     * Kept so onDestroy can dismiss a confirmation that is still showing.
     */
    private CamAlertDialog delStoryAlertDialog;

    @Override
    public int getProperty() {
        return 0;
    }

    /**
     * Dismissing here keeps the confirmation dialog from outliving the fragment and its window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delStoryAlertDialog != null) {
            delStoryAlertDialog.dismiss();
            delStoryAlertDialog = null;
        }
    }

    /**
     * Clears the soft reference, nulls mainActivity and unregisters from both managers, mirroring
     * onAttach; anything that later reads mainActivity must handle null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activityWeakReference.clear();
        mainActivity = null;
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        GlobalManager.getInstance().getStorymanager().removeActionListener(this);
    }
}
