/*
 * Hosts the main screen for one selected device: a bottom tab bar drives a view pager that holds
 * four child pages, or two pages when the device type is "3". onCreate takes the device from the
 * host MainActivity and refreshes it from the local pad store on an IO thread. onViewCreated
 * builds the tabs and pages, registers the fragment as an action listener with several managers
 * and a share-message broadcast, and may start a firmware version check; onDetach undoes those
 * registrations. Manager events arrive through actionPerformed, which updates tab dots, titles, a
 * cloud-space dialog and the firmware upgrade flow. Messages posted to MyHandler carry a command
 * type that handlerCmdExcept acts on, and the handler reaches the fragment only through a weak
 * reference.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qihoo360.homecamera.machine.business.JsonManager;
import com.qihoo360.homecamera.machine.business.SettingTask;
import com.qihoo360.homecamera.machine.business.TaskExecutor;
import com.qihoo360.homecamera.machine.entity.Camera;
import com.qihoo360.homecamera.machine.entity.MachineDeviceInfo;
import com.qihoo360.homecamera.machine.entity.UpgradeReceipt;
import com.qihoo360.homecamera.machine.fragment.MachineCaptureVideoFragment;
import com.qihoo360.homecamera.machine.fragment.NewMachineCallFragment;
import com.qihoo360.homecamera.machine.fragment.StoryLibraryFragment;
import com.qihoo360.homecamera.machine.manager.MachinePlayInfoManager;
import com.qihoo360.homecamera.mobile.ApplicationCamera;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.CameraSettingActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.adapter.MainViewPagerAdapter;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.ShareMessageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.SpaceInfoList;
import com.qihoo360.homecamera.mobile.entity.TabEntity;
import com.qihoo360.homecamera.mobile.entity.Update;
import com.qihoo360.homecamera.mobile.entity.UpdateInfo;
import com.qihoo360.homecamera.mobile.image.my.GlideCircleTransform;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.manager.VersionManager;
import com.qihoo360.homecamera.mobile.ui.MainViewPager;
import com.qihoo360.homecamera.mobile.ui.tabview.CommonTabLayout;
import com.qihoo360.homecamera.mobile.ui.tabview.listener.CustomTabEntity;
import com.qihoo360.homecamera.mobile.ui.tabview.listener.OnTabSelectListener;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MachineMainFragment extends TwoBaseFragment implements StoryLibraryFragment.BackInterface, View.OnClickListener {
    /**
     * Refresh interval for the mic type and voice config queries, in seconds: 24 * 60 * 60 =
     * 86400, one day, compared with whole-second timestamps in initServerData.
     */
    private static final int MIC_TYPE_UPDATA_DURATION = 24 * 60 * 60;
    @Bind(R.id.rl_bottom_tool)
    RelativeLayout mBottomAreaRL;  //底部的管理按钮
    private View rootView;//当前的view
    private PopupWindow popupWindow;
    //图标id和标题
    private int mIconUnselectIds[] = {
            R.drawable.story_library_group,
            R.drawable.video_call_disable_m,
            R.drawable.video_group,
            R.drawable.coax_baby_m};
    /**
     * Two-entry icon sets that initView swaps in when device_type is "3"; titles, selected icons
     * and unselected icons are read by the same index, so their entries must stay aligned.
     */
    private int mIconUnselectIds_605[] = {
            R.drawable.story_library_group,
            R.drawable.coax_baby_m};
    private int mIconSelectIds[] = {
            R.drawable.story_library_active_group,
            R.drawable.video_call_pressed_m,
            R.drawable.video_active_group,
            R.drawable.coax_baby_hover_m};
    private int mIconSelectIds_605[] = {
            R.drawable.story_library_active_group,
            R.drawable.coax_baby_hover_m};
    /**
     * Read from resources when the fragment is constructed, through the static Utils.context; the
     * chosen array's length sets the number of tabs, and for positions above 0 its entry becomes
     * the header title.
     */
    public String[] mMachineTitles = Utils.context.getResources().getStringArray(R.array.machine_main_bottom_title);
    public String[] mMachineTitles605 = Utils.context.getResources().getStringArray(R.array.machine_main_bottom_title_605);
    /**
     * Filled once in initView, one entry per title, and then handed to the bottom tab bar.
     */
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    //最后一次点击回退时间
    private long mExitAppTime;
    //gallery类
    private StoryLibraryFragment storyLibraryFragment;
    //视频选择所需变量
    private NewMachineCallFragment machineCallFragment;
    private MachineChatFragment machineChatFragment;
    private MachineCaptureVideoFragment machineCaptureVideoFragment;
    /**
     * fragments holds four pages in the order story library, call, capture video, chat;
     * fragments_605 holds story library and chat. These positions match the tab order and the
     * index constants below.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<Fragment> fragments_605;
    private MainViewPagerAdapter mPagerAdapter;
    /**
     * Current page index; the page-change handlers, switchTabIndex and the select methods keep it
     * in step with the pager and tab bar, and back handling and several actionPerformed cases read
     * it.
     */
    public int selected = 0;
    /**
     * FAMILY_GROUP_605 is the chat page in the two-page layout and FAMILY_GROUP the chat page in
     * the four-page layout; VIDEO_CALL_INDEX and SMALL_VIDEO exist only in the four-page layout.
     */
    public static final int STORY_LIBRARY_INDEX = 0;
    public static final int VIDEO_CALL_INDEX = 1;
    public static final int FAMILY_GROUP_605 = 1;
    public static final int SMALL_VIDEO = 2;
    public static final int FAMILY_GROUP = 3;
    public MainViewPager mViewpager;
    public CamAlertDialog camAlertDialog;
    public DeviceInfo deviceInfo; //当前的机器
    private ArrayList<DeviceInfo> deviceInfoArrayList;
    private volatile int po = -1;
    /**
     * Set when the cloud-space dialog is shown and cleared when that dialog is dismissed, so at
     * most one such dialog is open at a time.
     */
    private boolean bHasShowNoDiscAlert = false;
    private BroadcastReceiver shareRefreshReceiver;
    //升级状态
    private VersionManager versionManager;
    /**
     * Created with the fragment; it holds the fragment only weakly, so messages that arrive after
     * the fragment has been collected are dropped.
     */
    private MyHandler myHandler = new MyHandler(this);
    private MachineDeviceInfo machineDeviceInfo;
    /**
     * Firmware version text and numeric code of the device, taken from deviceInfo.version or from
     * a device info reply; fmSystemCode is parsed with Integer.valueOf when the upgrade prompt is
     * built.
     */
    private String fmSystemVersion;
    private String fmSystemCode;
    /**
     * Guards registerBroadcast and onDetach so the share receiver is registered at most once and
     * unregistered only if it was registered.
     */
    private boolean isRegShareRef = false;
    /**
     * Copied from deviceInfo in onCreate; the value "3" selects the two-page layout in initView
     * and the 605 page-change handler.
     */
    private String device_type;

    public static MachineMainFragment newInstance() {
        MachineMainFragment fragment = new MachineMainFragment();
        Bundle args = new Bundle();
        // Arguments stay empty; onCreate takes the device from the host activity instead.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context ctx) {
        // The host must be a MainActivity, or the cast throws ClassCastException; the field is set
        // before super.onAttach so it is ready when onCreate runs.
        mainActivity = (MainActivity) ctx;
        super.onAttach(ctx);
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any device the activity already holds replaces this field, and device_type is read from
        // it straight away, so a device must be known by this point.
        if (mainActivity.deviceInfo != null)
            deviceInfo = mainActivity.deviceInfo;
        device_type = deviceInfo.deviceType;
        // Reloads the selected pad on an IO thread and delivers it on the main thread;
        // bindToLifecycle ends the stream with the fragment's lifecycle. A found device replaces
        // both this field and the activity's device, and a space info fetch starts only when its
        // serial is non-empty.
        Observable.create(new Observable.OnSubscribe<DeviceInfo>() {
            @Override
            public void call(Subscriber<? super DeviceInfo> subscriber) {
                // Runs on the IO thread: reads the selected pad serial from preferences and looks
                // it up in the local pad store.
                String sn = Preferences.getSelectedPad();
                DeviceInfo info = PadInfoWrapper.getInstance().getPadBySn(sn);
                subscriber.onNext(info);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).compose(bindToLifecycle()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Action1<DeviceInfo>() {
            @Override
            public void call(DeviceInfo deInfo) {
                if (deInfo != null) {
                    deviceInfo = deInfo;
                    mainActivity.deviceInfo = deInfo;
                    if (!TextUtils.isEmpty(deviceInfo.sn)) {
                        GlobalManager.getInstance().getUserInfoManager().asyncGetSpaceInfo(deviceInfo.sn);
                    }
                }
            }
        });
        // Runs right after subscribing, so it does not wait for the refreshed device.
        initServerData();
        Utils.ensureVisbility(View.GONE, mainActivity.story_history);
        Utils.ensureVisbility(View.VISIBLE, mainActivity.menuBtn);
    }


    /**
     * Refetches the mic type and voice configuration from the app server at most once per day;
     * testPreferenceVersion runs first on the machine preferences.
     */
    private void initServerData() {
        /*初始化版本信息*/
        com.qihoo360.homecamera.machine.preferences.Preferences.testPreferenceVersion();
        // Timestamps are whole seconds. Example: last query at 1000 and now at 90000 gives a
        // duration of 89000 > 86400, so both configs are fetched again; a stored 0 counts as never
        // queried.
        int lastQueryTs = com.qihoo360.homecamera.machine.preferences.Preferences.getQueryMicTypeTimestamp();
        int now = (int) (System.currentTimeMillis() / 1000);
        int duration = now - lastQueryTs;
        if (lastQueryTs == 0 || duration > MIC_TYPE_UPDATA_DURATION) {
            //有效期过了，重新拉取一次
            GlobalManager.getInstance().getAppServerManager().doMethod("get_mic_type");
            GlobalManager.getInstance().getAppServerManager().doMethod("get_voice_conf");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds rootView to the container itself.
        rootView = inflater.inflate(R.layout.fragment_machine_main, container,
                false);
        return rootView;
    }

    //初始化View和点击事件
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fragmentRootView, bottom and the other header views are fields inherited from the base
        // fragment; bottom and mViewpager must be assigned before initView uses them.
        fragmentRootView = view.findViewById(R.id.fragment_root);
        bottom = (CommonTabLayout) view.findViewById(R.id.machine_bottom_layout);
        mViewpager = (MainViewPager) view.findViewById(R.id.machine_viewpager);
        initView();
        // Every registration made here is undone in onDetach, not in onDestroyView.
        registerBroadcast();
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);
        GlobalManager.getInstance().getCommonManager().registerActionListener(this);
        GlobalManager.getInstance().getUserInfoManager().registerActionListener(this);
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        MachinePlayInfoManager.getInstance().registerActionListener(this);
        // Starts loading the camera list; every page change repeats this load.
        GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
        // Only for role 1. deviceInfo.version is split on a literal pipe, since split takes a
        // regex. Example: "1.2.3|45" gives version "1.2.3" and code 45 for the firmware check; an
        // empty string or any other shape asks the device with doGetDeviceInfo instead.
        if (deviceInfo != null && deviceInfo.getRole() == 1) {
            if (!TextUtils.isEmpty(deviceInfo.version)) {
                String[] tmp = deviceInfo.version.split("\\|");
                if (tmp != null && tmp.length == 2) {
                    fmSystemVersion = tmp[0];
                    fmSystemCode = tmp[1];
                    GlobalManager.getInstance().getCommonManager().checkFMNewVersion(1, tmp[0], Integer.valueOf(tmp[1]), deviceInfo.getSn());
                } else {
                    doGetDeviceInfo();
                }
            } else {
                doGetDeviceInfo();
            }

        }
        // Announces the current device title to CommonManager listeners under action code
        // 1625292818; doChangeDevice sends the same action.
        if (mainActivity.deviceInfo != null)
            GlobalManager.getInstance().getCommonManager().publishAction(1625292818, mainActivity.deviceInfo.getTitle());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //处理通话: a device's call that started this main screen
        mainActivity.startCall(mainActivity.getIntent().getStringExtra("info"));
    }

    //初始化View
    private void initView() {

        // menuBtn and choose both route to onClick, which switches on the view id.
        menuBtn.setOnClickListener(this);
        deviceInfoArrayList = new ArrayList<>();
        selected = 0;
        // Must run before the loop so that titles and both icon arrays come from the same layout.
        if (device_type.equals("3")) {
            mMachineTitles = mMachineTitles605;
            mIconSelectIds = mIconSelectIds_605;
            mIconUnselectIds = mIconUnselectIds_605;
        }
        for (int i = 0; i < mMachineTitles.length; i++) {
            mTabEntities.add(new TabEntity(mMachineTitles[i],
                    mIconSelectIds[i], mIconUnselectIds[i]));

        }
        // Selecting a tab moves the pager without animation; the pager's page-change listener then
        // updates selected and the header.
        bottom.setTabData(mTabEntities);
        bottom.setCurrentTab(selected);
        bottom.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewpager.setCurrentItem(position, false);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // The same StoryLibraryFragment and MachineChatFragment instances sit in both lists; the
        // library page receives the device type under key_set_device_type.
        storyLibraryFragment = StoryLibraryFragment.newInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("key_set_device_type", device_type);
        storyLibraryFragment.setArguments(bundle);
        storyLibraryFragment.setBackinterface(this);

        Camera camera = new Camera();
        camera.isDemo = 1;
        machineCallFragment = NewMachineCallFragment.newInstance("", "");
        machineChatFragment = MachineChatFragment.newInstance(this);
        machineCaptureVideoFragment = MachineCaptureVideoFragment.newInstance();
        fragments = new ArrayList<>();
        fragments_605 = new ArrayList<>();
        fragments_605.add(storyLibraryFragment);
        fragments_605.add(machineChatFragment);
        fragments.add(storyLibraryFragment);
        fragments.add(machineCallFragment);
        fragments.add(machineCaptureVideoFragment);
        fragments.add(machineChatFragment);
        mViewpager.setScanScroll(false);
        if (device_type.equals("3")) {
            // An offscreen limit equal to the page count keeps every created page alive, so
            // switching tabs does not recreate child fragments.
            mViewpager.setOffscreenPageLimit(fragments_605.size());
            mPagerAdapter = new MainViewPagerAdapter(getChildFragmentManager(), fragments_605);
        } else {
            mViewpager.setOffscreenPageLimit(fragments.size());
            mPagerAdapter = new MainViewPagerAdapter(getChildFragmentManager(), fragments);
        }
        mViewpager.setAdapter(mPagerAdapter);
        mViewpager.setCurrentItem(selected, false);
        mViewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change reloads the camera list; the layout-specific handler then
                // updates selected, the tab bar and the header.
                GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
                if (device_type.equals("3")) {
                    update605UIBySelected(position);
                } else {
                    update603UIBySelected(position);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts in the first-level header state: back arrow hidden, header and menu shown, choose
        // button hidden until the capture page asks for it.
        showBackArrow(false);
        showBtn(true);
        Utils.ensureVisbility(choose, View.GONE);
        choose.setOnClickListener(this);
        // Initial dots come from preferences kept per serial: a pending chat tip marks the
        // FAMILY_GROUP tab, and a pending small-video flag marks the SMALL_VIDEO tab.
        if (deviceInfo != null && Preferences.getChatMsgTip(deviceInfo.getSn())) {
            bottom.showDot(FAMILY_GROUP);
        } else {
            bottom.hideMsg(FAMILY_GROUP);
        }
        if (deviceInfo != null && Preferences.needSmallVideoRedPot(deviceInfo.getSn())) {
            bottom.showDot(SMALL_VIDEO);
        }


    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, which truncates
     * to 28.
     */
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 1.0 is opaque and lower values are more
        // transparent.
        WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mainActivity.getWindow().setAttributes(lp);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Ignores negative indexes, a missing pager or adapter, and indexes at or past the page count;
     * for example, index 3 is ignored in the two-page layout. Because selected is updated before
     * the pager moves, the page-change handler sees no change and skips its story-library reload.
     */
    public void switchTabIndex(int nIndex) {
        if (nIndex < 0 || mViewpager == null) {
            return;
        }
        if (mViewpager.getAdapter() == null) {
            return;
        }
        if (nIndex >= mViewpager.getAdapter().getCount()) {
            return;
        }
        if (nIndex != selected) {
            selected = nIndex;
            mViewpager.setCurrentItem(selected, false);
        }

    }

    /**
     * Callback from the managers registered in onViewCreated. Params are read by position and cast
     * to the type each code carries; every handled code returns true and any other code returns
     * null.
     */
    @Override
    public Object actionPerformed(int actionCode, Object... params) {
        Object retObj = null;

        switch (actionCode) {
            // Device list in params[0]; an empty list makes the menu button visible.
            case 65929236:

                deviceInfoArrayList = (ArrayList<DeviceInfo>) params[0];
                if (deviceInfoArrayList != null && deviceInfoArrayList.isEmpty()) {
                    Utils.ensureVisbility(View.VISIBLE, menuBtn);
                }
                retObj = true;
                break;
            // Device list changed: the list is reread from the activity and the current device
            // from the pad store. With devices, the small-video dot and, on the story page, the
            // title are restored; with none, 65929235 is published and the menu, history and
            // drop-down are hidden, with the menu kept only on the call page. Both paths refresh
            // the avatar and publish 65929239 and 65929229.
            case 65929238:
                CLog.d("----->");
                deviceInfoArrayList = mainActivity.deviceInfoArrayList;
                deviceInfo = getDeviceBySn(mainActivity.deviceInfo.sn);
                if (deviceInfoArrayList.size() > 0) {
                    if (Preferences.needSmallVideoRedPot(deviceInfo.getSn())) {
                        bottom.showDot(SMALL_VIDEO);
                    }
                    if (selected == STORY_LIBRARY_INDEX) {

                        titleView.setText(deviceInfo.getTitle());
                    }
                } else {
                    GlobalManager.getInstance().getCameraManager().publishAction(65929235);
                    menuBtn.setVisibility(View.GONE);
                    story_history.setVisibility(View.GONE);
                    if (selected == VIDEO_CALL_INDEX) {
                        menuBtn.setVisibility(View.VISIBLE);
                    } else {
                        machineCallFragment.videoPlay.pause();
                        menuBtn.setVisibility(View.GONE);
                    }

                    dropDownMenu.setVisibility(View.GONE);
                    bottom.hideMsg(SMALL_VIDEO);
                }
                setMain_head_img();
                GlobalManager.getInstance().getCameraManager().publishAction(65929239);
                GlobalManager.getInstance().getCameraManager().publishAction(65929229);
                CLog.d("DEV-LOG-TAG", "-------------->time");
                retObj = true;
                break;
            // Load failure: the tips dialog is hidden and a toast shows params[0] as the message,
            // or a generic load-failure text when no params came.
            case 65929219:
                mainActivity.hideTipsDialog();
                if (params == null || params.length == 0) {
                    CameraToast.showErrorToast(Utils.context, R.string.load_camera_list_failed);
                } else {
                    String err = (String) params[0];
                    CameraToast.showErrorToast(err);
                }
                retObj = true;
                break;
            case 65929242:
                // The dot appears only when the activity has a device, the small-video flag for
                // its serial is set and the tab bar exists.
                if (mainActivity.deviceInfo!=null && Preferences.needSmallVideoRedPot(mainActivity.deviceInfo.getSn()) && bottom!= null) {
                    bottom.showDot(SMALL_VIDEO);
                }
                retObj = true;
                break;
            case 66650124:
                // 云空间不足时弹窗提示，弹窗关闭前不重复弹出
                if (bHasShowNoDiscAlert) {
                    retObj = true;
                    break;
                }
                // Only the first space entry is checked. The alert shows when stype is "0" and
                // status is positive: status 1 and 2 pick different titles, and any higher status
                // leaves the title empty.
                SpaceInfoList spaceInfoList = (SpaceInfoList) params[0];
                if (spaceInfoList != null && spaceInfoList.data != null && spaceInfoList.data.size() > 0) {
                    SpaceInfoList.SpaceInfo spaceInfo = spaceInfoList.data.get(0);
                    if (spaceInfo.stype.equals("0") && spaceInfo.status > 0) {
                        String content = "";
                        if (spaceInfo.status == 1) {
                            content = getString(R.string.already_not_enough_cloud_space_size_title);
                        } else if (spaceInfo.status == 2) {
                            content = getString(R.string.almost_not_enough_cloud_space_size_title);
                        }
                        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mainActivity);
                        builder.setTitle(content);
                        builder.setTipMessage(getString(R.string.not_enough_cloud_space_size_msg_machine));
                        builder.setTipMessageColor(0xFF666666);
                        // The positive button calls mainActivity.close(); any dismissal clears the
                        // flag, so a later report can show the dialog again.
                        builder.setPositiveButton(R.string.already_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainActivity.close();
                            }
                        });
                        camAlertDialog = builder.show();
                        camAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                bHasShowNoDiscAlert = false;
                            }
                        });
                        bHasShowNoDiscAlert = true;
                    }
                }
                retObj = true;
                break;
            // Device info reply, used only when params[1] is this device's serial and params[2] is
            // the "machine_main_page" tag that doGetDeviceInfo sends. When both version and code
            // are non-empty, they are stored and the same firmware check as in onViewCreated runs.
            case 590151691:
                String sn_control = (String) params[1];
                String from_control = (String) params[2];
                if (TextUtils.equals(sn_control, deviceInfo.getSn()) && TextUtils.equals(from_control, "machine_main_page")) {
                    machineDeviceInfo = (MachineDeviceInfo) params[0];
                    if (machineDeviceInfo != null && !TextUtils.isEmpty(machineDeviceInfo.deviceInfo.getSystemVersion()) && !TextUtils.isEmpty(machineDeviceInfo.deviceInfo.getSystemCode())) {
                        fmSystemVersion = machineDeviceInfo.deviceInfo.systemVersion;
                        fmSystemCode = machineDeviceInfo.deviceInfo.systemCode;
                        GlobalManager.getInstance().getCommonManager().
                                checkFMNewVersion(1, machineDeviceInfo.deviceInfo.systemVersion, Integer.
                                        valueOf(machineDeviceInfo.deviceInfo.systemCode), deviceInfo.getSn());
                    }
                }
                retObj = true;
                break;
            // Firmware check result, where params[0] is the check type that this screen requests
            // as 1. A new version sets the avatar dot and the stored flags and publishes
            // 1625292822 with true; no new version clears those flags and publishes false.
            case 1625292820:
                if (((Integer) params[0]) == 1) {//类型是FM
                    Update up = (Update) params[1];
                    if (up != null && up.getResult() != null) {
                        UpdateInfo updateInfo = up.getResult();
                        if (updateInfo.getHasNew() == 1) {
                            mainActivity.showAvatarRedDot(true);
                            Preferences.setFMSystemCode(deviceInfo.getSn(), fmSystemVersion);
                            // 通知商店页面更新FM版本
                            Preferences.saveFmUp(deviceInfo.getSn(), true);
                            GlobalManager.getInstance().getCommonManager().
                                    publishAction(1625292822, true);
                            // 距上次提示超过一天才再次提示
                            if (Preferences.getFmUpdateTime() == 0 || ((System.currentTimeMillis() - Preferences.getFmUpdateTime()) / 1000) > 24 * 60 * 60) {
                                // The time is stored before prompting, so the one-day gap counts
                                // from the prompt. Example: now minus the stored time is
                                // 90,000,000 ms, and 90,000,000 / 1000 = 90,000 s > 86,400, so the
                                // prompt shows; a stored 0 counts as never prompted.
                                Preferences.setFmUpgradeTime(System.currentTimeMillis());
                                // The "machine_main_page" tag given here is the one case 590151693
                                // checks before acting on an upgrade receipt.
                                versionManager = new VersionManager(mainActivity, deviceInfo.getSn(),
                                        Integer.valueOf(fmSystemCode), "machine_main_page", myHandler);
                                versionManager.handlerFMUpdate(updateInfo);
                            }
                        } else {
                            Preferences.saveFmUp(deviceInfo.getSn(), false);
                            Preferences.setFMSystemCode(deviceInfo.getSn(), "");
                            GlobalManager.getInstance().getCommonManager().publishAction(1625292822, false);
                        }
                    }
                }
                retObj = true;
                break;
            // Upgrade receipt for this device and screen. resultCode 0 registers a success
            // callback on the current VersionManager that toasts, hides the avatar dot when no app
            // update is pending, and clears the firmware flag. Codes 1 and 2 close the loading
            // dialog and toast a failure, and other codes do nothing. Without a VersionManager,
            // only the toasts for 1 and 2 still appear.
            case 590151693:
                String from = (String) params[2];
                String sn = (String) params[1];
                if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(sn) && TextUtils.equals(from, "machine_main_page") && TextUtils.equals(sn, deviceInfo.getSn())) {
                    UpgradeReceipt upgradeReceipt = (UpgradeReceipt) params[0];
                    if (upgradeReceipt != null) {
                        switch (upgradeReceipt.resultCode) {
                            case 0:
                                // 刷系统成功提示用户
                                if (versionManager != null) {
                                    versionManager.setUpdateSuccess(new VersionManager.SuccessCallBackInterface() {
                                        @Override
                                        public void updateSuccessCallBack() {
                                            CameraToast.show(mainActivity, getString(R.string.machine_fm_upgrade_success), Toast.LENGTH_SHORT);
                                            if (TextUtils.isEmpty(Preferences.getNewVersion())) {
                                                mainActivity.showAvatarRedDot(false);
                                            }
                                            // 通知商店页面隐藏刷系统大红点
                                            Preferences.saveFmUp(deviceInfo.getSn(), false);
                                            GlobalManager.getInstance().getCommonManager().publishAction(1625292822, false);
                                        }
                                    });
                                }
                                break;
                            case 1:
                                if (versionManager != null) {
                                    versionManager.closeFmLoadingDialog();
                                }
                                CameraToast.show(mainActivity, "刷机失败，已经回退到出厂版本", Toast.LENGTH_SHORT);
                                break;
                            case 2:
                                if (versionManager != null) {
                                    versionManager.closeFmLoadingDialog();
                                }
                                CameraToast.show(mainActivity, getString(R.string.machine_fm_upgrade_no_power), Toast.LENGTH_SHORT);
                                break;
                            default:
                                break;
                        }
                    }
                }
                retObj = true;
                break;
            default:
                retObj = null;
                break;
        }
        return retObj;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    private DeviceInfo getDeviceBySn(String sn) {
        // Looks the device up by serial in the local pad store rather than in the activity's list.
        DeviceInfo device = PadInfoWrapper.getInstance().getPadBySn(sn);
        return device;
    }

    public void setMain_head_img() {
        String avatarUrl = AccUtil.getInstance().getAvatorUrl();
        // Loads the account avatar into the header image, cropped to a circle by
        // GlideCircleTransform, with the default profile image shown while loading and on error.
        Glide.with(Utils.context).load(avatarUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).
                dontAnimate().placeholder(R.drawable.default_profile).
                transform(new GlideCircleTransform(Utils.context))
                .priority(Priority.HIGH).error(R.drawable.default_profile)
                .into(main_head_img);
    }

    /**
     * With several devices, opens the device pop-up and turns the arrow up; with exactly one,
     * opens CameraSettingActivity for it with request code 1200; with none, does nothing.
     */
    public void openDeviceMenu() {
        if (!mainActivity.deviceInfoArrayList.isEmpty()) {
            if (mainActivity.deviceInfoArrayList.size() > 1) {
                mainActivity.showPopMenuDevice();
                dropDownMenu.setImageResource(R.drawable.arrow_up_white);
            } else if (mainActivity.deviceInfoArrayList.size() == 1) {
                Intent intent = new Intent(mainActivity, CameraSettingActivity.class);
                intent.putExtra("dev", deviceInfo);
                startActivityForResult(intent, 1200);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the share receiver only if registerBroadcast registered it, then leaves all
        // five managers joined in onViewCreated.
        if (shareRefreshReceiver != null && isRegShareRef) {
            mainActivity.unregisterReceiver(shareRefreshReceiver);
            isRegShareRef = false;
        }

        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        GlobalManager.getInstance().getCommonManager().removeActionListener(this);
        GlobalManager.getInstance().getUserInfoManager().removeActionListener(this);
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        MachinePlayInfoManager.getInstance().removeActionListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // Checks run in priority order: leave small-video choose mode; else close the bottom edit
        // toolbar and clear the selection; else step back from a second-level story page that is
        // not a search; else exit if this press comes within 2000 ms of the previous one.
        // Otherwise the press time is recorded and a press-again toast shown. Example: presses at
        // 10,000 and 11,500 ms are 1,500 ms apart, so the app exits. The base class result is
        // returned in every case.
        if (machineCaptureVideoFragment != null && selected == SMALL_VIDEO
                && machineCaptureVideoFragment.isChooseMode()) {
            // 当前为小视频的编辑模式,退出编辑模式
            setChooseMode(false);
        } else if (machineCaptureVideoFragment != null && mBottomAreaRL != null
                && mBottomAreaRL.getVisibility() == View.VISIBLE) {
            //当前为编辑状态
            showToolBar(View.GONE);
            machineCaptureVideoFragment.cancelSelect();
        } else if (storyLibraryFragment != null && selected == STORY_LIBRARY_INDEX && storyLibraryFragment.isSecond && storyLibraryFragment.isSearch == false) {
            doBackOperate();//进入二级界面返回一级

        } else if (System.currentTimeMillis() - mExitAppTime < 2000) {
            ApplicationCamera applicationCamera = (ApplicationCamera) mainActivity.getApplication();
            CameraToast.hideToast();
            CameraToast.cleanToast();
            applicationCamera.AppExit();
        } else {
            mExitAppTime = System.currentTimeMillis();
            CameraToast.showToast(Utils.context, getString(R.string.kc_press_exit_app), false);
        }
        return super.onBackPressed();
    }

    /*控制底部工具选项卡的显示和隐藏
     * @param 显示和隐藏
     */
    public void showToolBar(int visible) {
        // mBottomAreaRL is filled in by the generated view binder.
        mBottomAreaRL.setVisibility(visible);
    }

    /**
     * 设置图片的编辑模式
     *
     * @param isChoose true进入编辑模式，false退出编辑模式
     */
    public void setChooseMode(boolean isChoose) {
        // Acts only on the small-video page. While the button reads "choose", the mode is 66519046
        // and the next text is "cancel"; otherwise the mode is 66519047 and the text goes back to
        // "choose". Entering needs 66519046 and leaving needs 66519047, so a repeated request with
        // the same flag changes nothing.
        if (selected == SMALL_VIDEO) {
            int MODEL;
            if (TextUtils.equals(choose.getText(), getString(R.string.choose))) {
                MODEL = 66519046;
            } else {
                MODEL = 66519047;
            }
            String choose_text;
            if (TextUtils.equals(choose.getText(), getString(R.string.choose))) {

                choose_text = getString(R.string.cancel);
            } else {
                choose_text = getString(R.string.choose);

            }
            if (isChoose && MODEL == 66519046) {
                machineCaptureVideoFragment.chooseMode();
                choose.setText(choose_text);
            } else if (!isChoose && MODEL == 66519047) {
                machineCaptureVideoFragment.unChooseMode();
                choose.setText(choose_text);

            }
        }
    }

    @Override
    public void doChangeDevice(DeviceInfo deviceInfoTemp) {
        // A null device is ignored. Otherwise this switches the current device, publishes its
        // title when the titles array is non-empty, and sets or clears the chat dot from that
        // device's stored tip.
        if (deviceInfoTemp != null) {
            deviceInfo = deviceInfoTemp;

            if (mMachineTitles.length > 0) {
                GlobalManager.getInstance().getCommonManager().publishAction(1625292818, deviceInfoTemp.getTitle());
            }
            if (Preferences.getChatMsgTip(deviceInfoTemp.getSn())) {
                if (bottom != null) {
                    bottom.showDot(FAMILY_GROUP);
                }
            } else {
                if (bottom != null) {
                    bottom.hideMsg(FAMILY_GROUP);
                }
            }
        }
    }

    @Override
    public void showBack(boolean isShow) {
        showBackArrow(isShow);
    }

    //进入次级界面
    @Override
    public void handerSecondPage() {
        // Second-level story page: the bottom tabs, search, drop-down and menu are hidden, the
        // player entry stays, and the title stops taking clicks.
        Utils.ensureVisbility(bottom, View.GONE);
        Utils.ensureVisbility(searchView, View.GONE);
        Utils.ensureVisbility(enterPlayer, View.VISIBLE);
        Utils.ensureVisbility(dropDownMenu, View.GONE);
        Utils.ensureVisbility(menuBtn, View.GONE);
        title_layout.setClickable(false);
        if (mainActivity != null) {
            mainActivity.showTopMsg(false);
        }

    }

    @Override
    public void showSecondTitle(String title) {
        titleView.setText(title);
    }

    //显示第一界面
    @Override
    public void showFirst() {
        // Restores the device title. The drop-down is shown when the local list has more than one
        // device, but is not hidden in other cases.
        titleView.setText(String.format(getString(R.string.my_machine_title), deviceInfo.getTitle()));
        if (deviceInfoArrayList.size() > 1) {
            Utils.ensureVisbility(dropDownMenu, View.VISIBLE);
        }
        title_layout.setClickable(true);

    }

    //显示回退栏
    private void showBackArrow(boolean isSecond) {
        // Exactly one of the header and the back arrow is visible; true shows the back arrow.
        Utils.ensureVisbility(head_layout, isSecond ? View.GONE : View.VISIBLE);
        Utils.ensureVisbility(backView, isSecond ? View.VISIBLE : View.GONE);

    }

    //二级界面执行回退操作
    public void doBackOperate() {
        // Moves the story web view back and restores the first-level bars; the title text is left
        // as it was, since showFirst is not called here.
        if (storyLibraryFragment != null) {
            storyLibraryFragment.webviewGoBack();
            Utils.ensureVisbility(bottom, View.VISIBLE);
            Utils.ensureVisbility(searchView, View.GONE);
            Utils.ensureVisbility(enterPlayer, View.VISIBLE);
            Utils.ensureVisbility(title_layout, View.VISIBLE);
            Utils.ensureVisbility(menuBtn, View.VISIBLE);
        }
    }

    //控制view显示
    private void showBtn(boolean show) {
        // Search stays hidden. When showing, the drop-down is VISIBLE for more than one device and
        // INVISIBLE otherwise, so it keeps its space; when hiding, it becomes GONE.
        Utils.ensureVisbility(searchView, View.GONE);
        Utils.ensureVisbility(menuBtn, show ? View.VISIBLE : View.GONE);
        Utils.ensureVisbility(head_layout, show ? View.VISIBLE : View.GONE);
        Utils.ensureVisbility(enterPlayer, show ? View.VISIBLE : View.GONE);
        if (!show) {
            Utils.ensureVisbility(dropDownMenu, View.GONE);
        } else if (mainActivity.deviceInfoArrayList != null) {
            Utils.ensureVisbility(dropDownMenu, mainActivity.deviceInfoArrayList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        }
        title_layout.setClickable(show ? true : false);
    }

    //点击搜索按钮
    public void doSearch() {
        // Does nothing until initView has created the story page.
        if (storyLibraryFragment != null) {
            storyLibraryFragment.songSearch();
        }
    }

    private void doGetDeviceInfo() {
        // Sends the "360StoryGetDeviceInfo" command through TaskExecutor. The "machine_main_page"
        // tag is what case 590151691 checks before it uses a reply, and myHandler receives
        // messages whose obj is a command type.
        TaskExecutor.Execute(new SettingTask(getActivity(),
                deviceInfo.getSn(), "360StoryGetDeviceInfo", JsonManager.getPlayStatusContent(), myHandler, "machine_main_page"));
    }

    @Override
    public void onClick(View v) {
        // choose toggles the text the same way setChooseMode does, but on every page; it changes
        // the capture mode only on the small-video page. home_menu forwards to
        // mainActivity.handleAdd.
        switch (v.getId()) {
            case R.id.choose:
                int MODEL;
                if (TextUtils.equals(choose.getText(), getString(R.string.choose))) {
                    MODEL = 66519046;
                } else {
                    MODEL = 66519047;
                }
                String choose_text;
                if (TextUtils.equals(choose.getText(), getString(R.string.choose))) {

                    choose_text = getString(R.string.cancel);
                } else {
                    choose_text = getString(R.string.choose);

                }
                if (selected == SMALL_VIDEO) {
                    if (MODEL == 66519046) {
                        machineCaptureVideoFragment.chooseMode();
                    } else if (MODEL == 66519047) {
                        machineCaptureVideoFragment.unChooseMode();
                    }
                }
                choose.setText(choose_text);
                break;
            case R.id.home_menu:
                if (mainActivity != null) {
                    mainActivity.handleAdd();
                }
                break;
        }
    }

    /**
     * Called by MyHandler with msg.obj as the command type: "360StoryGetDeviceInfo" is ignored,
     * "360StoryFMUpgrade" closes the upgrade loading dialog and shows the failed dialog, and other
     * types do nothing.
     */
    private void handlerCmdExcept(String type) {
        if (TextUtils.equals(type, "360StoryGetDeviceInfo")) {

        } else if (TextUtils.equals(type, "360StoryFMUpgrade")) {
            if (versionManager != null) {
                versionManager.closeFmLoadingDialog();
                versionManager.showFailedDialog();
            }
        }
    }

    public void showRedDot() {
        // Shows the chat dot from the stored tip but never clears it.
        if (Preferences.getChatMsgTip(deviceInfo.getSn())) {
            bottom.showDot(FAMILY_GROUP);
        }
    }

    /**
     * Page 3 is FAMILY_GROUP in the four-page layout; selected is set before the pager moves, and
     * setCurrentItem animates here, unlike in switchTabIndex.
     */
    public void selectChatTap() {
        if (mViewpager != null) {
            selected = 3;
            mViewpager.setCurrentItem(selected);
        }
    }

    public void selectStoryLibraryTap() {
        if (mViewpager != null) {
            selected = 0;
            mViewpager.setCurrentItem(selected);

        }
    }

    /**
     * True unless the story page exists and is showing a second-level page.
     */
    public boolean isFirstPage() {
        if (mViewpager == null || storyLibraryFragment == null) {
            return true;
        } else if (storyLibraryFragment.isSecond) {
            // 第二界面
            return false;
        }
        return true;
    }

    /**
     * Static, so it holds no implicit reference to the fragment; the weak reference is read for
     * each message, and messages are dropped once the fragment is gone.
     */
    static class MyHandler extends Handler {
        WeakReference<MachineMainFragment> machineMainFragmentWeakReference;

        MyHandler(MachineMainFragment machineMainFragment) {
            machineMainFragmentWeakReference = new WeakReference<MachineMainFragment>(machineMainFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (machineMainFragmentWeakReference.get() != null) {
                machineMainFragmentWeakReference.get().handlerCmdExcept((String) msg.obj);
            }
        }
    }


    //注册智能推送广播
    public void registerBroadcast() {
        // Registers on the activity, so the receiver stays active until onDetach unregisters it;
        // repeated calls return early.
        if (isRegShareRef) {
            return;
        }
        shareRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The "message" extra is JSON parsed with a yyyy-MM-dd HH:mm:ss date format. A
                // message for the current device's serial marks the capture page for refresh and
                // shows the small-video dot unless that page is open. A message for another serial
                // stores that serial's dot flag and asks the activity to show the list and top
                // markers.
                String push = intent.getExtras().getString("message");
                //解析消息 本地刷新
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                ShareMessageInfoEntity shareMessageInfoEntity = gson.fromJson(push, ShareMessageInfoEntity.class);
                if (!TextUtils.isEmpty(shareMessageInfoEntity.data.sn) && shareMessageInfoEntity.data.sn.equals(deviceInfo.getSn())) {//更新红点
                    machineCaptureVideoFragment.setNeedRefresh();
                    machineCaptureVideoFragment.checkRefresh();
                    if (selected != SMALL_VIDEO && deviceInfo.getSn() != null) {
                        bottom.showDot(SMALL_VIDEO);
                    }
                } else {
                    Preferences.setNeedSmallVideoRedPot(shareMessageInfoEntity.data.sn);
                    mainActivity.showListRedDot(shareMessageInfoEntity.data.sn);
                    mainActivity.showTopMsg(true);
                }

            }
        };
        if (!isRegShareRef) {
            mainActivity.registerReceiver(shareRefreshReceiver, new IntentFilter("com.qihoo.jia.SHARE_MESSAGE_REFRESH_LIST"));
            isRegShareRef = true;
        }
    }

    /**
     * Two-page layout. Coming back to the story page from another page reloads all pads. Every
     * page except chat calls stopVoice on the chat page, and the header buttons show only on page
     * 0. Opening chat hides the history and menu buttons and clears this device's stored chat tip.
     */
    private void update605UIBySelected(int position) {
        if (selected != position && position == STORY_LIBRARY_INDEX) {
            CLog.d("---------------->");
            GlobalManager.getInstance().getCameraManager().asyncLoadAllPad();
        }
        // Example: position 1 is above 0 and below the two titles, so its tab title is shown;
        // position 0 falls back to the formatted device title.
        if (position < mMachineTitles605.length && position > 0) {
            titleView.setText(mMachineTitles605[position]);
        } else {
            titleView.setText(String.format(getString(R.string.my_machine_title), mainActivity.deviceInfo.getTitle()));
        }
        selected = position;
        bottom.setCurrentTab(selected);
        if (selected != FAMILY_GROUP_605 && machineChatFragment != null) {
            machineChatFragment.stopVoice();
        }
        showBtn(position == 0);
        if (position == 0) {
            mainActivity.needShowTopMsg();
        } else {
            mainActivity.showTopMsg(false);
        }
        if (selected == FAMILY_GROUP_605) {
            Utils.ensureVisbility(View.GONE, story_history, menuBtn);
            if (bottom != null) {
                bottom.hideMsg(FAMILY_GROUP);
            }
            if (deviceInfo != null) {
                Preferences.saveChatMsgTip(deviceInfo.getSn(), false);
            }
        }
    }


    /**
     * Four-page layout with the same reload, title and top-message rules as update605UIBySelected.
     * Any page but the call page pauses the call video, and any page but chat calls stopVoice on
     * the chat page. The chat page clears its dot and this device's stored tip.
     */
    private void update603UIBySelected(int position) {
        if (selected != position && position == STORY_LIBRARY_INDEX) {
            CLog.d("---------------->");
            GlobalManager.getInstance().getCameraManager().asyncLoadAllPad();
        }
        // Example: position 2 shows mMachineTitles[2], while position 0 shows the device title in
        // the my_machine_title format.
        if (position < mMachineTitles.length && position > 0) {
            titleView.setText(mMachineTitles[position]);
        } else {

            titleView.setText(String.format(getString(R.string.my_machine_title), mainActivity.deviceInfo.getTitle()));

        }
        selected = position;
        bottom.setCurrentTab(selected);
        if (selected != FAMILY_GROUP && machineChatFragment != null) {
            machineChatFragment.stopVoice();
        }
        if (selected != VIDEO_CALL_INDEX) {
            machineCallFragment.videoPlay.pause();
        }
        showBtn(position == 0);
        if (position == 0) {
            mainActivity.needShowTopMsg();
        } else {
            mainActivity.showTopMsg(false);

        }
        // The small-video page shows the app bar and hides history, menu and its own dot. With a
        // non-empty serial it asks the capture page to show choose and deletes that serial's
        // stored dot; without one it hides choose. All other pages hide choose.
        if (selected == SMALL_VIDEO) {
            Utils.ensureVisbility(View.VISIBLE, appbar);
            Utils.ensureVisbility(View.GONE, story_history, menuBtn);
            bottom.hideMsg(SMALL_VIDEO);
            if (TextUtils.isEmpty(deviceInfo.getSn())) {
                Utils.ensureVisbility(View.GONE, choose);
            } else {
                machineCaptureVideoFragment.showChoose();
                if (deviceInfo != null) {
                    Preferences.deleteNeedSmallVideoRedPot(deviceInfo.getSn());
                }
            }
        } else {
            Utils.ensureVisbility(View.GONE, choose);
        }
        if (selected == FAMILY_GROUP) {
            if (bottom != null) {
                bottom.hideMsg(FAMILY_GROUP);
            }
            if (deviceInfo != null) {
                Preferences.saveChatMsgTip(deviceInfo.getSn(), false);
            }
        }

    }

}
