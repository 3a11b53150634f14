/*
 * Tests the story tab's catalogue: three category pages, paging down through a category, pull to
 * refresh, paging while offline, cached pages when the server can't be reached, and what a user
 * without a robot sees when tapping a story. Each test signs in with main() and opens the tab with
 * storyTab(); page(tab, i) gives the list of category i. A page holds 20 stories, and each list
 * has one extra row after its stories, so a full first page shows 21 rows.
 */
package com.qihoo360.homecamera.mobile.story;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.ui.fragment.StoryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StoryBrowseTest extends StoryTestBase {

    /** Scrolls to the list's end and lets it settle, as a user's fling does. */
    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last row is what asks for the next page; the 3000 ms let the scroll and
        // the answer settle.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        later(3000);
    }

    /** A finger drags the list down from its top and lets go; the spinner's animation ends. */
    private static void pullDown(SwipeRefreshLayout refresh) throws Exception {
        // Dragging the layout down must leave it refreshing as soon as the finger lets go; the
        // spinner's animation is then ended so the next check isn't held up by it.
        drag(refresh, 20, 800);
        assertTrue(refresh.isRefreshing());
        later(1000);
        endSpinner(refresh);
    }

    @Test
    public void browseEachCategoryPageDownAndRefresh() throws Exception {
        MainActivity main = main("+8613800001201", "R1201");
        StoryFragment tab = storyTab(main);
        Thread.sleep(1000); // the pages' first loads all answer
        TabLayout tabs = (TabLayout) tab.getView().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        String[] names = {"童话故事", "成语故事", "寓言故事"};
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            RecyclerView list = page(tab, i);
            assertEquals(names[i], tabs.getTabAt(i).getText());
            // More than 20 rows means a full first page of 20 plus the trailing row; row 0 of each
            // category is its story 1.
            waitFor("page 1 of " + names[i], () -> list.getAdapter().getItemCount() > 20);
            assertEquals(names[i] + " 1", text(row(list, 0), R.id.story_name));
        }

        // page down: the 25 fairy tales come in pages of 20; past the last one the footer says so
        tabs.getTabAt(0).select();
        RecyclerView list = page(tab, 0);
        // 25 fairy tales load in two pages, 20 then 5, so the wait ends at 26 rows with the
        // trailing row reading story_no_more.
        waitFor("all 25 stories", () -> {
            scrollToEnd(list);
            return list.getAdapter().getItemCount() == 26
                    && text(row(list, 25), R.id.story_list_text).equals(main.getString(R.string.story_no_more));
        });
        assertEquals("童话故事 25", text(row(list, 24), R.id.story_name));

        // pull to refresh starts again from page 1
        row(list, 0);
        // The list's parent is the SwipeRefreshLayout that drives the refresh.
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) ((View) list.getParent());
        Thread.sleep(500); // the last page-down's answer
        idle();
        pullDown(refresh);
        // A refresh keeps only page 1: 20 stories plus the trailing row make 21, with the spinner
        // stopped.
        waitFor("the refresh", () -> list.getAdapter().getItemCount() == 21 && !refresh.isRefreshing());
        assertEquals("童话故事 1", text(row(list, 0), R.id.story_name));

        // offline, paging down only says the network is off
        network(-1);
        ShadowToast.reset();
        scrollToEnd(list);
        assertEquals(main.getString(R.string.network_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void unreachableServerShowsEachCategorysCachedPage() throws Exception {
        String[] names = {"童话故事", "成语故事", "寓言故事"};
        MainActivity main = main("+8613800001209", "R1209");
        StoryFragment tab = storyTab(main);
        for (int i = 0; i < 3; i++) {
            ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabAt(i).select();
            RecyclerView list = page(tab, i);
            waitFor("page 1 of " + names[i], () -> list.getAdapter().getItemCount() > 20);
        }
        // a restart with the server unreachable
        SysConfig.setServerUrl(main, "http://127.0.0.1:1");
        StoryFragment cached = storyTab(launch(MainActivity.class));
        for (int i = 0; i < 3; i++) {
            ((TabLayout) cached.getView().findViewById(R.id.tabs)).getTabAt(i).select();
            RecyclerView list = page(cached, i);
            waitFor("the cached " + names[i], () -> list.getAdapter().getItemCount() == 21);
            assertEquals(names[i] + " 1", text(row(list, 0), R.id.story_name));
        }
    }

    @Test
    public void storyWithoutDeviceAsksToBindOne() throws Exception {
        MainActivity main = main("+8613800001202", null);
        StoryFragment tab = storyTab(main);
        RecyclerView list = page(tab, 0);
        waitFor("the fairy tales", () -> list.getAdapter().getItemCount() > 20);
        row(list, 0).performClick();
        dialog("需要绑定机器人后，才能录故事哦");
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(PlayAndRecordStoryActivity.class.getName(), started.getComponent().getClassName());
        }
    }
}
