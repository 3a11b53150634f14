package com.qihoo360.homecamera.mobile.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.entity.ShareShareEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.zbar.lib.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the binding and family tests share: the main screen, share codes, the binding steps, toasts. */
abstract class SharingTestBase extends AppTestBase {

    /** The main screen of the user phone, signed in (registered first when register). */
    static MainActivity mainScreen(String phone, boolean register) {
        GlobalManager.getInstance().destroyNow();   // as the login screen does: the last user's screens hear no more
        if (register) {
            signIn(phone);
        } else {
            logIn(phone);
        }
        return home();
    }

    /** A new share code of the device: type "1" a code anyone may use, "3" an invitation to phone. */
    static String shareCode(String sn, String type, String phone, String relation, String acl) {
        String answer = post("/app/share/share", "sn", sn, "type", type, "phone", phone == null ? "" : phone,
                "relation", relation == null ? "" : relation, "acl", acl == null ? "" : acl);
        ShareShareEntity entity = new Gson().fromJson(answer, ShareShareEntity.class);
        assertNotNull(answer, entity.data);
        return entity.data.shareCode;
    }

    /** The main screen's add button: its menu's row with text, or binding straight away without a device. */
    static <T extends Activity> T addMenu(MainActivity main, String row, Class<T> expected) {
        main.menuBtn.performClick();
        if (row != null) {
            click(popup().getContentView(), row);
        }
        return next(main, expected);
    }

    /** From the first binding step: mine (or family's) device, typed code. */
    static void typeCode(BindDeviceFrameActivity bind, boolean family, String code) {
        bind.findViewById(family ? R.id.bind_device_btn_family : R.id.bind_device_btn_me).performClick();
        idle();
        bind.findViewById(R.id.bind_device_me1_id_layout).performClick();
        idle();
        enter(bind, code);
    }

    /** Types code in the code field and presses OK. */
    static void enter(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.bind_device_me2_input_number)).setText(code);
        ShadowToast.reset();
        screen.findViewById(R.id.bind_device_me2_input_ok).performClick();
    }

    /** The text of the toast shown next (now or once background work answers). */
    static String nextToast() {
        waitFor("a toast", () -> ShadowToast.shownToastCount() > 0);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    /** The scanner host started last gets the scan of text from the stand-in scanner. */
    static void scan(Activity host, String text) {
        Intent request = startedForResult(host);
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(request).putExtra("scan_text", text)).setup().get();
        waitFor("the scanner", scanner::isFinishing);
        shadowOf(host).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
    }

    /** The activity host started last for a result (taken off both lists of started activities). */
    static Intent startedForResult(Activity host) {
        shadowOf(host).getNextStartedActivityForResult();
        return shadowOf(host).getNextStartedActivity();
    }
}
