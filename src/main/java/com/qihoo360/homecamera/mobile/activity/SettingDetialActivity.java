/*
 * Hosts one settings page in the content container and keeps the title bar in step with whichever
 * page is on top. onCreate reads the key and the device, member and nickname extras, builds the
 * first page with createPage, and registers with three managers whose answers reach
 * actionPerformed. The title bar's right button, or a page calling rightButtonTvClick, starts an
 * asynchronous save. mPending records what is being saved, so only answers that arrive while it is
 * set close the loading dialog and end the page. Pages opened with replaceFragment go on the back
 * stack, and the back stack listener refreshes mCurrentFrag and the title bar after each change.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo360.accounts.api.auth.ModifyUserHeadShot;
import com.qihoo360.accounts.api.auth.i.IUploadHeadSheatListenser;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.ShareUserEntity;
import com.qihoo360.homecamera.mobile.entity.SpaceInfoList;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.fragment.BaseFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.MuteModeFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadDiscSpaceFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadFamilyEditFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadFamilyManageFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadHeadFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadHealthFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingAboutFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingAccountFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingChangeNicknameFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingFeedbackFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingForumFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingNotificationFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingProblemFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingProtocolFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingWebsiteFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadTitleFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.SetScreenProtectFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.StoryMachineKeyIntroductionFragment;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.ActivityUtils;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Locale;

/**
 * One settings page, chosen by the "key" extra: the page after binding a device, the personal
 * settings pages, the device settings pages and the family pages. The title bar's right button
 * saves the page that is shown.
 */
public class SettingDetialActivity extends BaseActivity implements View.OnClickListener, ActionListener {

    /** After binding: "sn", "bind_succeed". */
    public static final String PAD_HEAD_BIND_ITEM = "PAD_HEAD_BIND_ITEM";
    /** "nickname". */
    public static final String PAD_PERSONAL_SETTING_ACCOUNT_ITEM = "PAD_PERSONAL_SETTING_ACCOUNT_ITEM";
    public static final String PAD_PERSONAL_SETTING_NOTIFICATION_ITEM = "PAD_PERSONAL_SETTING_NOTIFICATION_ITEM";
    public static final String PAD_PERSONAL_SETTING_FEEDBACK_ITEM = "PAD_PERSONAL_SETTING_FEEDBACK_ITEM";
    public static final String PAD_PERSONAL_SETTING_ABOUT_ITEM = "PAD_PERSONAL_SETTING_ABOUT_ITEM";
    public static final String PAD_PERSONAL_SETTING_PROBLEM_ITEM = "PAD_PERSONAL_SETTING_PROBLEM_ITEM";
    public static final String PAD_PERSONAL_SETTING_FORUM_ITEM = "PAD_PERSONAL_SETTING_FORUM_ITEM";
    /** The device pages take the device in "dev". */
    public static final String PAD_TITLE_ITEM = "PAD_TITLE_ITEM";
    public static final String PAD_HEALTH_ITEM = "PAD_HEALTH_ITEM";
    public static final String PAD_SCREEN_PROTECT_ITEM = "PAD_SCREEN_PROTECT_ITEM";
    public static final String PAD_MUTE_MODE_ITEM = "PAD_MUTE_MODE_ITEM";
    public static final String PAD_DISC_SPACE_ITEM = "PAD_DISC_SPACE_ITEM";
    public static final String PAD_FAMILY_MANAGE_ITEM = "PAD_FAMILY_MANAGE_ITEM";
    /** Also "share_user": the member as ShareUserEntity JSON. */
    public static final String PAD_FAMILY_EDIT_ITEM = "PAD_FAMILY_EDIT_ITEM";
    /** The story machine's key guide. */
    public static final String STORY_MACHINE_KEY_ITEM = "STORY_MACHINE_KEY_ITEM";

    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_DEVICE = "dev";
    public static final String EXTRA_SHARE_USER = "share_user";
    /** In the result of a renamed device. */
    public static final String EXTRA_TITLE = "title";

    /**
     * Argument key under which protocolPage stores the title resource; applyTitleBar reads it back
     * to title a protocol page.
     */
    private static final String ARG_TITLE_RES = "title_res";

