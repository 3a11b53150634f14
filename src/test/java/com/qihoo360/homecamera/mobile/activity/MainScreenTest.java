/*
 * Drives MainActivity through app restarts, for accounts whose devices are bound on the
 * CloudServer before the screen opens. open() closes the previous main screen and replays the
 * HideActivity launcher with the declaration marked as accepted. It then waits for both the device
 * list and the home fragment's bottom bar. The tests click tabs, the title drop-down and menu
 * popups through choose(), and read titles, dialogs and toasts. Type "1" devices come up with a
 * KibotMainFragment home, and types "2" and "3" with a MachineMainFragment.
 */
package com.qihoo360.homecamera.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.ui.fragment.KibotMainFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.MachineMainFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadRelaxActivity;
import com.qihoo360.homecamera.mobile.ui.fragment.TwoBaseFragment;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The main screen after sign-in: robot and story machine homes, device switch, tabs, menus, prompts. */
public class MainScreenTest extends AppTestBase {

    /**
     * Controller of the open main screen, kept so that the next open() can pause, stop and destroy
     * it first, the way a restart would.
     */
    private ActivityController<MainActivity> running;

    /** Starts the app (closing the main screen open before) and waits for the devices list. */
    private MainActivity open(int devices) {
        if (running != null) {
            running.pause().stop().destroy();
        }
        // Without this flag the launcher would start the user declaration instead of the main
        // screen, as StartTest shows.
        Preferences.setUserDeclarationDisplayed(true);
        // The intent that the HideActivity launcher starts is passed to MainActivity unchanged, so
        // MainActivity sees the same extras it would get after the launcher.
        Intent start = shadowOf(Robolectric.buildActivity(HideActivity.class).setup().get()).getNextStartedActivity();
        running = Robolectric.buildActivity(MainActivity.class, start).setup();
        MainActivity main = running.get();
        // The bottom bar is waited for as well, because the tests click its tabs as soon as open()
        // returns.
        waitFor("the device list", () -> main.deviceInfoArrayList.size() == devices && home(main).bottom != null);
        return main;
    }

    private static TwoBaseFragment home(MainActivity main) {
        return homeOf(main);
    }

    /** Clicks the row of the open popup that shows text; returns the number of rows. */
    private static int choose(String text) {
        // The popup's content view has one child per row, so the returned count is the number of
        // entries, such as one per bound device in the title drop-down.
        ViewGroup rows = (ViewGroup) popup().getContentView();
        click(rows, text);
        return rows.getChildCount();
    }

