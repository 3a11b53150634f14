/*
 * Runs the app's main screen: a four-page ViewPager (device and video page, home photos, chat,
 * story) that cannot be swiped and is driven by a bottom tab bar, with title-bar buttons inherited
 * from the base fragment. onAttach captures the host MainActivity, which nearly every later step
 * uses. onCreate loads the selected device from the database on an IO thread. onViewCreated builds
 * the pages, registers a share-refresh broadcast receiver and registers this fragment as an action
 * listener with several GlobalManager managers; onDetach undoes those registrations. State shared
 * across the callbacks includes the current page in selected, the current device in deviceInfo
 * (often the same object as mainActivity.deviceInfo), and a flag that keeps more than one
 * cloud-space alert from showing.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.qihoo360.homecamera.mobile.ApplicationCamera;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.ChooseContactActivity;
import com.qihoo360.homecamera.mobile.activity.GuideActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PrivateActivity;
import com.qihoo360.homecamera.mobile.activity.ShareCameraActivity;
import com.qihoo360.homecamera.mobile.activity.ShareQRActivity;
import com.qihoo360.homecamera.mobile.activity.StoryHistoryListAllActivity;
import com.qihoo360.homecamera.mobile.adapter.ChooseInviteWaysAdapter;
import com.qihoo360.homecamera.mobile.adapter.MainViewPagerAdapter;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.download.DownloadManager;
import com.qihoo360.homecamera.mobile.entity.CommandReceipt;
import com.qihoo360.homecamera.mobile.entity.CommonMessageEntity;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.MessageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.Setting;
import com.qihoo360.homecamera.mobile.entity.ShareMessageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ShareShareEntity;
import com.qihoo360.homecamera.mobile.entity.ShareWayInfo;
import com.qihoo360.homecamera.mobile.entity.SpaceInfoList;
import com.qihoo360.homecamera.mobile.entity.TabEntity;
import com.qihoo360.homecamera.mobile.entity.Update;
import com.qihoo360.homecamera.mobile.image.my.GlideCircleTransform;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.MainViewPager;
import com.qihoo360.homecamera.mobile.ui.tabview.CommonTabLayout;
import com.qihoo360.homecamera.mobile.ui.tabview.listener.CustomTabEntity;
import com.qihoo360.homecamera.mobile.ui.tabview.listener.OnTabSelectListener;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.utils.share.ShareToWeChatAndWeibo;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Describe：主页面Fragment---对应视频通话/小象宝宝/故事机/家庭照片的四个Fragment
 */
public class KibotMainFragment extends TwoBaseFragment implements View.OnClickListener {

    /**
     * Intent extra key that onViewCreated reads with a default of -1 and passes to switchTabIndex,
     * which ignores negative values.
     */
    public static final String SWITCH_TAB_INDEX = "select_tab_index";

    /**
     * Page indices. They match the order in which initView adds pages to fragments: 0 is
     * newDeviceFragment, 1 the home photo fragment, 2 chatFragment and 3 storyFragment.
     */
    public static final int VIDEO_CALL_INDEX = 0;
    public static final int HOME_PHOTO_INDEX = 1;
    public static final int COAX_BABY_INDEX = 2;
    public static final int SHOW_STORY_LIST = 3;

    private Update update;
    public static final int CAMERA_SETTING_CHANGE = 1200;

    public BackPressListener backPressListener;

    /**
     * Kept so that onDetach can dismiss a delete confirmation that is still open.
     */
    private CamAlertDialog delDialog;

    private PopupWindow popupWindow;

    /**
     * Built once in onViewCreated from a four-entry grid of invite routes; onDetach dismisses it
     * and sets it to null.
     */
    private CamAlertDialog inviteDialog;

    private CamAlertDialog netDialog;
    /**
     * Device whose data the screen shows. It starts from the activity's device and is replaced by
     * the database lookup in onCreate, by doChangeDevice and by action 65929238. Methods such as
     * showInviteFriend and onPageSelected call it without a null check, so it must be set before
     * they run.
     */
    public DeviceInfo deviceInfo;

//    自定义Tab栏切换
    public MainViewPager mViewPager;
    /**
     * Delete, download and share tool bar for photos; onBackPressed checks whether it is visible
     * before it exits.
     */
    private RelativeLayout mBottomAreaRL;
    private MainViewPagerAdapter mMainViewPagerAdapter;

    /**需要提示设备名称的设备sn*/
    public String mNeedToastSn;

    /**
     * Holds the cloud-space alert while it is open, so that onDetach can dismiss it.
     */
    public CamAlertDialog camAlertDialog;

    private CamAlertDialog updateAlertDialog;

    private PopupWindow window;

    private BroadcastReceiver shareRefreshReceiver;

    private NewDeviceFragment newDeviceFragment;

    private HomePhotoShowAllDayDetailFragment mHomePhotoShowAllDayFragment;

    private PersonCenterFragment mPersonCenterFragment;

    ChatFragment chatFragment;

    //故事机
    private StoryFragment storyFragment;

    private CamAlertDialog progressDialog;

    private View firstGuideView, firstGuideViewChat;

    private JobScheduler jobScheduler;
    /** MyJobService's job (MainActivity schedules it); not 1 to 4, the push SDK's keepalive jobs. */
    public static final int MYJOBID = 100;

    /**
     * Makes registerBroadcast do its work only once, and lets onDetach unregister only a receiver
     * that was actually registered.
     */
    private boolean isRegShareRef = false;

    //底部Tab
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    /**
     * Read through the static Utils.context when the fragment is constructed, so it is ready
     * before attach. Each entry is one tab title, and onPageSelected indexes it by page.
     */
    public String[] mTitles = Utils.context.getResources().getStringArray(R.array.main_bottom_title);

    /**
     * Icon arrays that run parallel to mTitles; initView indexes them by title position, so
     * mTitles can have at most four entries.
     */
    private int[] mIconUnselectIds = {
            R.drawable.video_call_disable, R.drawable.home_pic_disable,
            R.drawable.coax_baby, R.drawable.children_story_normal};
    private int[] mIconSelectIds = {
            R.drawable.video_call_pressed, R.drawable.home_pic_pressed,
            R.drawable.coax_baby_hover, R.drawable.children_story};

