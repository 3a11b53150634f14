/*
 * Shows a device's album of photos and small videos as a paged list with pull-to-refresh and
 * load-more, backed by a per-device cache. Requests go to the album manager, and results are
 * handled in actionPerformed by action code. Those handlers update the shared paging state (mPage,
 * mLastSn, mImageInfoListEntity), the adapter and the empty-state tips. A choose mode lets the
 * user check items to delete, share or save; a delete is confirmed in a dialog before it is sent.
 * Sharing and saving fetch each checked item, partly on worker threads, and count finished entries
 * in shareEventDown until every checked item is done. Request paths call refreshSn first so that a
 * device switch in MainActivity is picked up.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.machine.activity.MachineSettingActivity;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.EventPagerActivity;
import com.qihoo360.homecamera.mobile.activity.KibotSettingActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PhotoShareToAppActivity;
import com.qihoo360.homecamera.mobile.adapter.PhotoShowAdapter;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.db.VideoCacheWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceCloudSettingSupport;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ImageInfoListEntity;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.AndroidUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.ImageUtil;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.StorageUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;
import com.qihoo360.homecamera.mobile.widget.RefreshLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Registers itself with the album and camera managers from onCreateView to onDetach and handles
 * their action codes; as a click listener it serves the tip, capture-setting and delete controls.
 */
public class HomePhotoShowAllDayDetailFragment extends BaseFragment implements ActionListener, View.OnClickListener {

    /**
     * Strong copy of the attached activity, taken from mainSoft in onAttach; most methods
     * dereference it without a null check, so they expect the fragment to be attached.
     */
    public MainActivity mainActivity;
    public SoftReference<MainActivity> mainSoft;


    private RecyclerView list;
    private PhotoShowAdapter mPhotoShowAdapter;
    private RelativeLayout mBottomBar;

    private ImageView mTipImage;
    private TextView mTipText;

    private ImageView mTipImageOne;
    private RelativeLayout mTipPanel;
    private RelativeLayout mTipPanelOne;


    // 底部控件
    private ImageView mDelVideo;
    private TextView mTvDelVideo;

    private RefreshLayout mRefreshLayout;

    /**
     * Number of the next page to request. It is reset to 0 for the first page and advanced only by
     * a non-empty response whose page matches it. Example: page 0 returns 20 items, so it becomes
     * 1; page 1 returns 20, so it becomes 2.
     */
    private int mPage;
    private boolean mSelectable = false;
    /**
     * Mobile-data consent for downloads: 0 asks again, 1 means the user agreed, 2 means the user
     * declined. Any download started on Wi-Fi resets it to 0.
     */
    private int isnetWork = 0;


    /**
     * Model of the loaded album; its data.list is the list the pager opens and the one that
     * deletions edit. Null until the first list response arrives.
     */
    private ImageInfoListEntity mImageInfoListEntity;
    /**
     * sn of the current device as last read by refreshSn; null before the first read, and empty
     * means no device, which makes loads check the stored devices instead of requesting.
     */
    private String mSn;

    private CamAlertDialog.Builder mDeleteAlertDialog;
    /**
     * Entries ready to share. Filled on the UI thread and on the bitmap-saving thread, and
     * compared with the number of checked items to decide when to open the share screen; hence
     * synchronized.
     */
    private List<ImageInfoEntity> shareEventDown = Collections.synchronizedList(new ArrayList<ImageInfoEntity>());
    /**
     * True while checked items are saved to the gallery as their own files, false while their
     * thumbnails are prepared for sharing; it is set before downloadChecked starts.
     */
    private boolean mDownloadOnly;
    /**
     * Set by setNeedRefresh and consumed by checkRefresh, which then reloads the first page once.
     */
    private boolean mNeedRefresh = true;
    private boolean mNeedScrollTop = true;

    /**
     * Set only at the end of onCreateView. updateDeleteBar, chooseMode, unChooseMode and
     * showTipPanel do nothing until then, because they use views that initView binds.
     */
    private boolean mHasInitComplete = false;
    private boolean mIsChooseMode = false;
    protected boolean isVisible = false;
    protected boolean isEnter = false;
    /**
     * Whether the device lets the album record. It comes from a list response's captureVideo, from
     * device info, or is cleared by error code 88; when false, an empty album shows the no-feature
     * tip instead of the no-content tip.
     */
    private boolean mIsAllowCapture = true;

    private ImageView arrowImg;
    private View closeCaptureTopbar;
    private TextView noFeatureTip;
    private TextView topbarTitle;
    private View openCaptureZone;
    private TextView mSelectPictureTv;
    private TextView mMainTitleTv;

    private RelativeLayout mFootLoadingRl;
    /**
     * Tip kinds for showTipPanel, which only compares them for equality; the first three run from
     * 0 to 2 and TIP_NO_DEVICE is 4.
     */
    private static final int TIP_NO_CONTENT = 0;
    private static final int TIP_NO_NETWORK = TIP_NO_CONTENT + 1;
    private static final int TIP_NO_DATA_NO_FEATURE = TIP_NO_NETWORK + 1;
    private static final int TIP_NO_DEVICE = 4;
    private DisplayImageOptions imageDisplayOptions;

    private ArrayList<ImageInfoEntity> mFirstPageData = new ArrayList<ImageInfoEntity>();
    /**
     * List data last read from or written to the per-device video cache; saveCacheData compares
     * new data with it so that an unchanged cache is not rewritten.
     */
    private ImageInfoListEntity.Data mCacheData = null;

    /**
     * The adapter reports the number of checked items here, which keeps the delete bar's label and
     * colour in step with the selection.
     */
    private PhotoShowAdapter.IOnCheckListener mOnCheckListener = new PhotoShowAdapter.IOnCheckListener() {
        @Override
        public void updateCheckNum(int nCheckNum) {
            updateDeleteBar(nCheckNum);
        }
    };


