/*
 * Drives RoundProgressBar through one playback. Starting with no sound loaded only shows a loading
 * toast, and a wired headset blocks play. Once playing, progress is capped, everything resets when
 * the sound ends, and stop deletes the file. ShadowMediaPlayer is given the file's duration, so
 * nothing is decoded.
 */
package com.qihoo360.homecamera.machine.ui.widget;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;

import com.qihoo360.homecamera.mobile.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class RoundProgressBarTest extends AppTestBase {

    @Test
    public void playsALoadedSoundWithItsProgressAndRefusesWithAHeadsetIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File sound = new File(ctx.getFilesDir(), "signal.wav");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            // Four header bytes are enough because the file only has to exist at the path; the
            // registered media info supplies the duration.
            out.write(new byte[]{'R', 'I', 'F', 'F'});
        }
        // The sound lasts 2000 ms with no preparation delay, so idling the main looper 2100 ms
        // below runs just past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        RoundProgressBar bar = new RoundProgressBar(ctx);

        bar.start();
        assertEquals(ctx.getString(com.qihoo360.kibot.R.string.sound_loading), ShadowToast.getTextOfLatestToast());

        bar.loadSound(sound);
        idle();
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        bar.start();
        assertEquals(ctx.getString(com.qihoo360.kibot.R.string.please_pull_headset), ShadowToast.getTextOfLatestToast());
        assertFalse(bar.isPlaying());

        audio.setWiredHeadsetOn(false);
        bar.start();
        assertTrue(bar.isPlaying());
        bar.setProgress(250);
        // After 250 is set the bar reports getMAXPROGRESS(), so a value at or above the maximum is
        // held to the cap.
        assertEquals(bar.getMAXPROGRESS(), bar.getProgress());

        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        assertFalse("the view resets when the sound ends", bar.isPlaying());
        assertEquals(0, bar.getProgress());

        bar.stop();
        assertFalse("stop deletes the played sound", sound.exists());
    }
}
