/*
 * Two access rights of the device and account named by the "sn" and "qid" extras are shown as
 * checkboxes. Changing a box sends one JSON setting through the pad setting manager and disables
 * both boxes. The manager's answer comes back in actionPerformed, which enables the boxes again
 * and, on failure, flips the changed box back. mChanging holds the box that is waiting for an
 * answer; the listener is registered in onCreate and removed in onDestroy.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CameraToast;

/**
 * What a family member just added to a device may do ("sn", "qid" extras): watch the device
 * remotely and capture small videos. Each switch is sent at once; a failure puts it back.
 */
public class PrivateActivity extends BaseActivity implements ActionListener {

    private String mSn;
    private String mQid;
    private CheckBox mRemoteView;
    private CheckBox mCaptureVideo;
    /**
     * The box whose change is waiting for an answer; null when no request is pending.
     */
    private CheckBox mChanging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        mSn = getIntent().getStringExtra("sn");
        mQid = getIntent().getStringExtra("qid");
        mRemoteView = (CheckBox) findViewById(R.id.private_remote_view);
        mCaptureVideo = (CheckBox) findViewById(R.id.private_capture_video);
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // While a request is pending, changes are ignored; this includes the flip back in
                // actionPerformed, so that flip sends no request of its own.
                if (mChanging == null) {
                    mChanging = (CheckBox) button;
                    setSwitchesEnabled(false);
                    // Checking the remote view box sends {"remote_view": "1"}, and clearing the
                    // capture box sends {"capture_video": "0"}.
                    String key = button == mRemoteView ? "remote_view" : "capture_video";
                    GlobalManager.getInstance().getPadSettingManager().asyncSetAcl(mQid, mSn,
                            String.format("{\"%1$s\": \"%2$s\"}", key, checked ? "1" : "0"));
                }
            }
        };
        mRemoteView.setOnCheckedChangeListener(listener);
        mCaptureVideo.setOnCheckedChangeListener(listener);
        findViewById(R.id.private_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GlobalManager.getInstance().getPadSettingManager().registerActionListener(this);
    }

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getPadSettingManager().removeActionListener(this);
        super.onDestroy();
    }

    /** One change at a time: the switches wait for the answer. */
    private void setSwitchesEnabled(boolean enabled) {
        mRemoteView.setEnabled(enabled);
        mCaptureVideo.setEnabled(enabled);
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /** 66781189 the right was set, 66781190 it was not (the switch goes back). */
    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        switch (actionCode) {
            case 66781189:
                mChanging = null;
                setSwitchesEnabled(true);
                return Boolean.TRUE;
            case 66781190:
                // The box is flipped back while mChanging is still set, so onCheckedChanged
                // ignores the change, and only then is mChanging cleared.
                CheckBox failed = mChanging;
                if (failed != null) {
                    failed.setChecked(!failed.isChecked());
                }
                mChanging = null;
                setSwitchesEnabled(true);
                CameraToast.show(this, getString(R.string.acl_failed), CameraToast.LENGTH_SHORT);
                return Boolean.TRUE;
        }
        // Action codes other than these two are not handled and return null.
        return null;
    }
}