    /**
     * Index of the current page. switchTabIndex and onPageSelected keep it up to date, and back
     * handling, the choose button and the share receiver read it.
     */
    public int selected = 0;

    /**
     * Mirrors mainActivity.deviceInfoArrayList, which actions 65929236 and 65929238 refresh.
     */
    private ArrayList<DeviceInfo> deviceInfoArrayList;

    private volatile int po = -1;

    /**
     * True while a cloud-space alert is showing. Each alert's dismiss listener sets it back to
     * false, so at most one alert is open at a time.
     */
    private boolean bHasShowNoDiscAlert = false;

    private MainActivity mainActivity;

    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms exits
     * the app.
     */
    private long mExitAppTime;

    private Bitmap bitmap;
    private TextView cancleLoad;
    private DownloadManager downloadManager;
    private ListView list;
    private File mOutputFile;
    private File mTmpFile;
    private ProgressBar progressBar;
    private TextView updateTip;
    private ArrayList<Setting> stringlist = new ArrayList<>();

    private String ACTION = "com.qihoo.psdk.remote";

    /**
     * Pages in tab order, handed to MainViewPagerAdapter. initView clears and refills this list,
     * so onCreate must create it first.
     */
    private ArrayList<Fragment> fragments;
    private ArrayList<Fragment> mMachinefragments;

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    /**
     * The arguments bundle is left empty; nothing in this class reads arguments.
     */
    public static KibotMainFragment newInstance() {
        KibotMainFragment fragment = new KibotMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the host context is not a MainActivity, the cast throws ClassCastException. A null
     * context is cast to null, and onDestroy is then called directly before super.onAttach.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onAttach(Context context) {
        mainActivity = (MainActivity) context;
        if (null == mainActivity) {
            onDestroy();
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the activity's device straight away, so fields can be used before the
        // asynchronous lookup below returns.
        if (null != mainActivity.deviceInfo) {
            deviceInfo = mainActivity.deviceInfo;
        }
        // Sets the global login flag as soon as the main fragment is created.
        Constants.IS_LOGIN = true;
        deviceInfoArrayList = new ArrayList<>();
        // Reads the saved selected pad sn and its database record on Schedulers.io, then delivers
        // the result on the main thread. bindToLifecycle drops the result once the fragment's
        // lifecycle has ended. A null record leaves the current deviceInfo unchanged. A record
        // that is found replaces the device in both the fragment and the activity, and requests
        // space info only when the sn is non-empty.
        Observable.create(new Observable.OnSubscribe<DeviceInfo>() {
            @Override
            public void call(Subscriber<? super DeviceInfo> subscriber) {
                String sn = Preferences.getSelectedPad();
                DeviceInfo deviceInfo = PadInfoWrapper.getInstance().getPadBySn(sn);
                subscriber.onNext(deviceInfo);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .compose(KibotMainFragment.this.<DeviceInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DeviceInfo>() {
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
        // Only created here; initView fills these lists, and initView runs after onCreate.
        fragments = new ArrayList<>();
        mMachinefragments = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kibot_main, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The order below matters: initView creates mViewPager before the intent handling calls
        // switchTabIndex, and the listeners are registered before any manager action can arrive.
        fragmentRootView = rootView.findViewById(R.id.fragment_root);

        //第一次引导视图相关
        firstGuideView = rootView.findViewById(R.id.first_guide_view);
        firstGuideViewChat = rootView.findViewById(R.id.first_chat_guide_view);
        firstGuideView.setOnClickListener(this);
        firstGuideViewChat.setOnClickListener(this);
        // The guide view stays visible until the user taps it; onClick then stores the preference
        // that hides it from then on.
        if (Preferences.getIsShowGuideChat()) {
            Utils.ensureVisbility(firstGuideView, View.GONE);
        } else {
            Utils.ensureVisbility(firstGuideView, View.VISIBLE);
        }

        initView(rootView);
        //注册某些需要用到的广播等
        registerBroadcast();
        //注册相关Manager的监听
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);
        GlobalManager.getInstance().getCommonManager().registerActionListener(this);
        GlobalManager.getInstance().getUserInfoManager().registerActionListener(this);
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        GlobalManager.getInstance().getNeverKillManager().registerActionListener(this);
        CLog.e("----------------------> "+new Date().getTime());
        //处理通话
        if (null != mainActivity.getIntent() && null != mainActivity.getIntent().getExtras()) {
            if (mainActivity.getIntent().getBooleanExtra(PrivateActivity.class.getSimpleName() + "Addfamily", false)) {
                String sn = mainActivity.getIntent().getStringExtra("sn");
                String qid = mainActivity.getIntent().getStringExtra("qid");
                Intent intent = new Intent(mainActivity, PrivateActivity.class);
                intent.putExtra(PrivateActivity.class.getSimpleName(), true);
                intent.putExtra("sn", sn);
                intent.putExtra("qid", qid);
                startActivity(intent);
            } else {
                String info = mainActivity.getIntent().getExtras().getString("info");
                CLog.e("devtag", info);
                mainActivity.startCall(info);
                int nSwitchTabIndex = mainActivity.getIntent().getIntExtra(SWITCH_TAB_INDEX, -1);
                switchTabIndex(nSwitchTabIndex);
            }
        }

        //邀请好友弹框
        inviteDialog = new CamAlertDialog(mainActivity, R.style.dialog_custom, false);

        View optionsView = LayoutInflater.from(mainActivity).inflate(com.qihoo360.homecamera.mobile.R.layout.play_video_dialog_layout, null);

        GridView video_share_grid_layout = (GridView) optionsView.findViewById(com.qihoo360.homecamera.mobile.R.id.video_share_grid_layout);

        TextView title = (TextView) optionsView.findViewById(com.qihoo360.homecamera.mobile.R.id.title);
        title.setText(Utils.getString(R.string.invite_family_watch_together));

        ImageView close = (ImageView) optionsView.findViewById(com.qihoo360.homecamera.mobile.R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭
                inviteDialog.dismiss();
            }
        });

        initSharePopupWindow();

        // The trailing braces create an anonymous ArrayList subclass; here it behaves like a plain
        // list.
        List<ShareWayInfo> list = new ArrayList<ShareWayInfo>() {
        };

        // Entry order must match the cases in onItemClick: 0 robot invite, 1 QR scan, 2
        // sendtoWChat, 3 SMS.
        list.add(new ShareWayInfo(R.drawable.icon_invite_robot, "机器人+机器人"));
        list.add(new ShareWayInfo(R.drawable.share_code_icon_light, "面对面扫码添加"));
        list.add(new ShareWayInfo(R.drawable.share_wechat_icon, "微信"));
        list.add(new ShareWayInfo(R.drawable.share_message_icon, "短信"));

        ChooseInviteWaysAdapter adapter = new ChooseInviteWaysAdapter(mainActivity, list, video_share_grid_layout.getNumColumns());

        video_share_grid_layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0:
                        showInviteFriend();
                        break;
                    case 1:
                        qrShare();
                        break;
                    case 2:
                        sendtoWChat();
                        break;
                    case 3:
                        sendtoSMS();
                        break;
                    default:
                        break;
                }

                // Dismisses the dialog after every tap, including positions that no case handles.
                inviteDialog.dismiss();
            }
        });

        video_share_grid_layout.setAdapter(adapter);

        inviteDialog.setContentView(optionsView);

        inviteDialog.setCancelable(true);

        // Opens GuideActivity whenever the guide preference is still false.
        if (!Preferences.getShowGuide()) {
            GuideActivity.startActivity(mainActivity);
        }

        if (null != mainActivity.deviceInfo) {
            // Publishes common-manager action 1625292818 with the device title; doChangeDevice
            // publishes the same code.
            GlobalManager.getInstance().getCommonManager().publishAction(1625292818, mainActivity.deviceInfo.getTitle());
        }
    }

