/*
 * Offers two ways to join a family member's device in the bind-device flow. A back arrow returns
 * through the host BindDeviceFrameActivity, one row opens ShareWordActivity to type an invite
 * code, and another row opens the QR scanner. The fragment fills the shared bind_device_me1 layout
 * with fixed texts and reports page start and end to QHStatAgent as it resumes and pauses.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.ShareWordActivity;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;
import com.zbar.lib.CaptureActivity;

public class AddFamilyFragment extends Fragment implements View.OnClickListener {

    private ImageView mBack;
    private RelativeLayout mIdLayout;
    private RelativeLayout mEwmLayout;
    private TextView mTitleTv;
    private TextViewWithFont mInviteCodeTv;
    private TextViewWithFont mContentTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params declared on the root of bind_device_me1
        // are not applied; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.bind_device_me1, null);
        mBack = (ImageView) view.findViewById(R.id.bind_device_me1_back);
        mIdLayout = (RelativeLayout) view.findViewById(R.id.bind_device_me1_id_layout);
        mEwmLayout = (RelativeLayout) view.findViewById(R.id.bind_device_me1_ewm_layout);
        mTitleTv = (TextView) view.findViewById(R.id.bind_device_me1_title);
        mInviteCodeTv = (TextViewWithFont) view.findViewById(R.id.bind_device_me1_input_text1);
        mContentTv = (TextViewWithFont) view.findViewById(R.id.bind_device_me1_tips);

        mBack.setOnClickListener(this);
        mIdLayout.setOnClickListener(this);
        mEwmLayout.setOnClickListener(this);

        // Overrides the layout's default texts with fixed strings because BDInputChooseFragment
        // inflates the same bind_device_me1 layout.
        mTitleTv.setText("连接家人的机器人");
        mInviteCodeTv.setText("输入邀请码连接");
        mContentTv.setText("xxxxxxxxxx");


        return view;
    }

    @Override
    public void onClick(View v) {

        // Assumes the host is BindDeviceFrameActivity; any other host throws ClassCastException on
        // every click, not only on back.
        BindDeviceFrameActivity act = (BindDeviceFrameActivity) getActivity();
        switch (v.getId()) {
            case R.id.bind_device_me1_back:
                act.goBack();
                break;

            case R.id.bind_device_me1_id_layout:
                // Both rows start plain activities and ignore any result, unlike
                // BDInputChooseFragment, which waits for the scanner's result code.
                Intent shareWordIntent = new Intent(Utils.context,
                        ShareWordActivity.class);
                startActivity(shareWordIntent);
                break;

            case R.id.bind_device_me1_ewm_layout:
                Intent intent = new Intent(Utils.context, CaptureActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        QHStatAgent.onPageStart(getActivity(), "AddFamilyFragment");
        CLog.i("tester", "AddFamilyFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "AddFamilyFragment");
        CLog.i("tester", "AddFamilyFragment onPageEnd");
        super.onPause();
    }
}
