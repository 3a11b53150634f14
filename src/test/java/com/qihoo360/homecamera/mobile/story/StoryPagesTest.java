package com.qihoo360.homecamera.mobile.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.qihoo360.homecamera.machine.activity.MachineSettingActivity;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.CameraSettingActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.activity.SettingDetialActivity;
import com.qihoo360.homecamera.mobile.activity.StoryHistoryListAllActivity;
import com.qihoo360.homecamera.mobile.activity.StoryListActivity;
import com.qihoo360.homecamera.mobile.ui.fragment.StoryOneFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.StoryTwoFragment;
import com.qihoo360.homecamera.mobile.utils.Preferences;
import com.qihoo360.homecamera.mobile.widget.PagerTabStrip.PushStoryDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * The story home page and the pushed stories have no host in the app: they are shown here in a
 * plain activity of a signed-in user with a robot, and the pages they open are the app's own.
 */
public class StoryPagesTest extends StoryTestBase {

    private FragmentActivity host;

    private RecyclerView show(Fragment page) {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return (RecyclerView) page.getView().findViewById(R.id.list);
    }

    @Test
    public void storyHomePage() throws Exception {
        main("+8613800001210", "R1210");
        RecyclerView home = show(new StoryOneFragment());
        waitFor("the story groups", () -> home.getAdapter().getItemCount() == 4);
        assertEquals("成语故事", text(row(home, 2), R.id.story_sound_title));

        // the header opens the first group, "more" the group of its row; a story there is recorded
        row(home, 0).findViewById(R.id.story_sound_all).performClick();
        StoryListActivity first = next(host, StoryListActivity.class);
        RecyclerView stories = (RecyclerView) first.findViewById(R.id.story_list_list);
        assertEquals(9, stories.getAdapter().getItemCount());
        assertEquals("童话故事 1", text(row(stories, 0), R.id.story_name));

        row(home, 2).findViewById(R.id.clickMoreStory).performClick();
        StoryHistoryListAllActivity group = next(host, StoryHistoryListAllActivity.class);
        assertEquals("成语故事", text(group.findViewById(android.R.id.content), R.id.story_history_title));
        RecyclerView list = (RecyclerView) group.findViewById(R.id.story_history_list);
        assertEquals("成语故事 1", text(row(list, 1), R.id.story_name));
        row(list, 1).performClick();
        PlayAndRecordStoryActivity record = next(group, PlayAndRecordStoryActivity.class);
        assertEquals("成语故事 1", record.story.name);
        assertEquals("R1210", record.deviceInfo.sn);
    }

    @Test
    public void pushedStoryTabs() throws Exception {
        main("+8613800001211", "R1211");
        RecyclerView pushed = show(new StoryTwoFragment());
        waitFor("the pushed stories", () -> pushed.getAdapter().getItemCount() == 4 * 9);
        assertEquals("最新故事", text(row(pushed, 0), R.id.story_sound_title));
        assertEquals("寓言故事", text(row(pushed, 27), R.id.story_sound_title));
        assertEquals("寓言故事 2", text(row(pushed, 28), R.id.story_name));

        // "more" opens every group as a tab
        row(pushed, 9).findViewById(R.id.clickMoreStory).performClick();
        PushStoryDetailActivity detail = next(host, PushStoryDetailActivity.class);
        ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        idle();
        Fragment tab = detail.getSupportFragmentManager().getFragments().get(1);
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.list);
        waitFor("the fairy tales tab", () -> list.getAdapter().getItemCount() == 8);
        assertEquals("童话故事 2", text(row(list, 0), R.id.story_name));
    }

    @Test
    public void keyGuideOfTheStoryMachine() throws Exception {
        signIn("+8613800001212");
        bindDevice("S1212", "3");
        Preferences.setUserDeclarationDisplayed(true);
        MainActivity main = launch(MainActivity.class);
        waitFor("the device list", () -> main.deviceInfoArrayList.size() == 1);
        main.findViewById(R.id.main_title_layout).performClick();
        CameraSettingActivity settings = next(main, CameraSettingActivity.class);
        settings.findViewById(R.id.item_device_remote).performClick();
        MachineSettingActivity machine = next(settings, MachineSettingActivity.class);
        machine.findViewById(R.id.item_device_key_guide).performClick();
        SettingDetialActivity guide = next(machine, SettingDetialActivity.class);
        assertEquals("按键说明", text(guide.findViewById(android.R.id.content), R.id.title_text));
        WebView web = (WebView) guide.findViewById(R.id.web_view_story_machine_introduction_key);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(server.url() + "/story/guide.html", url);
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("播放/暂停键"));
        }
    }
}