    /**
     * The page key from the intent. It is checked again when the space answer arrives, so only the
     * cloud space page swaps in that data.
     */
    private String mKey;
    private DeviceInfo mDeviceInfo;
    private ShareUserEntity mShareUserEntity;
    /**
     * Compared against on the nickname page, where an unchanged name just goes back. createPage
     * sets it to the device title for the device name page, and a taken nickname answer replaces
     * it.
     */
    private String mNickName;
    /**
     * True when the page is opened right after binding; a taken title save then moves on to
     * MainActivity instead of returning a result.
     */
    private boolean mBindSucceed;
    /**
     * The page taken as shown. It is kept by the back stack listener, setCurrentFrag and the space
     * answer, and read by the save, back and album handlers.
     */
    private Fragment mCurrentFrag;
    /** The name or setting being saved; answers are taken only while it is set. */
    private String mPending;

    private TextViewWithFont mTitleTv;
    private TextViewWithFont mRightButtonTv;
    private ImageView mAddBtn;

    /** A page showing url (licence, privacy), titled titleRes. */
    public static Fragment protocolPage(String url, int titleRes) {
        // The title resource travels in the fragment arguments, so it is still there after
        // recreation; for example, protocolPage(url, R.string.x) later gets the title R.string.x
        // from applyTitleBar.
        PadPersonalSettingProtocolFragment fragment = PadPersonalSettingProtocolFragment.getInstance();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt(ARG_TITLE_RES, titleRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_detial);
        findViewById(R.id.title_back).setOnClickListener(this);
        mTitleTv = (TextViewWithFont) findViewById(R.id.title_text);
        mRightButtonTv = (TextViewWithFont) findViewById(R.id.title_right_tv);
        mRightButtonTv.setOnClickListener(this);
        mAddBtn = (ImageView) findViewById(R.id.title_add_btn);
        mAddBtn.setOnClickListener(this);

        Intent intent = getIntent();
        mKey = intent.getStringExtra(EXTRA_KEY);
        mNickName = intent.getStringExtra("nickname");
        mBindSucceed = intent.getBooleanExtra("bind_succeed", false);
        mDeviceInfo = intent.getParcelableExtra(EXTRA_DEVICE);
        // With only a serial number, as on the after-binding path, a DeviceInfo holding just that
        // sn is built so the device pages and the saves can call getSn().
        if (mDeviceInfo == null && intent.getStringExtra("sn") != null) {
            mDeviceInfo = new DeviceInfo();
            mDeviceInfo.setSn(intent.getStringExtra("sn"));
        }
        String shareUser = intent.getStringExtra(EXTRA_SHARE_USER);
        // The member arrives as JSON. A missing or empty string leaves mShareUserEntity null, and
        // createPage then refuses the family edit page.
        if (!TextUtils.isEmpty(shareUser)) {
            mShareUserEntity = new Gson().fromJson(shareUser, ShareUserEntity.class);
        }

        // Registered before any page is built, because createPage can already start a request
        // (cloud space) whose answer comes through actionPerformed; each registration is removed
        // in onDestroy.
        GlobalManager.getInstance().getUserInfoManager().registerActionListener(this);
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);
        GlobalManager.getInstance().getPadSettingManager().registerActionListener(this);
        // Runs after pages pushed by replaceFragment are committed or popped, so the title bar
        // follows the page on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mCurrentFrag = getSupportFragmentManager().findFragmentById(R.id.setting_detial_content);
                applyTitleBar(mCurrentFrag);
            }
        });

        // On a fresh start the page is built from the key. After recreation the fragment manager
        // has already restored the page, so it is looked up rather than built a second time.
        Fragment page = savedInstanceState == null ? createPage(mKey) : getSupportFragmentManager().findFragmentById(R.id.setting_detial_content);
        // No page means nothing can be shown, and the activity closes. This happens for an unknown
        // key, a device page without a device, or the family edit page without a member.
        if (page == null) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            // Not put on the back stack, so back from the first page leaves the activity.
            getSupportFragmentManager().beginTransaction().replace(R.id.setting_detial_content, page).commit();
        }
        mCurrentFrag = page;
        applyTitleBar(page);
    }

    /**
     * Maps the key to a new page. Keys that need no device are checked first. Every later key
     * needs mDeviceInfo, so a null device returns null for all of them, and so does an unmatched
     * key.
     */
    private Fragment createPage(String key) {
        if (PAD_HEAD_BIND_ITEM.equals(key)) {
            return mDeviceInfo == null ? null : PadHeadFragment.getInstance(mDeviceInfo, mBindSucceed);
        } else if (PAD_PERSONAL_SETTING_ACCOUNT_ITEM.equals(key)) {
            return PadPersonalSettingAccountFragment.getInstance();
        } else if (PAD_PERSONAL_SETTING_NOTIFICATION_ITEM.equals(key)) {
            return PadPersonalSettingNotificationFragment.getInstance();
        } else if (PAD_PERSONAL_SETTING_FEEDBACK_ITEM.equals(key)) {
            return PadPersonalSettingFeedbackFragment.getInstance();
        } else if (PAD_PERSONAL_SETTING_ABOUT_ITEM.equals(key)) {
            return PadPersonalSettingAboutFragment.getInstance();
        } else if (PAD_PERSONAL_SETTING_PROBLEM_ITEM.equals(key)) {
            return PadPersonalSettingProblemFragment.getInstance();
        } else if (PAD_PERSONAL_SETTING_FORUM_ITEM.equals(key)) {
            return PadPersonalSettingForumFragment.getInstance();
        } else if (STORY_MACHINE_KEY_ITEM.equals(key)) {
            return StoryMachineKeyIntroductionFragment.getInstance();
        } else if (mDeviceInfo == null) {
            return null;
        } else if (PAD_TITLE_ITEM.equals(key)) {
            // Remembers the current device title, with null turned into an empty string.
            mNickName = mDeviceInfo.getTitle() == null ? "" : mDeviceInfo.getTitle();
            return PadTitleFragment.getInstance(mDeviceInfo);
        } else if (PAD_HEALTH_ITEM.equals(key)) {
            return PadHealthFragment.getInstance(mDeviceInfo);
        } else if (PAD_SCREEN_PROTECT_ITEM.equals(key)) {
            return SetScreenProtectFragment.getInstance(mDeviceInfo);
        } else if (PAD_MUTE_MODE_ITEM.equals(key)) {
            return MuteModeFragment.getInstance(mDeviceInfo);
        } else if (PAD_DISC_SPACE_ITEM.equals(key)) {
            // The space data is requested here and an empty page is shown at once; actionPerformed
            // swaps in a page holding the data when the answer comes.
            GlobalManager.getInstance().getUserInfoManager().asyncGetSpaceInfo(mDeviceInfo.getSn());
            return PadDiscSpaceFragment.getInstance(null);
        } else if (PAD_FAMILY_MANAGE_ITEM.equals(key)) {
            return PadFamilyManageFragment.getInstance(mDeviceInfo);
        } else if (PAD_FAMILY_EDIT_ITEM.equals(key)) {
            // The member is not passed in; it stays available to the page through
            // getShareUserEntity.
            return mShareUserEntity == null ? null : PadFamilyEditFragment.getInstance(mDeviceInfo);
        }
        return null;
    }

    /** The title and the right button (or add button) of the page shown. */
    private void applyTitleBar(Fragment f) {
        // Zero means none: an empty title text and a hidden right button.
        int title = 0;
        int right = 0;
        if (f instanceof PadHeadFragment) {
            title = R.string.pad_head_title;
            right = R.string.done;
        } else if (f instanceof PadPersonalSettingAccountFragment) {
            title = R.string.account_setting;
        } else if (f instanceof PadPersonalSettingChangeNicknameFragment) {
            title = R.string.change_nickname;
        } else if (f instanceof PadPersonalSettingNotificationFragment) {
            title = R.string.message_notification;
        } else if (f instanceof PadPersonalSettingFeedbackFragment) {
            title = R.string.feedback;
            right = R.string.commit;
        } else if (f instanceof PadPersonalSettingAboutFragment) {
            title = R.string.about;
        } else if (f instanceof PadPersonalSettingProblemFragment) {
            title = R.string.common_problem;
        } else if (f instanceof PadPersonalSettingWebsiteFragment) {
            title = R.string.official_website;
        } else if (f instanceof PadPersonalSettingForumFragment) {
            title = R.string.forum;
        } else if (f instanceof PadPersonalSettingProtocolFragment) {
            // The title comes from protocolPage's arguments. Missing arguments, or a missing title
            // entry, give 0 and so an empty title.
            title = f.getArguments() == null ? 0 : f.getArguments().getInt(ARG_TITLE_RES);
        } else if (f instanceof PadTitleFragment) {
            title = R.string.device_name;
            right = R.string.save;
        } else if (f instanceof PadHealthFragment) {
            title = R.string.health_setting;
        } else if (f instanceof SetScreenProtectFragment) {
            title = R.string.screen_protect;
            right = R.string.save;
        } else if (f instanceof MuteModeFragment) {
            title = R.string.mute_mode;
            right = R.string.save;
        } else if (f instanceof PadDiscSpaceFragment) {
            title = R.string.cloud_space;
        } else if (f instanceof PadFamilyManageFragment) {
            title = R.string.family_members;
        } else if (f instanceof PadFamilyEditFragment) {
            title = R.string.family_member_setting;
        } else if (f instanceof StoryMachineKeyIntroductionFragment) {
            title = R.string.story_key_guide;
        }
        mTitleTv.setText(title == 0 ? "" : getString(title));
        // Only pages that set right show the button, with that text; every other page hides it.
        if (right == 0) {
            hideRightButtonTv();
        } else {
            mRightButtonTv.setText(right);
            mRightButtonTv.setVisibility(View.VISIBLE);
        }
        // Hidden on every page except the family member list, where the add button keeps whatever
        // visibility was last set, for example through setAddBtnVisible.
        if (!(f instanceof PadFamilyManageFragment)) {
            setAddBtnVisible(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Goes through onBackPressed so the shown page can handle back first.
                onBackPressed();
                break;
            case R.id.title_right_tv:
                rightButtonTvClick();
                break;
            case R.id.title_add_btn:
                // Invite a family member to the device by phone number.
                Intent intent = new Intent(this, BindDeviceFrameActivity.class);
                // Needs mDeviceInfo. The add button stays visible only on the family member list,
                // and createPage builds that page only when a device is present.
                intent.putExtra("mode", 7);
                intent.putExtra("sn", mDeviceInfo.getSn());
                intent.putExtra("key_set_device_type", mDeviceInfo.deviceType);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /** Saves the page shown (the right button, or the page's own save button). */
    public void rightButtonTvClick() {
        // Acts on mCurrentFrag, so that field must name the page really shown; pages not matched
        // below do nothing.
        Fragment f = mCurrentFrag;
        if (f instanceof PadPersonalSettingChangeNicknameFragment) {
            String name = ((PadPersonalSettingChangeNicknameFragment) f).getTitle().trim();
            // A blank or all-space name is refused with a toast. A name equal to mNickName just
            // goes back without a request.
            if (TextUtils.isEmpty(name)) {
                CameraToast.show(getString(R.string.name_empty), Toast.LENGTH_SHORT);
            } else if (name.equals(mNickName)) {
                getSupportFragmentManager().popBackStack();
            } else {
                // Set before the request so that its answer is accepted; actionPerformed clears
                // it.
                mPending = name;
                showTipsDialog(getString(R.string.saving), R.drawable.icon_loading, true);
                GlobalManager.getInstance().getUserInfoManager().asyncModifyNickName(name);
            }
        } else if (f instanceof PadPersonalSettingFeedbackFragment) {
            // The page checks and sends the feedback itself; the dialog appears only when the page
            // reports that it started.
            if (((PadPersonalSettingFeedbackFragment) f).commitFeedback()) {
                showTipsDialog(getString(R.string.committing), R.drawable.icon_loading, true);
            }
        } else if (f instanceof PadTitleFragment || f instanceof PadHeadFragment) {
            // The device name page's text is trimmed, and the head page's title is used as
            // returned. Both save through the same title call, and its answer ends the activity.
            String title = f instanceof PadTitleFragment ? ((PadTitleFragment) f).getTitle().trim() : ((PadHeadFragment) f).getTitle();
            if (TextUtils.isEmpty(title)) {
                CameraToast.show(getString(R.string.name_empty), Toast.LENGTH_SHORT);
            } else {
                mPending = title;
                showTipsDialog(getString(R.string.saving), R.drawable.icon_loading, true);
                GlobalManager.getInstance().getCameraManager().asyncModifyTitleAndHeadView(mDeviceInfo.getSn(), title);
            }
        } else if (f instanceof SetScreenProtectFragment) {
            // Mode is 1 when the page's second check box is ticked, and 0 otherwise.
            CheckBox timed = (CheckBox) f.getView().findViewById(R.id.cb_item_2);
            saveDeviceSetting("screen_protect", ((SetScreenProtectFragment) f).getTime(), timed.isChecked() ? 1 : 0);
        } else if (f instanceof MuteModeFragment) {
            // Mute mode has no mode field, so -1 leaves it out of the value.
            saveDeviceSetting("mute_mode", ((MuteModeFragment) f).getTime(), -1);
        }
    }

    /** time is {startHour, startMinute, endHour, endMinute}; mode -1 when the page has none. */
    private void saveDeviceSetting(String key, int[] time, int mode) {
        // Builds the JSON value. For example, time {22,0,7,30} with mode 1 gives
        // {"mode":"1","start":"22:00","end":"07:30"}, and with mode -1 gives
        // {"start":"22:00","end":"07:30"}. %02d pads single digits, and Locale.US keeps them
        // ASCII.
        String value = String.format(Locale.US, "{%s\"start\":\"%02d:%02d\",\"end\":\"%02d:%02d\"}",
                mode < 0 ? "" : "\"mode\":\"" + mode + "\",", time[0], time[1], time[2], time[3]);
        // The key becomes the pending value, so only the answer whose first argument names this
        // key is taken.
        mPending = key;
        showTipsDialog(getString(R.string.saving), R.drawable.icon_loading, true);
        GlobalManager.getInstance().getPadSettingManager().asyncSetDeviceSetting(mDeviceInfo.getSn(), key, value);
    }

    public void hideRightButtonTv() {
        mRightButtonTv.setVisibility(View.GONE);
    }

    public void setAddBtnVisible(int visibility) {
        mAddBtn.setVisibility(visibility);
    }

    /** Shows f in place of the current page; back returns to it. */
    public void replaceFragment(Fragment f) {
        // Because the page is on the back stack, the listener updates mCurrentFrag and the title
        // bar once this commit runs. The commit does not run immediately.
        getSupportFragmentManager().beginTransaction().replace(R.id.setting_detial_content, f)
                .addToBackStack(null).commit();
    }

    /**
     * Overrides the page that the save, back and album handlers act on, until the next back stack
     * change or space answer.
     */
    public void setCurrentFrag(Fragment f) {
        mCurrentFrag = f;
    }

    public String getmNickName() {
        return mNickName;
    }

    public void setmNickName(String nickName) {
        mNickName = nickName;
    }

    public DeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    public ShareUserEntity getShareUserEntity() {
        return mShareUserEntity;
    }

    /** Opens the account service's own page for type (1: change the password). */
    public void getUserRd(Activity activity, int type) {
        // Only type 1 does anything: it opens the account service's password page in
        // WebViewActivity.
        if (type == 1) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("url", "http://account.example/modifypwd/wap?src=mpc_pingmuban_and&skin=blue&client=app&isShowSuccess=1&appJumpNotify=1&quc_lang=zh_CN");
            activity.startActivity(intent);
        }
    }

    /** Uploads the cropped avatar at path to the account service, then keeps a copy on the app's server. */
    public void modifyUserHead(final String path) {
        // On success the account service returns the new avatar URL and new q and t values. These
        // are stored in AccUtil, and then the same file is sent to the app's own server.
        ModifyUserHeadShot shot = new ModifyUserHeadShot(this, new ClientAuthKey("YOUR_CLIENT_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY"), getMainLooper(), new IUploadHeadSheatListenser() {
            @Override
            public void onRpcSuccess(String url, String q, String t) {
                AccUtil.getInstance().setQ(q);
                AccUtil.getInstance().setT(t);
                AccUtil.getInstance().setAvatorUrl(url);
                hideTipsDialog();
                CameraToast.show("上传头像成功", Toast.LENGTH_SHORT);
                // The account page is refreshed only if it is still the one shown.
                if (mCurrentFrag instanceof PadPersonalSettingAccountFragment) {
                    ((PadPersonalSettingAccountFragment) mCurrentFrag).AfterUpdateUserHead(path);
                }
                GlobalManager.getInstance().getUserInfoManager().asyncUploadAvatar(path);
            }

            @Override
            public void onRpcError(int errorType, int errorCode, String errorMessage) {
                hideTipsDialog();
                CameraToast.show("上传头像失败：" + errorMessage, Toast.LENGTH_SHORT);
            }
        });
        try {
            // Shown before the request so that both callbacks and the catch block can hide it. The
            // file is opened on the next line, so a path that cannot be opened lands in the catch
            // block.
            showTipsDialog("正在修改头像，请稍候...", R.drawable.icon_loading, true);
            // Sends the file as a jpeg stream, signed with the q and t values currently held by
            // AccUtil.
            shot.request(AccUtil.getInstance().getQ(), AccUtil.getInstance().getT(), "m", new DataInputStream(new FileInputStream(path)), "jpeg");
        } catch (Exception e) {
            hideTipsDialog();
            CameraToast.show("上传头像失败", Toast.LENGTH_SHORT);
            CLog.e(e);
        }
    }

    @Override
    public Object actionPerformed(int actionId, Object... args) {
        // Returns true when an answer is taken and null when it is not. Each case gated on
        // mPending takes only answers to a save this page started, and it clears mPending first so
        // a repeated answer is ignored.
        switch (actionId) {
            case 66650113:
                if (mPending == null) {
                    return null;
                }
                mPending = null;
                hideTipsDialog();
                // The first argument becomes the stored nickname, and the nickname page is then
                // popped.
                mNickName = (String) args[0];
                CameraToast.showToast(this, R.string.modify_success);
                getSupportFragmentManager().popBackStack();
                return true;
            case 65929224:
                if (mPending == null) {
                    return null;
                }
                // Here mPending holds the saved title, which goes back to the caller as
                // EXTRA_TITLE.
                String title = mPending;
                mPending = null;
                hideTipsDialog();
                CameraToast.showToast(this, R.string.modify_success);
                // Reloads the device list after the change.
                GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
                // After binding, the activity gives way to MainActivity; otherwise the caller
                // receives RESULT_OK with the new title.
                if (mBindSucceed) {
                    ActivityUtils.startActivityAndFinish(this, MainActivity.class);
                } else {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_TITLE, title));
                    finish();
                }
                return true;
            case 66781193:
                // Taken only when the first argument equals the pending setting key, for example
                // "mute_mode", so an answer for a different key is ignored.
                if (mPending == null || !mPending.equals(args[0])) {
                    return null;
                }
                mPending = null;
                hideTipsDialog();
                CameraToast.showToast(this, R.string.modify_success);
                finish();
                return true;
            case 66650114:
            case 65929225:
            case 66781194:
                if (mPending == null) {
                    return null;
                }
                mPending = null;
                hideTipsDialog();
                // Shared failure path for these three ids. The last argument, when present and
                // non-empty, is shown as the error; otherwise a generic failure text is shown.
                String message = args != null && args.length > 0 ? (String) args[args.length - 1] : null;
                if (TextUtils.isEmpty(message)) {
                    CameraToast.showErrorToast(this, R.string.modify_fail);
                } else {
                    CameraToast.showErrorToast(message);
                }
                return true;
            case 66650124:
                // Only the cloud space page uses this answer, and not while the activity is
                // finishing.
                if (!PAD_DISC_SPACE_ITEM.equals(mKey) || isFinishing()) {
                    return null;
                }
                Fragment space = PadDiscSpaceFragment.getInstance((SpaceInfoList) args[0]);
                // commitAllowingStateLoss lets the swap go through even if the answer arrives
                // after the state was saved. This replace is not on the back stack, so the
                // listener does not fire and mCurrentFrag is set by hand.
                getSupportFragmentManager().beginTransaction().replace(R.id.setting_detial_content, space).commitAllowingStateLoss();
                mCurrentFrag = space;
                return true;
        }
        return null;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment that returns true has consumed back.
        if (mCurrentFrag instanceof BaseFragment && ((BaseFragment) mCurrentFrag).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A picture chosen in the album comes back to the activity (the album is started with it);
     * the page shown crops it as a gallery pick (50000).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the avatar request is forwarded, and only when a page is shown.
        if (requestCode == BaseFragment.REQUEST_CHANGE_AVATAR && mCurrentFrag != null) {
            mCurrentFrag.onActivityResult(50000, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the three registrations in onCreate, so no answer reaches a destroyed activity.
        GlobalManager.getInstance().getUserInfoManager().removeActionListener(this);
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        GlobalManager.getInstance().getPadSettingManager().removeActionListener(this);
        super.onDestroy();
    }
}
