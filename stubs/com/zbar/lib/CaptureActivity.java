// Stand-in for the ZBar QR scanner (not available here): instead of a camera it reads the text in its starting intent's "scan_text" extra.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Started with the code text as the String extra "scan_text" (no extra or empty text: the user
 * left without scanning). It finishes at once with:
 * <ul>
 * <li>1002 and no data: nothing scanned;</li>
 * <li>1001 and "code" = the text: a family share code (starts with "s", as BDInputIDFragment
 * routes typed codes);</li>
 * <li>1000 and "sn" = the text: any other text is the serial of the device bound by the scan.</li>
 * </ul>
 */
public class CaptureActivity extends Activity {

    private static final String EXTRA_SCAN_TEXT = "scan_text";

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
            setResult(1000, new Intent().putExtra("sn", text));
        }
        finish();
    }
}
