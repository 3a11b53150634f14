/*
 * Takes an invitation code typed by the user, asks the share manager for its details, and on
 * success passes the code and the returned details to BindDeviceFrameActivity, then closes. mCode
 * is set when a lookup starts and cleared by its answer, so actionPerformed ignores share answers
 * that arrive while no lookup from this screen is open. A loading dialog covers the wait, and both
 * the success and the failure answer hide it.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CameraToast;

/**
 * Connects to a family member's robot by the invitation code they sent: the code is looked up
 * and its inviter shown in BindDeviceFrameActivity (mode 4), where the user joins.
 */
public class ShareWordActivity extends BaseActivity implements View.OnClickListener, ActionListener {

    private EditText mCodeEt;
    private View mOkBtn;
    /** The code being looked up, null while none is. */
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_device_me2);
        ((TextView) findViewById(R.id.bind_device_me2_title)).setText(R.string.share_word_title);
        mCodeEt = (EditText) findViewById(R.id.bind_device_me2_input_number);
        mOkBtn = findViewById(R.id.bind_device_me2_input_ok);
        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The OK button is enabled only while the field has text. A field of spaces still
                // enables it, which is why the click handler trims before checking.
                mOkBtn.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.bind_device_me2_back).setOnClickListener(this);
        findViewById(R.id.username_delete_btn).setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        GlobalManager.getInstance().getShareManager().registerActionListener(this);
    }

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getShareManager().removeActionListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_device_me2_back:
                finish();
                break;
            case R.id.username_delete_btn:
                mCodeEt.setText("");
                break;
            case R.id.bind_device_me2_input_ok: {
                // Trimmed, so a code of spaces counts as empty and a toast asks for input instead.
                String code = mCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    CameraToast.show(this, R.string.bind_device_me_input_hint, CameraToast.LENGTH_LONG);
                    break;
                }
                mCode = code;
                // mCode is set before the request so that its answer is accepted.
                showTipsDialog(getString(R.string.wait_process), R.drawable.icon_loading, 10000, true);
                GlobalManager.getInstance().getShareManager().asyncShareGetInfo(code);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public Object actionPerformed(int actionCode, Object... args) {
        // No lookup is open, so the answer is left to other listeners.
        if (mCode == null) {
            return Actions.ACTION_NOT_PROCESSED;
        }
        switch (actionCode) {
            case 66256903: {
                hideTipsDialog();
                Intent intent = new Intent(this, BindDeviceFrameActivity.class);
                intent.putExtra("mode", 4);
                intent.putExtra("share_code", mCode);
                // The details object from the answer is passed on as a Parcelable extra, so it
                // must be Parcelable.
                intent.putExtra("shareGetInfoEntity", (Parcelable) args[0]);
                // Cleared before leaving, so a late duplicate answer is not handled a second time.
                mCode = null;
                startActivity(intent);
                finish();
                return true;
            }
            case 66256904:
                hideTipsDialog();
                mCode = null;
                // The first argument is an error code: 26 shows tips_31, and any other value shows
                // tips_32. mCode is already cleared, so the user can try again.
                CameraToast.showErrorToast(this, (Integer) args[0] == 26 ? R.string.tips_31 : R.string.tips_32);
                return true;
            default:
                return Actions.ACTION_NOT_PROCESSED;
        }
    }

    @Override
    public int getProperty() {
        return 0;
    }
}
