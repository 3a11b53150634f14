// Stand-in for the ZBar QR scanner (not available here): instead of a camera it reads the text in its starting intent's "scan_text" extra.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

/**
 * Started with the code text as the String extra "scan_text" (no extra or empty text: the user
 * left without scanning). It answers:
 * <ul>
 * <li>1002 and no data: nothing scanned;</li>
 * <li>1001 and "code" = the text: a family share code (starts with "s", as BDInputIDFragment
 * routes typed codes);</li>
 * <li>any other text is a device's serial: the scanner binds it itself (the app's
 * CameraManager.asyncLoadBindDevice) and answers 1000 and "sn" once it is bound; when the bind
 * fails it shows the server's message and leaves without a result.</li>
 * </ul>
 */
public class CaptureActivity extends Activity implements ActionListener {

    private static final String EXTRA_SCAN_TEXT = "scan_text";

    private String mSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_SCAN_TEXT);
        text = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(text)) {
            setResult(1002);
        } else if (text.substring(0, 1).equalsIgnoreCase("s")) {
            setResult(1001, new Intent().putExtra("code", text));
        } else {
            mSn = text;
            GlobalManager.getInstance().getCameraManager().registerActionListener(this);
            GlobalManager.getInstance().getCameraManager().asyncLoadBindDevice(text, "1");
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        super.onDestroy();
    }

    /** The bind's answer: 65929220 bound (sn), 65929227 already bound / 65929221 failed (message). */
    @Override
    public Object actionPerformed(int actionId, Object... args) {
        if (mSn == null || (actionId != 65929220 && actionId != 65929227 && actionId != 65929221)) {
            return Actions.ACTION_NOT_PROCESSED;
        }
        if (actionId == 65929220) {
            setResult(1000, new Intent().putExtra("sn", mSn));
        } else {
            Toast.makeText(this, (String) args[0], Toast.LENGTH_LONG).show();
        }
        mSn = null;
        GlobalManager.getInstance().getCameraManager().removeActionListener(this);
        finish();
        return true;
    }

    @Override
    public int getProperty() {
        return 0;
    }
}
