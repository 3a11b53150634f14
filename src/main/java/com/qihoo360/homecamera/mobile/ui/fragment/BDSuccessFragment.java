/*
 * Final step of binding: the user names the device and picks a head image, and OK sends the title
 * for the current serial through the camera manager while a loading dialog is shown. The fragment
 * listens to camera manager actions from onCreateView to onDestroy. The success action closes the
 * dialog and moves to MainActivity, and the failure action shows an error and keeps the user here.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BaseActivity;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.CameraPopupWindow;
import com.qihoo360.homecamera.mobile.utils.ActivityUtils;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.SystemBarTintUtils;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.BtnWithFont;
import com.qihoo360.homecamera.mobile.widget.EditTextWithFont;

public class BDSuccessFragment extends Fragment implements View.OnClickListener, ActionListener {
    private EditTextWithFont mName;
    private ImageView mRobotHeadView;
    private ImageView mManHeadView;
    private ImageView mWomanHeadView;
    private ImageView mCustomerHeadView;
    private BtnWithFont mOK;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered here and removed in onDestroy, so results of asyncModifyTitleAndHeadView
        // reach actionPerformed while this fragment exists.
        GlobalManager.getInstance().getCameraManager().registerActionListener(this);

        SystemBarTintUtils.setSystemBarTintManager(getActivity(), getResources().getColor(R.color.bind_device_input_font_color));

        View view = inflater.inflate(R.layout.bind_device_success, null);
        mName = (EditTextWithFont) view.findViewById(R.id.bind_device_success_name);
        mRobotHeadView = (ImageView) view.findViewById(R.id.bind_device_robot);
        mManHeadView = (ImageView) view.findViewById(R.id.bind_device_man);
        mWomanHeadView = (ImageView) view.findViewById(R.id.bind_device_woman);
        mCustomerHeadView = (ImageView) view.findViewById(R.id.bind_device_customer);
        mOK = (BtnWithFont) view.findViewById(R.id.bind_device_success_ok);

        // The robot, man and woman images get this listener, but onClick has no case for them, so
        // tapping them does nothing.
        mRobotHeadView.setOnClickListener(this);
        mManHeadView.setOnClickListener(this);
        mWomanHeadView.setOnClickListener(this);
        mCustomerHeadView.setOnClickListener(this);
        mOK.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
    }

    @Override
    public void onClick(View v) {
        // The host must be a BindDeviceFrameActivity, or this cast throws before any button is
        // handled.
        BindDeviceFrameActivity activity = (BindDeviceFrameActivity) getActivity();
        switch (v.getId()) {
            case R.id.bind_device_success_ok:
                String title = mName.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    // An empty name falls back to a fixed default title, so the request always
                    // carries a non-empty title.
                    title = "我的智能摄像机";
                }
                String sn = ((BindDeviceFrameActivity) getActivity()).getmSn();
                // The call returns at once; the outcome arrives later through actionPerformed,
                // which also hides the loading dialog shown next.
                GlobalManager.getInstance().getCameraManager().asyncModifyTitleAndHeadView(sn, title);
                ((BaseActivity) getActivity()).showTipsDialog("正在上传信息，请稍候...", R.drawable.icon_loading, true);
                break;
            case R.id.bind_device_customer:
                // Only the custom head image opens a popup, anchored at the bottom centre of the
                // screen.
                CameraPopupWindow menuWindow = new CameraPopupWindow(getActivity());
                menuWindow.showAtLocation(mCustomerHeadView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        switch (actionCode) {
            case 65929224:
                // Success path: confirms, hides the loading dialog, then starts MainActivity and
                // finishes the current activity.
                CameraToast.showToast(Utils.context, R.string.modify_success);
                ((BaseActivity) getActivity()).hideTipsDialog();
                ActivityUtils.startActivityAndFinish(getActivity(), MainActivity.class);
                return true;
            case 65929225:
                // The failure message is taken from the first argument when one is given, which
                // must be a String; otherwise the generic modify_fail text is used.
                if (args == null || args.length == 0) {
                    CameraToast.showErrorToast(getActivity(), R.string.modify_fail);
                } else {
                    CameraToast.showErrorToast((String) args[0]);
                }
                ((BaseActivity) getActivity()).hideTipsDialog();
                return true;
        }
        // Codes other than the two handled above are left for other listeners.
        return Actions.ACTION_NOT_PROCESSED;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    public void onResume() {
        QHStatAgent.onPageStart(getActivity(), "BDSuccessFragment");
        CLog.i("yanggang", "BDSuccessFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "BDSuccessFragment");
        CLog.i("yanggang", "BDSuccessFragment onPageEnd");
        super.onPause();
    }
}