    /**
     * 设置Header的显示
     */
    private void showBackArrow(boolean show) {
        // Header and back view are mutually exclusive: true shows backView and hides head_layout,
        // and false does the opposite.
        Utils.ensureVisbility(head_layout, show ? View.GONE : View.VISIBLE);
        Utils.ensureVisbility(backView, show ? View.VISIBLE : View.GONE);
    }

    /**
     *  切换主Tab栏的界面
     */
    public void switchTabIndex(int nIndex){
        // Ignores a negative index (including the -1 intent default), a call made before initView
        // sets the pager, an index past the adapter's count and the current page. Example: with 4
        // pages and selected 0, switchTabIndex(3) sets selected to 3 and jumps to page 3 without
        // animation. Because selected is set first, onPageSelected then sees no change, so a
        // switch made this way to page 0 does not trigger asyncLoadAllPad.
        if(nIndex >= 0 && null != mViewPager && null != mViewPager.getAdapter()
                && nIndex < mViewPager.getAdapter().getCount()){
            if(nIndex == selected){
                return;
            }
            selected = nIndex;
            mViewPager.setCurrentItem(selected,false);
        }
    }

    /**
     * 初始化标题栏、底部Tab栏和ViewPager
     */
    public void initView(View view) {
        // Starts on the home photo tab when the launching intent has "switch" set to true;
        // otherwise it starts on tab 0.
        int curTab = 0;
        if (mainActivity.getIntent().hasExtra("switch") && mainActivity.getIntent().getBooleanExtra("switch", false)) {
            curTab = 1;
        }

        menuBtn.setOnClickListener(this);
        menuBtn.setVisibility(View.VISIBLE);
        story_history.setVisibility(View.GONE);
        story_history.setOnClickListener(this);
        Utils.ensureVisbility(searchView, View.GONE);
        Utils.ensureVisbility(enterPlayer, View.GONE);

        // Clearing prevents duplicate tabs when the view is created again.
        mTabEntities.clear();
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        choose.setOnClickListener(this);

        bottom = (CommonTabLayout) view.findViewById(R.id.main_bottom_layout);
        mBottomAreaRL = (RelativeLayout) view.findViewById(R.id.rl_bottom_tool);
        // Clicks on the tool bar's delete, download and share buttons go to onClick.
        Utils.ensuerSetOnclick(this, view.findViewById(R.id.iv_delete), view.findViewById(R.id.iv_download), view.findViewById(R.id.iv_share));
        bottom.setTabData(mTabEntities);
        bottom.setCurrentTab(curTab);

        // A tab tap only moves the pager, without animation; onPageSelected does the rest. On the
        // chat tab (2) the chat status is checked; on any other tab an open soft keyboard is
        // closed.
        bottom.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                CLog.startTimer("onTabSelect");
                mViewPager.setCurrentItem(position,false);

                //收起键盘
                if (chatFragment != null && chatFragment.ekBar != null) {
                    if (position == 2) {
                        chatFragment.checkStatus();
                    } else if (chatFragment.ekBar.isSoftKeyboardPop()) {
                        chatFragment.ekBar.reset();
                    }
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        //ViewPager加载内容
        mViewPager = (MainViewPager) view.findViewById(R.id.main_viewpager);

        //家庭照片、个人中心、小象宝宝、故事机
        mPersonCenterFragment =PersonCenterFragment.newInstance();
        // New page fragments are created on every initView; the fields point at the newest
        // instances.
        mHomePhotoShowAllDayFragment = HomePhotoShowAllDayDetailFragment.newInstance();
        storyFragment = StoryFragment.newInstance(this);
        chatFragment = ChatFragment.newInstance(this);

        newDeviceFragment = NewDeviceFragment.newInstance(null, null);

        // The order of the adds defines the page indices used by the *_INDEX constants.
        fragments.clear();
        fragments.add(newDeviceFragment);
        fragments.add(mHomePhotoShowAllDayFragment);
        fragments.add(chatFragment);
        fragments.add(storyFragment);

        mViewPager.setScanScroll(false);
        // Keeps every page alive off screen, so state such as newDeviceFragment.videoPlay and its
        // position survives tab changes.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mMainViewPagerAdapter=new MainViewPagerAdapter(getChildFragmentManager(),fragments);
        mViewPager.setAdapter(mMainViewPagerAdapter);

        // The initial page is set before the change listener is attached, so onPageSelected does
        // not run for it. That is why showBtn and the red dot are applied by hand at the end of
        // initView.
        mViewPager.setCurrentItem(curTab,false);
        selected = curTab;

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Reloads the user's camera on every page change. It reloads all pads only on arrival
            // at page 0 from another page; selected still holds the previous page at that point.
            @Override
            public void onPageSelected(int index) {
                CLog.e("zt","asyncLoadMyCamera");
                GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);

                if (selected != index && index == 0) {
                    CLog.d("---------------->");
                    GlobalManager.getInstance().getCameraManager().asyncLoadAllPad();
                }

                // Pages other than 0 show their own title. Page 0, or an index beyond the titles,
                // shows my_kibot_title formatted with the device title, which needs a non-null
                // deviceInfo.
                if(index < mTitles.length && index != 0){
                    titleView.setText(mTitles[index]);
                }else{
                    titleView.setText(String.format(getString(R.string.my_kibot_title),deviceInfo.getTitle()));
                }

                selected = index;
                bottom.setCurrentTab(index);

                // The header and device drop-down only apply on page 0.
                showBtn(selected == 0);

                if (selected == 0) {
                    mainActivity.needShowTopMsg();
                } else {
                    mainActivity.showTopMsg(false);
                }

                // Sets button visibility per page. 8 and 0 are View.GONE and View.VISIBLE, and
                // every branch also closes the chat keyboard except the story branch.
                switch (index) {
                    case VIDEO_CALL_INDEX: {
                        Utils.ensureVisbility(8, story_history, choose);
                        Utils.ensureVisbility(0, appbar, menuBtn);
                        //收起键盘
                        if (chatFragment != null && chatFragment.ekBar != null) {
                            chatFragment.ekBar.reset();
                        }
                    }
                    break;
                    case HOME_PHOTO_INDEX: {
                        Utils.ensureVisbility(0, appbar);
                        Utils.ensureVisbility(8, story_history, menuBtn);
                        // Entering photos clears the photo tab's dot.
                        bottom.hideMsg(HOME_PHOTO_INDEX);
                        // A device without an sn only reveals the choose button. With an sn, the
                        // photo fragment decides the button state and the stored red-dot flag for
                        // that sn is deleted.
                        if (deviceInfo != null) {
                            if (TextUtils.isEmpty(deviceInfo.getSn())) {
                                Utils.ensureVisbility(0, choose);
                            } else {
                                //设置家庭相片按钮状态
                                mHomePhotoShowAllDayFragment.showChoose();
                                Preferences.deleteNeedSmallVideoRedPot(deviceInfo.getSn());
                            }
                        }
                        //收起键盘
                        if (chatFragment != null && chatFragment.ekBar != null) {
                            chatFragment.ekBar.reset();
                        }
                        QHStatAgentHelper.commitCommonEvent("S_Video_all001");
                    }
                    break;
                    case COAX_BABY_INDEX: {
                        Utils.ensureVisbility(0, appbar);
                        Utils.ensureVisbility(8, story_history, menuBtn,choose);
                        //收起键盘
                        if (chatFragment != null && chatFragment.ekBar != null) {
                            chatFragment.ekBar.reset();
                            chatFragment.checkInit();
                        }
                        QHStatAgentHelper.commitCommonEvent("enterCoaxBabyFragment");
                    }
                    break;
                    case SHOW_STORY_LIST: {
                        // Publishes camera-manager action 65929237 on entering the story tab; the
                        // history button needs a device with an sn.
                        GlobalManager.getInstance().getCameraManager().publishAction(65929237);
                        Utils.ensureVisbility(8, choose, menuBtn);
                        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.sn)) {
                            Utils.ensureVisbility(0, story_history);
                        } else {
                            Utils.ensureVisbility(8, story_history);
                        }
                        appbar.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                // The photo page is marked stale whenever another page is shown, and checks for a
                // refresh when it becomes visible again.
                if (index != HOME_PHOTO_INDEX){
                    mHomePhotoShowAllDayFragment.setNeedRefresh();
                }else{
                    mHomePhotoShowAllDayFragment.checkRefresh();
                }
                if (index != COAX_BABY_INDEX && chatFragment != null) {
                    chatFragment.leaveChatFragment();
                }
                //切换Tab，视频暂停或者播放
                if(null != newDeviceFragment.videoPlay){
                    if (index == 0) {
                        if(newDeviceFragment.videoPlay.getVisibility() != View.GONE && newDeviceFragment.isClickPlay){
                            newDeviceFragment.videoPlay.start();
                            Utils.ensureVisbility(View.GONE, newDeviceFragment.videoCoverImageIv);
                        }
                    } else {
                        newDeviceFragment.videoPlay.pause();
                        newDeviceFragment.videoPlay.clearFocus();
                    }
                    CLog.i("test3", "onPageSelected cost = " + CLog.endTimer("onPageSelected"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        showBackArrow(false);
        // selected already equals curTab here, so the header is shown only when the first page is
        // 0.
        showBtn(selected == 0);
        Utils.ensureVisbility(choose, View.GONE);

        //显示家庭照片小视频的红点
        if (deviceInfo != null && Preferences.needSmallVideoRedPot(deviceInfo.getSn())) {
            bottom.showDot(HOME_PHOTO_INDEX);
        }

    }

    /**
     * 注册分享消息刷新的广播
     */
    public void registerBroadcast() {
        // A second call does nothing. The receiver parses the "message" extra as JSON with dates
        // in yyyy-MM-dd HH:mm:ss. A message for the current device refreshes photos; on another
        // page it also shows the photo dot, and on page 0 it reloads the camera. A message for any
        // other sn, including an empty one, records a red dot for that sn and flags the activity's
        // list and top message.
        if (isRegShareRef) {
            return;
        }
        shareRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String push = intent.getExtras().getString("message");
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                ShareMessageInfoEntity shareMessageInfoEntity = gson.fromJson(push, ShareMessageInfoEntity.class);
                if (!TextUtils.isEmpty(shareMessageInfoEntity.data.sn)
                        && shareMessageInfoEntity.data.sn.equals(deviceInfo.getSn())) {
                    mHomePhotoShowAllDayFragment.setNeedRefresh();
                    mHomePhotoShowAllDayFragment.checkRefresh();
                    if (selected != HOME_PHOTO_INDEX) {
                        if (deviceInfo.getSn() != null) {
                            bottom.showDot(HOME_PHOTO_INDEX);
                        }
                        if (selected == VIDEO_CALL_INDEX) {
                            GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
                        }
                    }
                } else {
                    //其他设备的消息，记录红点
                    Preferences.setNeedSmallVideoRedPot(shareMessageInfoEntity.data.sn);
                    mainActivity.showListRedDot(shareMessageInfoEntity.data.sn);
                    mainActivity.showTopMsg(true);
                }
            }
        };
        if (!isRegShareRef) {
            // onDetach unregisters this receiver.
            mainActivity.registerReceiver(shareRefreshReceiver,
                    new IntentFilter("com.qihoo.jia.SHARE_MESSAGE_REFRESH_LIST"));
            isRegShareRef = true;
        }
    }

    /**
     * 初始化分享方式弹框
     */
    public void initSharePopupWindow() {
        // The position in the callback follows this list's order (0 QR, 1 phone, 2 robot invite),
        // which differs from the order in the invite dialog.
        List<ShareWayInfo> list = new ArrayList<ShareWayInfo>() {
        };
        list.add(new ShareWayInfo(R.drawable.share_qr, "面对面扫码添加"));
        list.add(new ShareWayInfo(R.drawable.share_phone, "手机号添加"));
        list.add(new ShareWayInfo(R.drawable.share_robot, "机器人+机器人"));
        mainActivity.initPopupWindow(list, new BaseActivity.IOnChooseCallback() {
            @Override
            public void onItemChoose(int pos) {
                switch (pos) {
                    case 0:
                        qrShare();
                        break;
                    case 1:
                        showBindPhone();
                        break;
                    case 2:
                        showInviteFriend();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Opens the bind flow in mode 5 for the current device's sn.
     */
    public void showInviteFriend() {
        Intent intent = new Intent(mainActivity, BindDeviceFrameActivity.class);
        intent.putExtra("mode", 5);
        intent.putExtra("sn", deviceInfo.getSn());
        startActivity(intent);
    }

    /**
     * Opens the bind flow in mode 7, also passing the device type.
     */
    public void showBindPhone() {
        Intent intent = new Intent(mainActivity, BindDeviceFrameActivity.class);
        intent.putExtra("mode", 7);
        intent.putExtra("sn", deviceInfo.getSn());
        intent.putExtra("key_set_device_type", deviceInfo.deviceType);
        startActivity(intent);
    }

    /**
     * Sends share type "2" with an empty third argument and "story" or "kibot" chosen by device
     * type. actionPerformed code 66256897 handles a second argument of "2" by sending the returned
     * link.
     */
    public void sendtoWChat() {
        if (Utils.isNetworkAvailable(mainActivity)) {
            GlobalManager.getInstance().getShareManager()
                    .asyncShareShare(deviceInfo.getSn(), "2", "", deviceInfo.isStoryMachine() ? "story" : "kibot");
        } else {
            CameraToast.show(null, R.string.network_disabled, 0);
        }
    }

    /**
     * Contact picker with SHARE_TYPE 2 under request code 20000; without a network only a toast
     * appears.
     */
    public void sendtoSMS() {
        if (Utils.isNetworkAvailable(mainActivity)) {
            Intent intent = new Intent(mainActivity, ChooseContactActivity.class);
            intent.putExtra("SHARE_TYPE", 2);
            startActivityForResult(intent, 20000);
        } else {
            CameraToast.show(null, R.string.network_disabled, 0);
        }
    }

    /**
     * QR share screen for the current sn with SHARE_TYPE 3 under request code 40000.
     */
    public void qrShare() {
        if (Utils.isNetworkAvailable(mainActivity)) {
            Intent intent = new Intent(mainActivity, ShareQRActivity.class);
            intent.putExtra("sn", deviceInfo.getSn());
            intent.putExtra("SHARE_TYPE", 3);
            startActivityForResult(intent, 40000);
        } else {
            CameraToast.show(null, R.string.network_disabled, 0);
        }
    }

    /**
     * Converts dp to pixels, rounding half up. Example: density 1.5 and 15 dp give 22.5 + 0.5 =
     * 23.0, so 23 px; density 3.0 and 16 dp give 48.5, truncated to 48 px.
     */
    public int dip2px(float dpValue) {
        float scale = mainActivity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Sets the whole activity window's alpha, where 1.0 is opaque and lower values dim the window.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mainActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mainActivity.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete://删除
                showDeleteDialog();
                break;
            case R.id.iv_download://下载
                mHomePhotoShowAllDayFragment.downloadImage();
                break;
            case R.id.iv_share://家庭照片分享
                mHomePhotoShowAllDayFragment.showShareDialog();
                break;
            // Each guide is hidden and its own preference is stored, so it stays hidden on later
            // visits.
            case R.id.first_guide_view ://对象屏蔽提示
                Utils.ensureVisbility(8, firstGuideView);
                Preferences.setIsShowGuideChat(true);
                break;
            case R.id.first_chat_guide_view ://对象功能提示
                Utils.ensureVisbility(8, firstGuideViewChat);
                Preferences.setIsShowGuideChatFrag(true);
                break;
            // The current label decides the direction. If it reads "choose", the code becomes
            // 66519046 (enter selection) and the label changes to "cancel"; otherwise the code is
            // 66519047 and the label returns to "choose". The story tab publishes the code to the
            // story manager, and the photo tab calls the matching fragment method. The label flips
            // on every tab.
            case R.id.choose://编辑图片
                int MODEL = 0;
                if (TextUtils.equals(choose.getText(), getString(R.string.choose))) {
                    MODEL = 66519046;
                } else {
                    MODEL = 66519047;
                }
                String text;
                if (TextUtils.equals(choose.getText(), getString(R.string.choose))) {
                    text = getString(R.string.cancel);
                } else {
                    text = getString(R.string.choose);
                }

                //切换故事机编辑模式
                if (selected == SHOW_STORY_LIST) {
                    GlobalManager.getInstance().getStorymanager().publishAction(MODEL);
                }

                //切换家庭照片编辑模式
                if (selected == HOME_PHOTO_INDEX) {
                    if (MODEL == 66519046) {
                        mHomePhotoShowAllDayFragment.chooseMode();
                    } else if (MODEL == 66519047) {
                        mHomePhotoShowAllDayFragment.unChooseMode();
                    }
                }
                choose.setText(text);

                break;
            case R.id.home_menu:
                if (null != mainActivity) {
                    mainActivity.handleAdd();
                }
                break;
            // Opens the full story history only for a device with an sn, passing it as a
            // parcelable inside a bundle named "Bundle".
            case R.id.story_history:
                if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.sn)) {
                    Bundle b = new Bundle();
                    b.putParcelable("deviceInfo", deviceInfo);
                    Intent intent = new Intent(mainActivity, StoryHistoryListAllActivity.class);
                    intent.putExtra("Bundle", b);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 安卓物理键返回
     */
    @Override
    public boolean onBackPressed() {
        // Checks in this order: leave photo selection mode; else hide a visible tool bar and
        // cancel the selection; else exit on a second press within 2000 ms; else record the time
        // and show the exit toast. Example: presses at 10000 ms and 11500 ms differ by 1500, so
        // the app exits; a second press at 12500 ms differs by 2500, so the toast shows again and
        // 12500 becomes the new time. super's result is returned in all cases.
        if (selected == HOME_PHOTO_INDEX && mHomePhotoShowAllDayFragment.isChooseMode()) {
            setChooseMode(false);
        } else if (mBottomAreaRL.getVisibility() == View.VISIBLE) {//删除，分享，下载框正在显示
            showToolBar(View.GONE);
            mHomePhotoShowAllDayFragment.cancelSelect();
        } else if ((System.currentTimeMillis() - mExitAppTime) < 2000) {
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

    /**
     * Acts only on the photo tab. Entering happens only while the label reads "choose", and
     * leaving only while it reads "cancel", so a repeated call with the same flag changes nothing.
     * The story history and menu buttons are hidden either way.
     */
    public void setChooseMode(boolean isChoose) {
        if (selected == HOME_PHOTO_INDEX) {
            int MODEL = 0;
            if (TextUtils.equals(choose.getText(), getString(R.string.choose))) {
                MODEL = 66519046;
            } else {
                MODEL = 66519047;
            }
            String text;
            if (TextUtils.equals(choose.getText(), getString(R.string.choose))) {
                text = getString(R.string.cancel);
            } else {
                text = getString(R.string.choose);
            }
            if (isChoose) {
                if (MODEL == 66519046) {
                    mHomePhotoShowAllDayFragment.chooseMode();
                    choose.setText(text);
                }
            } else {
                if (MODEL == 66519047) {
                    mHomePhotoShowAllDayFragment.unChooseMode();
                    choose.setText(text);
                }
            }
            story_history.setVisibility(View.GONE);
            menuBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 删除相片
     */
    private void showDeleteDialog() {
        // Confirming deletes through the photo fragment; cancel has no listener and only closes
        // the dialog.
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mainActivity);
        builder.setTitle(Utils.getContext().getString(R.string.delete_pic));
        builder.setPositiveButton(Utils.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile();
            }
        });
        builder.setNegativeButton(Utils.getString(R.string.cancel), null);
        delDialog = builder.show();
    }

    /**
     * 删除下载分享的操作栏
     */
    public void showToolBar(int visible) {
        mBottomAreaRL.setVisibility(visible);
    }

    /**
     * 底部Tab栏的显示
     */
    public void setBottomTabVisable(boolean isShow) {
        // A request to hide the tab bar is honoured only on the photo tab; on every other page the
        // bar is forced visible.
        if (selected == HOME_PHOTO_INDEX) {
            if (isShow) {
                if (bottom.getVisibility() != View.VISIBLE) {
                    bottom.setVisibility(View.VISIBLE);
                }
            } else {
                if (bottom.getVisibility() != View.GONE) {

                    bottom.setVisibility(View.GONE);
                }
            }
        } else {
            if (bottom.getVisibility() != View.VISIBLE) {
                bottom.setVisibility(View.VISIBLE);
            }
        }
    }

    private void deleteFile() {
        mHomePhotoShowAllDayFragment.deletePic();
    }

    /**
     * Loads the account avatar into main_head_img, cropped to a circle. It uses the default
     * profile image as placeholder and on error, caches the transformed result on disk and loads
     * at high priority.
     */
    public void setMain_head_img() {
        String avatarUrl = AccUtil.getInstance().getAvatorUrl();
        Glide.with(Utils.context).load(avatarUrl).diskCacheStrategy(DiskCacheStrategy.RESULT).dontAnimate().placeholder(R.drawable.default_profile).transform(new GlideCircleTransform(Utils.context)).priority(Priority.HIGH).error(R.drawable.default_profile).into(main_head_img);
    }

    @Override
    public void doChangeDevice(DeviceInfo deviceInfoTemp) {
        // A null device is ignored. The new device is not copied to mainActivity.deviceInfo here.
        // The title broadcast and the chat re-initialisation follow the change.
        DeviceInfo info = deviceInfoTemp;
        if (info != null) {
            deviceInfo = info;
            if (mTitles.length > 0) {
                GlobalManager.getInstance().getCommonManager().publishAction(1625292818, info.getTitle());
            }
            if (chatFragment != null) {
                chatFragment.checkInit();
            }
        }
    }
    
    /**
     * 显示左上角头像
     * @param show
     */
    public void showAvator(boolean show) {
        // INVISIBLE rather than GONE, so the avatar keeps its space in the header.
        view2.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        Object obj = null;
        switch (actionCode) {
            case 65929236: {
                // args[0] is the device list shared with the activity. An empty list hides the
                // menu button; a null list leaves it as it is.
                mainActivity.deviceInfoArrayList = (ArrayList<DeviceInfo>) args[0];
                deviceInfoArrayList = mainActivity.deviceInfoArrayList;

                if (deviceInfoArrayList != null && deviceInfoArrayList.isEmpty()) {
                    Utils.ensureVisbility(View.GONE, menuBtn);
                }

                obj = Boolean.TRUE;
            }
            break;
            // Shows the error text from args[0] when one is passed, otherwise a generic
            // load-failure message.
            case 65929219: {
                mainActivity.hideTipsDialog();
                //需要给个提示
                if (null != args && args.length != 0) {
                    CameraToast.showErrorToast((String) args[0]);
                } else {
                    CameraToast.showErrorToast(Utils.context, R.string.load_camera_list_failed);
                }
                obj = Boolean.TRUE;
            }
            break;
            case 65929231:
                // args[0] is a boolean that sets whether the avatar area accepts taps.
                if (view2 != null) {
                    boolean click = (boolean) args[0];
                    view2.setClickable(click);
                }
                obj = Boolean.TRUE;
                break;
            case 65929233:
                // Clears the sn when the given sn is the current device's. When deviceInfo is the
                // same object as mainActivity.deviceInfo, as onCreate assigns, the activity sees
                // the cleared sn too.
                String sn = (String) args[0];
                if (!TextUtils.isEmpty(deviceInfo.getSn()) && deviceInfo.getSn().equals(sn)) {
                    deviceInfo.setSn("");
                }
                break;

            case 65929242:
                // Shows the photo tab dot when a small-video dot is recorded for the activity's
                // device and the tab bar already exists.
                if (mainActivity.deviceInfo != null && Preferences.needSmallVideoRedPot(mainActivity.deviceInfo.getSn())) {
                    if (null != bottom) {
                        bottom.showDot(HOME_PHOTO_INDEX);
                    }
                }
                obj = Boolean.TRUE;
                break;
            case 65929238:
                deviceInfoArrayList = mainActivity.deviceInfoArrayList;
                // Replaces deviceInfo with the database record for the activity's sn; with no record
                // (no device) it stays the activity's device, as tab 0 shows its title.
                DeviceInfo stored = getDeviceBySn(mainActivity.deviceInfo.sn);
                deviceInfo = stored != null ? stored : mainActivity.deviceInfo;
                // With devices present, this restores the photo dot and, on page 0, shows the
                // plain device title (onPageSelected uses the formatted one). With no devices, it
                // publishes 65929235 and shows the menu button only on page 0. On any other page
                // it pauses the video. It also hides the drop-down and the photo dot.
                if (deviceInfoArrayList.size() > 0) {
                    if (Preferences.needSmallVideoRedPot(deviceInfo.getSn())) {
                        bottom.showDot(HOME_PHOTO_INDEX);
                    }
                    if (selected == VIDEO_CALL_INDEX) {
                        titleView.setText(deviceInfo.getTitle());
                    }
                } else {
                    GlobalManager.getInstance().getCameraManager().publishAction(65929235);
                    menuBtn.setVisibility(View.GONE);
                    story_history.setVisibility(View.GONE);
                    if (selected == 0) {
                        menuBtn.setVisibility(View.VISIBLE);
                    } else {
                        newDeviceFragment.videoPlay.pause();
                        menuBtn.setVisibility(View.GONE);
                    }
                    dropDownMenu.setVisibility(View.GONE);
                    bottom.hideMsg(HOME_PHOTO_INDEX);
                }
                setMain_head_img();
                GlobalManager.getInstance().getCameraManager().publishAction(65929228);
                GlobalManager.getInstance().getCameraManager().publishAction(65929229);
                CLog.d("DEV-LOG-TAG", "-------------->time------>");
                // One-time toast for the sn stored by action 66256922; the sn is cleared once the
                // toast is shown, so it appears only once.
                if (deviceInfo!=null && !TextUtils.isEmpty(mNeedToastSn) && mNeedToastSn.equals(deviceInfo.getSn())){
                    mNeedToastSn = "";

                    CameraToast.show(getString(R.string.tips_73,deviceInfo.getTitle()),0);
                }
                if (chatFragment != null) {
                    chatFragment.checkInit();
                }
                obj = Boolean.TRUE;
                break;

            case 66715649:
                obj = Boolean.TRUE;
                break;
            case 66256897:
                // args[1] is the share type. "2" sends the returned download URL with the device
                // title through the share helper, and its callbacks only log. "3" closes the tips
                // dialog and shows a toast.
                if (((String) args[1]).equals("2")) {
                    ShareShareEntity shareShareEntity = (ShareShareEntity) args[0];

                    ShareToWeChatAndWeibo shareToWeChatAndWeibo = GlobalManager.getInstance()
                            .getShareToWeChatAndWeibo();

                    shareToWeChatAndWeibo.sendCamToWechatFriend(shareShareEntity.data.downUrl, deviceInfo.getTitle(), new ShareCameraActivity.ShareWxCallBack() {
                        @Override
                        public void succ() {
                            CLog.e("devtag", "succ");
                        }

                        @Override
                        public void failed(String shareCode) {
                            CLog.e("devtag", "failed");
                        }
                    });
                } else if (((String) args[1]).equals("3")) {
                    mainActivity.hideTipsDialog();
                    CameraToast.show(getString(R.string.tips_48), 0);
                }

                obj = Boolean.TRUE;
                break;

            case 66256898:

                // Share failure: the message in args[1] is shown as an error toast.
                mainActivity.hideTipsDialog();
                CameraToast.showErrorToast(mainActivity, (String) args[1]);
                obj = Boolean.TRUE;
                break;
            case 66256921:

                // Two-button dialog; the right button opens the activity's popup anchored to the
                // menu button, and the left button and cancel do nothing.
                mainActivity.showCommonDialog(getString(R.string.tips_59), getString(R.string.tips_60), getString(R.string.tips_58), getString(R.string.tips_57), "", false, new BaseActivity.ICommonDialog() {
                            @Override
                            public void onRightButtonClick(boolean... isChecked) {
                                mainActivity.showPopupWindow(menuBtn);
                            }

                            @Override
                            public void onLeftButtonClick(boolean... isChecked) {

                            }

                            @Override
                            public void onDialogCancel() {

                            }
                        }
                );

                obj = Boolean.TRUE;
                break;
            case 66256922:
                // Remembers the sn whose name should be shown in a toast once action 65929238
                // reports that device.
                mNeedToastSn = (String) args[0];
                obj = Boolean.TRUE;
                break;
            case 65994762:
                // Skips the alert if one is already open. A status of 2 picks the "already not
                // enough" title; any other status picks the "almost" title.
                if(bHasShowNoDiscAlert){
                    obj = Boolean.TRUE;
                    break;
                }
                int status = (int)args[0];
                String msg = getString(R.string.almost_not_enough_cloud_space_size_title);
                if(status == 2){
                    msg = getString(R.string.already_not_enough_cloud_space_size_title);
                }
                CamAlertDialog.Builder builder = new CamAlertDialog.Builder(mainActivity);
                builder.setTitle(msg);
                builder.setTipMessage(getString(R.string.not_enough_cloud_space_size_msg));
                builder.setTipMessageColor(0xFF666666);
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
                obj = Boolean.TRUE;
            break;
            case 66650124:
                if(bHasShowNoDiscAlert){
                    obj = Boolean.TRUE;
                    break;
                }
                // Reads only the first space entry, and only an entry with stype "0" and a
                // positive status. Here status 1 gives the "already" title and 2 the "almost"
                // title, a different mapping from code 65994762; any other positive status leaves
                // the title empty.
                SpaceInfoList mSpaceInfoList= (SpaceInfoList) args[0];
                if(mSpaceInfoList != null && mSpaceInfoList.data != null && mSpaceInfoList.data.size() > 0){
                    SpaceInfoList.SpaceInfo mSpaceInfo =  mSpaceInfoList.data.get(0);
                    if(mSpaceInfo.stype.equals("0") && mSpaceInfo.status > 0){
                        String content = "";
                        if(mSpaceInfo.status == 1){
                            content = getString(R.string.already_not_enough_cloud_space_size_title);
                        }else if(mSpaceInfo.status == 2){
                            content = getString(R.string.almost_not_enough_cloud_space_size_title);
                        }
                        if(bHasShowNoDiscAlert){
                            obj = Boolean.TRUE;
                            break;
                        }

                        CamAlertDialog.Builder builderIn = new CamAlertDialog.Builder(mainActivity);
                        builderIn.setTitle(content);
                        builderIn.setTipMessage(getString(R.string.not_enough_cloud_space_size_msg));
                        builderIn.setTipMessageColor(0xFF666666);
                        builderIn.setPositiveButton(R.string.already_know, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainActivity.close();
                            }
                        });
                        camAlertDialog = builderIn.show();
                        camAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                bHasShowNoDiscAlert = false;
                            }
                        });
                        bHasShowNoDiscAlert = true;
                    }
                }
            obj = Boolean.TRUE;
            break;
            case 65994763:
                // Hides both guide views without storing the preferences that onClick stores, so
                // they can appear again on a later view creation.
                Utils.ensureVisbility(View.GONE, firstGuideView,firstGuideViewChat);
                obj = Boolean.TRUE;
                break;
        }
        return obj;
    }

    /**
     * 通过sn获取DeviceInfo
     * @param sn
     * @return
     */
    private DeviceInfo getDeviceBySn(String sn) {
        // A null or empty sn returns null without a database lookup.
        DeviceInfo device = null;
        if (!TextUtils.isEmpty(sn)) {
            device = PadInfoWrapper.getInstance().getPadBySn(sn);

        }
        return device;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /**
     * 暂停视频并记录播放进度
     */
    @Override
    public void onPause() {
        // Pairs with onResume's registration of the search-word listener. A visible player is
        // paused, and its position is saved to newDeviceFragment.videoPos.
        super.onPause();
        GlobalManager.getInstance().getSearchWordManager().removeActionListener(this);
        if(null != newDeviceFragment.videoPlay){
            if(newDeviceFragment.videoPlay.getVisibility() == View.VISIBLE){
                newDeviceFragment.videoPlay.pause();
                newDeviceFragment.videoPos = newDeviceFragment.videoPlay.getCurrentPosition();//记录进度条
            }
        }
    }

    @Override
    public void onDetach() {
        // Releases what onViewCreated set up: open dialogs, the manager listeners and the share
        // receiver. The receiver flag is reset so that a later registerBroadcast registers again.
        super.onDetach();
        if (delDialog != null) {
            delDialog.dismiss();
            delDialog = null;
        }

        if (camAlertDialog != null) {
            camAlertDialog.dismiss();
            camAlertDialog = null;
        }
        if (inviteDialog != null) {
            inviteDialog.dismiss();
            inviteDialog = null;
        }
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        GlobalManager.getInstance().getCommonManager().removeActionListener(this);
        GlobalManager.getInstance().getUserInfoManager().removeActionListener(this);
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        GlobalManager.getInstance().getNeverKillManager().removeActionListener(this);
        storyFragment = null;
        if (shareRefreshReceiver != null && isRegShareRef) {
            mainActivity.unregisterReceiver(shareRefreshReceiver);
            isRegShareRef = false;
        }
        CLog.i("test4","kibot fragment onDestroyView");
    }

    @Override
    public void onDestroy() {
        CLog.e("zt","kibot onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        CLog.e("zt","kibot onDestroyView");
        super.onDestroyView();
        // Lets the chat page free its resources when this view goes away.
        if (chatFragment != null) {
            chatFragment.onDestroyRes();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and removed in onPause, so the listener is active only while
        // the fragment is in the foreground.
        GlobalManager.getInstance().getSearchWordManager().registerActionListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    private void showBtn(boolean show) {
        // The header is shown only on page 0. There the drop-down is VISIBLE with more than one
        // device and INVISIBLE with zero or one, which keeps its space; a null list leaves it
        // unchanged. The title is clickable only on page 0.
        Utils.ensureVisbility(head_layout, show ? View.VISIBLE : View.GONE);
        if (!show) {
            Utils.ensureVisbility(dropDownMenu, View.GONE);
        } else {
            if (mainActivity.deviceInfoArrayList != null) {
                Utils.ensureVisbility(dropDownMenu, mainActivity.deviceInfoArrayList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            }
        }
        title_layout.setClickable(show);
    }

    public void handlerMessage(CommonMessageEntity messageEntity) {
        // Unwraps the pushed receipt and forwards it to the chat page. messageEntity.data must be
        // a MessageInfoEntity; the push is ignored while chatFragment is null.
        if (null != chatFragment) {
            MessageInfoEntity messageInfoEntity = (MessageInfoEntity) messageEntity.data;
            CommandReceipt receipt = messageInfoEntity.data.content;
            chatFragment.processPushMessage(receipt);
        }
    }


    /**
     * Callback type for the public backPressListener field.
     */
    public interface BackPressListener {
        void onBack();
    }
}
