/*
 * One story screen runs in either record mode or replay mode, chosen by the "online" extra that
 * onCreate reads. In record mode, playVideo starts the video, and stateChanged calls
 * mux.nativePlay once the player reports PLAYING. When the player reaches STOPPED, or cancleRecord
 * is called, the saving dialog appears and the muxer is asked to stop and combine. The mTicker
 * runnable reposts itself every 200 ms while the player plays, and moves the seek bar, both time
 * texts and the lyrics. Player state and error callbacks go on to the fragment whenever it
 * implements the listener interfaces. mRecording is shared by the headset receiver, stateChanged,
 * onPause and cancleRecord.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.player.Mux;
import com.qihoo360.homecamera.mobile.player.Player;
import com.qihoo360.homecamera.mobile.ui.fragment.BasePlayerFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.RecordStoryFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.ReplayOnlineStoryFragment;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import java.util.List;

/**
 * One story: with online false the story is recorded (RecordStoryFragment: the video plays while
 * the microphone records, Mux puts both into one file), with online true a recorded story is
 * played back (ReplayOnlineStoryFragment). The activity owns the player, the muxer, the video
 * area's overlays and the timer that moves the progress bar and the lyrics.
 * Extras (also inside a "Bundle" extra): story, deviceInfo, online.
 */
