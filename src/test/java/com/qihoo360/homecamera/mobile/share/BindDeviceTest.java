/*
 * Drives the add-device screen end to end against the test server: binding by a typed device ID,
 * by a scanned code, and by family or friend share codes. Inherited helpers put devices online,
 * sign in, bind, create share codes and open screens. Each test then checks the toasts, the screen
 * started next, and what the server's device or share lists hold afterwards. Serials and phone
 * numbers differ per test, so server state from one test does not meet another's.
 */
package com.qihoo360.homecamera.mobile.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.BindDeviceFrameActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.activity.WebViewActivity;
import com.qihoo360.homecamera.mobile.ui.fragment.PadRelaxActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BindDeviceTest extends SharingTestBase {

    @Test
    public void bindsByIdKeepOneMainScreen() throws Exception {
        online("n398910013", "1");
        // Only n398910014 reports a version; a newer firmware for type 2 is posted next, which is
        // what the last step expects to raise the update prompt.
        online("n398910014", "2", "version", "1.0|100");
        post(server.url() + "/standin/firmware", "deviceType", "2", "version", "1.1", "code", "101");
        MainActivity main = mainScreen("13989100013", true);
        // the second is named nothing: the default name
        String[][] binds = {{null, "n398910013", "机器人", "机器人"}, {"添加设备", "n398910014", "", "我的智能摄像机"}};
        for (String[] b : binds) {
            BindDeviceFrameActivity bind = addMenu(main, b[0], BindDeviceFrameActivity.class);
            typeCode(bind, false, b[1]);
            assertEquals("已经成功绑定", nextToast());
            // A successful bind finishes the bind screen and opens the device detail screen
            // showing its bind-succeeded banner.
            assertTrue(bind.isFinishing());
            SettingDetialActivity head = next(bind, SettingDetialActivity.class);
            assertEquals(View.VISIBLE, head.findViewById(R.id.tv_bind_succeed).getVisibility());
            ((EditText) head.findViewById(R.id.et_device_title)).setText(b[2]);
            head.findViewById(R.id.tv_device_title_done).performClick();
            waitFor("the name saved", head::isFinishing);
            // the main screen open before the bind takes the start (one main screen per task)
            Intent back = shadowOf(head).getNextStartedActivity();
            assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                    head.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
            // The started intent is delivered by hand to the main activity already open, as
            // singleTask launch mode would route it.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
            // Matches only by title, so the test waits until some device in the main list carries
            // the expected name.
            waitFor("the named device in the list", () -> main.deviceInfoArrayList.stream().anyMatch(d -> b[3].equals(d.getTitle())));
        }
        // Opening the title popup and choosing the camera entry switches to the device that has
        // newer firmware available.
        main.title_layout.performClick();
        click(popup().getContentView(), "我的智能摄像机");
        waitFor("the firmware prompt", () -> "故事机有新版本".equals(dialogTitle()));
    }

    @Test
    public void codePrefixesAndErrors() throws Exception {
        online("n398910002", "1");
        MainActivity main = mainScreen("13989100002", true);
        bindDevice("n398910003", "1");
        BindDeviceFrameActivity bind = addMenu(main, null, BindDeviceFrameActivity.class);
        // An empty code gets its own prompt, and the screen stays open.
        typeCode(bind, false, "");
        assertEquals("请输入设备ID或邀请码", nextToast());
        // The codes differ by first letter or target: an unknown prefix, an unknown n serial, a
        // serial another user has bound, and unknown f and s codes. Only the bound serial and the
        // f code get their own messages.
        enter(bind, "x398910002");
        assertEquals("设备ID或邀请码不正确", nextToast());
        enter(bind, "n398910009");              // no such device
        assertEquals("设备ID或邀请码不正确", nextToast());
        enter(bind, "n398910003");
        assertEquals("设备已经被绑定", nextToast());
        enter(bind, "fnosuchcode");
        assertEquals("邀请码已失效", nextToast());
        enter(bind, "snosuchcode");
        assertEquals("设备ID或邀请码不正确", nextToast());
        // None of the failures closes the screen, and n398910002, online but never typed, is still
        // unbound.
        assertFalse(bind.isFinishing());
        assertFalse(post("/app/device/list").contains("n398910002"));
    }

    @Test
    public void bindByScan() throws Exception {
        signIn("13989100012");
        bindDevice("n398910012", "1");
        // The first user creates the share code before the second signs in, so scanning it later
        // is a family join to another user's device.
        String code = shareCode("n398910012", "1", null, null, null);
        online("n398910004", "1");
        MainActivity main = mainScreen("13989100004", true);
        BindDeviceFrameActivity bind = scanFrom(main, false, "");    // left without scanning
        assertTrue(bind.isFinishing());
        BindDeviceFrameActivity family = scanFrom(main, true, code);
        // The inviter's device name appears only once the scanned code has been looked up, so the
        // view is awaited.
        waitFor("the inviter", () -> family.findViewById(R.id.tv_pad_name) != null);
        assertEquals("设备n398910012", text(family, R.id.tv_pad_name));
        // Scanning a serial in the own-device mode binds it directly. It then starts the head
        // screen with key PAD_HEAD_BIND_ITEM and the serial.
        bind = scanFrom(main, false, "n398910004");
        assertTrue(bind.isFinishing());
        Intent head = shadowOf(bind).getNextStartedActivity();
        assertEquals("PAD_HEAD_BIND_ITEM", head.getStringExtra("key"));
        assertEquals("n398910004", head.getStringExtra("sn"));
        assertTrue(post("/app/device/list").contains("n398910004"));
    }

    /** The add menu's binding, mine (or family's) device, by a scan of text. */
    private static BindDeviceFrameActivity scanFrom(MainActivity main, boolean family, String text) {
        // Opens the bind screen from the add menu, chooses mine or family, opens the QR entry and
        // feeds text as the scan result. The screen is returned in whatever state the scan left
        // it.
        BindDeviceFrameActivity bind = addMenu(main, null, BindDeviceFrameActivity.class);
        bind.findViewById(family ? R.id.bind_device_btn_family : R.id.bind_device_btn_me).performClick();
        idle();
        bind.findViewById(R.id.bind_device_me1_ewm_layout).performClick();
        scan(bind, text);
        return bind;
    }

    @Test
    public void acceptFamilyShareCode() throws Exception {
        signIn("13989100005");
        bindDevice("n398910005", "1");
        String code = shareCode("n398910005", "1", null, null, null);
        MainActivity main = mainScreen("13989100006", true);
        BindDeviceFrameActivity bind = addMenu(main, null, BindDeviceFrameActivity.class);
        typeCode(bind, true, code);
        waitFor("the inviter", () -> bind.findViewById(R.id.tv_join_family) != null);
        assertEquals("13989100005", text(bind, R.id.tv_nickname));   // the inviter's nickname is the account's default
        assertEquals("设备n398910005", text(bind, R.id.tv_pad_name));

        bind.findViewById(R.id.tv_join_family).performClick();
        PadRelaxActivity relax = next(bind, PadRelaxActivity.class);
        GridView tags = (GridView) relax.findViewById(R.id.gv_relax);
        tags.performItemClick(null, 1, 1);     // 妈妈
        // Earlier toasts are cleared so the wait below only sees what the finish press raises.
        ShadowToast.reset();
        relax.findViewById(R.id.bt_bind_finish).performClick();
        waitFor("加入成功", () -> ShadowToast.showedToast("加入成功"));   // the main screen's 已添加 may follow
        assertTrue(relax.isFinishing());
        String devices = post("/app/device/list");
        // The new member's device list must hold both the serial and the chosen relation.
        assertTrue(devices, devices.contains("n398910005") && devices.contains("妈妈"));
    }

    @Test
    public void helpAndShopLinks() throws Exception {
        MainActivity main = mainScreen("13989100009", true);
        BindDeviceFrameActivity bind = addMenu(main, null, BindDeviceFrameActivity.class);
        bind.findViewById(R.id.bind_device_btn_me).performClick();
        idle();
        bind.findViewById(R.id.how_to_get_id).performClick();
        // Each link starts WebViewActivity with a fixed url extra; next returns the activity the
        // bind screen started.
        assertEquals("http://device.example/mobile/getqrcode.html",
                next(bind, WebViewActivity.class).getIntent().getStringExtra("url"));
        bind.findViewById(R.id.iv_buy_mall).performClick();
        assertEquals("http://device.example/wap_index.html",
                next(bind, WebViewActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void friendRobotFromAddMenu() throws Exception {
        signIn("13989100010");
        bindDevice("n398910010", "1");
        String friend = shareCode("n398910010", "1", null, null, null);
        mainScreen("13989100011", true);
        bindDevice("n398910011", "1");
        String own = shareCode("n398910011", "1", null, null, null);
        MainActivity home = home();
        // Waits until the main screen shows the user's own robot before the robot-to-robot item is
        // pressed.
        waitFor("the robot", () -> "n398910011".equals(home.deviceInfo.sn));
        BindDeviceFrameActivity bind = addMenu(home, "机器人+机器人", BindDeviceFrameActivity.class);
        assertEquals("输入好友机器人的邀请码，让两台机器人成为好友", text(bind, R.id.tv_robot_add_robot));
        // The user's own share code is refused, while a friend's code leads to a confirm step
        // showing that robot.
        enter(bind, own);
        assertEquals("这是你自己的设备，无需添加", nextToast());
        enter(bind, friend);
        waitFor("the friend robot's owner", () -> bind.findViewById(R.id.tv_join_family) != null);
        assertEquals("设备n398910010", text(bind, R.id.tv_pad_name));
        bind.findViewById(R.id.tv_join_family).performClick();
        assertEquals("好友申请已发送", nextToast());
        assertTrue(bind.isFinishing());
        // The sent friend request is recorded on the user's robot as a share entry with role 3.
        assertTrue(post("/app/share/list", "sn", "n398910011").contains("\"role\":\"3\""));
    }
}
