/*
 * Second bind-device screen, offering a choice between entering a device ID and scanning a QR
 * code, plus links to a purchase page and to help on finding the ID. It reuses the bind_device_me1
 * layout and fills its texts according to BDEntryFragment.sConnType. Entering an ID switches the
 * host BindDeviceFrameActivity to mode 2. Scanning opens CaptureActivity for a result, which
 * onActivityResult turns into a settings screen, a mode 4 switch carrying the share data, or the
 * end of the flow.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.activity.WebViewActivity;
import com.qihoo360.homecamera.mobile.entity.ShareGetInfoEntity;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.SystemBarTintUtils;
import com.qihoo360.homecamera.mobile.widget.TextViewWithFont;
import com.zbar.lib.CaptureActivity;

public class BDInputChooseFragment extends Fragment implements View.OnClickListener {

    private ImageView mBack;
    private RelativeLayout mIdLayout;
    private RelativeLayout mEwmLayout;

    private TextViewWithFont mTitlte;
    private TextViewWithFont mTips;
    private TextViewWithFont mIDTips;
    private TextViewWithFont mEWMTips;
    private ImageView mBuyMallIv;
    private TextViewWithFont mHowToGetId;
    private static final String url = "http://device.example/mobile/getqrcode.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The tint matches this screen's background and differs from the one BDEntryFragment sets.
        SystemBarTintUtils.setSystemBarTintManager(getActivity(), Color.parseColor("#EAE5DC"));
        View view = inflater.inflate(R.layout.bind_device_me1, null);
        mBack = (ImageView) view.findViewById(R.id.bind_device_me1_back);
        mIdLayout = (RelativeLayout) view.findViewById(R.id.bind_device_me1_id_layout);
        mEwmLayout = (RelativeLayout) view.findViewById(R.id.bind_device_me1_ewm_layout);

        mTitlte = (TextViewWithFont) view.findViewById(R.id.bind_device_me1_title);
        mTips = (TextViewWithFont) view.findViewById(R.id.bind_device_me1_tips);
        mIDTips = (TextViewWithFont) view.findViewById(R.id.bind_device_me1_input_text1);
        mEWMTips = (TextViewWithFont) view.findViewById(R.id.bind_device_me1_input_text2);

        mBuyMallIv = (ImageView) view.findViewById(R.id.iv_buy_mall);
        mHowToGetId = (TextViewWithFont) view.findViewById(R.id.how_to_get_id);
        mHowToGetId.setClickable(true);
        // Wraps the string in u tags so that Html.fromHtml renders it underlined, marking it as a
        // link.
        mHowToGetId.setText(Html.fromHtml("<u>" + getResources().getString(R.string.how_get_device_id) + "</u>"));

        // Only 1 (own device) and 2 (family) set texts; for 0 or 3 the layout's default texts
        // remain.
        switch (BDEntryFragment.sConnType){
            case 1:
                mTitlte.setText(R.string.bind_device_title2);
                mTips.setText(R.string.bind_device_me_tips1);
                mIDTips.setText(R.string.bind_device_me_input_id);
                mEWMTips.setText(R.string.bind_device_me_input_ewm);
                break;
            case 2:
                mTitlte.setText(R.string.bind_device_family);
                mTips.setText(R.string.bind_device_family_tips);
                mIDTips.setText(R.string.bind_device_family_id_tips);
                mEWMTips.setText(R.string.bind_device_family_ewm_tips);
                break;
        }

        mBack.setOnClickListener(this);
        mIdLayout.setOnClickListener(this);
        mEwmLayout.setOnClickListener(this);
        mBuyMallIv.setOnClickListener(this);
        mHowToGetId.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {

        BindDeviceFrameActivity act = (BindDeviceFrameActivity) getActivity();

        switch (v.getId()) {
            case R.id.bind_device_me1_back:
                act.goBack();
                break;

            case R.id.iv_buy_mall:
                Intent it = new Intent(getActivity(),WebViewActivity.class);
                // The purchase page opens inside the app's WebViewActivity, which receives the
                // address through the url extra.
                it.putExtra("url","http://device.example/wap_index.html");
                startActivity(it);
                break;

            case R.id.bind_device_me1_id_layout:
                // ID entry is handled by the activity's mode 2 rather than by a new activity.
                act.setMode(2);
                break;

            case R.id.bind_device_me1_ewm_layout:
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // Request code 0 is not checked on return; onActivityResult branches on the result
                // code only.
                startActivityForResult(intent, 0);
                break;

            case R.id.how_to_get_id:
                Intent i = new Intent(getActivity(),WebViewActivity.class);
                i.putExtra("url","http://device.example/mobile/getqrcode.html");
                startActivity(i);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        BindDeviceFrameActivity act = (BindDeviceFrameActivity) getActivity();

        // The scanner reports its outcome through the custom result codes 1000, 1001 and 1002
        // instead of RESULT_OK. Any other code, including a cancel (0), does nothing and leaves
        // this screen open.
        switch (resultCode) {
            // device bound by scanning its code
            case 1000:
                // Opens the device's settings page flagged as a fresh bind, then finishes so that
                // back does not return into the bind flow.
                String sn = data.getStringExtra("sn");
                Intent intent = new Intent(getActivity(), SettingDetialActivity.class);
                intent.putExtra("sn", sn);
                intent.putExtra("bind_succeed", true);
                intent.putExtra("key", "PAD_HEAD_BIND_ITEM");
                startActivity(intent);
                getActivity().finish();
                break;

            // scanned a family share code
            case 1001:
                // Passes the share code and the share info parcelled by the scanner to the host
                // with mode 4, so the flow stays in this activity.
                String shareCode = data.getStringExtra("code");
                ShareGetInfoEntity shareGetInfoEntity = data.getParcelableExtra("shareGetInfoEntity");
                act.setMode(4,
                        shareCode,
                        shareGetInfoEntity);
                break;

            case 1002:
                // 1002 ends the bind flow with no further screen.
                getActivity().finish();
                break;
        }

    }

    @Override
    public void onResume() {
        QHStatAgent.onPageStart(getActivity(),"BDInputChooseFragment");
        CLog.i("tester", "BDInputChooseFragment onPageStart");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "BDInputChooseFragment");
        CLog.i("tester", "BDInputChooseFragment onPageEnd");
        super.onPause();
    }
}