    private String mLastEmptyPage = "";
    /**
     * Starts as a non-empty placeholder. Every successful list response overwrites it.
     */
    private String mLastSn = "last sn";
    /**
     * Page size used to detect the end of the album: a response shorter than this marks the end.
     * Example: 20 items keep load-more on, while 7 items set load-to-end.
     */
    private static final int ONE_PAGE_NUM = 20;

    /**
     * Creates the fragment with an empty argument bundle; the device is read later from
     * MainActivity, not from the arguments.
     */
    public static HomePhotoShowAllDayDetailFragment newInstance() {
        Bundle args = new Bundle();
        HomePhotoShowAllDayDetailFragment fragment = new HomePhotoShowAllDayDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainSoft = new SoftReference<MainActivity>((MainActivity) activity);
        mainActivity = mainSoft.get();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Builds the list, the refresh handlers and the image options, shows the cached album for the
     * current device at once, and then asks the server for the first page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.home_photo, null);

        // Must come first, because loadCacheData and loadFirstPage below both use mSn.
        refreshSn();
        openCaptureZone = parentView.findViewById(R.id.open_capture_f_zone);
        openCaptureZone.setOnClickListener(this);
        closeCaptureTopbar = parentView.findViewById(R.id.topbar_close_capture);
        closeCaptureTopbar.setOnClickListener(this);
        noFeatureTip = (TextView) parentView.findViewById(R.id.nofeature_tip);
        topbarTitle = (TextView) parentView.findViewById(R.id.topbar_title_txv);
        arrowImg = (ImageView) parentView.findViewById(R.id.topbar_jump_arraw);
        mSelectPictureTv = (TextView) parentView.findViewById(R.id.tv_select_picture);
        mSelectPictureTv.setOnClickListener(this);
        mMainTitleTv = (TextView) parentView.findViewById(R.id.tv_main_title);
        mMainTitleTv.setOnClickListener(this);

        mFootLoadingRl = (RelativeLayout) parentView.findViewById(R.id.rl_foot_loading);

        // Change animations are turned off right after this so that item updates redraw in place
        // instead of cross-fading.
        list = (RecyclerView) parentView.findViewById(R.id.list);
        ((SimpleItemAnimator)list.getItemAnimator()).setSupportsChangeAnimations(false);
        // The adapter's layout depends on whether the device is a story machine, so
        // mainActivity.deviceInfo must already be set at this point.
        mPhotoShowAdapter = new PhotoShowAdapter(mainActivity, mainActivity.deviceInfo.isStoryMachine());

        mPhotoShowAdapter.setIOnSelectItem(new PhotoShowAdapter.IOnSelectItem() {
            @Override
            public void onSelect(int pos) {
                // The pager opens on the whole loaded list at the tapped position; a delete there
                // comes back through deletePic, so this list, the adapter and the cache stay in
                // step.
                if (mainActivity != null && mImageInfoListEntity != null && mImageInfoListEntity.data != null) {
                    EventPagerActivity.startActivity(mImageInfoListEntity.data.list, mainActivity, pos, new EventPagerActivity.IDeleteCallback() {
                        @Override
                        public void onDelete(ImageInfoEntity imageInfoEntity) {
                            deletePic(imageInfoEntity);
                        }
                    }, mainActivity.deviceInfo.isStoryMachine());
                    QHStatAgentHelper.commitCommonEvent("S_Video_hy001");
                }
            }
        });


        mPhotoShowAdapter.setCheckListener(mOnCheckListener);
        list.setAdapter(mPhotoShowAdapter);
        list.setLayoutManager(new LinearLayoutManager(mainActivity));

        mRefreshLayout = (RefreshLayout) parentView.findViewById(R.id.swipe_refresh);
        mRefreshLayout
                .setColorSchemeResources(android.R.color.holo_red_light,
                        android.R.color.holo_green_light,
                        android.R.color.holo_blue_bright,
                        android.R.color.holo_orange_light);

