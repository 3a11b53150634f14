/*
 * Runs one story-recording session inside PlayAndRecordStoryActivity: it gets the story's lyric
 * and video files onto disk, records while the video plays, and uploads the muxed result. On view
 * creation a disk check leads to a cache check (doSubObverse). A cache miss fetches the address
 * (initStoryUrl), downloads the lyrics at once and the video only on the record tap;
 * DownloadCallback then renames each .temp file, initialises the activity's mux and starts the
 * countdown. The record button is a state machine keyed by its text, moved by player callbacks
 * (upUI) and mux callbacks (endback, micerror). Upload results flow through uploadUi into the
 * database, then to the share screen or a retry.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.activity.PushAndShareStoryActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.db.FileUploadWrapper;
import com.qihoo360.homecamera.mobile.db.StoryDownLoadWrapper;
import com.qihoo360.homecamera.mobile.download.CallBack;
import com.qihoo360.homecamera.mobile.download.DownloadException;
import com.qihoo360.homecamera.mobile.download.DownloadManager;
import com.qihoo360.homecamera.mobile.download.DownloadRequest;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.StoryAddress;
import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.callback.UploadSuccCallBack;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.player.MediaCallBack;
import com.qihoo360.homecamera.mobile.player.Player;
import com.qihoo360.homecamera.mobile.ui.storyui.RecordButton;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;
import com.qihoo360.homecamera.mobile.widget.lrc.LrcViewNew;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * Implements the upload callback (succ, fail, progress), the player's state and error listeners,
 * the MediaCallBack (endback, micerror) and the story manager's ActionListener, so this one object
 * receives events from all of them. Several of these handlers hop back to the main thread
 * themselves with runOnUiThread or observeOn.
 */
public class RecordStoryFragment extends BasePlayerFragment implements View.OnClickListener, com.qihoo360.homecamera.mobile.http.callback.UploadSuccCallBack, Player.StateChangedListener, MediaCallBack, Player.ErrorListener, ActionListener {

    /**
     * Download tags are formatted with the story id: story id 42 gives DOWN_LRC_42 and
     * DOWN_MP4_42. The MP4 tag is rebuilt the same way for the retry in DownloadCallback.onFailed.
     */
    public static final String DOWN_LRC_TAG = "DOWN_LRC_%s";
    public static final String DOWN_MP4_TAG = "DOWN_MP4_%s";
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    /**
     * Type codes passed to download() and carried by DownloadCallback. downLoadMp4OrLrc compares
     * against the literal 1, so MP4TYPE must stay 1.
     */
    public final int MP4TYPE = 1;
    public final int LRCTYPE = 0;
    public int i = 0;
    /**
     * True while the user previews the muxed file. trailButton sets it; the end of showTimeCount's
     * countdown and reRecord clear it. upUI uses it to tell preview playback from recording
     * playback.
     */
    public boolean replay = false;
    /**
     * Set by endback and cleared when re-recording and on each upload result; volatile because it
     * is written inside and outside runOnUiThread blocks.
     */
    public volatile boolean isRecordFinish = false;
    public boolean upload = false;
    public boolean isUploading = false;
    public boolean isplaying = false;//是否在播放
    /**
     * True after an address fetch delivers a result. Address and lyrics-download failures clear
     * it, so the next record tap calls initStoryUrl again instead of going straight to the video
     * download.
     */
    public boolean addFlag = true;
    public boolean show = false;
    /**
     * Latest total byte count reported by the video download; it is also copied into story.size as
     * a string.
     */
    public long totalLongSize = 0;
    /**
     * Upload percentage. saveStorytoOOS resets it to 0 when an upload starts, and progress()
     * overwrites it on the UI thread.
     */
    private volatile int progresssb = 0;
    /**
     * Download address set by initStoryUrl; download() does nothing while it is null.
     */
    StoryAddress address;
    /**
     * download module
     */
    public DownloadManager downloadManager;
    /**
     * Final and in-progress paths under mDownloadDir, named after story.unique. Downloads write to
     * the .temp names and DownloadCallback renames them, so the final names only appear once a
     * download completes. Example: unique abc gives abc.mp4, abc.lrc, abc.mp4.temp and
     * abc.lrc.temp.
     */
    public File mp4File;
    public File lrcfile;
    public File mp4FileTemp;
    public File lrcfileTemp;
    /**
     * encode param
     */
    private String newMP4outpath;
    private String aacOutpath;
    /**
     * story param
     */
    public Story story;
    public DeviceInfo deviceInfo;
    /**
     * Shared story cache directory; onCreate makes a per-device subfolder (snDir) in it for
     * recordings.
     */
    public File mDownloadDir = FileUtil.getInstance().getStoryFile();
    private File snDir;
    /**
     * Wraps the host activity. onAttach copies it into the strong activity field, and onDetach
     * clears only this soft reference, not that field.
     */
    public SoftReference<PlayAndRecordStoryActivity> softReference;
    public BasePlayerFragment.OnFragmentInteractionListener mListener;
    public RecordButton play;
    public Button re_record;
    public Button trial_button;
    /**
     * ui param
     */
    public LrcViewNew lrc;
    /**
     * Guards the mux initialisation in DownloadCallback.onCompleted so it runs at most once per
     * fragment; volatile because it is read and written on a background thread.
     */
    public volatile boolean flag;
    /**
     * alert dialog
     */
    public CamAlertDialog tipsDialog;
    private CamAlertDialog ntipsDialog;
    public ImageButton pause;
    private boolean showBadNet = false;
    /**
     * Set when the video download starts; onProgress measures elapsed time against it for the
     * slow-network hint.
     */
    private long startTime;
    private Timer timer;
    private TimerTask timerTask;
    private TextView lrcLoading;
    private PlayAndRecordStoryActivity activity;

