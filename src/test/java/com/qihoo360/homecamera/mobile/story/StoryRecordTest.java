/*
 * Tests recording a voice-over on a story: a countdown, recording while the video plays and the
 * lyrics follow it, listening back, re-recording, saving over mobile data and pushing, then a
 * server check that the uploaded bytes equal the muxed file. Other tests cover pausing, a muxer
 * failure, an unreachable server on saving, a microphone failure, too little free space, and
 * declining the download on mobile data. openStory() must run before the helpers: it sets the
 * controller, activity, fragment and the record button, whose text names the current phase
 * (story_record, record_story_end, pause, save_story, retry_text). Failures are forced by creating
 * a directory where the app writes a file.
 */
package com.qihoo360.homecamera.mobile.story;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.activity.PushAndShareStoryActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.entity.StoryAddress;
import com.qihoo360.homecamera.mobile.entity.StoryGrandfather;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.ui.fragment.RecordStoryFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class StoryRecordTest extends StoryTestBase {

    private ActivityController<PlayAndRecordStoryActivity> controller;
    private PlayAndRecordStoryActivity story;
    private RecordStoryFragment record;
    private Button button;

    /**
     * Before each test: media report 6000 ms, the mobile-data tip counts as not yet shown so its
     * dialog appears, and 1000 MB are free.
     */
    @Before
    public void sixSecondStories() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        Constants.HAS_SHOW_NET_TIPS = false;
        freeMegabytes(1000);
    }

    /** Opens the first fairy tale from the robot's story tab. */
    private void openStory(MainActivity main) {
        controller = openFirstStory(main);
        story = controller.get();
        record = (RecordStoryFragment) story.getSupportFragmentManager().findFragmentById(R.id.story_fragment);
        button = (Button) record.play.findViewById(R.id.record_button);
    }

    /** The lyric line the view highlights, null while none is. */
    private String lyric() {
        // Draws the lyric view into a 400 by 400 bitmap; the shadow canvas records each drawn text
        // with its paint, and the first text drawn in the highlight colour is the answer.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        record.lrc.layout(0, 0, 400, 400);
        record.lrc.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            if (drawn.getDrawnTextEvent(i).paint.getColor() == 0xffff8a00) {
                return drawn.getDrawnTextEvent(i).text;
            }
        }
        return null;
    }

    private void startRecording() {
        button.performClick();
        // The countdown shows first with the button disabled; recording has begun once the player
        // plays and the button reads record_story_end, with the countdown hidden.
        waitFor("the countdown", () -> story.timer_layout.getVisibility() == View.VISIBLE);
        assertFalse(button.isEnabled());
        waitFor("the recording", () -> story.player.isPlaying()
                && button.getText().equals(story.getString(R.string.record_story_end)));
        assertEquals(View.GONE, story.timer_layout.getVisibility());
    }

    /** The button that ends the recording, then the muxer's "close". */
    private void endRecording() {
        button.performClick();
        // The button is enabled again only once muxing has finished, and then reads save_story.
        waitFor("the muxed story", () -> button.isEnabled());
        assertEquals(story.getString(R.string.save_story), button.getText());
    }

    private File muxed(String sn) {
        // Where the muxed story lands, e.g. "R1203/story_1_R1203__new.mp4" under the download
        // directory; a directory created at this path makes the mux fail.
        return new File(record.mDownloadDir, sn + "/story_1_" + sn + "__new.mp4");
    }

    @Test
    public void recordListenReRecordAndSave() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        openStory(main("+8613800001203", "R1203"));
        waitFor("the lyrics", () -> button.isEnabled());
        assertEquals(story.getString(R.string.story_record), button.getText());
        assertNull(lyric());

        // record: a countdown, then the video plays and the lyrics follow it
        startRecording();
        // Right after the start the title line is highlighted; 4500 ms in, the first sentence is.
        assertEquals("童话故事 1", lyric());
        later(4500);
        assertEquals("童话故事 1 第1句", lyric());
        endRecording();
        File muxed = muxed("R1203");
        // The muxed story must be larger than the downloaded story_1.mp4 it was made from.
        assertTrue(muxed.length() > new File(record.mDownloadDir, "story_1.mp4").length());

        // listen back to the muxed story
        record.trial_button.performClick();
        waitFor("the listening", () -> story.player.isPlaying());
        // Listening back plays the muxed file by its file URI, and the listen button turns to
        // gameover.
        assertEquals(Uri.fromFile(muxed).toString(), story.player.getUri());
        assertEquals(story.getString(R.string.gameover), record.trial_button.getText());

        // re-record: from the start again, this time to the story's end
        record.re_record.performClick();
        // A re-record starts story_1.mp4 from the beginning; 6500 ms is past the 6000 ms media, so
        // the recording ends by itself and is muxed.
        waitFor("the second recording", () -> story.player.isPlaying() && story.player.getUri().endsWith("story_1.mp4"));
        assertEquals(View.GONE, record.re_record.getVisibility());
        later(6500);
        waitFor("the muxed story", () -> button.isEnabled());
        assertEquals(story.getString(R.string.save_story), button.getText());

        // save over mobile data: asked first, then uploaded; the push-and-share screen follows
        network(ConnectivityManager.TYPE_MOBILE);
        // Saving on mobile data asks with upload_for_mobile_net first; once agreed, the upload
        // finishes the screen and the push screen shows the story's name.
        button.performClick();
        dialog(story.getString(R.string.upload_for_mobile_net)).findViewById(R.id.layout_dialog_positive_btn).performClick();
        waitFor("the upload", () -> story.isFinishing());
        PushAndShareStoryActivity push = next(story, PushAndShareStoryActivity.class);
        assertEquals("童话故事 1", text(push.findViewById(android.R.id.content), R.id.push_story_name));
        push.findViewById(R.id.push_story_push).performClick();
        waitFor("the push", () -> push.getString(R.string.story_push_ok).equals(ShadowToast.getTextOfLatestToast()));

        // Checks the server: one recording, whose storyUrl leads to a downloadUrl serving exactly
        // the bytes of the muxed file.
        String answer = OkHttpUtils.get().url("/storyRecord/list").addParams("sn", "R1203").build().execute();
        StoryGrandfather list = new Gson().fromJson(answer, StoryGrandfather.class);
        assertEquals(1, list.storyList.total);
        assertEquals("童话故事 1", list.storyList.data.get(0).name);
        answer = OkHttpUtils.get().url(list.storyList.data.get(0).storyUrl.url).build().execute();
        String file = new Gson().fromJson(answer, StoryAddress.class).downloadUrl;
        try (InputStream in = new URL(file).openStream()) {
            assertArrayEquals(Files.readAllBytes(muxed.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void recordingPausesFailsAndRetries() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        openStory(main("+8613800001204", "R1204"));
        waitFor("the lyrics", () -> button.isEnabled());
        startRecording();

        // leaving the screen pauses the recording; back again, the button resumes it
        controller.pause();
        assertFalse(story.player.isPlaying());
        assertEquals(story.getString(R.string.pause), button.getText());
        controller.resume();
        button.performClick();
        waitFor("the recording again", () -> story.player.isPlaying()
                && button.getText().equals(story.getString(R.string.record_story_end)));

        // the muxer can't write the story: the user is told, and records again
        File muxed = muxed("R1204");
        // A directory at the muxed path keeps the muxer from writing, so ending the recording
        // fails and the button returns to story_record; the directory is removed before the retry
        // so the next mux can write.
        assertTrue(muxed.mkdirs());
        button.performClick();
        waitFor("the mux failure", () -> button.getText().equals(story.getString(R.string.story_record)));
        assertTrue(muxed.delete());
        dialog("k故事配音合成失败，请重录或放弃录制。").findViewById(R.id.layout_dialog_positive_btn).performClick();
        // the button is enabled once the player's PLAYING state reaches the screen
        waitFor("the new recording", () -> story.player.isPlaying() && button.isEnabled());
        endRecording();

        // the server can't be reached: saving fails and the button offers to try again
        SysConfig.setServerUrl(story, "http://127.0.0.1:1");
        button.performClick();
        waitFor("the failed upload", () -> button.getText().equals(story.getString(R.string.retry_text)));
        SysConfig.setServerUrl(story, server.url());
        button.performClick();
        waitFor("the upload", () -> story.isFinishing());
        next(story, PushAndShareStoryActivity.class);
    }

    @Test
    public void microphoneFailureIsTold() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        openStory(main("+8613800001205", "R1205"));
        waitFor("the lyrics", () -> button.isEnabled());
        // A directory at the recorder's output path "R1205/story_1_R1205_.aac" makes the
        // microphone fail; story_mic_error is shown, nothing plays, and OK closes the screen.
        assertTrue(new File(record.mDownloadDir, "R1205/story_1_R1205_.aac").mkdirs());
        button.performClick();
        waitFor("the microphone failure", () -> ShadowDialog.getLatestDialog() != null);
        assertFalse(story.player.isPlaying());
        dialog(story.getString(R.string.story_mic_error)).findViewById(R.id.layout_dialog_positive_btn).performClick();
        assertTrue(story.isFinishing());
    }

    @Test
    public void freeSpaceAndMobileDataChecks() throws Exception {
        // With 150 MB free the story screen shows disk_is_full on opening, and OK closes it.
        freeMegabytes(150);
        openStory(main("+8613800001206", "R1206"));
        waitFor("the free-space check", () -> ShadowDialog.getLatestDialog() != null);
        dialog(story.getString(R.string.disk_is_full)).findViewById(R.id.layout_dialog_positive_btn).performClick();
        assertTrue(story.isFinishing());

        // on mobile data the story's video is downloaded only once the user agrees
        freeMegabytes(1000);
        // On mobile data, declining the dialog closes the screen before story_1.mp4 is downloaded;
        // launch() reuses the user already signed in.
        network(ConnectivityManager.TYPE_MOBILE);
        openStory(launch(MainActivity.class));
        waitFor("the lyrics", () -> button.isEnabled());
        button.performClick();
        dialog(story.getString(R.string.upload_for_mobile_net)).findViewById(R.id.layout_dialog_negative_btn).performClick();
        assertTrue(story.isFinishing());
        assertFalse(new File(record.mDownloadDir, "story_1.mp4").exists());
    }
}
