/*
 * Lets the user type or import a phone number and choose two permission switches, then opens
 * PadRelaxActivity with the device serial, the trimmed number and an acl JSON built from the
 * switches. onCreateView builds the UI and starts a background lookup of the device by serial.
 * When that lookup returns a device, its result labels the switches, checks them, enables OK and
 * sets the flag that lets the switch listeners accept changes. The switch listeners read the
 * device and setting_v1 stored by that lookup. onDetach cancels the lookup through the shared
 * CompositeSubscription.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.ChooseContactActivity;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.Contacts;
import com.qihoo360.homecamera.mobile.entity.DeviceCloudSettingSupport;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.utils.AndroidUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.BtnWithFont;
import com.qihoo360.homecamera.mobile.widget.EditTextWithFont;
import com.qihoo360.homecamera.mobile.widget.SettingItem;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BDInputPhoneFragment extends Fragment implements View.OnClickListener, ActionListener {
    /**
     * Created in onAttach and cleared in onDetach, so the device lookup started in onCreateView is
     * cancelled when the fragment leaves its activity.
     */
    private CompositeSubscription mLoadDataSubscription;
    private BindDeviceFrameActivity mActivity;
    private String mPhoneNumber;
    private Toast mToast;
    private ImageView mBack;
    private EditTextWithFont mNumber;
    private ImageView mDelete;
    private BtnWithFont mOK;
    private TextViewWithFont mImportPhoneList;

    // 权限设置(远程设置 ； 小视频 类似checkbox)
    private TextView tvPermissionSetting;
    private SettingItem remote_view;
    private SettingItem small_video;
    private TextView closeTip;
    private String device_type;
    /**
     * Last accepted switch states; listeners and the failure action reset the switches to these
     * values, and nothing in this class changes them from true.
     */
    private boolean bRemoteWatch = true;
    private boolean bSmallVideo = true;
    private static DeviceInfo devInfo;
    private Subscription scription;
    /**
     * Copied from the device's support JSON; -1 means no support object was parsed, which the
     * listeners treat like any value other than 1.
     */
    private int setting_v1 = -1;

    private DeviceInfo deviceInfo;

    /**
     * Becomes true only after a non-null device was loaded, so while it is true the deviceInfo
     * field is non-null for the listeners.
     */
    private boolean bCheckBoxSetDefault = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BindDeviceFrameActivity, or this cast throws ClassCastException.
        mActivity = (BindDeviceFrameActivity) activity;
        mLoadDataSubscription = new CompositeSubscription();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bind_device_phone, null);
        // Arguments must be set before the fragment is shown, since getArguments() is dereferenced
        // directly.
        device_type = getArguments().getString("key_set_device_type");
        mBack = (ImageView) view.findViewById(R.id.bind_device_phone_back);
        mNumber = (EditTextWithFont) view.findViewById(R.id.bind_device_phone_input_number);
        mNumber.requestFocus();
        mDelete = (ImageView) view.findViewById(R.id.username_delete_btn);
        mOK = (BtnWithFont) view.findViewById(R.id.bind_device_phone_input_ok);
        mImportPhoneList = (TextViewWithFont) view.findViewById(R.id.tv_import_phone_list);

        tvPermissionSetting = (TextView) view.findViewById(R.id.tv_permission_setting);
        remote_view = (SettingItem) view.findViewById(R.id.remote_view);
        small_video = (SettingItem) view.findViewById(R.id.small_video);
        closeTip = (TextView) view.findViewById(R.id.close_tip);

        // Only the value "3" hides the permission section; "2", any other value and a missing
        // argument all show it.
        if (device_type != null && (device_type.equals("2"))) {
            tvPermissionSetting.setVisibility(View.VISIBLE);
            remote_view.setVisibility(View.VISIBLE);
            small_video.setVisibility(View.VISIBLE);
            closeTip.setVisibility(View.VISIBLE);

        } else if (device_type != null && (device_type.equals("3"))) {
            tvPermissionSetting.setVisibility(View.GONE);
            remote_view.setVisibility(View.GONE);
            small_video.setVisibility(View.GONE);
            closeTip.setVisibility(View.GONE);
        } else {
            tvPermissionSetting.setVisibility(View.VISIBLE);
            remote_view.setVisibility(View.VISIBLE);
            small_video.setVisibility(View.VISIBLE);
            closeTip.setVisibility(View.VISIBLE);
        }


        mImportPhoneList.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        mBack.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mOK.setOnClickListener(this);
        mImportPhoneList.setOnClickListener(this);

        // One Toast instance is reused by showCustomToast, so each new message replaces the view
        // of the previous one.
        mToast = new Toast(getContext());

        remote_view.setEnabled(true);
        small_video.setEnabled(true);

        // 更新 UI
        mOK.setEnabled(false);
        // Reads the device record on an io thread and stores it in the deviceInfo field before
        // emitting it; the result is handled on the main thread.
        scription = Observable.create(new Observable.OnSubscribe<DeviceInfo>() {
            @Override
            public void call(Subscriber<? super DeviceInfo> subscriber) {
                String sn = mActivity.getmSn();
                deviceInfo = PadInfoWrapper.getInstance().getPadBySn(sn);
                subscriber.onNext(deviceInfo);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DeviceInfo>() {
            @Override
            public void call(DeviceInfo devInfo) {
                // A null device leaves OK disabled and the flag false, so both switches snap back
                // on every change.
                if (devInfo != null) {
                    if (devInfo.isStoryMachine()) {
                        // 故事机
                        remote_view.setmLeftTv(getString(R.string.tips_91_machine));
                        closeTip.setText(getString(R.string.machine_close_permit_tip));
                    } else {
                        // 囧宝
                        remote_view.setmLeftTv(getString(R.string.tips_91));
                        closeTip.setText(getString(R.string.kibot_close_permit_tip));
                    }

                    remote_view.setChecked(true);
                    small_video.setChecked(true);
                    mOK.setEnabled(true);

                    // The support string is parsed with Gson into DeviceCloudSettingSupport; a
                    // null result leaves setting_v1 at -1. A JSON syntax error goes to the error
                    // callback below, after the switches were already checked and OK enabled but
                    // before the flag is set.
                    String supportStr = devInfo.support;
                    CLog.e("hyuan", "supportStr=" + supportStr);
                    Gson gson = new Gson();
                    DeviceCloudSettingSupport ds = gson.fromJson(supportStr, DeviceCloudSettingSupport.class);
                    CLog.e("hyuan", "ds=" + ds);
                    if (ds != null) {
                        setting_v1 = ds.getSetting_v1();
                        if (setting_v1 == 1) {
                            remote_view.setChecked(true);
                            small_video.setChecked(true);
                            bRemoteWatch = true;
                            bSmallVideo = true;
                        } else {
                            remote_view.setChecked(true);
                            small_video.setChecked(true);
                            bRemoteWatch = true;
                            bSmallVideo = true;
                        }
                    }

                    // 支持CheckBox设置默认值
                    bCheckBoxSetDefault = true;
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                CLog.e("hyuan", "load device info error: " + throwable);
            }
        });
        // Added to the composite so onDetach can unsubscribe it if the lookup is still running.
        mLoadDataSubscription.add(scription);


        // 远程查看 Switch 选项监听
        remote_view.setSwitchChangeListener(new SettingItem.ISwitchListener() {
            @Override
            public void onSwitchChange(View view, boolean isChecked) {
                CLog.e("hyuan", "setting_v1:" + setting_v1);
                // Each change is either rejected, by resetting the switch to bRemoteWatch, or left
                // as the user set it. It is rejected when no device is loaded, when the network is
                // down, or for a non-story device whose setting_v1 is not 1.
                if (!bCheckBoxSetDefault) {
                    // 是否有默认值，没有的话直接恢复原来即可
                    remote_view.setChecked(bRemoteWatch);
                } else {
                    // Checked on every change; offline changes are undone and a toast is shown.
                    if (!Utils.isNetworkAvailable(getContext())) {
                        showCustomToast(getResources().getString(R.string.net_tips_1), Toast.LENGTH_SHORT);
                        remote_view.setChecked(bRemoteWatch);
                    } else {
                        // 非故事机 && 额定值 不为1
                        if (!deviceInfo.isStoryMachine() && (setting_v1 != 1)) {
                            // 处理非故事机
                            remote_view.setChecked(bRemoteWatch);
                            showCustomToast(getResources().getString(R.string.remote_set_not_support), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onSwitchClick(View view, boolean isChecked) {

            }
        });


        // 小视频
        small_video.setSwitchChangeListener(new SettingItem.ISwitchListener() {
            @Override
            public void onSwitchChange(View view, boolean isChecked) {
                CLog.e("hyuan", "setting_v1:" + setting_v1);
                // Same rules as the remote view switch, applied to small_video with bSmallVideo as
                // the fallback value.
                if (!bCheckBoxSetDefault) {
                    // 是否有默认值，没有的话直接恢复原来即可
                    small_video.setChecked(bSmallVideo);
                } else {
                    if (!Utils.isNetworkAvailable(getContext())) {
                        showCustomToast(getResources().getString(R.string.net_tips_1), Toast.LENGTH_SHORT);
                        small_video.setChecked(bSmallVideo);
                    } else {
                        // 非故事机 && 额定值 不为1
                        if (!deviceInfo.isStoryMachine() && (setting_v1 != 1)) {
                            // 处理非故事机
                            small_video.setChecked(bSmallVideo);
                            showCustomToast(getResources().getString(R.string.remote_set_not_support), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onSwitchClick(View view, boolean isChecked) {

            }
        });

        return view;
    }

    /**
     * 自定义Toast
     *
     * @param msg      Toast内容
     * @param Duration 显示时长
     */
    public void showCustomToast(String msg, int Duration) {
        // Empty or null messages are ignored; otherwise a custom_toast layout is inflated with the
        // text and shown centred on the shared Toast.
        if (!TextUtils.isEmpty(msg)) {
            View toastRoot = LayoutInflater.from(getContext()).inflate(R.layout.custom_toast, null);
            TextView toastTv = (TextView) toastRoot.findViewById(R.id.tv_msg);
            toastTv.setText(msg);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Duration);
            mToast.setView(toastRoot);
            mToast.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.username_delete_btn:
                mNumber.setText("");
                mNumber.requestFocus();
                break;
            case R.id.bind_device_phone_back:
                // Navigation goes through the host activity; the keyboard is then hidden using the
                // number field's window token.
                mActivity.goBack();
                AndroidUtil.hideSoftInput(mActivity, mNumber.getWindowToken());
                break;
            case R.id.tv_import_phone_list:
                Intent intent = new Intent(getActivity(), ChooseContactActivity.class);
                // Request code 20000 is matched in onActivityResult to read the chosen contact.
                intent.putExtra("SHARE_TYPE", 2);
                startActivityForResult(intent, 20000);
                break;
            case R.id.bind_device_phone_input_ok:
                if (getActivity() != null) {
                    // The raw text is checked for emptiness, so a number of only spaces passes and
                    // reaches the intent as an empty string after trim().
                    mPhoneNumber = mNumber.getText().toString();
                    if (TextUtils.isEmpty(mPhoneNumber)) {
                        CameraToast.show(mActivity, R.string.bind_device_phone_input_hint, Toast.LENGTH_LONG);
                    } else {
                        Intent shareIntent = new Intent(getActivity(), PadRelaxActivity.class);
                        shareIntent.putExtra("is_from_share_to_share", true);
                        shareIntent.putExtra("share_sn", mActivity.getmSn());
                        shareIntent.putExtra("share_type", "3");
                        // The acl is built from the switches' current checked states; with both on
                        // it becomes {"remote_view": "1","capture_video": "1"}, and with small
                        // video off capture_video is "0".
                        shareIntent.putExtra("acl", String.format("{\"remote_view\": \"%1$s\",\"capture_video\": \"%2$s\"}", remote_view.getChecked() ? "1" : "0", small_video.getChecked() ? "1" : "0"));
                        shareIntent.putExtra("share_phone", mPhoneNumber.trim());

                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // clear() unsubscribes the pending lookup, so its callback cannot touch views after
        // detach.
        if (mLoadDataSubscription != null) {
            mLoadDataSubscription.clear();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; any result with data from request 20000 is used if it
        // holds a contact with a non-empty phone number.
        if (20000 == requestCode && null != data) {
            Contacts contact = (Contacts) data.getSerializableExtra("contact");
            if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber())) {
                mNumber.setText(contact.getPhoneNumber());
                // Moves the cursor to the end of the inserted number.
                mNumber.setSelection(mNumber.getText().toString().length());
                mNumber.requestFocus();
            }
        }
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        switch (actionCode) {
            // Shows a permission-failure toast and puts both switches back to the stored states.
            case 66781190: {
                CameraToast.showErrorToast(getActivity(), "权限设置失败");
                // 恢复原样
                remote_view.setChecked(bRemoteWatch);
                small_video.setChecked(bSmallVideo);
                return true;
            }
            default:
                ((BindDeviceFrameActivity) getActivity()).hideTipsDialog();
                // Any other action code hides the host's tips dialog and reports it as not
                // handled.
                return Actions.ACTION_NOT_PROCESSED;
        }
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    public void onResume() {
        // Page start and end are reported in onResume and onPause so each visible period is
        // paired.
        QHStatAgent.onPageStart(getActivity(), "BDInputPhoneFragment");
        CLog.i("yanggang", "BDInputPhoneFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "BDInputPhoneFragment");
        CLog.i("yanggang", "BDInputPhoneFragment onPageEnd");
        super.onPause();
    }
}
