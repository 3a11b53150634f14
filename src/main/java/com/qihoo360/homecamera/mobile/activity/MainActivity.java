package com.qihoo360.homecamera.mobile.activity;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcUser;
import com.qihoo360.homecamera.machine.entity.FamilyMessageEntity;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.service.MyJobService;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.CommonMessageEntity;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.FriendMessageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.MessageInfoEntity;
import com.qihoo360.homecamera.mobile.entity.ShareWayInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.fragment.KibotMainFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.MachineMainFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.TwoBaseFragment;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen after login: the shared header (avatar, device title with the device list,
 * add menu, per-tab buttons) over the home of the selected device, KibotMainFragment for a
 * robot or none, MachineMainFragment for a story machine. The selection is kept with
 * Preferences.saveSelectedPad and follows the device list the server sends.
 */
public class MainActivity extends BaseActivity implements ActionListener, View.OnClickListener {

    /** The selected device; one with an empty sn when the user has none. */
    public DeviceInfo deviceInfo;
    public ArrayList<DeviceInfo> deviceInfoArrayList = new ArrayList<>();

    public View rootView;
    public View appbar;
    public View view2;
    public ImageView main_head_img;
    public ImageView main_head_img_profile;
    public TextView titleView;
    public ImageButton story_history;
    public ImageView dropDownMenu;
    public ImageButton menuBtn;
    public ImageView mRedPotIv;
    public TextView choose;
    public View title_layout;
    public View head_layout;
    public View backView;
    public View story_search;
    public View enter_player;

    private TwoBaseFragment mMainFragment;
    private List<ShareWayInfo> mShareWays = new ArrayList<>();
    private IOnChooseCallback mShareCallback;
    private PopupWindow mAddPopupWindow;
    private PopupWindow mDevicePopupWindow;
    /** Devices other than the selected one that have news (set by showListRedDot). */
    private final Set<String> mListRedDotSns = new HashSet<>();
    private BroadcastReceiver mMessageReceiver;
    private BroadcastReceiver mCallTermedReceiver;
    private CamAlertDialog mCallDialog;
    private int mCallId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rootView = findViewById(R.id.main_root);
        appbar = findViewById(R.id.main_appbar);
        head_layout = findViewById(R.id.main_head_layout);
        view2 = findViewById(R.id.main_avatar_area);
        main_head_img = (ImageView) findViewById(R.id.main_head_img);
        main_head_img_profile = (ImageView) findViewById(R.id.main_head_img_profile);
        backView = findViewById(R.id.main_back);
        title_layout = findViewById(R.id.main_title_layout);
        titleView = (TextView) findViewById(R.id.main_title);
        dropDownMenu = (ImageView) findViewById(R.id.main_drop_down);
        mRedPotIv = (ImageView) findViewById(R.id.main_red_pot);
        choose = (TextView) findViewById(R.id.choose);
        story_history = (ImageButton) findViewById(R.id.story_history);
        story_search = findViewById(R.id.main_story_search);
        enter_player = findViewById(R.id.main_enter_player);
        menuBtn = (ImageButton) findViewById(R.id.home_menu);
        Utils.ensuerSetOnclick(this, view2, title_layout, backView, story_search);