    /** Each tab's label is laid out whole inside the bottom bar; icon and label are centred in the tab. */
    private static void assertLabelsInside(ViewGroup bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            TextView label = (TextView) tab.getChildAt(1);
            // A label counts as whole when it starts inside the tab, is at least one line tall and
            // ends above the bar's bottom, so clipped or squeezed text fails.
            assertTrue(label.getTop() >= 0 && label.getHeight() >= label.getLineHeight() && label.getBottom() <= bar.getHeight());
            for (View part : new View[]{tab.getChildAt(0), label}) {
                // A view is centred when its left and right edges add up to the tab width. In a
                // 180-pixel tab, a 48-pixel icon at left 66 ends at 114, and 66 + 114 = 180. One
                // pixel of slack covers odd widths, and a left edge of 0 fails.
                assertTrue(part.getLeft() > 0 && Math.abs(part.getLeft() + part.getRight() - tab.getWidth()) <= 1);
            }
        }
    }

    @Test
    public void noDeviceShowsEmptyRobotHome() {
        signIn("+8613800000101");
        MainActivity main = open(0);

        KibotMainFragment home = (KibotMainFragment) home(main);
        assertEquals(4, home.bottom.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.new_device_empty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.new_device_area).getVisibility());
        // With no device there is nothing to switch to, and the device drop-down is not shown.
        assertNotEquals(View.VISIBLE, main.dropDownMenu.getVisibility());
        // Going to the photo tab and back must return the pager to page 0.
        home.bottom.getChildAt(KibotMainFragment.HOME_PHOTO_INDEX).performClick();
        idle();
        home.bottom.getChildAt(0).performClick();
        idle();
        assertEquals(0, home.mViewPager.getCurrentItem());
        main.findViewById(R.id.new_device_add).performClick();
        next(main, BindDeviceFrameActivity.class);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, for the tab labels' room
    public void tabsAndDeviceSwitchSurviveRestart() throws Exception {
        signIn("+8613800000102");
        // Type "1" binds a robot, shown with a KibotMainFragment home. Types "2" and "3" bind
        // story machines, whose MachineMainFragment has 4 tabs for S603 and only 2 for S605
        // further down.
        bindDevice("R102", "1");
        bindDevice("S603", "2");
        bindDevice("S605", "3");
        MainActivity main = open(3);
        KibotMainFragment home = (KibotMainFragment) home(main);
        assertLabelsInside(home.bottom);
        home.bottom.getChildAt(KibotMainFragment.HOME_PHOTO_INDEX).performClick();
        idle();
        assertEquals(1, home.mViewPager.getCurrentItem());
        // The title reads "family album" on this tab, and the add menu button is hidden there.
        assertEquals("家庭相册", main.titleView.getText().toString());
        assertEquals(View.GONE, main.menuBtn.getVisibility());
        home.bottom.getChildAt(KibotMainFragment.SHOW_STORY_LIST).performClick();
        idle();
        // The story list tab brings up the story history entry of the main screen.
        assertEquals(View.VISIBLE, main.story_history.getVisibility());
        home.bottom.getChildAt(0).performClick();
        idle();
        assertEquals(0, home.mViewPager.getCurrentItem());
        // Back on the first tab, the title is the device's name, 设备 followed by its serial number,
        // and the menu button returns.
        assertEquals("设备R102", main.titleView.getText().toString());
        assertEquals(View.VISIBLE, main.menuBtn.getVisibility());

        main.title_layout.performClick();
        // The drop-down has three rows, one per bound device, and picking the story machine swaps
        // the home fragment.
        assertEquals(3, choose("设备S603"));
        MachineMainFragment machine = (MachineMainFragment) home(main);
        assertEquals(4, machine.bottom.getChildCount());
        assertLabelsInside(machine.bottom);
        machine.bottom.getChildAt(MachineMainFragment.SMALL_VIDEO).performClick();
        idle();
        assertEquals(MachineMainFragment.SMALL_VIDEO, machine.mViewpager.getCurrentItem());
        // The story machine's small video tab is titled "video album" and also hides the menu
        // button.
        assertEquals("视频相册", main.titleView.getText().toString());
        assertEquals(View.GONE, main.menuBtn.getVisibility());
        machine.bottom.getChildAt(0).performClick();
        idle();
        assertEquals("设备S603", main.titleView.getText().toString());
        assertEquals(View.VISIBLE, main.menuBtn.getVisibility());

        // a restart opens the chosen device's home
        main = open(3);
        assertEquals("设备S603", main.titleView.getText().toString());
        // The restored home is the story machine's, rebuilt with its 4 tabs.
        assertEquals(4, ((MachineMainFragment) home(main)).bottom.getChildCount());
        main.title_layout.performClick();
        choose("设备S605");
        // S605 was bound with type "3", and its home has only 2 tabs.
        assertEquals(2, ((MachineMainFragment) home(main)).bottom.getChildCount());
        main.title_layout.performClick();
        choose("设备R102");
        assertTrue(home(main) instanceof KibotMainFragment);
    }

    @Test
    public void addMenuOpens() throws Exception {
        signIn("+8613800000104");
        bindDevice("R104", "1");
        bindDevice("S104", "2");
        MainActivity main = open(2);

        main.menuBtn.performClick();
        // The robot's add menu has 4 rows, and the face-to-face scan entry opens ShareQRActivity
        // for the device currently shown.
        assertEquals(4, choose("面对面扫码添加"));
        assertEquals("R104", next(main, ShareQRActivity.class).getIntent().getStringExtra("sn"));
        main.menuBtn.performClick();
        choose(main.getString(R.string.add_device));
        next(main, BindDeviceFrameActivity.class);

        // the story machine's menu has no share ways of the robot home
        main.title_layout.performClick();
        choose("设备S104");
        main.menuBtn.performClick();
        assertEquals(1, choose(main.getString(R.string.add_device)));
        next(main, BindDeviceFrameActivity.class);
    }

    @Test
    public void doubleBackWithinTwoSecondsExits() throws Exception {
        signIn("+8613800000105");
        MainActivity main = open(0);

        main.onBackPressed();
        // The first press only shows the toast "press again to exit".
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Waiting 2100 ms lets the two-second window lapse, so the next press counts as a first
        // press again and the activity stays. The third press comes right after, inside the
        // window, and finishes it.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void space(String sn, long used) {
        // Records on the CloudServer how many bytes of the given stype of cloud space the device
        // has used.
        post("/standin/space", "sn", sn, "stype", "1", "used", String.valueOf(used));
    }

    @Test
    public void cloudSpaceWarning() throws Exception {
        signIn("+8613800000106");
        bindDevice("R106", "1");
        bindDevice("S106", "2");
        // 4700L << 20 is 4700 × 1048576 bytes, that is 4700 MB, which the app answers with the
        // nearly-full warning. 5L << 30 is exactly 5 GB, which it answers with the full one.
        space("R106", 4700L << 20);
        space("S106", 5L << 30);
        MainActivity main = open(2);
        waitFor("the warning", () -> dialogTitle() != null);
        assertEquals("云空间即将用完", dialogTitle());
        // The positive button dismisses the warning. The story machine's warning appears only once
        // that device is chosen from the title drop-down.
        dialog().findViewById(R.id.layout_dialog_positive_btn).performClick();
        assertNull(dialogTitle());

        main.title_layout.performClick();
        choose("设备S106");
        waitFor("the warning", () -> dialogTitle() != null);
        assertEquals("云空间已满", dialogTitle());
    }

    @Test
    public void firmwarePromptAtMostOnceADay() throws Exception {
        signIn("+8613800000107");
        bindDevice("S107", "2");
        // The device reports "1.0|100" while the server offers version 1.1 with code 101 for type
        // "2", so an upgrade is due.
        online("S107", "2", "version", "1.0|100");
        post("/standin/firmware", "deviceType", "2", "version", "1.1", "code", "101");
        MainActivity main = open(1);
        waitFor("the upgrade prompt", () -> dialogTitle() != null);
        assertEquals("故事机有新版本", dialogTitle());
        // The head image's marker shows that an upgrade is pending, and Preferences keeps that
        // flag per serial number.
        assertEquals(View.VISIBLE, main.main_head_img_profile.getVisibility());
        assertTrue(Preferences.getFmUp("S107"));
        dialog().findViewById(R.id.layout_dialog_negative_btn).performClick();

        // On reopening the same day, the marker shows that the version check ran, yet no dialog
        // appears because the last prompt is too recent.
        MainActivity again = open(1);
        waitFor("the version check", () -> again.main_head_img_profile.getVisibility() == View.VISIBLE);
        assertNull(dialogTitle());

        // Moving the last prompt time back by 25 × 3600 × 1000 ms, that is 25 hours, puts it more
        // than a day ago, so the next open prompts again.
        Preferences.setFmUpgradeTime(System.currentTimeMillis() - 25 * 3600 * 1000L);
        open(1);
        waitFor("the upgrade prompt a day later", () -> dialogTitle() != null);
    }

    @Test
    public void guidesShowOnce() {
        signIn("+8613800000108");
        MainActivity main = open(0);
        // The first main screen of a new account starts GuideActivity on top.
        GuideActivity guide = next(main, GuideActivity.class);
        guide.findViewById(R.id.guide_know).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(Preferences.getShowGuide());

        main = open(0);
        // Once the guide is confirmed and ShowGuide is stored, a restart starts no further
        // activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void joinedDeviceIsNamedOnceSelected() throws Exception {
        signIn("+8613800000110");
        bindDevice("R110", "1");
        MainActivity main = open(1);
        bindDevice("R111", "1");
        // R111 is bound after the list has loaded and is passed by its sn to a PadRelaxActivity.
        // The reload by asyncLoadMyCamera(0) must then switch the main screen to R111 and toast
        // "device R111 added successfully".
        Robolectric.buildActivity(PadRelaxActivity.class,
                new Intent(main, PadRelaxActivity.class).putExtra("sn", "R111")).setup();
        GlobalManager.getInstance().getCameraManager().asyncLoadMyCamera(0);
        waitFor("the new device", () -> "R111".equals(main.deviceInfo.sn));
        assertEquals("设备R111已添加成功", ShadowToast.getTextOfLatestToast());
    }
}
