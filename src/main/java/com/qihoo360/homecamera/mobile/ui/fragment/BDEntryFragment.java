/*
 * First screen of the bind-device flow, where the user picks whether to bind their own device or a
 * family member's. The choice is written to the static sConnType, which later screens read, and
 * the host BindDeviceFrameActivity is told to switch to mode 1. The back arrow defers to the
 * activity's goBack.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.SystemBarTintUtils;

public class BDEntryFragment extends Fragment implements View.OnClickListener {

    private ImageView mBack;
    private Button mMeBtn;
    private Button mFamilyBtn;
    private Button mGoBuyBtn;

    /**
     * Static so it outlives this fragment: BDInputChooseFragment picks its texts for 1 (own) and 2
     * (family), and BDFamilyRequestFragment checks for 3. Nothing here resets it, so a value stays
     * until another button sets it.
     */
    public static int sConnType = 0;//当前选择的是自己还是家人连接绑定设备

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Tints the status bar to match this screen's background.
        SystemBarTintUtils.setSystemBarTintManager(getActivity(), Color.parseColor("#E9E9E9"));

        View view = inflater.inflate(R.layout.bind_device_root, null);
        mBack = (ImageView) view.findViewById(R.id.bind_device_step1_back);
        mMeBtn = (Button) view.findViewById(R.id.bind_device_btn_me);
        mFamilyBtn = (Button) view.findViewById(R.id.bind_device_btn_family);
        mGoBuyBtn = (Button) view.findViewById(R.id.bind_device_btn_go_buy);

        mBack.setOnClickListener(this);
        mMeBtn.setOnClickListener(this);
        mFamilyBtn.setOnClickListener(this);
        mGoBuyBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {

        BindDeviceFrameActivity act = (BindDeviceFrameActivity) getActivity();
        switch (v.getId()) {
            case R.id.bind_device_step1_back:
                act.goBack();
                break;
            case R.id.bind_device_btn_me:
                // Both choices go to the same mode; only sConnType tells the next screen which
                // texts to show.
                sConnType = 1;
                act.setMode(1);
                break;
            case R.id.bind_device_btn_family:
                sConnType = 2;
                act.setMode(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        QHStatAgent.onPageStart(getActivity(),"BDEntryFragment");
        CLog.i("tester", "BDEntryFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "BDEntryFragment");
        CLog.i("tester", "BDEntryFragment onPageEnd");
        super.onPause();
    }
}
