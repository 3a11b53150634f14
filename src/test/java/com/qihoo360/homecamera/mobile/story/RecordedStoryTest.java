/*
 * Tests the list of a robot's recorded stories: replaying, sharing and deleting one recording,
 * deleting a chosen batch, and paging on after a deletion. Each test signs a user in with a robot
 * through main(phone, sn). It then puts recordings on the server with recorded(), which uploads a
 * file the way the record page does, and opens the history screen with history(), which waits for
 * the expected rows. Row 0 of the history list is a header, so n stories show as n + 1 rows.
 * onServer() reads the server's record list directly, to check what a deletion really left.
 */
package com.qihoo360.homecamera.mobile.story;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PhotoShareToAppActivity;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.activity.StoryHistoryListAllActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.entity.StoryGrandfather;
import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.callback.UploadSuccCallBack;
import com.qihoo360.homecamera.mobile.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

public class RecordedStoryTest extends StoryTestBase {

    /**
     * Runs before each test: any media the shadow player opens reports a 6000 ms duration with no
     * preparation delay, and the network is Wi-Fi, so a replay is not held back the way it is on
     * mobile data.
     */
    @Before
    public void wifi() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** Saves a recording of story id on robot sn, as the record page does. */
    private static void recorded(String sn, String id) throws Exception {
        // The recording goes into the app's story directory as "rec<id>.mp4"; its content is only
        // the short text "recording <id>", which is all the upload needs.
        File file = new File(FileUtil.getInstance().getStoryFile(), "rec" + id + ".mp4");
        Files.write(file.toPath(), ("recording " + id).getBytes(StandardCharsets.UTF_8));
        // storyId, name and cover are set after construction; the name "童话故事 <id>" is what the
        // history rows and the share page later show, e.g. id "3" gives "童话故事 3".
        UploadToken token = new UploadToken(file, sn, false, file.getName(), "61");
        token.storyId = id;
        token.name = "童话故事 " + id;
        token.cover = server.url() + "/story/file/" + id + ".png";
        // A one-element array, so the anonymous callback can set a flag that the waiting lambda
        // reads; a plain local variable could not be assigned from inside the callback.
        final boolean[] done = {false};
        OkHttpUtils.postFile2OOS().doUpload(token, new UploadSuccCallBack() {
            @Override
            public void succ(String path, UploadToken token) {
                done[0] = true;
            }

            @Override
            public void fail(String path, int status, UploadToken token) {
                // Any reported failure throws an AssertionError carrying the path, rather than
                // leaving the flag unset.
                throw new AssertionError(path);
            }

            @Override
            public void progress(int process, int max) {
            }
        });
        // Blocks until succ has run, so the recording is on the server before any screen asks for
        // the list; every test calls recorded() before history() for this reason.
        waitFor("the upload", () -> done[0]);
    }

    /**
     * Fetches /storyRecord/list for sn directly, not through any screen; storyList.total is the
     * number of recordings the server still holds.
     */
    private static StoryGrandfather onServer(String sn) {
        return new Gson().fromJson(OkHttpUtils.get().url("/storyRecord/list").addParams("sn", sn).build().execute(),
                StoryGrandfather.class);
    }

