/*
 * Drives the person-center screen hosted by PersonCenterActivity: a header with the account's
 * avatar and nickname, a list of the user's devices, settings rows, the cache size and logout. In
 * onAttach the fragment keeps the hosting activity, and onCreateView uses it for the device list
 * and adapter, so attach must come before view creation. From onCreate to onDetach it is
 * registered as an ActionListener with five GlobalManager managers, and actionPerformed turns
 * their callbacks into UI updates for cache size and clear results, device list changes and avatar
 * changes. Cache work is asynchronous: a size request on resume sets delSize, which picks the
 * clear-cache dialog, and clearing reports success or failure back through the same listener.
 * Avatar uploads go through ModifyUserHeadShot with tokens from AccUtil, and page-stat start and
 * end calls are paired through the isEnter flag.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.accounts.api.auth.ModifyUserHeadShot;
import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.homecamera.machine.activity.MachineSettingActivity;
import com.qihoo360.homecamera.mobile.ApplicationCamera;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.activity.CameraSettingActivity;
import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.activity.PersonCenterActivity;
import com.qihoo360.homecamera.mobile.activity.ProblemSelectActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.activity.WebViewActivity;
import com.qihoo360.homecamera.mobile.adapter.PersonCenterDeviceAdapter;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.ToastUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;
import com.qihoo360.homecamera.mobile.widget.CircleImageView;
import com.qihoo360.homecamera.mobile.widget.SettingItem;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * Implements OnViewClick so that taps on the device adapter's rows arrive in click(DeviceInfo),
 * and ActionListener so the managers registered in onCreate can call actionPerformed.
 */
public class PersonCenterFragment extends BaseFragment implements View.OnClickListener, ActionListener, PersonCenterDeviceAdapter.OnViewClick {
    private ImageView back;
    private RecyclerView mDeviceList;
    private RelativeLayout mDelDevice;

    private SettingItem mItemAccount;
    private SettingItem mItemNotification;
    private SettingItem mItemBuy;
    private SettingItem mItemClearCache;
    private SettingItem mItemProblem;
    private SettingItem mItemFeedback;
    private SettingItem mItemAbout;
    private LinearLayout mDeviceView;
    private TextViewWithFont mTvClearCache;
    private TextViewWithFont mLogoutBt;
    private CircleImageView mIvHead;
    private ImageView mIvHeadBG;
    private TextViewWithFont mUsernameTv;
    private TextViewWithFont mCacheTv;
    /**
     * Host activity, set in onAttach and set to null in onDetach; most methods read it without a
     * check, so they rely on being called while the fragment is attached.
     */
    private PersonCenterActivity mainActivity;
    /**
     * Same list object the adapter receives in onCreateView; it is reassigned when a replacement
     * list arrives or a device is removed.
     */
    private ArrayList<DeviceInfo> deviceInfoList;
    /**
     * Last cache size in bytes reported through actionPerformed; zero makes the clear-cache row
     * show a nothing-to-clean notice instead of the confirmation dialog.
     */
    private long delSize;
    private PersonCenterDeviceAdapter mPersonCenterDeviceRecycleAdapter;
    /**
     * Set by setNeedRefresh and consumed by checkRefresh, which requests one cache recount and
     * then clears it.
     */
    private boolean mNeedRefresh = false;

    private ImageView mIvHeadSelect;
    private String mNickName;
    /**
     * Only read back once in onAttach and cleared in onDetach; the strong mainActivity field is
     * what the rest of the class uses.
     */
    private SoftReference<PersonCenterActivity> mainActivitySoftReference;
    /**
     * Last value passed to setUserVisibleHint; onResume and onPause only start or end the page
     * stat while this is true.
     */
    protected boolean isVisible = false;
    /**
     * True between a page-start and its matching page-end report, so repeated onEnter or onLeave
     * calls send nothing extra.
     */
    protected boolean isEnter = false;
    public boolean modifyHead = false;

