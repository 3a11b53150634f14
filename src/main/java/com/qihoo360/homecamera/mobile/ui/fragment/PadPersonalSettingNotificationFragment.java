/*
 * Shows notification settings: a master switch kept in step with a user setting held by the
 * user-info manager, and voice and vibration toggles stored as bits of a locally saved
 * notification type. onCreateView wires the checkboxes and registers this fragment as an action
 * listener. initData then paints the cached value and asks for the current setting. Replies come
 * back through actionPerformed, which rewrites the saved value and the shared Constants field and
 * repaints through updateView. The master switch only sends a request; the local value changes
 * when a result action arrives. The listener is removed in onDetach.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.UserSetting;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.Preferences;

public class PadPersonalSettingNotificationFragment extends BaseFragment implements View.OnClickListener, ActionListener{

    /**
     * These two rows hold the voice and vibration checkboxes; updateView hides both when
     * notifications are off.
     */
    private RelativeLayout mNotificationVoiceArea;
    private RelativeLayout mNotificationShakeArea;
    private CheckBox mNotificationEnable;
    private CheckBox mNotificationVoice;
    private CheckBox mNotificationShake;

    /**
     * Each call builds a new fragment.
     */
    public static PadPersonalSettingNotificationFragment getInstance() {
        return new PadPersonalSettingNotificationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_personal_setting_notification, null);
        mNotificationVoiceArea = (RelativeLayout) v.findViewById(R.id.rl_notification_voice);
        mNotificationShakeArea = (RelativeLayout) v.findViewById(R.id.rl_notification_shake);
        mNotificationEnable = (CheckBox) v.findViewById(R.id.cb_notification_enable);
        mNotificationEnable.setOnClickListener(this);
        mNotificationVoice = (CheckBox) v.findViewById(R.id.cb_notification_voice);
        mNotificationVoice.setOnClickListener(this);
        mNotificationShake = (CheckBox) v.findViewById(R.id.cb_notification_shake);
        mNotificationShake.setOnClickListener(this);
        // Registered before initData starts the fetch, so the reply to asyncGetUserSetting is
        // delivered to actionPerformed.
        GlobalManager.getInstance().getUserInfoManager()
                .registerActionListener(this);
        initData();
        return v;
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 新消息通知
            case R.id.cb_notification_enable:
                // The checkbox has already toggled when onClick runs, so isChecked gives the
                // wanted state: 1 to enable, 0 to disable. Nothing is saved locally here; that
                // waits for the result action.
                int noticeEnable = 0;
                if (!mNotificationEnable.isChecked()) {
                    // 关
                    noticeEnable = 0;
                } else {
                    // 开
                    noticeEnable = 1;
                }
                GlobalManager.getInstance().getUserInfoManager()
                        .asyncSetUserSetting(noticeEnable);
                break;
            // 位 2：声音
            case R.id.cb_notification_voice:
                if (mNotificationVoice.isChecked()) {
                    // OR sets only bit 2 and keeps the others, e.g. 5 | 2 = 7.
                    Preferences.saveUserNotificationType(Preferences.getUserNotificationType()
                            | 2);
                } else {
                    // AND with ~2 clears only bit 2, e.g. 7 & ~2 = 5.
                    Preferences.saveUserNotificationType(Preferences.getUserNotificationType()
                            & (~2));
                }
                break;
            // 位 4：震动
            case R.id.cb_notification_shake:
                if (mNotificationShake.isChecked()) {
                    // Sets bit 4 alone, e.g. 3 | 4 = 7.
                    Preferences.saveUserNotificationType(Preferences.getUserNotificationType()
                            | 4);
                } else {
                    // Clears bit 4 alone, e.g. 7 & ~4 = 3.
                    Preferences.saveUserNotificationType(Preferences.getUserNotificationType()
                            & (~4));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any positive value counts as enabled and shows both rows, then bits 2 and 4 set the two
     * checkboxes. For example, 6 checks both, and 1 shows the rows with both unchecked. Zero or
     * negative hides the rows and leaves their checkboxes as they were.
     */
    private void updateView(int val) {
        if (val > 0) {
            mNotificationEnable.setChecked(true);
            mNotificationVoiceArea.setVisibility(View.VISIBLE);
            mNotificationShakeArea.setVisibility(View.VISIBLE);
            if ((val & 2) > 0) {
                mNotificationVoice.setChecked(true);
            } else {
                mNotificationVoice.setChecked(false);
            }
            if ((val & 4) > 0) {
                mNotificationShake.setChecked(true);
            } else {
                mNotificationShake.setChecked(false);
            }
        } else {
            mNotificationEnable.setChecked(false);
            mNotificationVoiceArea.setVisibility(View.GONE);
            mNotificationShakeArea.setVisibility(View.GONE);
        }
    }

    /**
     * Paints the cached value first, so the screen has a state while the asynchronous fetch runs.
     */
    private void initData() {
        // 初始化显示
        updateView(Preferences.getUserNotificationType());
        GlobalManager.getInstance().getUserInfoManager()
                .asyncGetUserSetting();
    }

    @Override
    public void onResume() {
        // Paired with onPageEnd in onPause, so each visible period is reported as one page view.
        QHStatAgent.onPageStart(getActivity(), "PadPersonalSettingNotificationFragment");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadPersonalSettingNotificationFragment");
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        GlobalManager.getInstance().getUserInfoManager()
                .removeActionListener(this);
    }

    /**
     * Returns true for the four action codes it handles and null for any other.
     */
    @Override
    public Object actionPerformed(int action, Object... obj) {
        switch (action) {
            // 获取用户设置结果
            case 66650122: {
                // A null setting or null val is ignored but still reported as handled.
                UserSetting setting = (UserSetting) obj[0];
                if (setting == null || setting.data.val == null) {
                    return true;
                }

                // A val that is not a decimal integer makes parseInt throw NumberFormatException.
                int code = Integer.parseInt(setting.data.val);
                // A code of 0 means enabled. The value is reset to 7 (bits 1, 2 and 4, so voice
                // and vibration are on) only when the saved value is off. An already enabled value
                // keeps its own voice and vibration bits. Any other code disables, and the value
                // is written only if it is currently positive.
                if (code == 0) {
                    if (Preferences.getUserNotificationType() <= 0) {
                        // 开启声音、震动
                        Constants.userSettingNotification = 7;
                        Preferences.saveUserNotificationType(Constants.userSettingNotification);
                        updateView(Constants.userSettingNotification);
                    }
                } else {
                    if (Preferences.getUserNotificationType() > 0) {
                        // 关闭声音、震动
                        Constants.userSettingNotification = 0;
                        Preferences.saveUserNotificationType(Constants.userSettingNotification);
                        updateView(Constants.userSettingNotification);
                    }
                }
                return true;
            }
            // This action is acknowledged without changing any state.
            case 66650123: {
                return true;
            }
            case 66650120: {
                // A positive code always becomes 7, so turning the switch back on also re-enables
                // voice and vibration. Zero or a negative code is stored unchanged and hides the
                // rows.
                int code = (Integer) obj[0];
                if (code > 0){
                    // 打开开关
                    Constants.userSettingNotification = 7;
                } else {
                    Constants.userSettingNotification = code;
                }
                Preferences.saveUserNotificationType(Constants.userSettingNotification);
                updateView(Constants.userSettingNotification);
                return true;
            }
            // 设置失败，恢复开关状态
            case 66650121:
                // The click already flipped the box, so inverting it restores the state from
                // before the click. For example, if the user checks it and the request fails, it
                // goes back to unchecked.
                mNotificationEnable.setChecked(mNotificationEnable.isChecked() ? false : true);
                return true;
        }
        return null;
    }

    @Override
    public int getProperty() {
        return 0;
    }
}
