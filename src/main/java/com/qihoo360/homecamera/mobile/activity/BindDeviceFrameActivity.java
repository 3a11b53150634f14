package com.qihoo360.homecamera.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.ShareGetInfoEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.CameraPopupWindow;
import com.qihoo360.homecamera.mobile.ui.fragment.AddFamilyFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.BDEntryFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.BDFamilyRequestFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.BDInputChooseFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.BDInputIDFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.BDInputPhoneFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.BDSuccessFragment;
import com.qihoo360.homecamera.mobile.utils.CameraToast;

/**
 * Hosts the steps of binding a device and of joining or inviting family, one fragment per mode:
 * 0 choose mine or family's (BDEntryFragment), 1 ID or scan (BDInputChooseFragment), 2 type the ID
 * or code (BDInputIDFragment), 3 name the bound device (BDSuccessFragment), 4 a family share code's
 * inviter (BDFamilyRequestFragment), 5 type a friend robot's code (BDInputIDFragment, connection
 * type 3), 6 the friend robot's owner (BDFamilyRequestFragment), 7 invite by phone
 * (BDInputPhoneFragment), 8 connect to a family member's robot (AddFamilyFragment).
 * Started with the extras "mode" (0 when absent), "sn" (the device in question), for mode 4/6
 * "share_code" and "shareGetInfoEntity" (looked up when absent), for mode 7
 * "key_set_device_type".
 */
public class BindDeviceFrameActivity extends BaseActivity implements ActionListener {

    private String mSn;
    private String mShareCode;
    private ShareGetInfoEntity mShareGetInfoEntity;
    /** A share code whose inviter is being looked up before mode mPendingMode is shown. */
    private String mPendingCode;
    private int mPendingMode;
    private boolean mFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_frame);
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
        mSn = getIntent().getStringExtra("sn");
        int mode = getIntent().getIntExtra("mode", 0);
        if (mode == 0) {
            BDEntryFragment.sConnType = 0;
        } else if (mode == 4) {
            BDEntryFragment.sConnType = 2;
        } else if (mode == 5 || mode == 6) {
            BDEntryFragment.sConnType = 3;
        }
        if (savedInstanceState == null) {
            if (mode == 4 || mode == 6) {
                setMode(mode, getIntent().getStringExtra("share_code"),
                        (ShareGetInfoEntity) getIntent().getParcelableExtra("shareGetInfoEntity"));
            } else {
                setMode(mode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        super.onDestroy();
    }

    /** Shows the step of the mode; Back and goBack() return to the step before. */
    public void setMode(int mode) {
        Fragment fragment;
        switch (mode) {
            case 1:
                fragment = new BDInputChooseFragment();
                break;
            case 2:
                fragment = new BDInputIDFragment();
                break;
            case 3:
                fragment = new BDSuccessFragment();
                break;
            case 4:
            case 6:
                fragment = new BDFamilyRequestFragment();
                break;
            case 5:
                BDEntryFragment.sConnType = 3;
                fragment = new BDInputIDFragment();
                break;
            case 7: {
                fragment = new BDInputPhoneFragment();
                Bundle args = new Bundle();
                args.putString("key_set_device_type", getIntent().getStringExtra("key_set_device_type"));
                fragment.setArguments(args);
                break;
            }
            case 8:
                fragment = new AddFamilyFragment();
                break;
            default:
                fragment = new BDEntryFragment();
                break;
        }
        FragmentManager fm = getSupportFragmentManager();
        if (mFirst) {
            fm.beginTransaction().replace(R.id.bind_device_frame, fragment).commitAllowingStateLoss();
            mFirst = false;
        } else {
            fm.beginTransaction().replace(R.id.bind_device_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
        }
    }

    /**
     * Shows mode 4 (family) or 6 (friend robot) for the share code; without its entity the inviter
     * is looked up first.
     */
    public void setMode(int mode, String shareCode, ShareGetInfoEntity entity) {
        mShareCode = shareCode;
        mShareGetInfoEntity = entity;
        if (entity == null && !TextUtils.isEmpty(shareCode)) {
            mPendingCode = shareCode;
            mPendingMode = mode;
            showTipsDialog(getString(R.string.wait_process), R.drawable.icon_loading, 10000, true);
            GlobalManager.getInstance().getShareManager().asyncShareGetInfo(shareCode);
            return;
        }
        setMode(mode);
    }

    /** The step before, or leaves when this is the first. */
    public void goBack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }

    public String getmSn() {
        return mSn;
    }

    public String getmShareCode() {
        return mShareCode;
    }

    public ShareGetInfoEntity getmShareGetInfoEntity() {
        return mShareGetInfoEntity;
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        if (mPendingCode == null || (actionCode != 66256903 && actionCode != 66256904)) {
            return Actions.ACTION_NOT_PROCESSED;
        }
        hideTipsDialog();
        if (actionCode == 66256903) {
            ShareGetInfoEntity entity = (ShareGetInfoEntity) args[0];
            mShareGetInfoEntity = entity;
            mPendingCode = null;
            if (mPendingMode == 6 && entity.data.sn.equalsIgnoreCase(mSn)) {
                CameraToast.show(this, R.string.bind_device_friend_self_hint, CameraToast.LENGTH_LONG);
                if (getSupportFragmentManager().findFragmentById(R.id.bind_device_frame) == null) {
                    finish();
                }
            } else {
                setMode(mPendingMode);
            }
        } else {
            mPendingCode = null;
            CameraToast.showErrorToast(this, R.string.tips_31);
            if (getSupportFragmentManager().findFragmentById(R.id.bind_device_frame) == null) {
                finish();
            }
        }
        return true;
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /** The picture CameraPopupWindow got for BDSuccessFragment: shown as the device's head. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ImageView head = (ImageView) findViewById(R.id.bind_device_customer);
        if (head == null) {
            return;
        }
        if (requestCode == CameraPopupWindow.CAMERA_REQUEST_CODE) {
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap != null) {
                head.setImageBitmap(bitmap);
            }
        } else if (requestCode == CameraPopupWindow.PIC_REQUEST_CODE) {
            Uri uri = data.getData();
            if (uri != null) {
                head.setImageURI(uri);
            }
        }
    }
}
