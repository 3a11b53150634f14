/*
 * Shows one editable nickname field for a device. The text is seeded from the host
 * SettingDetialActivity's getmNickName() when the view is created and read back by the host
 * through getTitle(); onResume and onPause report page start and end to QHStatAgent.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.utils.CLog;

public class PadTitleFragment extends BaseFragment implements View.OnClickListener {

    private DeviceInfo devInfo;
    private EditText mEtNickname;


    /**
     * Each call builds a new fragment. The device info is stored in the arguments under
     * DeviceInfo's simple class name.
     */
    public static PadTitleFragment getInstance(DeviceInfo deviceInfo) {
        PadTitleFragment fragment = new PadTitleFragment();
        Bundle bundle = new Bundle();//创建Bundle对象
        bundle.putParcelable(DeviceInfo.class.getSimpleName(), deviceInfo);//装入数据
        fragment.setArguments(bundle);//Fragment设置Bundle数据
        return fragment;
    }

    public PadTitleFragment() {
    }

    @Override
    public boolean onTabSwitched() {
        return false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a SettingDetialActivity, and its nickname must be non-null
        // because its length places the caret at the end of the text.
        View view = inflater.inflate(R.layout.fragment_pad_title, null);
        mEtNickname = (EditText)view.findViewById(R.id.et_nickname);
        String name = ((SettingDetialActivity)getActivity()).getmNickName();
        mEtNickname.setText(name);
        mEtNickname.setSelection(name.length());
        return view;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }
    }
    /**
     * Reads the field's current text, so it works only after onCreateView has created mEtNickname.
     */
    public String getTitle() {
        return mEtNickname.getText().toString();
    }

    @Override
    public void onResume() {
        // Page start here and page end in onPause bracket each visible period under the same page
        // name.
        QHStatAgent.onPageStart(getActivity(), "PadTitleFragment");
        CLog.i("yanggang", "PadTitleFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "PadTitleFragment");
        CLog.i("yanggang", "PadTitleFragment onPageEnd");
        super.onPause();
    }
}