        deviceInfoArrayList = PadInfoWrapper.getInstance().getAllPad();
        deviceInfo = pickDevice(deviceInfoArrayList);
        if (!TextUtils.isEmpty(deviceInfo.sn)) {
            Preferences.saveSelectedPad(deviceInfo.sn);
        }
        titleView.setText(deviceInfo.getTitle());
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);
        GlobalManager.getInstance().getCommonManager().registerActionListener(this);
        registerReceivers();
        showMainFragment();
        handleExtras(getIntent());
        showAvatarRedDot(!TextUtils.isEmpty(Preferences.getNewVersion()));
        GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
        // signed in: the push channel runs (again, after the app was started anew)
        startService(new Intent(this, MessageService.class));
        // and the call client, whichever home opens (MyJobService starts JustalkService)
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(KibotMainFragment.MYJOBID,
                new ComponentName(this, MyJobService.class)).setOverrideDeadline(0).build());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
        if (!TextUtils.isEmpty(intent.getStringExtra("info"))) {
            startCall(intent.getStringExtra("info"));
        }
    }

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        GlobalManager.getInstance().getCommonManager().removeActionListener(this);
        unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallTermedReceiver);
        close();
        if (mCallDialog != null) {
            mCallDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The fragments decide what back does (leave a choose mode or a second page, or exit the app
     * on a second press within two seconds), so back never just closes this screen.
     */
    @Override
    public void onBackPressed() {
        if (isShowing(mAddPopupWindow) || isShowing(mDevicePopupWindow)) {
            close();
        } else if (mMainFragment != null) {
            mMainFragment.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_avatar_area:
                startActivity(new Intent(this, PersonCenterActivity.class)
                        .putParcelableArrayListExtra(PersonCenterActivity.EXTRA_DEVICES, deviceInfoArrayList));
                break;
            case R.id.main_title_layout:
                if (mMainFragment instanceof MachineMainFragment) {
                    ((MachineMainFragment) mMainFragment).openDeviceMenu();
                } else if (deviceInfoArrayList.size() > 1) {
                    showPopMenuDevice();
                    dropDownMenu.setImageResource(R.drawable.arrow_up_white);
                }
                break;
            case R.id.main_back:
                onBackPressed();
                break;
            case R.id.main_story_search:
                if (mMainFragment instanceof MachineMainFragment) {
                    ((MachineMainFragment) mMainFragment).doSearch();
                }
                break;
        }
    }

    /** The saved selection when it is in the list, else the first device, else a device with an empty sn. */
    private DeviceInfo pickDevice(List<DeviceInfo> devices) {
        String sn = Preferences.getSelectedPad();
        for (DeviceInfo info : devices) {
            if (!TextUtils.isEmpty(sn) && sn.equals(info.sn)) {
                return info;
            }
        }
        if (!devices.isEmpty()) {
            return devices.get(0);
        }
        DeviceInfo none = new DeviceInfo();
        none.sn = "";
        none.title = "";
        return none;
    }

    /** Which home a device gets: the robot home, or the story machine home of its type (tabs differ). */
    private static String homeKind(DeviceInfo info) {
        return info != null && info.isStoryMachine() ? info.deviceType : "kibot";
    }

    private void showMainFragment() {
        TwoBaseFragment fragment = deviceInfo.isStoryMachine()
                ? MachineMainFragment.newInstance() : KibotMainFragment.newInstance();
        mMainFragment = fragment;
        // the share ways belong to the home that set them (the robot home); a new home starts without
        initPopupWindow(null, null);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commitNowAllowingStateLoss();
    }

    /** Makes info the selected device; a device of another kind gets its own home. */
    private void changeDevice(DeviceInfo info) {
        boolean sameHome = homeKind(info).equals(homeKind(deviceInfo));
        deviceInfo = info;
        if (!TextUtils.isEmpty(info.sn)) {
            Preferences.saveSelectedPad(info.sn);
            mListRedDotSns.remove(info.sn);
            GlobalManager.getInstance().getUserInfoManager().asyncGetSpaceInfo(info.sn);
        }
        if (!sameHome) {
            titleView.setText(info.getTitle());
            showMainFragment();
        } else if (mMainFragment != null) {
            mMainFragment.doChangeDevice(info);
            GlobalManager.getInstance().getCameraManager().publishAction(65929242);
        }
        needShowTopMsg();
    }

    private void onDeviceList(ArrayList<DeviceInfo> devices) {
        deviceInfoArrayList = devices != null ? devices : new ArrayList<DeviceInfo>();
        DeviceInfo picked = pickDevice(deviceInfoArrayList);
        if (TextUtils.equals(picked.sn, deviceInfo.sn)) {
            deviceInfo = picked;
        } else {
            changeDevice(picked);
        }
        needShowTopMsg();
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /**
     * 65929236 the device list (args[0]), 65929239 a device reloaded (args[0] when it is one),
     * 1625292818 the device title to show, 1625292819/21/23/24 devices added, shared or removed
     * by a push.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object actionPerformed(int actionCode, Object... args) {
        switch (actionCode) {
            case 65929236:
                onDeviceList((ArrayList<DeviceInfo>) args[0]);
                return Boolean.TRUE;
            case 65929239:
                if (args != null && args.length > 0 && args[0] instanceof DeviceInfo
                        && TextUtils.equals(((DeviceInfo) args[0]).sn, deviceInfo.sn)) {
                    deviceInfo = (DeviceInfo) args[0];
                }
                return Boolean.TRUE;
            case 1625292818:
                if (isOnFirstTab() && args != null && args.length > 0) {
                    titleView.setText((String) args[0]);
                }
                return Boolean.TRUE;
            case 1625292819:
            case 1625292821:
            case 1625292823:
            case 1625292824:
                GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
                return Boolean.TRUE;
        }
        return null;
    }

    private boolean isOnFirstTab() {
        if (mMainFragment instanceof KibotMainFragment) {
            return ((KibotMainFragment) mMainFragment).selected == 0;
        }
        return !(mMainFragment instanceof MachineMainFragment) || ((MachineMainFragment) mMainFragment).selected == 0;
    }

    /**
     * Extras of the notifications that open this screen: a story machine coming online
     * (key_push_online_message: sn), a family group message (messageEntity), a robot's lock
     * screen receipt (kibot_lock_message): each selects its device. A family or friend request
     * (message, message_type 0 or 1) is shown.
     */
    private void handleExtras(Intent intent) {
        if (intent.getStringExtra("message") != null) {
            showRequest(intent.getStringExtra("message"), intent.getIntExtra("message_type", 0));
        }
        String sn = intent.getStringExtra("key_push_online_message");
        final FamilyMessageEntity chat = intent.getParcelableExtra("messageEntity");
        MessageInfoEntity lock = intent.getParcelableExtra("kibot_lock_message");
        if (chat != null) {
            sn = chat.getSn();
        } else if (lock != null && lock.data != null && lock.data.senderInfo != null) {
            sn = lock.data.senderInfo.sn;
        }
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        DeviceInfo info = PadInfoWrapper.getInstance().getPadBySn(sn);
        if (info != null && !TextUtils.equals(info.sn, deviceInfo.sn)) {
            changeDevice(info);
        }
        if (chat != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (mMainFragment instanceof MachineMainFragment) {
                        ((MachineMainFragment) mMainFragment).selectChatTap();
                    }
                }
            });
        }
    }

    /** A family (type 0) or friend (type 1) request as MessageService hands it on, shown as the other pushes. */
    private void showRequest(String json, int type) {
        String text;
        if (type == 1) {
            FriendMessageInfoEntity.Data data = new Gson().<CommonMessageEntity<FriendMessageInfoEntity>>fromJson(json,
                    new TypeToken<CommonMessageEntity<FriendMessageInfoEntity>>() {}.getType()).data.data;
            text = getString(R.string.friend_request_content, TextUtils.isEmpty(data.rqstUserInfo.nickName)
                    ? data.rqstUserInfo.phone : data.rqstUserInfo.nickName, data.rqstIpcInfo.title, data.rspsIpcInfo.title);
        } else {
            text = new Gson().<CommonMessageEntity<MessageInfoEntity>>fromJson(json,
                    new TypeToken<CommonMessageEntity<MessageInfoEntity>>() {}.getType()).data.message;
        }
        showMessage(text);
    }

    /** A pushed message in a dialog the user closes. */
    private void showMessage(String text) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setTitle(text);
        builder.setPositiveButton(R.string.already_know, null);
        builder.show();
    }

    /**
     * Pushes shown while this screen is open: answers to family and friend requests, removed
     * devices, a low battery. The message is shown and the device list reloaded. Family and friend
     * requests are shown; a robot's lock screen receipt goes to the robot home's chat page.
     */
    private void registerReceivers() {
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.qihoo.jia.ROBOT_LOCK_SCREEN_RECEIPT".equals(intent.getAction())) {
                    if (mMainFragment instanceof KibotMainFragment) {
                        CommonMessageEntity<MessageInfoEntity> receipt = new CommonMessageEntity<>();
                        receipt.data = intent.getParcelableExtra("message");
                        ((KibotMainFragment) mMainFragment).handlerMessage(receipt);
                    }
                    return;
                }
                boolean friend = "com.qihoo.jia.FRIEND_REQUEST".equals(intent.getAction());
                if (friend || "com.qihoo.jia.FAMILY_REQUEST".equals(intent.getAction())) {
                    showRequest(intent.getStringExtra("message"), friend ? 1 : 0);
                    return;
                }
                MessageInfoEntity message = intent.getParcelableExtra("message");
                if (message != null && !TextUtils.isEmpty(message.message)) {
                    showMessage(message.message);
                }
                GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
            }
        };
        IntentFilter filter = new IntentFilter("com.qihoo.jia.MASTER_AGREE_AND_REFRESH_LIST");
        filter.addAction("com.qihoo.jia.BROADCAST_BATTERY_LOW");
        filter.addAction("com.qihoo.jia.FAMILY_REQUEST");
        filter.addAction("com.qihoo.jia.FRIEND_REQUEST");
        filter.addAction("com.qihoo.jia.ROBOT_LOCK_SCREEN_RECEIPT");
        // only senders holding the app's own signature permission (MessageService) reach it
        registerReceiver(mMessageReceiver, filter, getPackageName() + ".permission.PUSH_MESSAGE", null);
        mCallTermedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int callId = new JSONObject(intent.getStringExtra("extra_info")).getInt("MtcCallIdKey");
                    if (callId == mCallId) {
                        endCall(false);
                    }
                } catch (Exception e) {
                    CLog.e(e);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mCallTermedReceiver,
                new IntentFilter("MtcCallTermedNotification"));
    }

    /**
     * The share ways of the add menu; a chosen one is reported to callback by its position in
     * list. The menu always ends with "add a device".
     */
    public void initPopupWindow(List<ShareWayInfo> list, IOnChooseCallback callback) {
        mShareWays = list != null ? list : new ArrayList<ShareWayInfo>();
        mShareCallback = callback;
        mAddPopupWindow = null;
    }

    /** Opens the add menu below anchor. */
    public void showPopupWindow(View anchor) {
        if (mAddPopupWindow == null) {
            LinearLayout content = popupContent();
            for (int i = 0; i < mShareWays.size(); i++) {
                final int pos = i;
                content.addView(popupRow(mShareWays.get(i).icon, mShareWays.get(i).name, false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAddPopupWindow.dismiss();
                                if (mShareCallback != null) {
                                    mShareCallback.onItemChoose(pos);
                                }
                            }
                        }));
            }
            content.addView(popupRow(0, getString(R.string.add_device), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAddPopupWindow.dismiss();
                    startActivity(new Intent(MainActivity.this, BindDeviceFrameActivity.class));
                }
            }));
            mAddPopupWindow = popup(content);
        }
        mAddPopupWindow.showAsDropDown(anchor);
    }

    /** The add button: a user without a device goes to binding one, others get the add menu. */
    public void handleAdd() {
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.sn)) {
            startActivity(new Intent(this, BindDeviceFrameActivity.class));
        } else {
            showPopupWindow(menuBtn);
        }
    }

    /** The user's devices below the title; choosing one selects it. */
    public void showPopMenuDevice() {
        LinearLayout content = popupContent();
        for (final DeviceInfo info : deviceInfoArrayList) {
            boolean dot = !TextUtils.equals(info.sn, deviceInfo.sn) && hasNews(info.sn);
            TextView row = popupRow(0, info.getTitle(), dot, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDevicePopupWindow.dismiss();
                    if (!TextUtils.equals(info.sn, deviceInfo.sn)) {
                        changeDevice(info);
                    }
                }
            });
            row.setSelected(TextUtils.equals(info.sn, deviceInfo.sn));
            content.addView(row);
        }
        mDevicePopupWindow = popup(content);
        mDevicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dropDownMenu.setImageResource(R.drawable.dropdown);
            }
        });
        mDevicePopupWindow.showAsDropDown(title_layout);
    }

    private boolean hasNews(String sn) {
        return mListRedDotSns.contains(sn) || Preferences.needSmallVideoRedPot(sn) || Preferences.getChatMsgTip(sn);
    }

    private LinearLayout popupContent() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        return content;
    }

    private TextView popupRow(int icon, String text, boolean dot, View.OnClickListener listener) {
        TextView row = new TextView(this);
        int pad = Utils.convertDpToPixel(this, 12);
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setCompoundDrawablePadding(pad);
        row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, dot ? R.drawable.has_new : 0, 0);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        row.setTextColor(0xFF333333);
        row.setText(text);
        row.setOnClickListener(listener);
        return row;
    }

    private PopupWindow popup(View content) {
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setOutsideTouchable(true);
        return window;
    }

    private static boolean isShowing(PopupWindow window) {
        return window != null && window.isShowing();
    }

    /** Closes what is open over the home: the menus and the tips dialog. */
    public void close() {
        if (isShowing(mAddPopupWindow)) {
            mAddPopupWindow.dismiss();
        }
        if (isShowing(mDevicePopupWindow)) {
            mDevicePopupWindow.dismiss();
        }
        hideTipsDialog();
    }

    /** Marks another device as having news (shown in the device list). */
    public void showListRedDot(String sn) {
        if (!TextUtils.isEmpty(sn)) {
            mListRedDotSns.add(sn);
        }
    }

    /** The red dot by the title: some other device has news. */
    public void showTopMsg(boolean show) {
        Utils.ensureVisbility(mRedPotIv, show ? View.VISIBLE : View.GONE);
    }

    public void needShowTopMsg() {
        boolean news = false;
        for (DeviceInfo info : deviceInfoArrayList) {
            if (!TextUtils.equals(info.sn, deviceInfo.sn) && hasNews(info.sn)) {
                news = true;
            }
        }
        showTopMsg(news);
    }

    /** The red dot on the avatar: a new app or firmware version. */
    public void showAvatarRedDot(boolean show) {
        Utils.ensureVisbility(main_head_img_profile, show ? View.VISIBLE : View.GONE);
    }

    /** Whether the home shows its photo / small video tab. */
    public boolean selectSmallVideo() {
        if (mMainFragment instanceof KibotMainFragment) {
            return ((KibotMainFragment) mMainFragment).selected == KibotMainFragment.HOME_PHOTO_INDEX;
        }
        return mMainFragment instanceof MachineMainFragment
                && ((MachineMainFragment) mMainFragment).selected == MachineMainFragment.SMALL_VIDEO;
    }

    /** Whether the story machine home shows its family group tab. */
    public boolean selectFamilyGroup() {
        if (!(mMainFragment instanceof MachineMainFragment)) {
            return false;
        }
        int tab = "3".equals(deviceInfo.deviceType) ? MachineMainFragment.FAMILY_GROUP_605 : MachineMainFragment.FAMILY_GROUP;
        return ((MachineMainFragment) mMainFragment).selected == tab;
    }

    /** Whether the photo list can be chosen from: shows or hides "choose" on the photo tab. */
    public void setPhotoSelectState(boolean state) {
        if (selectSmallVideo()) {
            Utils.ensureVisbility(choose, state ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The photo list hides the tab bar in its choose mode; on the robot home the bar of delete,
     * download and share takes the tab bar's place.
     */
    public void setBottomTabVisable(boolean isShow) {
        if (mMainFragment instanceof KibotMainFragment) {
            ((KibotMainFragment) mMainFragment).setBottomTabVisable(isShow);
            ((KibotMainFragment) mMainFragment).showToolBar(isShow || !selectSmallVideo() ? View.GONE : View.VISIBLE);
        } else if (mMainFragment != null && mMainFragment.bottom != null) {
            mMainFragment.bottom.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setChooseMode(boolean isChoose) {
        if (mMainFragment instanceof KibotMainFragment) {
            ((KibotMainFragment) mMainFragment).setChooseMode(isChoose);
        } else if (mMainFragment instanceof MachineMainFragment) {
            ((MachineMainFragment) mMainFragment).setChooseMode(isChoose);
        }
    }

    /**
     * A device calls (info: the call's extra_info JSON with MtcCallIdKey, handed on by
     * JustalkService): the user answers or hangs up.
     */
    public void startCall(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        final int callId;
        try {
            callId = new JSONObject(info).getInt("MtcCallIdKey");
        } catch (Exception e) {
            CLog.e(e);
            return;
        }
        // the caller is the device whose uri the call carries (the app forms it from the sn)
        String peer = MtcCall.Mtc_CallGetName(callId);
        String title = null;
        for (DeviceInfo device : deviceInfoArrayList) {
            if (MtcUser.Mtc_UserFormUri(3, device.sn).equals(peer)) {
                title = device.getTitle();
            }
        }
        final String name = TextUtils.isEmpty(title) ? "" : title;
        mCallId = callId;
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.incoming_call, name));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.answer), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (MtcCall.Mtc_CallAnswer(callId, 0L, true, true) != 0) {
                    CameraToast.show(MainActivity.this, getString(R.string.call_failed), CameraToast.LENGTH_SHORT);
                    endCall(true);
                    return;
                }
                Constants.IS_CALLING = true;
                CamAlertDialog.Builder talking = new CamAlertDialog.Builder(MainActivity.this);
                talking.setTitle(getString(R.string.in_call, name));
                talking.setCancelable(false);
                talking.setPositiveButton(getString(R.string.hang_up), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        endCall(true);
                    }
                });
                mCallDialog = talking.show();
            }
        });
        builder.setNegativeButton(getString(R.string.hang_up), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endCall(true);
            }
        });
        mCallDialog = builder.show();
    }

    /** Ends the device's call; byUser hangs it up, otherwise the other side ended it. */
    private void endCall(boolean byUser) {
        if (mCallId < 0) {
            return;
        }
        if (byUser) {
            MtcCall.Mtc_CallTerm(mCallId, 1000, "");
        }
        mCallId = -1;
        Constants.IS_CALLING = false;
        if (mCallDialog != null && mCallDialog.isShowing()) {
            mCallDialog.dismiss();
        }
        mCallDialog = null;
    }
}