public class PlayAndRecordStoryActivity extends BaseActivity implements BasePlayerFragment.OnFragmentInteractionListener,
        Player.StateChangedListener, Player.ErrorListener, SurfaceHolder.Callback {

    /** Asks the record page to upload the recording (Storymanager). */
    public static final int ACTION_UPLOAD_RECORD = 66519048;

    /**
     * Created in onCreate with this activity as its state and error listener; released in
     * onDestroy.
     */
    public Player player;
    /**
     * Only created in record mode, so it stays null in replay mode.
     */
    public Mux mux;
    /**
     * Both come from the extras; onCreate finishes the activity when either is null.
     */
    public Story story;
    public DeviceInfo deviceInfo;
    public boolean online;
    /** True between onPause and onResume. */
    public boolean isPause;
    /** A wired headset is plugged in. */
    public boolean withHearSet;

    /**
     * Looked up in onCreate from activity_play_and_record_story.
     */
    public View headset_id;
    public View black_surface;
    public View timer_layout;
    public View download;
    public View try_view;
    public View relativeLayout3;
    public ImageView defa;
    public ImageView im;
    public TextView down_progress;
    public TextView time_long_one;
    public TextView time_long_two;
    public TextView proTxt4sb;
    public SeekBar sb;
    /**
     * timerAn has three colour frames of 1000 ms each and stops on the last one; the other two
     * loop two frames of 300 ms each.
     */
    public AnimationDrawable timerAn;
    public AnimationDrawable rocketAnimation;
    public AnimationDrawable animationDrawable4SB;
    /** The progress dialog of muxing and saving (proTxt4sb, animationDrawable4SB). */
    public CamAlertDialog camAlertDialog4Sb;

    /**
     * Set once in onCreate: a RecordStoryFragment when online is false, otherwise a
     * ReplayOnlineStoryFragment.
     */
    private BasePlayerFragment mFragment;
    /**
     * Created while the activity is constructed on the main thread, so mTicker runs on the UI
     * thread and may touch views.
     */
    private final Handler mHandler = new Handler();
    /**
     * True from playVideo until cancleRecord or showMicerrorDialog clears it; it decides whether
     * PLAYING starts the muxer and whether STOPPED ends the recording.
     */
    private boolean mRecording;
    private BroadcastReceiver mHeadsetReceiver;

    /**
     * Player times are in milliseconds, and the seek bar uses them directly as its scale; the
     * texts get whole seconds, so 65400 ms is passed as 65.
     */
    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            long position = player.getCurrentPosition();
            long duration = player.getDuration();
            sb.setMax((int) duration);
            sb.setProgress((int) position);
            time_long_one.setText(Utils.formatmmssEx(position / 1000));
            time_long_two.setText(Utils.formatmmssEx(duration / 1000));
            // Lyrics only follow the video in record mode, and only once the fragment has its lrc.
            if (mFragment instanceof RecordStoryFragment && ((RecordStoryFragment) mFragment).lrc != null) {
                ((RecordStoryFragment) mFragment).lrc.updateTime(position);
            }
            // The ticker stops rescheduling as soon as playback pauses or stops; stateChanged
            // posts it again on the next PLAYING.
            if (player.isPlaying()) {
                mHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Opens the story for recording on the first bound device; without a device the user is told
     * to bind one.
     */
    public static void startRecord(Context context, Story story) {
        // Only the first bound pad is used.
        List<DeviceInfo> pads = PadInfoWrapper.getInstance().getAllPad();
        // An empty pad list or an empty serial on the first pad counts as no device, so nothing
        // starts.
        if (pads.isEmpty() || TextUtils.isEmpty(pads.get(0).sn)) {
            CameraToast.show(context.getString(R.string.story_need_bind), Toast.LENGTH_SHORT);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("story", story);
        bundle.putParcelable("deviceInfo", pads.get(0));
        bundle.putBoolean("online", false);
        Intent intent = new Intent(context, PlayAndRecordStoryActivity.class);
        intent.putExtra("Bundle", bundle);
        // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
        // not an activity.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras are taken from the nested "Bundle" extra that startRecord writes, or else
        // straight from the intent.
        Bundle extras = getIntent().getBundleExtra("Bundle");
        if (extras == null) {
            extras = getIntent().getExtras();
        }
        if (extras != null) {
            story = extras.getParcelable("story");
            deviceInfo = extras.getParcelable("deviceInfo");
            online = extras.getBoolean("online");
        }
        // The activity finishes before any layout, player or receiver exists; onDestroy's null
        // checks cover this path.
        if (story == null || deviceInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_play_and_record_story);
        ((TextView) findViewById(R.id.story_title)).setText(story.name);
        findViewById(R.id.story_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        headset_id = findViewById(R.id.story_headset);
        black_surface = findViewById(R.id.story_black_surface);
        timer_layout = findViewById(R.id.story_timer_layout);
        download = findViewById(R.id.story_download);
        try_view = findViewById(R.id.story_try);
        relativeLayout3 = findViewById(R.id.story_progress_bar);
        defa = (ImageView) findViewById(R.id.story_default);
        im = (ImageView) findViewById(R.id.story_rocket);
        down_progress = (TextView) findViewById(R.id.story_down_progress);
        time_long_one = (TextView) findViewById(R.id.story_time_played);
        time_long_two = (TextView) findViewById(R.id.story_time_total);
        sb = (SeekBar) findViewById(R.id.story_seek_bar);
        // The colours are plain ColorDrawable frames built by frames().
        timerAn = frames(1000, true, 0xFFFF8A00, 0xFFFFB300, 0xFF4CAF50);
        ((ImageView) findViewById(R.id.story_timer)).setImageDrawable(timerAn);
        rocketAnimation = frames(300, false, 0xFFFF8A00, 0xFFFFFFFF);
        im.setImageDrawable(rocketAnimation);
        // cover_url is preferred, and cover is used when cover_url is empty.
        Glide.with(this).load(TextUtils.isEmpty(story.cover_url) ? story.cover : story.cover_url).into(defa);

        // Inflated without a parent and placed in a button-less dialog, which is built once here
        // and then reused by showUploadAn.
        View saving = LayoutInflater.from(this).inflate(R.layout.play_and_record_story_saving, null);
        proTxt4sb = (TextView) saving.findViewById(R.id.story_saving_text);
        animationDrawable4SB = frames(300, false, 0xFFFF8A00, 0xFFFFFFFF);
        ((ImageView) saving.findViewById(R.id.story_saving_image)).setImageDrawable(animationDrawable4SB);
        camAlertDialog4Sb = new CamAlertDialog.Builder(this).setView(saving).setShowButtons(false)
                .setCancelable(false).create();

        player = new Player(this);
        player.setStateChangedListener(this);
        player.setErrorListener(this);
        ((SurfaceView) findViewById(R.id.story_surface)).getHolder().addCallback(this);

        // Reads the current headset state once; after that the receiver keeps withHearSet up to
        // date.
        withHearSet = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
        mHeadsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_HEADSET_PLUG carries "state" 1 when a headset is plugged in and 0 when it
                // is unplugged.
                withHearSet = intent.getIntExtra("state", 0) == 1;
                // The hint only changes in record mode before a recording starts, so a plug change
                // during recording leaves the layout as it is.
                if (!online && !mRecording) {
                    headset_id.setVisibility(withHearSet ? View.GONE : View.VISIBLE);
                }
            }
        };
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver also gets the current state
        // right after registering; onDestroy unregisters it.
        registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        if (online) {
            mFragment = ReplayOnlineStoryFragment.newInstance(story, deviceInfo);
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the finger lifts, to the position in milliseconds that
                    // mTicker set as the bar's scale.
                    player.seek(seekBar.getProgress());
                }
            });
        } else {
            // A recording runs from the start to the end of the story: no seeking.
            sb.setEnabled(false);
            // The muxer is handed the record fragment before the fragment is committed.
            mux = new Mux();
            RecordStoryFragment record = RecordStoryFragment.newInstance(story, deviceInfo);
            mux.natvieMux(record);
            mFragment = record;
        }
        // Both modes put their fragment into the same story_fragment container.
        getSupportFragmentManager().beginTransaction().replace(R.id.story_fragment, mFragment).commit();
    }

    /**
     * Adds one frame per colour, each lasting duration ms; with oneShot the animation stops on its
     * last frame instead of looping.
     */
    private static AnimationDrawable frames(int duration, boolean oneShot, int... colors) {
        AnimationDrawable animation = new AnimationDrawable();
        for (int color : colors) {
            animation.addFrame(new ColorDrawable(color), duration);
        }
        animation.setOneShot(oneShot);
        return animation;
    }

    /**
     * Returns null in replay mode, so every record-only method returns early there.
     */
    private RecordStoryFragment recordFragment() {
        return mFragment instanceof RecordStoryFragment ? (RecordStoryFragment) mFragment : null;
    }

    /**
     * Starts the story's video from the beginning for recording; the microphone starts with it
     * (see stateChanged). Without a headset the video plays silently so that the microphone hears
     * only the reader.
     */
    public void playVideo() {
        RecordStoryFragment record = recordFragment();
        if (record == null) {
            return;
        }
        // Set before play() so that the PLAYING callback counts as recording and starts the muxer.
        mRecording = true;
        // Takes the lyrics back to their beginning, matching the seek to 0 below.
        record.lrc.setEnd(false);
        record.lrc.updateTime(0);
        player.setUri(Uri.fromFile(record.mp4File).toString());
        // Muted when no headset is plugged in.
        player.setMute(!withHearSet);
        player.seek(0);
        player.play();
    }

    /**
     * Ends the recording: the video stops, the muxer puts video and voice into one file (its
     * "close" message enables listen, re-record and save again).
     */
    public void cancleRecord() {
        RecordStoryFragment record = recordFragment();
        // The guard turns a second call into a no-op, for example a STOPPED callback that arrives
        // after the user has already ended the recording.
        if (record == null || !mRecording) {
            return;
        }
        // Cleared before pause() so that the state callbacks the pause causes are no longer
        // treated as recording.
        mRecording = false;
        player.pause();
        record.lrc.setEnd(true);
        record.isRecordFinish = false;
        record.play.setButton_image(getResources().getDrawable(R.drawable.icon_start));
        record.play.setButton_text(getString(R.string.save_story));
        record.play.setEnabled(false);
        record.re_record.setVisibility(View.VISIBLE);
        record.re_record.setEnabled(false);
        record.trial_button.setVisibility(View.VISIBLE);
        record.trial_button.setEnabled(false);
        showUploadAn(getString(R.string.story_muxing));
        // Muxing starts only after the saving dialog is on screen.
        mux.natvieStopAndMux();
    }

    /** Slides the headset hint away when recording begins. */
    public void dotranslateAnimation() {
        // The hint is already hidden, for example when a headset is plugged in, so there is
        // nothing to animate.
        if (headset_id.getVisibility() != View.VISIBLE) {
            return;
        }
        // Moves the hint up by its own height over 300 ms, then sets it to GONE when the animation
        // ends, so no space is left behind.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -headset_id.getHeight());
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headset_id.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        headset_id.startAnimation(animation);
    }

    /** Shows the saving dialog with text. */
    public void showUploadAn(String text) {
        // The text is updated on every call, but the dialog is shown only if it is not already on
        // screen.
        proTxt4sb.setText(text);
        animationDrawable4SB.start();
        if (!camAlertDialog4Sb.isShowing()) {
            camAlertDialog4Sb.show();
        }
    }

    /**
     * Clears mRecording so that headset changes and player stops no longer count as recording; the
     * only button closes the activity.
     */
    public void showMicerrorDialog() {
        mRecording = false;
        new CamAlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.story_mic_error_title)
                .setMessage(R.string.story_mic_error)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void stateChanged(Player player, Player.State state) {
        RecordStoryFragment record = recordFragment();
        // Counts as recording only in record mode, during a recording, and while the fragment's
        // replay flag is false.
        boolean recording = record != null && mRecording && !record.replay;
        if (state == Player.State.PLAYING) {
            if (recording) {
                mux.nativePlay();
            }
            // Removing the ticker before posting it keeps a single ticker loop running, even after
            // repeated PLAYING callbacks.
            mHandler.removeCallbacks(mTicker);
            mHandler.post(mTicker);
        } else if (state == Player.State.STOPPED && recording) {
            // The story is over: so is the recording.
            cancleRecord();
        }
        // The fragment hears about each state after the activity has handled it.
        if (mFragment instanceof Player.StateChangedListener) {
            ((Player.StateChangedListener) mFragment).stateChanged(player, state);
        }
    }

    @Override
    public void error(Player player, Player.Error error, String errorMessage) {
        if (mFragment instanceof Player.ErrorListener) {
            ((Player.ErrorListener) mFragment).error(player, error, errorMessage);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player's display follows the surface's lifecycle: it is attached here and detached
        // in surfaceDestroyed.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        player.setDisplay(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPause is true from onPause until the next onResume.
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
        RecordStoryFragment record = recordFragment();
        // Only a playing player is paused, and the recording keeps its state (mRecording stays
        // true).
        if (player.isPlaying()) {
            player.pause();
            if (record != null && mRecording && !record.replay) {
                // The recording waits; the record button now resumes it.
                record.play.setButton_text(getString(R.string.pause));
            }
        }
    }

    /**
     * A finished recording that was not saved yet is offered for saving before leaving.
     */
    @Override
    public void onBackPressed() {
        final RecordStoryFragment record = recordFragment();
        // Asks only when a recording is finished and not already uploading; every other case
        // leaves the normal way.
        if (record != null && record.isRecordFinish && !record.isUploading) {
            new CamAlertDialog.Builder(this)
                    .setMessage(R.string.story_save_before_leave)
                    .setNegativeButton(R.string.story_give_up, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.save_story, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Saving publishes ACTION_UPLOAD_RECORD through the story manager and
                            // keeps the activity open.
                            GlobalManager.getInstance().getStorymanager().publishAction(ACTION_UPLOAD_RECORD);
                        }
                    })
                    .show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The ticker is removed first so it cannot read the player after release; the null checks
        // cover the early finish in onCreate.
        mHandler.removeCallbacks(mTicker);
        if (mHeadsetReceiver != null) {
            unregisterReceiver(mHeadsetReceiver);
        }
        if (camAlertDialog4Sb != null) {
            camAlertDialog4Sb.dismiss();
        }
        if (player != null) {
            player.release();
        }
        if (mux != null) {
            mux.nativeFinalize();
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void play() {
        // The fragment's play and pause buttons act on the shared player.
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void download() {
        // Only the record fragment can download; in replay mode nothing happens.
        RecordStoryFragment record = recordFragment();
        if (record != null) {
            record.downLoadMp4OrLrc(record.MP4TYPE);
        }
    }
}
