/*
 * Signs in a new user, binds story machine S1212, and walks from the main screen's title through
 * device settings and remote settings to the key guide entry; the guide screen must show the title
 * "按键说明" and its web view must have loaded /story/guide.html from the server.
 */
package com.qihoo360.homecamera.mobile.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.qihoo360.homecamera.machine.activity.MachineSettingActivity;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.CameraSettingActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;

import org.junit.Test;

/** The story machine's key guide, from its remote settings. */
public class StoryPagesTest extends StoryTestBase {

    @Test
    public void keyGuideOfTheStoryMachine() throws Exception {
        signIn("+8613800001212");
        bindDevice("S1212", "3");
        MainActivity main = home();
        // The title opens the settings of the listed device, so the test waits until the main
        // screen's device list holds the one bound device.
        waitFor("the device list", () -> main.deviceInfoArrayList.size() == 1);
        main.findViewById(R.id.main_title_layout).performClick();
        CameraSettingActivity settings = next(main, CameraSettingActivity.class);
        settings.findViewById(R.id.item_device_remote).performClick();
        MachineSettingActivity machine = next(settings, MachineSettingActivity.class);
        machine.findViewById(R.id.item_device_key_guide).performClick();
        SettingDetialActivity guide = next(machine, SettingDetialActivity.class);
        assertEquals("按键说明", text(guide.findViewById(android.R.id.content), R.id.title_text));
        WebView web = (WebView) guide.findViewById(R.id.web_view_story_machine_introduction_key);
        // The shadow web view records the last URL it was told to load, so no page has to render.
        assertEquals(server.url() + "/story/guide.html", shadowOf(web).getLastLoadedUrl());
    }
}
