package com.qihoo360.homecamera.mobile.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.entity.ShareShareEntity;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.builder.OkHttpRequestBuilder;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.zbar.lib.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What the binding and family tests share: devices coming online, the main screen, share codes, clicks by text. */
abstract class SharingTestBase extends AppTestBase {

    /** A device that comes online unbound (deviceType "1" robot, "2" story machine); support is its JSON. */
    static void online(String sn, String deviceType, String support) throws Exception {
        OkHttpRequestBuilder b = OkHttpUtils.post().url(server.url() + "/standin/device").addParams("sn", sn)
                .addParams("deviceType", deviceType).addParams("title", "设备" + sn);
        if (support != null) {
            b.addParams("support", support);
        }
        b.build().execute();
    }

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

    /** The main screen of the signed-in user, its declaration and guide seen before. */
    static MainActivity home() {
        Preferences.setUserDeclarationDisplayed(true);
        Preferences.hasShowGuide();
        MainActivity main = launch(MainActivity.class);
        idle();
        return main;
    }

    /** Calls the stand-in cloud as the signed-in user (name, value, ...) and returns its answer. */
    static String call(String path, String... params) throws Exception {
        OkHttpRequestBuilder b = OkHttpUtils.post().url(path);
        for (int i = 0; i < params.length; i += 2) {
            b.addParams(params[i], params[i + 1]);
        }
        return b.build().execute();
    }

    /** A new share code of the device: type "1" a code anyone may use, "3" an invitation to phone. */
    static String shareCode(String sn, String type, String phone, String relation, String acl) throws Exception {
        String answer = call("/app/share/share", "sn", sn, "type", type, "phone", phone == null ? "" : phone,
                "relation", relation == null ? "" : relation, "acl", acl == null ? "" : acl);
        ShareShareEntity entity = new Gson().fromJson(answer, ShareShareEntity.class);
        assertNotNull(answer, entity.data);
        return entity.data.shareCode;
    }

    /** The main screen's add button: its menu's row with text, or binding straight away without a device. */
    static <T extends Activity> T addMenu(MainActivity main, String row, Class<T> expected) {
        main.menuBtn.performClick();
        if (row != null) {
            click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), row);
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

    /**
     * The scanner host started last gets the scan of text: the stand-in scanner runs (and binds a
     * device code) and its answer goes back to host.
     */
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

    /** The visible view under root whose text is text. */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Clicks the text shown under root (or the row it is in). */
    static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\" shown", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();     // the row the text is in
        }
        v.performClick();
        idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