    /**
     * Passes the story and device through the arguments bundle, so onCreate can rebuild state when
     * the system recreates the fragment.
     */
    public static RecordStoryFragment newInstance(Story story, DeviceInfo deviceInfo) {
        RecordStoryFragment fragment = new RecordStoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, story);
        args.putParcelable(ARG_PARAM2, deviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public RecordStoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the story manager so actionPerformed receives upload requests; onDestroy
        // removes the registration.
        GlobalManager.getInstance().getStorymanager().registerActionListener(this);
        // Without arguments nothing below runs and every file field stays null, so creating the
        // fragment through newInstance is a precondition for the rest of the class.
        if (getArguments() != null) {
            story = getArguments().getParcelable(ARG_PARAM1);
            deviceInfo = getArguments().getParcelable(ARG_PARAM2);
            mp4File = new File(mDownloadDir, story.unique + ".mp4");
            lrcfile = new File(mDownloadDir, story.unique + ".lrc");
            CLog.d(lrcfile.getAbsolutePath());
            mp4FileTemp = new File(mDownloadDir, story.unique + ".mp4" + ".temp");
            lrcfileTemp = new File(mDownloadDir, story.unique + ".lrc" + ".temp");
            // mkdir creates only the last level of the path, so it relies on mDownloadDir already
            // existing.
            snDir = new File(mDownloadDir.getAbsolutePath() + "/" + deviceInfo.sn);
            if (!snDir.exists()) {
                snDir.mkdir();
            }
            // activity is set in onAttach, which the framework calls before onCreate. The output
            // paths use the activity's device serial, not the deviceInfo argument, and stay
            // unassigned when that serial is empty.
            if (activity != null && activity.deviceInfo != null && !TextUtils.isEmpty(activity.deviceInfo.sn)) {
                newMP4outpath = snDir.getAbsolutePath() + "/" + story.unique + "_" + activity.deviceInfo.sn + "_" + "_new.mp4";
                aacOutpath = snDir.getAbsolutePath() + "/" + story.unique + "_" + activity.deviceInfo.sn + "_.aac";
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("story", story);
        outState.putParcelable("deviceInfo", deviceInfo);
        outState.putAll(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Replaces the story and device read from the arguments in onCreate with the values saved
        // in onSaveInstanceState.
        if (null != savedInstanceState) {
            story = savedInstanceState.getParcelable("story");
            deviceInfo = savedInstanceState.getParcelable("deviceInfo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_record_story, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity.headset_id.setVisibility(View.VISIBLE);
        activity.black_surface.setVisibility(View.VISIBLE);
        play = (RecordButton) view.findViewById(R.id.button_play);
        // Recording stays disabled until the lyrics are loaded, either by doSubObverse or by the
        // lyrics download callback. Re-record and trial stay hidden until a recording exists.
        play.setEnabled(false);
        play.setOnClickListener(this);
        re_record = ((Button) view.findViewById(R.id.re_record));
        re_record.setOnClickListener(this);
        re_record.setVisibility(View.GONE);
        trial_button = ((Button) view.findViewById(R.id.trial_button));
        trial_button.setEnabled(true);
        trial_button.setOnClickListener(this);
        trial_button.setVisibility(View.GONE);
        lrcLoading = ((TextView) view.findViewById(R.id.lrc_loading));
        lrcLoading.setVisibility(View.VISIBLE);
        lrc = ((LrcViewNew) view.findViewById(R.id.lrc));
        // The disk check runs first. Only when there is enough space do the cache check and any
        // download start; otherwise showFullDisk ends the activity.
        doCheckDiskObverse().subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (!aBoolean) {
                    showFullDisk();
                } else {
                    doSubObverse();
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Reports page start and end to the statistics agent, paired with onPause.
        QHStatAgent.onPageStart(getActivity(), "RecordStoryFragment");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "RecordStoryFragment");
        super.onPause();
    }

    /**
     * Starts one download of the current address into mDownloadDir under a .temp name, reporting
     * to a new DownloadCallback for the type. It returns silently when no address has been
     * fetched. An empty URL for the requested type instead shows a toast and finishes the
     * activity. The tag is passed to DownloadManager unchanged.
     */
    public void download(int type, String TAG, Story story) {
        String url = null;
        String appName = null;

        if (address == null || story == null) return;

        if (type == MP4TYPE) {
            appName = story.unique + ".mp4" + ".temp";//保存时候的命名
            url = address.video;
        } else if (type == LRCTYPE) {
            appName = story.unique + ".lrc" + ".temp";
            url = address.lrc;
        }

        if (!TextUtils.isEmpty(url)) {
            CLog.d(String.format("the url:%s \n the name is :%s ", url, appName));
            DownloadRequest request = new DownloadRequest.Builder()
                    .setTitle(appName)
                    .setUri(url)
                    .setFolder(mDownloadDir)
                    .build();
            // Keeps the shared instance so that onDestroy can cancel its downloads and
            // showFullDisk can pause them.
            downloadManager = DownloadManager.getInstance();
            downloadManager.download(request, TAG, new DownloadCallback(type, story));
        } else {
            CameraToast.show("资源链接出错,请重试", Toast.LENGTH_SHORT);
            activity.finish();
        }

    }

    /**
     * Emits true when the cached lyrics exist and are non-empty and the cached video exists. The
     * check runs on a new thread, is delivered on the main thread, emits once and never completes.
     */
    public Observable<Boolean> doObverse() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(lrcfile.exists() && lrcfile.length() > 0 && mp4File.exists());
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Compares the cached video's byte length with the size stored in the story database under
     * story.id, so a truncated or replaced file counts as a miss. getFsize throws
     * FileNotFoundException for a missing file; that IOException becomes false, not an error.
     */
    public Observable<Boolean> doCheckDbObverse() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    subscriber.onNext(getFsize(mp4File) == StoryDownLoadWrapper.getInstance().storySize(story.id));
                } catch (IOException e) {
                    subscriber.onNext(false);
                    CLog.e(e);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits whether FileUtil reports more than 200 of spare space; onClick repeats the same
     * threshold before downloading the video.
     */
    public Observable<Boolean> doCheckDiskObverse() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                subscriber.onNext(FileUtil.getInstance().calcAvailableSpare() > 200);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Zips the two cache checks so the decision waits for both, and treats the cache as usable
     * only when both are true. A hit loads the lyrics, initialises the mux from the cached video
     * and enables recording. A miss deletes both cached files and fetches a fresh address, so a
     * half-valid cache is never reused. An error also refetches the address.
     */
    public void doSubObverse() {
        Observable.zip(doObverse(), doCheckDbObverse(), new Func2<Boolean, Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean, Boolean aBoolean2) {
                return aBoolean && aBoolean2;
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        initStoryUrl();
                        CLog.e("本地不存在或者出错");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            lrcLoading.setVisibility(View.GONE);
                            lrc.loadLrc(lrcfile.getAbsolutePath());
                            // The mux is initialised with the source video and both output paths
                            // before recording can start; the download path does the same in
                            // DownloadCallback.onCompleted.
                            activity.mux.nativeInit(mp4File.getAbsolutePath(), aacOutpath, newMP4outpath);
                            play.setButton_text(getString(R.string.story_record));
                            // The headset hint stays visible only when the activity reports no
                            // headset.
                            if (activity.withHearSet) {
                                activity.headset_id.setVisibility(View.GONE);
                            } else {
                                activity.headset_id.setVisibility(View.VISIBLE);
                            }
                            play.setEnabled(true);
                        } else {
                            lrcfile.delete();
                            mp4File.delete();
                            initStoryUrl();
                        }
                    }
                });
    }

    /**
     * Reads the size through the file channel and closes the stream in finally, so the handle is
     * released even when size() throws. A missing file throws FileNotFoundException from the
     * constructor.
     */
    public long getFsize(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        try {
            FileChannel fc = fis.getChannel();
            CLog.d("fc===========>" + fc.size());
            return fc.size();
        } finally {
            fis.close();
        }
    }


    /**
     * Shows the countdown animation and disables the record button. Three seconds later, on the
     * main thread, it hides the overlay and starts the video unless the activity is paused or has
     * no player. replay is cleared there, so the PLAYING state that follows counts as recording in
     * upUI, not preview.
     */
    public void showTimeCount() {
        show = true;
        activity.timer_layout.setVisibility(View.VISIBLE);
        activity.timerAn.start();
        play.setEnabled(false);
        createObserver(activity.timerAn)
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AnimationDrawable>() {
                    @Override
                    public void call(AnimationDrawable animationDrawable) {
                        if (activity != null) {
                            replay = false;
                            activity.timer_layout.setVisibility(View.GONE);
                            animationDrawable.stop();
                            activity.black_surface.setVisibility(View.GONE);
                            activity.hideTipsDialog();
                            CLog.d("the isPause:" + activity.isPause);
                            if (!activity.isPause && activity.player != null) {
                                CLog.e("PLAYAND-----showTimeCount-" + Thread.currentThread().getId());
                                activity.playVideo();
                            }
                            activity.defa.setVisibility(View.GONE);
                        }
                    }
                });
        QHStatAgentHelper.commitCommonEvent("S_Record_xw003");
    }

    /**
     * Emits the given drawable once and never completes; it is used only as the source for the
     * countdown delay.
     */
    public Observable<AnimationDrawable> createObserver(final AnimationDrawable animationDrawable) {

        return Observable.create(new Observable.OnSubscribe<AnimationDrawable>() {
            @Override
            public void call(Subscriber<? super AnimationDrawable> subscriber) {
                subscriber.onNext(animationDrawable);
            }
        });
    }

    /**
     * Fetches the story's download address on an IO thread. The response must be JSON with a
     * non-negative status, and its data object is mapped to StoryAddress with Gson. A negative or
     * missing status fails with the raw response as the message; any exception (network, JSON
     * parsing, a missing data object) fails with that exception.
     */
    public void initStoryUrl() {
        Observable.create(new Observable.OnSubscribe<StoryAddress>() {
            @Override
            public void call(Subscriber<? super StoryAddress> subscriber) {
                try {
                    String str = OkHttpUtils.get().isHttps(false).isDebug(false).url(story.video_url).params(null).headers(null).build().execute();
                    JSONObject object = new JSONObject(str);
                    // The optInt default of -1 makes a missing status count as a failure.
                    if (object.optInt("status", -1) >= 0) {
                        JSONObject objData = object.optJSONObject("data");
                        Gson gson = new Gson();
                        StoryAddress address = gson.fromJson(objData.toString(), StoryAddress.class);
                        subscriber.onNext(address);
                    } else {
                        subscriber.onError(new Throwable(str));
                        QHStatAgentHelper.commitCommonEvent("S_Record_xw015");
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<StoryAddress>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure UI appears only when the error carries a message. It clears
                        // addFlag and wires the retry view back to this method.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            addFlag = false;
                            activity.down_progress.setText(R.string.download_story_res_fail);
                            activity.download.setVisibility(View.VISIBLE);
                            lrcLoading.setText(R.string.loading_fail);
                            Utils.ensureVisbility(View.GONE, new View[]{lrcLoading});
                            play.setEnabled(false);
                            activity.try_view.setVisibility(View.VISIBLE);
                            activity.im.setVisibility(View.GONE);
                            activity.try_view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initStoryUrl();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNext(StoryAddress address) {
                        // Only an address with a non-empty video URL is kept. The lyrics download
                        // starts at once, while the video waits for the record tap.
                        addFlag = true;
                        if (address != null && !TextUtils.isEmpty(address.video)) {
                            RecordStoryFragment.this.address = address;
                            downLoadMp4OrLrc(LRCTYPE);
                        }
                    }
                });
    }

    /**
     * Picks the tag and, for the video, shows the download panel. With story id 42, flag 1
     * downloads the video under DOWN_MP4_42, and any other flag downloads the lyrics under
     * DOWN_LRC_42.
     */
    public void downLoadMp4OrLrc(int flag) {
        String curTag = DOWN_LRC_TAG;
        if (flag == 1) {
            activity.download.setVisibility(View.VISIBLE);
            curTag = DOWN_MP4_TAG;
        }
        download(flag, String.format(curTag, story.id), story);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a PlayAndRecordStoryActivity, or the cast fails. It must also implement
        // OnFragmentInteractionListener, or a RuntimeException is thrown. The strong activity
        // field set here is what the rest of the class uses.
        softReference = new SoftReference<>((PlayAndRecordStoryActivity) activity);
        this.activity = softReference.get();
        super.onAttach(this.activity);
        if (activity instanceof BasePlayerFragment.OnFragmentInteractionListener) {
            mListener = (BasePlayerFragment.OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GlobalManager.getInstance().getStorymanager().removeActionListener(this);
        // Calls cancelAll on the shared DownloadManager instance, releases the lyric view and
        // dismisses the tip dialog, then nulls each field.
        if (downloadManager != null) {
            downloadManager.cancelAll();
            downloadManager = null;
        }
        if (lrc != null) {
            lrc.destroyView();
            lrc = null;
        }
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        softReference.clear();
    }

    @Override
    public synchronized void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_button:
                if (TextUtils.equals(play.getExampleString(), getString(R.string.start))) {
                    play.setClickable(false);
                    showTimeCount();
                } else if (TextUtils.equals(play.getExampleString(), getString(R.string.story_record))) {
                    activity.dotranslateAnimation();
                    QHStatAgentHelper.commitCommonEvent("S_Record_xw002");
                    // Only file existence is checked here; sizes were validated in doSubObverse.
                    // When files are missing, the download needs network, a fetched address
                    // (addFlag), more than 200 spare space, and Wi-Fi or acceptance of the
                    // mobile-network prompt.
                    if (lrcfile.exists() && mp4File.exists()) {
                        play.setClickable(false);
                        showTimeCount();
                    } else {
                        if (Utils.isNetworkAvailable(Utils.context)) {
                            if (addFlag) {
                                if (FileUtil.getInstance().calcAvailableSpare() > 200) {
                                    if (Utils.isWifi(Utils.context)) {
                                        downLoadMp4OrLrc(MP4TYPE);
                                    } else {
                                        showMobileNetCamAlertDialog();
                                    }
                                } else {
                                    showFullDisk();
                                }
                            } else {
                                initStoryUrl();
                            }
                        } else {
                            CameraToast.show(R.string.network_disabled, Toast.LENGTH_LONG);
                        }
                    }
                } else if (TextUtils.equals(play.getExampleString(), getString(R.string.record_story_end))) {
                    activity.cancleRecord();
                } else if (TextUtils.equals(play.getExampleString(), getString(R.string.save_story))) {

                    // Starts the upload and reports the story id, name and JSON to statistics in
                    // the same tap.
                    doUploadStory();
                    HashMap<String, String> stat = new HashMap<String, String>();
                    stat.put("id", this.story.id);
                    stat.put("name", this.story.name);
                    stat.put("story", this.story.toJson());
                    com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper.commitCommonEventHash("S_Record_xw008", stat);

                } else if (TextUtils.equals(play.getExampleString(), getString(R.string.pause))) {
                    activity.player.play();
                } else if (TextUtils.equals(play.getExampleString(), getString(R.string.retry_text))) {
                    doUploadStory();
                }
                break;
            case R.id.re_record:
                reRecord();
                break;
            case R.id.trial_button:
                trailButton();
            default:
                break;
        }
    }

    /**
     * Uploads only when a connection exists. On mobile data the first attempt shows a
     * confirmation; accepting it sets the shared static Constants.HAS_SHOW_NET_TIPS.
     * showMobileNetCamAlertDialog sets the same flag, so accepting once for the video download
     * also skips this prompt. Cancelling here only closes the dialog. Every path that uploads
     * re-enables the three buttons before calling saveStorytoOOS.
     */
    private void doUploadStory() {
        if (Utils.isNetworkAvailable(Utils.context)) {
            if (Utils.isMoblieNetwork(Utils.context)) {

                if (!Constants.HAS_SHOW_NET_TIPS) {
                    tipsDialog = new CamAlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(R.string.upload_for_mobile_net)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            })
                            .setPositiveButton(R.string.continue_down, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Constants.HAS_SHOW_NET_TIPS = true;
                                    play.setEnabled(true);
                                    re_record.setEnabled(true);
                                    trial_button.setEnabled(true);
                                    saveStorytoOOS();
                                }
                            })
                            .show();
                } else {
                    if (Constants.NEED_4G_TOAST) {
                        CameraToast.show("您正在使用非wifi网络，将会产生手机流量。", Toast.LENGTH_LONG);
                    }
                    play.setEnabled(true);
                    re_record.setEnabled(true);
                    trial_button.setEnabled(true);
                    saveStorytoOOS();
                }
            } else {
                play.setEnabled(true);
                re_record.setEnabled(true);
                trial_button.setEnabled(true);
                saveStorytoOOS();
            }
        } else {
            CameraToast.show("手机已断网，请尝试恢复后再试", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Rewinds the lyrics and video and restarts the countdown. The button shows the end-recording
     * state but stays unclickable until upUI sees PLAYING and enables it. Clearing isRecordFinish
     * and replay makes the next playback count as a fresh recording.
     */
    public void reRecord() {
        QHStatAgentHelper.commitCommonEvent("S_Record_xw007");
        isRecordFinish = false;
        lrc.updateTime(0);
        activity.player.pause();
        activity.player.seek(0);
        showTimeCount();
        play.setButton_image(getResources().getDrawable(R.drawable.icon_end));
        play.setButton_text(getString(R.string.record_story_end));
        play.setClickable(false);
        replay = false;
        re_record.setVisibility(View.GONE);
        trial_button.setVisibility(View.GONE);
        trial_button.setText(R.string.trial);
    }


    /**
     * Uploads the muxed file at newMP4outpath, with the story's id, cover, name and video URL
     * attached to the UploadToken. This fragment then receives progress and the final succ or
     * fail. A missing file or an empty file each show a toast, and nothing is uploaded. An
     * IOException from reading the size is only logged.
     */
    public void saveStorytoOOS() {
        if (isplaying) {
            activity.player.pause();
        }
        File aacfile = new File(newMP4outpath);
        if (!aacfile.exists()) {
            CameraToast.showToast(getActivity(), R.string.mux_file_not_exist);
        } else {
            UploadToken uploadToken = new UploadToken(aacfile, deviceInfo.sn, false, aacfile.getName(), story.duration);
            uploadToken.storyId = story.id;
            uploadToken.cover = story.cover_url;
            uploadToken.name = story.name;
            uploadToken.video_url = story.video_url;
            try {
                // The progress overlay starts at 0%, and isUploading is set only when the size
                // check passes.
                if (uploadToken.getFsize() > 0) {
                    activity.showUploadAn(getString(R.string.save_story_ing) + "0%");
                    isUploading = true;
                    progresssb = 0;
                    OkHttpUtils.postFile2OOS().doUpload(uploadToken, this);

                } else {
                    CameraToast.show(Utils.context, "合成文件失败", Toast.LENGTH_SHORT);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Toggles preview of the recording by the trial button's label. When it reads trial, the muxed
     * file plays unmuted, and the button is disabled and relabelled until upUI sees playback.
     * Otherwise playback is paused and rewound, and the label is restored. replay is set first, so
     * upUI treats these state changes as preview, not recording.
     */
    public void trailButton() {
        lrc.setEnd(true);
        replay = true;
        if (TextUtils.equals(trial_button.getText(), getString(R.string.trial))) {
            File aacfile = new File(newMP4outpath);
            if (!aacfile.exists()) {
                CameraToast.showToast(getActivity(), R.string.mux_file_not_exist);
            } else {
                Uri uri = Uri.fromFile(aacfile);
                CLog.d("------->uri:" + uri);
                activity.player.setMute(false);
                activity.player.setUri(uri.toString());
                activity.player.play();
                trial_button.setEnabled(false);
                trial_button.setText(getString(R.string.gameover));
                QHStatAgentHelper.commitCommonEvent("S_Record_xw006");
            }
        } else {
            Utils.ensureVisbility(View.VISIBLE, new View[]{activity.defa});
            activity.player.pause();
            trial_button.setEnabled(false);
            activity.player.seek(0);
            trial_button.setText(getString(R.string.trial));
        }

    }


    @Override
    public void stateChanged(Player player, final Player.State state) {
        upUI(state);
    }

    /**
     * Takes player state changes from any thread and handles them on the main thread. PAUSED
     * pauses the mux. PLAYING outside preview puts the button into the end-recording state and
     * hides re-record and trial; during preview it re-enables the trial button. STOPPED resets
     * PLAY_STATE, inherited from BasePlayerFragment, to 0 and, during preview, shows the
     * activity's default overlay.
     */
    public void upUI(final Player.State state) {
        Observable.just(state)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Player.State>() {
                    @Override
                    public void call(Player.State state) {
                        switch (state) {
                            case PAUSED:
                                isplaying = true;
                                if (activity.mux != null) {
                                    activity.mux.nativePause();
                                }
                                if (replay) {
                                    trial_button.setEnabled(true);
                                }
                                PLAY_STATE = 1;
                                break;
                            case PLAYING:
                                isplaying = true;
                                Utils.ensureVisbility(View.GONE, new View[]{activity.defa});
                                if (!replay) {
                                    PLAY_STATE = 1;
                                    play.setButton_image(getResources().getDrawable(R.drawable.icon_end));
                                    play.setButton_text(getString(R.string.record_story_end));
                                    play.setClickable(true);
                                    play.setEnabled(true);
                                    re_record.setVisibility(View.GONE);
                                    trial_button.setVisibility(View.GONE);
                                } else {
                                    trial_button.setEnabled(true);
                                }
                                break;
                            case STOPPED:
                                PLAY_STATE = 0;
                                if (replay) {
                                    Utils.ensureVisbility(View.VISIBLE, new View[]{activity.defa});
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });


    }


    @Override
    public void succ(String rs, UploadToken uploadToken) {
        try {
            JSONObject jsonObject = new JSONObject(rs);
            JSONObject dataJson = jsonObject.optJSONObject("data");
            int errorCode = jsonObject.optInt("errorCode", -1);
            if (errorCode == 0) {
                String serverId = dataJson.optString("id", "");
                if (!TextUtils.isEmpty(serverId)) {
                    story.serverIntID = serverId;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        uploadUi(rs, true, uploadToken, deviceInfo.sn);
        isUploading = false;

    }

    @Override
    public void fail(String rs, int step, UploadToken uploadToken) {
        uploadUi(rs, false, uploadToken, deviceInfo.sn);
        upload = true;
        isUploading = false;
    }

    @Override
    public void progress(final int step, final int progress) {

        // Ignores progress once the fragment is no longer added, since getString needs an attached
        // fragment. Otherwise it posts the percentage text to the UI thread.
        if (!isAdded()) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                progresssb = progress;
                activity.proTxt4sb.setText(getString(R.string.save_story_ing) + progress + "%");
            }
        });
    }


    /**
     * Writes the upload result through FileUploadWrapper on a new thread, with status 0 for
     * success and -1 for failure. Only after that write does it update the UI on the main thread.
     */
    public void uploadUi(final String re, final boolean succ, final UploadToken uploadToken, final String sn) {
        isRecordFinish = false;
        isUploading = false;
        Observable.just(PLAY_STATE)
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer play) {
                        if (succ) {
                            FileUploadWrapper.getInstance().setUserToken(uploadToken, 0, sn);
                        } else {
                            FileUploadWrapper.getInstance().setUserToken(uploadToken, -1, sn);
                        }
                        return play;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer pl) {
                        if (activity != null) {
                            // Success needs both succ and a server id. The share screen opens
                            // after a 1000 ms pause and receives the upload token and story as
                            // JSON plus the device serial; the recording activity then finishes.
                            if (succ && !TextUtils.isEmpty(story.serverIntID)) {

                                activity.proTxt4sb.setText("正在保存推送中..." + 100 + "%");
                                activity.animationDrawable4SB.stop();
                                Observable.just(true).delay(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean aBoolean) {
                                        activity.hideTipsDialog();
                                        QHStatAgentHelper.commitCommonEvent("S_Record_xw009");
                                        Intent intent = new Intent(activity, PushAndShareStoryActivity.class);
                                        intent.putExtra("uploadToken", uploadToken.toJson());
                                        intent.putExtra("story", story.toJson());
                                        intent.putExtra("devSn", deviceInfo.sn);
                                        startActivity(intent);
                                        if (activity.camAlertDialog4Sb != null) {
                                            activity.camAlertDialog4Sb.dismiss();
                                        }
                                        activity.finish();
                                    }
                                });

                            } else {
                                //保存失败等问题
                                if (activity.camAlertDialog4Sb != null) {
                                    activity.camAlertDialog4Sb.dismiss();
                                }
                                QHStatAgentHelper.commitCommonEvent("S_Record_xw018");
                                play.setEnabled(true);
                                play.setButton_text(getString(R.string.retry_text));
                                re_record.setEnabled(true);
                                trial_button.setEnabled(true);
                                activity.hideTipsDialog();
                                // errorCode defaults to 0, so a JSON response without it gets the
                                // generic failure dialog, while 200 and 201 get the cloud-full
                                // dialog. A response that is not JSON gets neither dialog, only
                                // the retry state set above.
                                try {
                                    JSONObject jsonObject = new JSONObject(re);
                                    int errorCode = jsonObject.optInt("errorCode", 0);
                                    if (errorCode == 201 || errorCode == 200) {
                                        showFullCloudSave();
                                    } else {
                                        showFailDialog();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                            }
                        }
                    }
                });

    }

    /**
     * Retry reruns doUploadStory with its network checks; the other button finishes the activity.
     */
    public void showFailDialog() {
        tipsDialog = new CamAlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("保存失败")
                .setMessage("保存失败，您可以在已录故事列表再次上传")
                .setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().finish();
                    }
                })
                .setPositiveButton(R.string.retry_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doUploadStory();
                    }
                })
                .show();
    }


    @Override
    public void endback(String message) {
        CLog.d("endback------------>" + message);
        activity.camAlertDialog4Sb.dismiss();
        if (TextUtils.equals(message, "close")) {
            isRecordFinish = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    play.setEnabled(true);
                    trial_button.setEnabled(true);
                    re_record.setEnabled(true);

                }
            });

        } else if (TextUtils.equals(message, "fail")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    CLog.d("---------------->");
                    play.setButton_text(getString(R.string.story_record));
                    play.setButton_image(getResources().getDrawable(R.drawable.icon_start));
                    trial_button.setVisibility(View.GONE);
                    re_record.setVisibility(View.GONE);
                    if (tipsDialog == null) {
                        showMuxfail4sb();
                    } else {
                        if (!tipsDialog.isShowing()) {
                            showMuxfail4sb();
                        }
                    }
                }
            });
            isRecordFinish = true;

        }
    }

    /**
     * Offers giving up, which finishes the activity, or re-recording through reRecord.
     */
    public void showMuxfail4sb() {
        tipsDialog = new CamAlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("保存失败")
                .setMessage("k故事配音合成失败，请重录或放弃录制。")
                .setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .setPositiveButton("重录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reRecord();
                    }
                }).show();
    }

    @Override
    public void micerror() {
        // On micerror, pauses playback, disables all three buttons and lets the activity show its
        // dialog; nothing in this class re-enables them afterwards.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.player != null) {
                    activity.player.pause();
                }
                play.setEnabled(false);
                trial_button.setEnabled(false);
                re_record.setEnabled(false);
                activity.showMicerrorDialog();
            }
        });
    }

    @Override
    public void error(Player player, final Player.Error error, String errorMessage) {
        CameraToast.show("播放失败", Toast.LENGTH_LONG);
        activity.finish();
    }

    @Override
    public int getProperty() {
        return 0;
    }


    @Override
    public Object actionPerformed(int actionCode, Object... params) {
        switch (actionCode) {
            // request to upload the recorded story
            case 66519048:
                doUploadStory();
                break;
        }
        return null;
    }

    /*********************** 4g 网络提示*********************************/

    public void showMobileNetCamAlertDialog() {
        // Gate before downloading the video on mobile data. Unlike the upload prompt, cancelling
        // here finishes the activity. Once the flag is set, later downloads only show the optional
        // toast controlled by NEED_4G_TOAST.
        if (!Constants.HAS_SHOW_NET_TIPS) {
            tipsDialog = new CamAlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(R.string.upload_for_mobile_net)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    })
                    .setPositiveButton(R.string.continue_down, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Constants.HAS_SHOW_NET_TIPS = true;
                            downLoadMp4OrLrc(MP4TYPE);
                        }
                    })
                    .show();
        } else {
            if (Constants.NEED_4G_TOAST) {
                CameraToast.show("您正在使用非wifi网络，将会产生手机流量。", Toast.LENGTH_LONG);
            }
            downLoadMp4OrLrc(MP4TYPE);
        }
    }

    public void showFullCloudSave() {
        // Only informs the user. uploadUi has already set the button to retry_text, so the upload
        // can be attempted again.
        tipsDialog = new CamAlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle("云端存储空间不足")
                .setMessage(R.string.cloud_is_full)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void showFullDisk() {
        // Pauses the jobs of the shared download manager, if one was started, before finishing the
        // activity.
        tipsDialog = new CamAlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(R.string.disk_is_full)
                .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (downloadManager != null) {
                            downloadManager.pauseAll();
                        }
                        activity.finish();
                        dialog.dismiss();
                    }
                })
                .show();
    }


    //下载回调
    class DownloadCallback implements CallBack {
        /**
         * Each download gets its own callback carrying its type and story; the type decides
         * whether progress drives the video UI and what completion does.
         */
        public Story story;
        public int type;

        public DownloadCallback(int type, Story story) {
            this.story = story;
            this.type = type;
        }


        @Override
        public void onStarted() {
            // The LRCD timer starts for either type. For the video only, it records the start time
            // for the slow-network hint, starts the progress animation and shows 0%.
            CLog.startTimer("LRCD");
            if (type == MP4TYPE) {
                startTime = System.currentTimeMillis();
                activity.im.setVisibility(View.VISIBLE);
                activity.rocketAnimation.start();
                activity.try_view.setVisibility(View.GONE);
                activity.down_progress.setText(getString(R.string.loading_story_pro, 0) + "%");
                play.setEnabled(false);

            }
        }

        @Override
        public void onConnecting() {
            // Keeps recording disabled while the video is still being fetched; the lyrics download
            // leaves the button alone.
            if (type == MP4TYPE) {
                play.setEnabled(false);
            }


        }

        @Override
        public void onConnected(long total, boolean isRangeSupport) {
            CLog.d(total);
            if (type == MP4TYPE) {
                play.setEnabled(false);
            }
        }

        @Override
        public void onProgress(long finished, long total, int progress) {
            try {
                if (type == MP4TYPE) {
                    totalLongSize = total;
                    story.size = String.valueOf(totalLongSize);
                    if (activity != null && activity.down_progress != null) {
                        activity.down_progress.setText(getString(R.string.loading_story_pro, progress) + "%");
                    }
                    if (System.currentTimeMillis() - startTime > 20 * 1000) {
                        if (!showBadNet) {
                            showBadNet = true;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CameraToast.showToast(getActivity(), R.string.network_state_too_slow);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                CLog.e(e);
            }
        }

        @Override
        public void onCompleted() {
            CLog.i("test2", "download lrc cost :  " + CLog.endTimer("LRCD"));
            CLog.d(String.format("the int is :%d", i + 1));
            activity.download.setVisibility(View.GONE);
            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    subscriber.onNext(type);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread())
                    .last()
                    .map(new Func1<Integer, Integer>() {
                        @Override
                        public Integer call(Integer integer) {
                            // Only the video needs the mux and a database entry; a lyrics result
                            // passes through unchanged.
                            if (integer == MP4TYPE) {
                                if (!flag) {
                                    CLog.d("------------------>flag:" + flag);
                                    flag = true;
                                    activity.mux.nativeInit(mp4File.getAbsolutePath(), aacOutpath, newMP4outpath);
                                    CLog.d(aacOutpath);
                                    story.mp4_path = mp4File.getAbsolutePath();
                                    story.lrc_path = lrcfile.getAbsolutePath();
                                    CLog.json(story.toJson());
                                    StoryDownLoadWrapper.getInstance().saveStory(story);

                                }
                            }
                            return integer;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Integer>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            CLog.e(e);
                            // Only a lyrics failure changes the UI here, putting it into the same
                            // retry state as initStoryUrl's error path.
                            if (type == LRCTYPE) {
                                addFlag = false;
                                activity.down_progress.setText(R.string.download_story_res_fail);
                                activity.download.setVisibility(View.VISIBLE);
                                lrcLoading.setText(R.string.loading_fail);
                                Utils.ensureVisbility(View.GONE, new View[]{lrcLoading});
                                play.setEnabled(false);
                                activity.try_view.setVisibility(View.VISIBLE);
                                activity.im.setVisibility(View.GONE);
                                activity.try_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        initStoryUrl();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNext(Integer integer) {
                            if (integer == MP4TYPE) {
                                activity.relativeLayout3.setVisibility(View.VISIBLE);
                                mp4FileTemp.renameTo(mp4File);
                                play.setEnabled(false);
                                play.setButton_text(getString(R.string.story_record));
                                activity.hideTipsDialog();
                                showTimeCount();
                            } else {
                                try {
                                    // Exceptions from the rename or from lyric parsing are only
                                    // logged, and recording is enabled either way.
                                    lrcfileTemp.renameTo(lrcfile);
                                    lrc.loadLrc(lrcfile.getAbsolutePath());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    CLog.e(e);
                                }
                                lrcLoading.setVisibility(View.GONE);
                                play.setEnabled(true);
                            }
                        }
                    });
        }

        @Override
        public void onDownloadPaused() {

        }

        @Override
        public void onDownloadCanceled() {
            // Schedules any leftover .temp files for deletion when the VM exits rather than
            // removing them now; the final files are untouched.
            CLog.d("onDownloadCanceled---------------------------->");
            if (lrcfileTemp.exists()) {
                lrcfileTemp.deleteOnExit();
            }
            if (mp4FileTemp.exists()) {
                mp4FileTemp.deleteOnExit();
            }
        }

        @Override
        public void onFailed(DownloadException e) {
            play.setEnabled(false);
            if (activity != null) {
                if (activity.rocketAnimation != null) {
                    activity.rocketAnimation.stop();
                }
                activity.im.setVisibility(View.GONE);
                activity.try_view.setVisibility(View.VISIBLE);
                if (type == LRCTYPE) {
                    QHStatAgentHelper.commitCommonEvent("S_Record_xw016");
                    addFlag = false;
                    activity.down_progress.setText(R.string.download_story_res_fail);
                    activity.download.setVisibility(View.VISIBLE);
                    lrcLoading.setText(R.string.loading_fail);
                    Utils.ensureVisbility(View.GONE, new View[]{lrcLoading});
                    play.setEnabled(false);
                    activity.try_view.setVisibility(View.VISIBLE);
                    activity.im.setVisibility(View.GONE);
                    activity.try_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initStoryUrl();
                        }
                    });

                } else {
                    QHStatAgentHelper.commitCommonEvent("S_Record_xw017");
                    activity.down_progress.setText(R.string.download_story_failed);
                    activity.try_view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Utils.isNetworkAvailable(Utils.context)) {
                                download(MP4TYPE, String.format(DOWN_MP4_TAG, story.id), story);
                            } else {
                                CameraToast.showErrorToast(Utils.context, R.string.network_disabled);
                            }
                        }
                    });
                }
            }
        }
    }
}