    public PersonCenterFragment() {
    }

    /**
     * Attaches an empty argument bundle; the fragment reads no arguments.
     */
    public static PersonCenterFragment newInstance() {
        Bundle args = new Bundle();
        PersonCenterFragment fragment = new PersonCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers with five managers so their events reach actionPerformed; onDetach removes the
     * same five, and an entry event for the setting page is reported here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalManager.getInstance().getUserInfoManager().registerActionListener(this);
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        GlobalManager.getInstance().getNeverKillManager().registerActionListener(this);
        GlobalManager.getInstance().getCommonManager().registerActionListener(this);
        QHStatAgentHelper.commitCommonEvent("enterSettingPage");
    }

    /**
     * When the page becomes visible, the stat start is sent and the avatar reloaded from the
     * stored URL; when it becomes hidden, the stat end is sent.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onEnter();
            setRoundImage(AccUtil.getInstance().getAvatorUrl(), false);
        } else {
            onLeave();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root parameters from the XML are not
        // applied against a container.
        View parentView = inflater.inflate(R.layout.person_center, null);
        back = (ImageView) parentView.findViewById(R.id.back_button);
        back.setOnClickListener(this);
        mIvHead = (CircleImageView) parentView.findViewById(R.id.iv_head);
        mIvHeadBG = (ImageView) parentView.findViewById(R.id.iv_avator_bg);
        mIvHeadSelect = (ImageView) parentView.findViewById(R.id.iv_head_select);
        mIvHeadSelect.setVisibility(View.INVISIBLE);
        mDelDevice = (RelativeLayout) parentView.findViewById(R.id.del_device);
        mLogoutBt = (TextViewWithFont) parentView.findViewById(R.id.logout_bt);
        mItemAccount = (SettingItem) parentView.findViewById(R.id.item_account);
        mItemNotification = (SettingItem) parentView.findViewById(R.id.item_notification);
        mItemClearCache = (SettingItem) parentView.findViewById(R.id.item_clear_cache);
        mTvClearCache = (TextViewWithFont) parentView.findViewById(R.id.tv_clear_cache);
        mItemProblem = (SettingItem) parentView.findViewById(R.id.item_problem);
        mItemFeedback = (SettingItem) parentView.findViewById(R.id.item_feedback);
        mItemAbout = (SettingItem) parentView.findViewById(R.id.item_about);
        mItemBuy = (SettingItem) parentView.findViewById(R.id.item_buy);
        mDeviceList = (RecyclerView) parentView.findViewById(R.id.device_checkList);
        // mainActivity is only set in onAttach, which the framework runs before onCreateView.
        mDeviceList.setLayoutManager(new LinearLayoutManager(mainActivity));

        // The adapter and this field share the activity's list, so later in-place changes to it
        // show up after notifyDataSetChanged.
        deviceInfoList = mainActivity.getDeviceList();

        mPersonCenterDeviceRecycleAdapter = new PersonCenterDeviceAdapter(deviceInfoList, mainActivity);
        mDeviceList.setAdapter(mPersonCenterDeviceRecycleAdapter);
        mPersonCenterDeviceRecycleAdapter.setOnViewClick(this);

        mDeviceView = (LinearLayout) parentView.findViewById(R.id.ll_device_view);
        // The device section is hidden when the activity has no list or an empty one, and shown
        // otherwise.
        mDeviceView.setVisibility(mainActivity.getDeviceList() != null && mainActivity.getDeviceList().size() > 0 ? View.VISIBLE : View.GONE);
        mUsernameTv = (TextViewWithFont) parentView.findViewById(R.id.tv_username);
        mCacheTv = (TextViewWithFont) parentView.findViewById(R.id.tv_relax);

        mDelDevice.setOnClickListener(PersonCenterFragment.this);
        mItemAccount.setOnClickListener(this);
        mItemNotification.setOnClickListener(this);
        mItemClearCache.setOnClickListener(this);
        mItemProblem.setOnClickListener(this);
        mItemFeedback.setOnClickListener(this);
        mItemAbout.setOnClickListener(this);
        mItemBuy.setOnClickListener(this);
        mIvHead.setOnClickListener(this);

        mNickName = AccUtil.getInstance().getNickNamePhoneUsername();
        mUsernameTv.setText(mNickName);

        //有更新信息
        if (!TextUtils.isEmpty(Preferences.getNewVersion())) {
            CLog.e("zt", "保存的更新信息不为空：" + Preferences.getNewVersion());
            String[] saveString = Preferences.getNewVersion().split("&");
            if (saveString != null && saveString.length > 1) {
                if (!TextUtils.isEmpty(saveString[1]) && 503 == Integer.parseInt(saveString[1])) {
                    mItemAbout.showRightImage(R.drawable.has_new);
                } else {
                    Preferences.saveNewVersion("");
                }
            }
        } else {
            CLog.e("zt", "保存的更新信息为空！");
        }
        // Loads the stored avatar as a URL string, not a local file.
        setRoundImage(AccUtil.getInstance().getAvatorUrl(), false);
        return parentView;
    }

    /**
     * 设置圆头像
     *
     * @param url
     */
    private void setRoundImage(String url, boolean isFile) {

        // isFile chooses Glide's File source, used for the local path delivered by the avatar
        // action; otherwise url is loaded as a URL string. A failed load in either case shows the
        // default profile drawable.
        CLog.d(url);
        mIvHead.setVisibility(View.VISIBLE);

        if (isFile) {
            Glide.with(mainActivity).load(new File(url))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.profile_default_big)
                    .into(mIvHead);
        } else {
            Glide.with(mainActivity).load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.profile_default_big)
                    .into(mIvHead);
        }

    }

    /**
     * Fills the R.id.view text with the account's qid and nickname on two lines.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextViewWithFont textView = (TextViewWithFont) view.findViewById(R.id.view);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("qid:").append(AccUtil.getInstance().getQID()).append(" \n Nick:").append(AccUtil.getInstance().getNickName());
        textView.setText(stringBuilder.toString());
    }

    /**
     * The loading dialog shown here stays up until actionPerformed gets the clear-success or
     * clear-failure callback, and both cases hide it.
     */
    private void clearCache() {
        mainActivity.showTipsDialog(Utils.getContext().getString(R.string.clear_cache_processing), R.drawable.icon_loading, true);
        GlobalManager.getInstance().getUserInfoManager().asyncClearCache();

    }

    /**
     * Picks the dialog from delSize: zero gives a one-button notice with no action, and any other
     * value gives a confirm dialog whose positive button starts clearCache.
     */
    private void showClearCacheDialog() {
        // delSize is zero before the first size report arrives and again after a successful clear.
        if (delSize == 0) {
            BaseActivity act = (BaseActivity) getActivity();
            Dialog dialog = act.showCommonDialog(Utils.getContext().getString(R.string.user_item_clear_cache),
                    Utils.getContext().getString(R.string.no_clean_file),
                    "", getString(R.string.tips_29),
                    "", false, new BaseActivity.ICommonDialog() {
                @Override
                public void onRightButtonClick(boolean... isShow) {

                }

                @Override
                public void onLeftButtonClick(boolean... isShow) {

                }

                @Override
                public void onDialogCancel() {

                }
            });
            dialog.show();
        } else {
            CamAlertDialog.Builder builder = new CamAlertDialog.Builder(getActivity());
            builder.setTitle(Utils.getContext().getString(R.string.user_item_clear_cache));
            builder.setTipMessage(Utils.getContext().getString(R.string.clear_cache_content));
            builder.setTipMessageColor(0xff666666);
            builder.setPositiveButton(Utils.getContext().getString(R.string.clear_cache), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearCache();
                }
            });
            builder.setNegativeButton(Utils.getString(R.string.cancel), null);
            builder.show();
        }
    }

    /**
     * The positive button only dismisses the dialog, and the negative button performs the logout.
     */
    private void showLogoutDialog() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(getActivity());
        builder.setTitle(Utils.getContext().getString(R.string.quit_login));
        builder.setTipMessage(Utils.getContext().getString(R.string.quit_login_content));
        builder.setTipMessageColor(0xff666666);
        builder.setPositiveButton(Utils.getContext().getString(R.string.quit_cancel), null);
        builder.setNegativeButton(Utils.getContext().getString(R.string.quit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requests the server logout, clears the stored qid and session id, resets
                // application state, then opens the login screen with the "switch" extra set.
                GlobalManager.getInstance().getUserInfoManager().asyncLogoutApp();
                Preferences.logoutClearQidAndSessionId();
                ApplicationCamera applicationCamera = (ApplicationCamera) getActivity().getApplication();
                applicationCamera.logout();
                Intent intent = new Intent(getActivity(), LoginAndRegisterActivity.class);
                intent.putExtra("switch", true);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Dispatches every view click registered in onCreateView by view id; ids without a case are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The del_device row opens the logout confirmation, not a device deletion.
            case R.id.del_device:
                showLogoutDialog();
                break;
            case R.id.iv_head:
                initPopupWindow(v);
                break;
            case R.id.back_button:
                mainActivity.finish();
                break;

            // Each settings row opens SettingDetialActivity, and the "key" extra selects which
            // section it shows; only the account row also passes the current nickname.
            case R.id.item_account:
                Intent accountIntent = new Intent(getActivity(), SettingDetialActivity.class);
                accountIntent.putExtra("key", "PAD_PERSONAL_SETTING_ACCOUNT_ITEM");
                accountIntent.putExtra("nickname", mNickName);
                startActivity(accountIntent);
                break;
            case R.id.item_notification:
                Intent notificationIntent = new Intent(getActivity(), SettingDetialActivity.class);
                notificationIntent.putExtra("key", "PAD_PERSONAL_SETTING_NOTIFICATION_ITEM");
                startActivity(notificationIntent);
                break;
            case R.id.item_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.item_problem:
                Intent intent = new Intent(getActivity(), ProblemSelectActivity.class);
                startActivity(intent);
                break;

            case R.id.item_feedback:
                Intent feedbackIntent = new Intent(getActivity(), SettingDetialActivity.class);
                feedbackIntent.putExtra("key", "PAD_PERSONAL_SETTING_FEEDBACK_ITEM");
                startActivity(feedbackIntent);
                break;
            case R.id.item_about:
                Intent itemIntent = new Intent(getActivity(), SettingDetialActivity.class);
                itemIntent.putExtra("key", "PAD_PERSONAL_SETTING_ABOUT_ITEM");
                startActivity(itemIntent);
                break;

            // Opens the shop page in WebViewActivity through the "url" extra.
            case R.id.item_buy:
                Intent buyIntent = new Intent(getActivity(), WebViewActivity.class);
                buyIntent.putExtra("url", "http://shop.example");
                startActivity(buyIntent);
                break;
            default:
                break;
        }
    }

    /**
     * The host must be a PersonCenterActivity, or the cast fails before super.onAttach runs.
     */
    @Override
    public void onAttach(Activity activity) {
        mainActivitySoftReference = new SoftReference<PersonCenterActivity>((PersonCenterActivity) activity);
        mainActivity = mainActivitySoftReference.get();
        super.onAttach(mainActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The stat start runs before super.onResume, and only when setUserVisibleHint last reported
     * this page as visible.
     */
    @Override
    public void onResume() {
        if (isVisible) {
            onEnter();
        }
        super.onResume();
        // The nickname and avatar are read again on every resume, so the header matches the
        // current values in AccUtil.
        mNickName = AccUtil.getInstance().getNickNamePhoneUsername();
        mUsernameTv.setText(mNickName);

        String iconUrl = AccUtil.getInstance().getAvatorUrl();
        Glide.with(Utils.getContext())
                .load(iconUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
                .dontAnimate()
                .error(R.drawable.profile_default_big).into(mIvHead);
        // Its result arrives later through actionPerformed as the size case, which updates delSize
        // and the cache label.
        GlobalManager.getInstance().getUserInfoManager().asyncCalculateCache();
    }

    @Override
    public void onPause() {
        // Mirrors onResume, so a visible page that gets paused sends its stat end exactly once.
        if (isVisible) {
            onLeave();
        }
        super.onPause();
    }

    @Override
    public boolean onTabSwitched() {
        // Always reports the tab switch as not handled.
        return false;
    }

    // Action codes come from the managers this fragment is registered with; unhandled codes return null.
    @Override
    public Object actionPerformed(int action, Object... param) {
        switch (action) {
            // The size arrives as a long in param[0]; it is kept in delSize for
            // showClearCacheDialog and shown in megabytes.
            case 66650128:
                long size = (long) param[0];
                delSize = size;
                // The first division is integer, so partial kilobytes are dropped: 5,500,000 bytes
                // gives 5371, and 5371 / 1024.0 is about 5.245, shown as "5.25MB".
                double msize = size / 1024 / 1024.0;
                mTvClearCache.setText(String.format("%.2f", msize) + "MB");
                return true;

            // Clear-cache success: resets delSize so the next tap shows the nothing-to-clean
            // notice, closes the loading dialog from clearCache and sets the label to zero.
            case 66650126:
                delSize = 0;
                mainActivity.hideTipsDialog();
                ToastUtil.showToast(Utils.context, R.string.clear_cache_success, 1);
                mTvClearCache.setText("0.00MB");
                return true;
            // Clear-cache failure: closes the loading dialog and shows a toast, but leaves delSize
            // and the label unchanged.
            case 66650127:
                mainActivity.hideTipsDialog();
                ToastUtil.showToast(Utils.context, R.string.clear_cache_fail, 1);
                return true;
            // Handled with no UI change, so the manager gets true instead of null.
            case 66650117:
                return true;

            // Both codes re-read the activity's list and give it to the adapter; a null list
            // leaves the adapter and the section visibility unchanged.
            case 65929228:
            case 65929239:
                ArrayList<DeviceInfo> deviceInfoAddArrayList = mainActivity.getDeviceList();
                if (deviceInfoAddArrayList != null) {
                    mPersonCenterDeviceRecycleAdapter.setData(deviceInfoAddArrayList);
                    if (deviceInfoAddArrayList.size() > 0) {
                        mDeviceView.setVisibility(View.VISIBLE);
                    } else {
                        mDeviceView.setVisibility(View.GONE);
                    }
                }

                return true;
            // param[0] carries a replacement list, which becomes this fragment's list, the
            // activity's list and the adapter's data; a null list is ignored.
            case 65929238:
                ArrayList<DeviceInfo> newList = (ArrayList<DeviceInfo>) param[0];
                if (newList != null) {
                    deviceInfoList = newList;
                    mainActivity.setList(deviceInfoList);
                    mPersonCenterDeviceRecycleAdapter.setData(deviceInfoList);
                }

                return true;

            // param[0] is a device identifier string; the activity removes that device, and the
            // adapter, which shares the activity's list, is told to redraw. An empty string
            // changes nothing.
            case 65929222:
                String addAction = (String) param[0];
                if (!TextUtils.isEmpty(addAction)) {
                    mainActivity.removeDevice(addAction);
                    deviceInfoList = mainActivity.getDeviceList();
                    mPersonCenterDeviceRecycleAdapter.notifyDataSetChanged();
                }
                return true;
            case 66256906:
                String delAction = (String) param[0];
                if (!TextUtils.isEmpty(delAction)) {
                    mainActivity.removeDevice(delAction);
                    deviceInfoList = mainActivity.getDeviceList();
                    mPersonCenterDeviceRecycleAdapter.notifyDataSetChanged();
                }
                return true;
            // param[0] is a local file path, so it is loaded with isFile set to true.
            case 66650129:
                String randomAvatar = (String) param[0];
                setRoundImage(randomAvatar, true);

                return true;
            // Redraws the device rows without changing the list.
            case 1625292822:
                mPersonCenterDeviceRecycleAdapter.notifyDataSetChanged();
                return true;
        }
        return null;
    }

    @Override
    public int getProperty() {
        // Always returns zero.
        return 0;
    }

    /**
     * Unregisters from the same five managers as onCreate, then drops both references to the
     * activity, so calls to actionPerformed after this point would find mainActivity null.
     */
    @Override
    public void onDetach() {
        GlobalManager.getInstance().getUserInfoManager().removeActionListener(this);
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        GlobalManager.getInstance().getNeverKillManager().removeActionListener(this);
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        GlobalManager.getInstance().getCommonManager().removeActionListener(this);
        mainActivity = null;
        mainActivitySoftReference.clear();
        super.onDetach();
    }

    /**
     * Only marks the flag; nothing is recalculated until checkRefresh is called.
     */
    public void setNeedRefresh() {
        mNeedRefresh = true;
    }

    /**
     * Starts at most one cache recount for each setNeedRefresh call, and its result arrives
     * through the size case of actionPerformed.
     */
    public void checkRefresh() {
        if (mNeedRefresh) {
            GlobalManager.getInstance().getUserInfoManager().asyncCalculateCache();
            mNeedRefresh = false;
        }
    }

    /**
     * Sends the page start for this fragment only when no start is outstanding, so overlapping
     * calls from setUserVisibleHint and onResume report once.
     */
    public void onEnter() {
        if (!isEnter) {
            QHStatAgent.onPageStart(this.getActivity(), "PersonCenterFragment");
            CLog.i("pagestat", "PersonCenterFragment onPageStart");
            isEnter = true;
        }
    }

    /**
     * Sends the page end only when a start is outstanding, then clears the flag so the next
     * onEnter can report again.
     */
    public void onLeave() {
        if (isEnter) {
            QHStatAgent.onPageEnd(this.getActivity(), "PersonCenterFragment");
            CLog.i("pagestat", "PersonCenterFragment onPageEnd");
            isEnter = false;
        }
    }


    /**
     * Ignored unless the device and its sn are present; story machines open MachineSettingActivity
     * and other devices open CameraSettingActivity, each receiving the device under "dev" with
     * request code 1200.
     */
    @Override
    public void click(DeviceInfo deviceInfo) {
        if (deviceInfo != null && !TextUtils.isEmpty(deviceInfo.sn)) {
            if (deviceInfo.isStoryMachine()) {
                Intent intent = new Intent(mainActivity, MachineSettingActivity.class);
                intent.putExtra("dev", deviceInfo);
                startActivityForResult(intent, 1200);
            } else {
                Intent intent = new Intent(mainActivity, CameraSettingActivity.class);
                intent.putExtra("dev", deviceInfo);
                startActivityForResult(intent, 1200);
            }
        }
    }

    /**
     * Only request code 50002 with RESULT_OK triggers an upload, using the path of the activity's
     * mUserHeadUri; every other result, including 1200, is only passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 50002 && resultCode == Activity.RESULT_OK) {
            BaseActivity ba = (BaseActivity) getActivity();
            ModifyUserHead(ba.mUserHeadUri.getPath());
        }
    }


    /**
     * Uploads the image file at strPath as the new avatar, with the tokens from AccUtil, and on
     * success shows that same local file in the header.
     */
    public void ModifyUserHead(final String strPath) {
        // The upload client is built with the application context and the main looper, and its
        // listener handles both outcomes.
        ModifyUserHeadShot shot = new ModifyUserHeadShot(Utils.getContext(), new ClientAuthKey("YOUR_CLIENT_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY"), Utils.getContext().getMainLooper(), new IUploadHeadSheatListenser() {

            @Override
            public void onRpcSuccess(String avatarUrl, String q, String t) {
                CLog.d("上传头像成功");
                // A successful upload returns new q and t tokens and the avatar URL, which are
                // stored before the dialog is hidden.
                AccUtil.getInstance().setQ(q);
                AccUtil.getInstance().setT(t);
                AccUtil.getInstance().setAvatorUrl(avatarUrl);
                hideTipsDialog();
                CameraToast.show("上传头像成功", Toast.LENGTH_SHORT);
                Glide.with(Utils.getContext())
                        .load(strPath)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontAnimate()
                        .error(R.drawable.profile_default_big).into(mIvHead);
            }

            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage) {

                CLog.d("上传头像失败：" + errorMessage);
                hideTipsDialog();
                CameraToast.show("上传头像失败：" + errorMessage, Toast.LENGTH_SHORT);
            }
        });

        File file = new File(strPath);
        try {
            CLog.d("正在上传头像...");
            BaseActivity ba = (BaseActivity) getActivity();
            // With no activity attached, neither the loading dialog nor the request is started, so
            // the callbacks never run.
            if (ba != null) {
                ba.showTipsDialog("正在修改头像，请稍候...", R.drawable.icon_loading, true);
                shot.request(AccUtil.getInstance().getQ(), AccUtil.getInstance().getT(), "m", new DataInputStream(new FileInputStream(file)), "jpeg");
            }

        } catch (Exception e) {
            e.printStackTrace();
            hideTipsDialog();
            CameraToast.show("上传头像失败", Toast.LENGTH_SHORT);
        }
    }

    /** Hides the upload's loading dialog, unless the fragment has left its activity meanwhile. */
    private void hideTipsDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.hideTipsDialog();
        }
    }

    /**
     * Bitmap variant of ModifyUserHead: it only runs while the fragment is not detached, and on
     * success it shows the same bitmap in the header instead of reloading it from a path.
     */
    public void modifyUserHead(final Bitmap bm) {
        if (!isDetached()) {
            ModifyUserHeadShot shot = new ModifyUserHeadShot(getActivity(), new ClientAuthKey("YOUR_CLIENT_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY"), getActivity().getMainLooper(), new IUploadHeadSheatListenser() {

                @Override
                public void onRpcSuccess(String avatarUrl, String q, String t) {
                    CLog.d("avatarUrl:" + avatarUrl);
                    AccUtil.getInstance().setQ(q);
                    AccUtil.getInstance().setT(t);
                    AccUtil.getInstance().setAvatorUrl(avatarUrl);
                    hideTipsDialog();
                    CameraToast.show("上传头像成功", Toast.LENGTH_SHORT);
                    mIvHead.setImageBitmap(bm);
                }

                @Override
                public void onRpcError(int errorType, int errorCode, String errorMessage) {

                    CLog.d("上传头像失败：" + errorMessage);
                    hideTipsDialog();
                    CameraToast.show("上传头像失败：" + errorMessage, Toast.LENGTH_SHORT);
                }
            });
            // The bitmap is written in full to memory as PNG at quality 100, and those bytes
            // become the upload stream.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream bmStream = new ByteArrayInputStream(baos.toByteArray());
            ((BaseActivity) getActivity()).showTipsDialog("正在修改头像，请稍候...", R.drawable.icon_loading, true);
            // Sent with the same tokens and "jpeg" type as ModifyUserHead, but with "q" in place
            // of "m" as the third argument.
            shot.request(AccUtil.getInstance().getQ(), AccUtil.getInstance().getT(), "q", new DataInputStream(bmStream), "jpeg");
        }
    }

}