    /** The story tab's history button: the device's recorded stories. */
    private static StoryHistoryListAllActivity history(MainActivity main, int stories) {
        // The history button sits on the story tab, so the tab is opened first.
        storyTab(main);
        main.findViewById(R.id.story_history).performClick();
        StoryHistoryListAllActivity history = next(main, StoryHistoryListAllActivity.class);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.story_history_list);
        // Waits for one header row plus one row per story, e.g. history(main, 11) waits for 12
        // rows; when more recordings exist than a page holds, stories is the page size, as with 21
        // recordings and history(main, 20).
        waitFor("the recorded stories", () -> list.getAdapter().getItemCount() == stories + 1);
        return history;
    }

    @Test
    public void replayShareAndDelete() throws Exception {
        // One recording with id 3, so the header reads "(1)" and row 1 holds that story.
        MainActivity main = main("+8613800001207", "R1207");
        recorded("R1207", "3");
        StoryHistoryListAllActivity history = history(main, 1);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.story_history_list);
        assertEquals("全部配音故事(1)", text(row(list, 0), R.id.story_list_text));
        assertEquals("童话故事 3", text(row(list, 1), R.id.story_name));

        // replay: the recording plays from the server; the button pauses it
        row(list, 1).performClick();
        PlayAndRecordStoryActivity replay = next(history, PlayAndRecordStoryActivity.class);
        waitFor("the replay", () -> replay.player.isPlaying());
        // The replay streams from the server's file path, not from a local copy.
        assertTrue(replay.player.getUri().startsWith(server.url() + "/standin/file/"));
        Button play = (Button) replay.findViewById(R.id.record_button);
        // The pause text appears only once playback is under way, so the test waits for it;
        // tapping must then stop the player.
        waitFor("the pause button", () -> play.getText().equals(replay.getString(R.string.pause)));
        play.performClick();
        assertFalse(replay.player.isPlaying());

        // share: a share page of the recording, offered on the share screen
        replay.findViewById(R.id.share_button).performClick();
        // The share screen is started asynchronously, so the test waits until an intent is queued
        // before taking it; its extras carry the story name and a URL whose page has the name as
        // its heading.
        waitFor("the share screen", () -> shadowOf(replay).peekNextStartedActivity() != null);
        Intent share = shadowOf(replay).getNextStartedActivity();
        assertEquals(PhotoShareToAppActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("童话故事 3", share.getStringExtra("share_info"));
        try (InputStream page = new URL(share.getStringExtra("share_url")).openStream()) {
            // The "\\A" delimiter makes the Scanner return the whole page as one token.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("<h1>童话故事 3</h1>"));
        }

        // delete: confirmed, then gone from the server
        replay.findViewById(R.id.del_story).performClick();
        // dialog() finds the confirmation by its text, del_story_msg formatted with the count 1;
        // after the positive button the replay screen finishes and the server total drops to 0.
        dialog(replay.getString(R.string.del_story_msg, 1)).findViewById(R.id.layout_dialog_positive_btn).performClick();
        waitFor("the deletion", () -> replay.isFinishing());
        assertEquals(0, onServer("R1207").storyList.total);
    }

    /**
     * After a replay on Wi-Fi leaves a saved copy, a second open on mobile data must not play
     * until the button is tapped, and must then play the local file.
     */
    @Test
    public void onMobileDataATapPlaysTheSavedCopy() throws Exception {
        MainActivity main = main("+8613800001210", "R1210");
        recorded("R1210", "3");
        StoryHistoryListAllActivity history = history(main, 1);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.story_history_list);
        row(list, 1).performClick();
        PlayAndRecordStoryActivity replay = next(history, PlayAndRecordStoryActivity.class);
        // Exactly one "play_*.mp4" file must appear in the story directory: the copy saved while
        // replaying.
        waitFor("the saved copy", () -> FileUtil.getInstance().getStoryFile().list((dir, name) -> name.startsWith("play_") && name.endsWith(".mp4")).length == 1);
        // Gives pending work 500 ms more before the screen is finished.
        later(500);
        replay.finish();

        // on mobile data, its tip taken before: nothing is fetched until play is tapped
        network(ConnectivityManager.TYPE_MOBILE);
        // Marks the mobile-data tip as already shown, so no tip dialog comes between the tap and
        // the behaviour under test.
        Constants.HAS_SHOW_NET_TIPS = true;
        row(list, 1).performClick();
        PlayAndRecordStoryActivity again = next(history, PlayAndRecordStoryActivity.class);
        idle();
        assertFalse(again.player.isPlaying());
        again.findViewById(R.id.record_button).performClick();
        waitFor("the saved copy playing", () -> again.player.isPlaying() && again.player.getUri().startsWith("file:"));
    }

    /**
     * The list shows the newest first, so with ids 1 to 11 row 11 holds story 1; picking all 11
     * keeps delete disabled, because at most ten may be chosen.
     */
    @Test
    public void chooseAndDeleteAtMostTen() throws Exception {
        MainActivity main = main("+8613800001208", "R1208");
        for (int id = 1; id <= 11; id++) {
            recorded("R1208", String.valueOf(id));
        }
        StoryHistoryListAllActivity history = history(main, 11);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.story_history_list);
        history.findViewById(R.id.story_history_choose).performClick();
        View delete = history.findViewById(R.id.story_history_delete);
        // In choose mode, with nothing picked, delete is disabled.
        assertFalse(delete.isEnabled());
        for (int position = 1; position <= 11; position++) {
            row(list, position).performClick();
        }
        // Eleven picked is over the limit of ten, so delete stays disabled.
        assertFalse(delete.isEnabled());
        // Unpicking row 11 leaves ten picked, which enables delete.
        row(list, 11).performClick(); // the oldest one stays
        assertTrue(delete.isEnabled());

        delete.performClick();
        // The confirmation is formatted with 10; afterwards 2 rows remain, the header and story 1,
        // which the server confirms with a total of 1.
        dialog(history.getString(R.string.del_story_msg, 10)).findViewById(R.id.layout_dialog_positive_btn).performClick();
        waitFor("the deletion", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("童话故事 1", text(row(list, 1), R.id.story_name));
        StoryGrandfather left = onServer("R1208");
        assertEquals(1, left.storyList.total);
        assertEquals("童话故事 1", left.storyList.data.get(0).name);
    }

    /**
     * 21 recordings: page 1 holds the 20 newest, so story 1 first sits on page 2; the 10 newest
     * are deleted, leaving 11 on the server.
     */
    @Test
    public void pagingOnAfterADeleteSkipsNoRecording() throws Exception {
        MainActivity main = main("+8613800001209", "R1209");
        for (int id = 1; id <= 21; id++) {
            recorded("R1209", String.valueOf(id));
        }
        StoryHistoryListAllActivity history = history(main, 20);
        RecyclerView list = (RecyclerView) history.findViewById(R.id.story_history_list);
        history.findViewById(R.id.story_history_choose).performClick();
        for (int position = 1; position <= 10; position++) {
            row(list, position).performClick();
        }
        history.findViewById(R.id.story_history_delete).performClick();
        dialog(history.getString(R.string.del_story_msg, 10)).findViewById(R.id.layout_dialog_positive_btn).performClick();
        // the 11 left, paged down to the end: the oldest, once on the second page, too
        waitFor("the 11 left", () -> {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            later(1000);
            return list.getAdapter().getItemCount() == 12;
        });
        // The oldest recording must end up last, at row 11.
        assertEquals("童话故事 1", text(row(list, 11), R.id.story_name));
    }
}