        // While registered, this fragment handles album and camera results in actionPerformed;
        // both registrations are removed in onDetach.
        GlobalManager.getInstance().getAlbumManager().registerActionListener(this);
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Pull-to-refresh rereads the device so a switch is picked up, then restarts from
                // page 0.
                refreshSn();
                loadFirstPage();

            }
        });

        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {

                // Once the adapter is marked as at its end, load-more does nothing; otherwise the
                // footer spinner shows until hideLoading or a list response hides it.
                if (mPhotoShowAdapter.isLoadToEnd()) {

                } else {
                    mFootLoadingRl.setVisibility(View.VISIBLE);
                    refreshSn();

                    loadNextPage();
                }
            }
        });

        // Used only by down to fetch thumbnails for sharing; memory and disk caching are on, so an
        // image loaded earlier can be served again.
        imageDisplayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.camera_default_icon_bg)
                .showImageForEmptyUri(R.drawable.camera_default_icon_bg)
                .showImageOnFail(R.drawable.camera_default_icon_bg).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        // init runs before the cache is shown, so the tip views it binds exist; loadCacheData then
        // fills the list before the first server page arrives.
        init(parentView);
        loadCacheData(mSn);

        loadFirstPage();
        mHasInitComplete = true;
        return parentView;
    }

    /**
     * Shows the cached list for sn only when sn is set and differs from mLastSn, the device of the
     * last accepted server list, so a cache never overwrites newer server data for the same
     * device. Example: at start mLastSn holds its placeholder, so the current device's cache is
     * shown; after the first response it equals mSn, and later calls skip.
     */
    private void loadCacheData(String sn) {
        if (!TextUtils.isEmpty(sn) && !sn.equals(mLastSn)) {
            mCacheData = VideoCacheWrapper.getInstance().getVideoCache(sn);
            if (mCacheData != null) {
                mPhotoShowAdapter.setData(mCacheData.list);
            }
            // When no cache exists the adapter keeps whatever it held, and the list's visibility
            // follows that.
            if (!mPhotoShowAdapter.hasItems()) {
                Utils.ensureVisbility(View.GONE, list);
            } else {
                Utils.ensureVisbility(View.VISIBLE, list);
                hideTipPanel();
            }
        }
    }

    /**
     * Writes list data to the per-device cache only when it differs from mCacheData. isDataSame
     * counts the new list as the same when it matches the start of the cached one. Example: 40
     * cached items and an identical 20-item first page are not saved again.
     */
    private void saveCacheData(ImageInfoListEntity imageInfoListEntity) {
        if (imageInfoListEntity != null && imageInfoListEntity.data != null) {
            boolean isNeedSave;
            if (mCacheData == null) {
                mCacheData = imageInfoListEntity.data;
                isNeedSave = true;
            } else {
                // The live list compared with itself would always look the same.
                boolean isSame = mCacheData != imageInfoListEntity.data && isDataSame(mCacheData.list, imageInfoListEntity.data.list);
                if (!isSame) {
                    isNeedSave = true;
                } else {
                    isNeedSave = false;
                }

                if (!isSame) {
                    mCacheData = imageInfoListEntity.data;
                }
            }
            if (isNeedSave) {
                String sn = mSn;
                // The cache key is the sn of the first entry, falling back to mSn when the list is
                // empty. Example: a list whose first entry has sn A is stored under A even if mSn
                // already names another device.
                if (mCacheData.list.size() > 0) {
                    sn = mCacheData.list.get(0).sn;
                }
                VideoCacheWrapper.getInstance().saveVideoCache(sn, mCacheData);
            }
        }
    }

    /**
     * Ignored before init completes, since mTvDelVideo is bound in initView.
     */
    private void updateDeleteBar(int nSelectCount) {
        if (mHasInitComplete) {
            if (nSelectCount > 0) {
                mTvDelVideo.setText(getString(R.string.delete_video_button_enable_text, nSelectCount));
                mTvDelVideo.setTextColor(0xffff495c);
            } else {
                mTvDelVideo.setText(getString(R.string.delete_video_button_disable_text));
                mTvDelVideo.setTextColor(0xffc6c6c6);
            }

        }
    }

    /**
     * Reads the current device's sn into mSn; mLastSn keeps the sn of the last accepted list, so a
     * device switch shows. mSn stays unchanged when MainActivity or its device info is missing.
     */
    private void refreshSn() {
        if (mainActivity != null && mainActivity.deviceInfo != null) {
            mSn = mainActivity.deviceInfo.getSn();
        }
    }

    private void loadFirstPage() {
        // With no device sn, no request is sent: the album is cleared only if no device is stored
        // at all, and the spinners stop once the view is ready.
        if (TextUtils.isEmpty(mSn)) {
            checkDeviceInfo();
            if (mHasInitComplete) {
                hideLoading();
            }
        } else {
            // Page 0 restarts paging; mPage moves forward only when the response arrives.
            mPage = 0;
            if (!TextUtils.isEmpty(mSn) || !"0".equals(mSn)) {
                // The last argument selects the album kind for the device: story for story
                // machines, kibot otherwise.
                GlobalManager.getInstance().getAlbumManager().asyncAppAlbumList(mSn, "" + mPage, mainActivity.deviceInfo.isStoryMachine() ? "story" : "kibot");
            }
        }
    }

    /**
     * Requests page mPage, which the previous response already moved past the last page received.
     * A second call before that response asks for the same page again; actionPerformed then
     * appends it only once.
     */
    private void loadNextPage() {

        if (TextUtils.isEmpty(mSn)) {
            checkDeviceInfo();
            if (mHasInitComplete) {
                hideLoading();
            }
        } else {
            if (!TextUtils.isEmpty(mSn) || !"0".equals(mSn)) {
                GlobalManager.getInstance().getAlbumManager().asyncAppAlbumList(mSn, "" + mPage, mainActivity.deviceInfo.isStoryMachine() ? "story" : "kibot");
            }
        }
    }

    /**
     * Stops the footer spinner and both refresh indicators; the null checks allow calls before the
     * views exist.
     */
    private void hideLoading() {
        if (mFootLoadingRl != null) {
            mFootLoadingRl.setVisibility(View.GONE);
        }
        if(mRefreshLayout!=null){
            mRefreshLayout.setRefreshing(false);
            mRefreshLayout.setLoading(false);
        }

    }

    /**
     * Clears the shown album only when PadInfoWrapper returns no stored device; with devices
     * present, nothing changes here.
     */
    private void checkDeviceInfo() {
        ArrayList<DeviceInfo> deviceInfoArrayList = PadInfoWrapper.getInstance().getAllPad();
        boolean hasDevice = false;

        if (deviceInfoArrayList != null && deviceInfoArrayList.size() > 0) {
            hasDevice = true;
        }
        if (!hasDevice) {

            if (mImageInfoListEntity != null && mImageInfoListEntity.data != null
                    && mImageInfoListEntity.data.list != null) {
                mImageInfoListEntity.data.list.clear();
                updateNewDeviceSmallVideoData();
            }
            if (mPhotoShowAdapter != null) {
                mPhotoShowAdapter.setData(null);
                mPhotoShowAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * True when addList is non-empty, no longer than srcList, and equal item by item to its start
     * under isEqualWith. Example: src [a,b,c] with add [a,b] gives true; add [] or [a,b,c,d] gives
     * false, and so does a null list.
     */
    private boolean isDataSame(ArrayList<ImageInfoEntity> srcList, ArrayList<ImageInfoEntity> addList) {
        if (srcList != null && addList != null && addList.size() != 0 && srcList.size() >= addList.size()) {

            for (int i = 0; i < addList.size(); i++) {
                if (!srcList.get(i).isEqualWith(addList.get(i))) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatches on the action code, including the code this class posts itself when a share entry
     * finishes. It returns true for handled codes and null for the device-switch reload and for
     * unknown codes.
     */
    @Override
    public Object actionPerformed(final int actionCode, Object... args) {

        Object result = null;

        switch (actionCode) {
            // 删除请求成功
            case 66322437:
                // args[1] carries the deleted entries. They are removed from the model list and
                // the adapter before the cache is rewritten with what remains.
                ArrayList<ImageInfoEntity> deleteList = (ArrayList<ImageInfoEntity>) args[1];
                mImageInfoListEntity.data.list.removeAll(deleteList);

                mPhotoShowAdapter.deleteFileList(deleteList);
                saveCacheData(mImageInfoListEntity);
                updateNewDeviceSmallVideoData();
                // The first page is reloaded, as the server's later pages have moved up by the
                // deleted items. When nothing is left, the empty-state tip then follows the server.
                if (mPhotoShowAdapter.hasItems()) {
                    hideTipPanel();
                }
                loadFirstPage();
                CameraToast.show(Utils.getContext(), R.string.del_success, Toast.LENGTH_LONG);
                result = true;
                break;

            // 获取成功
            case 66322433:
                // Every list response stops the footer and refresh spinners first.
                mFootLoadingRl.setVisibility(View.GONE);
                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                ImageInfoListEntity imageInfoListEntity = (ImageInfoListEntity) args[0];

                // 更新能否拍摄标记
                if (imageInfoListEntity != null && imageInfoListEntity.data != null) {
                    // Only the strings 1 and 0 change mIsAllowCapture; any other value keeps the
                    // previous setting.
                    if (imageInfoListEntity.data.captureVideo.equals("1")) {
                        mIsAllowCapture = true;
                    } else if (imageInfoListEntity.data.captureVideo.equals("0")) {
                        mIsAllowCapture = false;
                    }
                }
                // An empty page keeps the current tip unless earlier items are still shown.
                if(imageInfoListEntity.data.list.size()==0){
                    if(mPhotoShowAdapter.hasItems()) hideTipPanel();
                }else{
                    hideTipPanel();
                }

                // The page string is compared with 0 below and parsed as a number for later pages.
                String page = (String) args[1];
                boolean isNeedAddPage = true;

                if (imageInfoListEntity.data.list.size() == 0) {
                    isNeedAddPage = false;
                }


                // A response for a device other than the last accepted one reopens load-more, so
                // the previous device's end flag cannot block paging.
                if (!mLastSn.equals(mSn)) {
                    mPhotoShowAdapter.setLoadToEnd(false);
                }

                mLastEmptyPage = page;
                mLastSn = mSn;

                // First response since creation: it becomes the model, and a non-empty page sets
                // the next page to 1.
                if (mImageInfoListEntity == null) {
                    mImageInfoListEntity = imageInfoListEntity;
                    if (isNeedAddPage) {
                        mPage = 1;
                    }
                    mPhotoShowAdapter.setData(mImageInfoListEntity.data.list);

                    // Example: 20 items keep load-more open, while 13 items mark the end.
                    if (imageInfoListEntity.data.list.size() < ONE_PAGE_NUM) {
                        mPhotoShowAdapter.setLoadToEnd(true);
                    } else {
                        mPhotoShowAdapter.setLoadToEnd(false);
                    }

                    saveCacheData(imageInfoListEntity);
                    updateNewDeviceSmallVideoData();

                    if (!mPhotoShowAdapter.hasItems()) {
                        if(!mIsAllowCapture){
                            showTipPanel(TIP_NO_DATA_NO_FEATURE);
                        }else {
                            showTipPanel(TIP_NO_CONTENT);
                        }

                        Utils.ensureVisbility(View.GONE, list);
                    }
                } else if (page.equals("0")) {
                    boolean isDataSame = false;
                    if (actionCode == 66322441) {
                        isDataSame = isDataSame(mImageInfoListEntity.data.list, imageInfoListEntity.data.list);
                    }

                    if (isNeedAddPage) {
                        if (!isDataSame) {
                            mPage = 1;
                        } else {
                            if (mPage < 1) {
                                mPage = 1;
                            }
                        }
                    }

                    if (!isDataSame) {
                        mFirstPageData.clear();
                        mFirstPageData.addAll(imageInfoListEntity.data.list);
                        mImageInfoListEntity = imageInfoListEntity;
                        mPhotoShowAdapter.setData(mImageInfoListEntity.data.list);
                        if (imageInfoListEntity.data.list.size() < ONE_PAGE_NUM) {
                            mPhotoShowAdapter.setLoadToEnd(true);
                        } else {
                            mPhotoShowAdapter.setLoadToEnd(false);
                        }
                        saveCacheData(mImageInfoListEntity);
                        updateNewDeviceSmallVideoData();

                    } else if (mNeedScrollTop) {
                        mNeedScrollTop = false;
                    }
                    if (!mPhotoShowAdapter.hasItems()) {
                        if(!mIsAllowCapture){
                            showTipPanel(TIP_NO_DATA_NO_FEATURE);
                        }else {
                            showTipPanel(TIP_NO_CONTENT);
                        }

                        Utils.ensureVisbility(View.GONE, list);
                    } else {
                        // With items shown and capture off, role 1 gets the top bar with its arrow
                        // to the settings; other roles see a title without the arrow.
                        Utils.ensureVisbility(View.VISIBLE, list);
                        if (!mIsAllowCapture) {
                            if (mainActivity.deviceInfo.role == 1) {
                                topbarTitle.setText(String.format(getString(R.string.already_close_capture_admin), mainActivity.deviceInfo.isStoryMachine() ? "故事机" : "机器人"));
                                Utils.ensureVisbility(View.VISIBLE, closeCaptureTopbar, arrowImg);
                            } else {
                                topbarTitle.setText(R.string.topbar_capture_close_title_guest);
                                Utils.ensureVisbility(View.VISIBLE, closeCaptureTopbar);
                                Utils.ensureVisbility(View.GONE, arrowImg);
                            }
                        } else {
                            Utils.ensureVisbility(View.GONE, closeCaptureTopbar);
                        }
                        hideTipPanel();
                    }

                } else {
                    // Later pages are appended only when they are non-empty and match mPage, so a
                    // late or repeated response is dropped. Example: with mPage at 2, another page
                    // 1 is not appended, but its size still sets the end flag.
                    int nPage = Integer.valueOf(page);
                    if (isNeedAddPage && nPage > 0 && mPage == nPage) {
                        mPage = nPage + 1;
                        mImageInfoListEntity.addData(imageInfoListEntity);
                        mPhotoShowAdapter.addData(imageInfoListEntity.data.list);
                        updateNewDeviceSmallVideoData();
                    }
                    if (imageInfoListEntity.data.list.size() < ONE_PAGE_NUM) {
                        mPhotoShowAdapter.setLoadToEnd(true);
                    }
                }
                // Refreshes the delete bar count after the list has changed.
                updateDeleteBar(mPhotoShowAdapter.getDeleteFileNum());

                mRefreshLayout.setRefreshing(false);
                mRefreshLayout.setLoading(false);
                result = true;
                break;

            // This code first rereads the device and then falls through to the failure handling
            // below.
            case 66322442:
                refreshSn();
            case 66322434:
                ImageInfoListEntity iil = (ImageInfoListEntity) args[0];
                hideLoading();
                mFootLoadingRl.setVisibility(View.GONE);
                if (iil != null) {
                    // Error code 88 empties the list, marks capture off and shows the no-feature
                    // tip. Other errors keep any shown items, show the network tip only on an
                    // empty list, and toast the server message if one came.
                    if (iil.errorCode == 88) {
                        mIsAllowCapture = false;
                        mPhotoShowAdapter.setData(new ArrayList<ImageInfoEntity>());
                        showTipPanel(TIP_NO_DATA_NO_FEATURE);
                    } else {
                        if (!mPhotoShowAdapter.hasItems()) {
                            showTipPanel(TIP_NO_NETWORK);
                        } else {
                            hideTipPanel();
                        }
                        if (!TextUtils.isEmpty(iil.errorMsg)) {
                            CameraToast.showErrorToast(iil.errorMsg);
                        }
                    }
                }
                result = true;
                break;


            // Takes the capture flag from the device info and lets the tips follow it; skipped
            // while MainActivity has no device info.
            case 65929228:
            case 65929239: {
                if (mainActivity.deviceInfo != null) {
                    refreshSn();
                    mIsAllowCapture = mainActivity.deviceInfo.isAllowCaptureVideo();
                    if (!mIsAllowCapture) {
                        showTipPanel(TIP_NO_DATA_NO_FEATURE);
                    } else if (!mPhotoShowAdapter.hasItems()) {
                        showTipPanel(TIP_NO_CONTENT);
                    } else {
                        hideTipPanel();
                        Utils.ensureVisbility(View.VISIBLE, list);
                    }
                }
                result = true;
                break;
            }

            // Shows the no-device tip without touching the list.
            case 65929235:
                showTipPanel(TIP_NO_DEVICE);
                result = true;
                break;

            // Shows the new device's cache, if one exists, and then requests its first page.
            case 65929242:
                refreshSn();
                loadCacheData(mSn);
                loadFirstPage();
                break;

            // Only rereads the device; the list is not reloaded here.
            case 66322441:
                refreshSn();
                result = true;
                break;

            case 66322438:
                CameraToast.show(Utils.getContext(), (String) args[0], Toast.LENGTH_LONG);
                result = true;
                break;
            // Posted both from the UI thread and from worker threads after each finished share
            // entry, so the check is moved to the UI thread. When the finished count reaches the
            // checked count, the dialog closes and the saved toast or the share screen follows.
            // Example: with 3 checked and 2 done, nothing happens yet.
            case 66584577:
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (shareEventDown.size() >= mPhotoShowAdapter.getImageInfoEntityListArray().size()) {
                            mainActivity.hideTipsDialog();
                            if (mDownloadOnly) {
                                CameraToast.show(Utils.getContext(), R.string.album_saved, Toast.LENGTH_LONG);
                            } else {
                                // A copy is passed because shareEventDown is cleared by the next
                                // downloadChecked.
                                PhotoShareToAppActivity.startActivity(new ArrayList<>(shareEventDown), mainActivity);
                            }
                        }
                    }
                });
                result = true;

                break;
        }
        return result;
    }

    private void updateNewDeviceSmallVideoData() {

    }

    public int getProperty() {

        return 0;
    }

    public boolean onTabSwitched() {
        return false;
    }

    public void refresh() {
        mPhotoShowAdapter.refresh();
    }

    /**
     * Routes clicks from the title, the capture zones, the delete controls and the network tip's
     * text.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_title:
                mPhotoShowAdapter.printMap();
                break;

            case R.id.topbar_close_capture:
            case R.id.open_capture_f_zone:

                // Only role 1 opens the device settings; other roles get no reaction.
                if ((mainActivity).deviceInfo.role == 1) {

                    String supportStr = mainActivity.deviceInfo.support;
                    Gson gson = new Gson();
                    // support holds JSON; a null string gives a null ds, which leads to the
                    // not-supported toast for a non-story device.
                    DeviceCloudSettingSupport ds = gson.fromJson(supportStr, DeviceCloudSettingSupport.class);

                    if ((mainActivity).deviceInfo.isStoryMachine()) {
                        Intent intent = new Intent(mainActivity, MachineSettingActivity.class);
                        intent.putExtra("dev", (mainActivity).deviceInfo);
                        startActivity(intent);
                    } else {
                        if (ds != null && ds.getSetting_v1() == 1) {
                            KibotSettingActivity.startActivity(getActivity(), mainActivity.deviceInfo);
                        } else {
                            CameraToast.showToast(getActivity(), R.string.remote_set_not_support);
                        }
                    }
                }
                break;
            case R.id.del_video_text:
                showDeleteAlertDialog();
                break;

            case R.id.del_video:
                showDeleteAlertDialog();

                break;
            // showTipPanel makes the network-failure text clickable, and a tap on it retries the
            // first page here.
            case R.id.tip_text:
                refreshSn();
                loadFirstPage();
                break;
        }
    }

    /**
     * Prepares the checked items for the share screen by preparing their thumbnails.
     */
    public void showShareDialog() {
        mDownloadOnly = false;
        downloadChecked();
    }

    /**
     * Opens the progress dialog, empties the done list and handles each checked entry. When
     * sharing, an entry whose thumbnail file exists counts as done at once and is not fetched
     * again; every other entry, and every entry when saving to the gallery, goes through
     * downLoadImage.
     */
    private void downloadChecked() {
        mainActivity.showTipsDialog(getString(R.string.downloading), R.drawable.icon_loading, true);
        shareEventDown.clear();
        final ArrayList<ImageInfoEntity> checkedList = mPhotoShowAdapter.getImageInfoEntityListArray();
        if (checkedList != null && checkedList.size() > 0) {
            for (int i = 0; i < checkedList.size(); i++) {
                final ImageInfoEntity event = checkedList.get(i);
                if (mDownloadOnly || TextUtils.isEmpty(event.getThumbPath())) {
                    downLoadImage(event);
                } else {
                    File snapFile = new File(event.getThumbPath());
                    if (!snapFile.exists() || snapFile.isDirectory()) {
                        downLoadImage(event);
                        CLog.d("DownImage", "the snapLocalPath:" + event.getThumbPath());
                    } else {
                        shareEventDown.add(event);
                        // Each done entry rechecks the count, so the last one of a batch that
                        // needs no download opens the share screen.
                        actionPerformed(66584577);
                    }
                }

            }
        }
    }

    /**
     * Checks free storage, the network and mobile-data consent before calling down. A refusal
     * closes the progress dialog, usually with a toast, and the entry is never counted.
     */
    public void downLoadImage(final ImageInfoEntity
                                      o) {
        if (StorageUtil.getAvailableExternalMemorySize() / 1026l > 10) {
            if (Utils.isNetworkAvailable(Utils.getContext())) {
                if (Utils.isWifi(Utils.getContext())) {
                    isnetWork = 0;
                    down(o);
                } else {
                    // The first download on mobile data asks. Agreeing sets the flag to 1, so
                    // later entries download without asking; declining sets it to 2, so later
                    // entries are cancelled with a toast.
                    if (isnetWork == 0) {
                        new CamAlertDialog.Builder(mainActivity)
                                .setMessage(R.string.all_down)
                                .setPositiveButton(R.string.all_sure,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                isnetWork = 1;
                                                dialog.dismiss();
                                                down(o);
                                            }
                                        })
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                isnetWork = 2;
                                                dialog.dismiss();
                                                mainActivity.hideTipsDialog();
                                            }
                                        }).show();
                    } else if (isnetWork == 1) {
                        down(o);
                    } else {
                        mainActivity.hideTipsDialog();
                        CameraToast.show(Utils.getContext(), R.string.down_cancle,
                                Toast.LENGTH_LONG);
                    }
                }
            } else {
                mainActivity.hideTipsDialog();
                CameraToast.show(Utils.getContext(), R.string.network_disabled,
                        Toast.LENGTH_LONG);

            }
        } else {
            CameraToast.show(Utils.getContext(), R.string.cunchukongjianbuzu,
                    Toast.LENGTH_LONG);
            mainActivity.hideTipsDialog();
        }
    }

    /**
     * Loads the thumbnail through Universal Image Loader. Failure and cancellation still add the
     * entry but only hide the progress dialog and never recheck the share count. Completion saves
     * the bitmap and then rechecks it. A download to the gallery saves the entry's own file instead.
     */
    public void down(final ImageInfoEntity event) {
        if (mDownloadOnly) {
            saveFile(event);
            return;
        }
        ImageLoader.getInstance().loadImage(
                event.getThumbUrl(),
                imageDisplayOptions,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // On failure, a copy found in the disk cache becomes the entry's filePath,
                        // so the share can still use it.
                        DiskCache diskCache = ImageLoader.getInstance()
                                .getDiskCache();
                        File file = diskCache.get(event.getThumbUrl());
                        if (file.exists()) {
                            event.filePath = file.getAbsolutePath();
                            CLog.d("the file ------------>:" + event.getThumbUrl());
                        }
                        shareEventDown.add(event);
                        mainActivity.hideTipsDialog();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  final Bitmap bitmap) {
                        final String snapPath = event.getThumbFilePath();
                        CLog.d("size:" + AndroidUtil.getFreeSpaces(FileUtil
                                .getInstance().getEventThumbFile()
                                .getAbsolutePath()));
                        // The bitmap is written on a new thread to keep file work off the UI
                        // thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                File file = new File(snapPath);
                                CLog.d("---------222--------;;;-->" + snapPath);
                                // An existing thumbnail file is reused, not overwritten, and a
                                // failed write still counts the entry.
                                if (!file.exists()) {

                                    if (ImageUtil.bitmap2File(bitmap, snapPath)) {
                                        FileUtil.getInstance().updateGallery(snapPath);
                                        shareEventDown.add(event);
                                        CLog.d("--------------------;;;-->");
                                    } else {
                                        shareEventDown.add(event);

                                    }
                                } else {
                                    shareEventDown.add(event);

                                }
                                CLog.d("---------33--------;;;-->");

                                // Rechecks the count from this worker thread; actionPerformed
                                // moves the check onto the UI thread.
                                actionPerformed(66584577);
                            }
                        }).start();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        shareEventDown.add(event);
                        mainActivity.hideTipsDialog();
                    }
                });

    }

    /**
     * Saves the entry's own file (the picture, or the small video's bytes) beside the thumbnails
     * and tells the gallery; like a saved thumbnail, the entry then counts as done. A failed
     * download closes the progress tip and is not counted, so no success is told.
     */
    private void saveFile(final ImageInfoEntity event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file goes into the event thumbnail folder under the entry's own name, and
                // the request carries the entry's token as an Authorization query parameter.
                File file = new File(FileUtil.getInstance().getEventThumbFile(), event.fileName);
                Request request = new Request.Builder().url(event.file.url + "&Authorization=" + event.file.token).build();
                try {
                    Response response = OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
                    try {
                        // Only a successful response is written: the body is streamed into the
                        // file through Okio, and the response is closed in finally either way.
                        if (response.isSuccessful()) {
                            BufferedSink sink = Okio.buffer(Okio.sink(file));
                            sink.writeAll(response.body().source());
                            sink.close();
                            FileUtil.getInstance().updateGallery(file.getPath());
                            shareEventDown.add(event);
                            actionPerformed(66584577);
                            // Returning here skips the dialog close below, because the count check
                            // closes it once every entry is done.
                            return;
                        }
                    } finally {
                        response.close();
                    }
                } catch (IOException e) {
                    CLog.e(e);
                }
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mainActivity.hideTipsDialog();
                    }
                });
            }
        }).start();
    }

    public void deletePic() {
        mPhotoShowAdapter.deleteFile();
    }

    /**
     * Called after the pager deletes one entry: removes it from the model list and the adapter,
     * then rewrites the cache.
     */
    public void deletePic(ImageInfoEntity imageInfoEntity) {
        mImageInfoListEntity.data.list.remove(imageInfoEntity);
        mPhotoShowAdapter.deleteOneFile(imageInfoEntity);
        saveCacheData(mImageInfoListEntity);
        updateNewDeviceSmallVideoData();
    }

    public void cancelSelect() {
        mPhotoShowAdapter.ismSelectable();
        mSelectPictureTv.performClick();
    }

    public void downloadImage() {
        mDownloadOnly = true;
        downloadChecked();
    }

    /**
     * Page statistics restart only when this fragment is the visible page; onEnter ignores
     * repeated calls.
     */
    @Override
    public void onResume() {
        if (isVisible) {
            onEnter();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (isVisible) {
            onLeave();
        }
        super.onPause();
    }

    /**
     * Marks the first page for reloading on the next checkRefresh.
     */
    public void setNeedRefresh() {
        mNeedRefresh = true;
        mNeedScrollTop = true;
    }

    /**
     * When the same device's list is already shown, selection is enabled before the reload so the
     * control does not wait for the server.
     */
    public void checkRefresh() {
        if (mNeedRefresh) {
            refreshSn();
            if (!TextUtils.isEmpty(mSn) && mHasInitComplete && mSn.equals(mLastSn) && mPhotoShowAdapter.hasItems()) {
                mainActivity.setPhotoSelectState(true);
            }
            loadFirstPage();
            mNeedRefresh = false;
        }
    }

    /**
     * Unregisters from both managers so that their results are no longer handled here after
     * detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mainSoft.clear();
        GlobalManager.getInstance().getAlbumManager().removeActionListener(this);
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
    }

    /**
     * Binds the delete bar and tip views, then leaves choose mode and shows the network tip. Those
     * two steps take effect only when the view is recreated, as mHasInitComplete is set after the
     * first init.
     */
    private void init(View parentView) {

        initView(parentView);
        unChooseMode();
        showTipPanel(TIP_NO_NETWORK);
    }

    private void initView(View parentView) {

        mBottomBar = (RelativeLayout) parentView
                .findViewById(R.id.bottom_bar);

        mDelVideo = (ImageButton) parentView
                .findViewById(R.id.del_video);
        mDelVideo.setOnClickListener(this);

        mTvDelVideo = (TextView) parentView
                .findViewById(R.id.del_video_text);
        mTvDelVideo.setOnClickListener(this);


        mTipPanel = (RelativeLayout) parentView.findViewById(R.id.tip_panel);
        mTipImage = (ImageView) parentView.findViewById(R.id.tip_image);
        mTipText = (TextView) parentView.findViewById(R.id.tip_text);

        mTipPanelOne = (RelativeLayout) parentView.findViewById(R.id.tip_panel_one);
        mTipImageOne = (ImageView) parentView.findViewById(R.id.tip_image_one);
        // The bottom bar consumes every touch, so taps on it never reach the list below.
        mBottomBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Shows the delete bar, makes the adapter's items checkable and hides MainActivity's bottom
     * tabs; the counter starts at zero.
     */
    public void chooseMode() {
        if (mHasInitComplete) {
            mIsChooseMode = true;
            mBottomBar.setVisibility(View.VISIBLE);
            mPhotoShowAdapter.setmSelectable(true);

            mainActivity.setBottomTabVisable(false);

            updateDeleteBar(0);

        }
    }

    /**
     * Clears the checks, hides the delete bar and brings the tabs back.
     */
    public void unChooseMode() {
        if (mHasInitComplete) {
            mIsChooseMode = false;
            mBottomBar.setVisibility(View.GONE);
            mPhotoShowAdapter.clearSelectedState();
            mPhotoShowAdapter.setmSelectable(false);

            mainActivity.setBottomTabVisable(true);

            updateDeleteBar(0);

        }
    }


    /**
     * Asks for confirmation only when something is checked; confirming sends the delete request
     * and leaves choose mode. The list changes only when actionPerformed later receives the
     * deleted entries.
     */
    private synchronized void showDeleteAlertDialog() {

        int nSize = mPhotoShowAdapter.getDeleteFileNum();

        if (nSize > 0) {

            mDeleteAlertDialog = new CamAlertDialog.Builder(this.getActivity())
                    .setTitle(R.string.tips_47)
                    .setMessage(getString(R.string.del_video_msg))
                    .setNegativeButton(
                            R.string.del_video_msg_no,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setPositiveButton(
                            R.string.del_video_msg_yes,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    deleteChoose();
                                    mainActivity.setChooseMode(false);
                                }
                            }
                    );


            mDeleteAlertDialog.show();
        }

    }

    /**
     * Rereads the device, then sends the adapter's checked entries for deletion with the matching
     * album kind.
     */
    private void deleteChoose() {
        refreshSn();
        GlobalManager.getInstance().getAlbumManager()
                .asyncDeleteAlbumFileList(mSn, mPhotoShowAdapter.getDeleteFileList(),
                        mainActivity.deviceInfo.isStoryMachine() ? "story" : "kibot");
    }

    /**
     * Hides both tip panels and re-enables selection in MainActivity, even when the panels were
     * already hidden.
     */
    private void hideTipPanel() {
        if (mTipPanel.getVisibility() != View.GONE || mTipPanelOne.getVisibility() != View.GONE) {
            mTipPanel.setVisibility(View.GONE);
            mTipPanelOne.setVisibility(View.GONE);

        }
        mainActivity.setPhotoSelectState(true);
    }

    /**
     * Shows one tip kind and disables selection in MainActivity; the capture-closed top bar is
     * hidden for every kind. Nothing happens before init completes.
     */
    private void showTipPanel(int nType) {
        if (mHasInitComplete) {
            if (nType == TIP_NO_CONTENT) {
                // With a device sn, the no-content picture and text show. Without one, the second
                // panel shows with no picture, swallows taps with an empty listener, and the tip
                // text loses its retry click.
                if (!TextUtils.isEmpty(mainActivity.deviceInfo.sn)) {
                    Utils.ensureVisbility(View.GONE, mTipPanelOne, mTipImageOne);
                    mTipPanel.setVisibility(View.VISIBLE);
                    mTipImage.setImageResource(R.drawable.video_tip_no_content);
                    mTipText.setText(getString(R.string.no_machine_capture_video));

                } else {
                    mTipPanelOne.setVisibility(View.VISIBLE);
                    Utils.ensureVisbility(View.GONE, mTipImageOne);
                    mTipPanel.setVisibility(View.GONE);
                    mTipPanelOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    mTipText.setOnClickListener(null);

                }

            } else if (nType == TIP_NO_NETWORK) {
                mTipPanelOne.setVisibility(View.GONE);
                mTipPanel.setVisibility(View.VISIBLE);
                mTipImage.setImageResource(R.drawable.story_load_fail);
                mTipText.setText(Html.fromHtml(getString(R.string.video_tip_no_network)));
                // Tapping the text retries through the tip_text case in onClick.
                mTipText.setOnClickListener(this);
            } else if (nType == TIP_NO_DATA_NO_FEATURE) {
                // Role 1 sees the zone that opens the capture setting. Role 2 sees another
                // picture, and the zone is invisible but keeps its space; other roles only get
                // panel one shown.
                if ((mainActivity).deviceInfo.role == 1) {
                    mTipImageOne.setImageResource(R.drawable.sm_sb_video_empty);
                    Utils.ensureVisbility(View.VISIBLE, openCaptureZone, mTipImageOne);
                    noFeatureTip.setText(getString(R.string.open_vidoe_tip));
                } else if ((mainActivity).deviceInfo.role == 2) {
                    mTipImageOne.setImageResource(R.drawable.sm_sb_video_empty_guest);
                    Utils.ensureVisbility(View.VISIBLE, mTipImageOne);
                    Utils.ensureVisbility(View.INVISIBLE, openCaptureZone);
                    noFeatureTip.setText(getString(R.string.close_vidoe_tip));
                }
                Utils.ensureVisbility(View.VISIBLE, mTipPanelOne);
                Utils.ensureVisbility(View.GONE, mTipPanel);
            } else if (nType == TIP_NO_DEVICE) {
                mTipImageOne.setImageResource(R.drawable.sm_sb_video_empty);
                Utils.ensureVisbility(View.VISIBLE, mTipPanelOne, mTipImageOne);
                Utils.ensureVisbility(View.GONE, openCaptureZone, mTipPanel);

            }
            Utils.ensureVisbility(View.GONE, closeCaptureTopbar);
            mainActivity.setPhotoSelectState(false);
        }
    }

    public boolean isChooseMode() {
        return mIsChooseMode;
    }

    /**
     * Drives the page statistics from pager visibility; isVisible also lets onResume and onPause
     * do the same.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onEnter();
        } else {
            onLeave();
        }
    }

    /**
     * isEnter pairs start and end, so a second onEnter without an onLeave in between is ignored.
     */
    public void onEnter() {
        if (!isEnter) {
            refreshSn();
            QHStatAgent.onPageStart(getActivity(), "HomePhotoShowAllDayDetailFragment");
            CLog.i("PageStat", "HomePhotoShowAllDayDetailFragment onPageStart");
            isEnter = true;
        }
    }

    public void onLeave() {
        if (isEnter) {
            QHStatAgent.onPageEnd(getActivity(), "HomePhotoShowAllDayDetailFragment");
            CLog.i("PageStat", "HomePhotoShowAllDayDetailFragment onPageEnd");
            isEnter = false;
        }
    }

    /**
     * Shows MainActivity's choose control only when the list has items and selectSmallVideo
     * returns true; otherwise it hides the control.
     */
    public void showChoose(){
        if(mainActivity != null && mainActivity.choose!=null) {
            if(mPhotoShowAdapter != null && mPhotoShowAdapter.getItemCount()>0 && mainActivity.selectSmallVideo()) {
                Utils.ensureVisbility(mainActivity.choose,View.VISIBLE);
            } else {
                Utils.ensureVisbility(mainActivity.choose,View.GONE);
            }
        }
    }

}
