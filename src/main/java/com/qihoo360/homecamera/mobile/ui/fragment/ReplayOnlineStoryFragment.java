/*
 * Replays a recorded story from the network inside PlayAndRecordStoryActivity, driving the
 * activity's shared player, seek bar and loading views rather than owning any playback widgets
 * itself. When the view is created it checks the connection, asking first on mobile data, and then
 * calls initRecordStoryOnline. That method fetches the story's address JSON on an io thread,
 * prefers a cached local file when one exists, and starts the player. Player state changes pass
 * through upUI to switch the activity's loading, cover and play-button views, and a finished
 * download is stored in StoryAndVideoCacheWrapper so later plays can find the file. The share and
 * delete buttons pause playback and run their own background requests. onAttach must run before
 * onViewCreated, because that is where storyActivity is set.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.PhotoShareToAppActivity;
import com.qihoo360.homecamera.mobile.activity.PlayAndRecordStoryActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.db.StoryAndVideoCacheWrapper;
import com.qihoo360.homecamera.mobile.entity.AlbumShareEntity;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.ShareStory;
import com.qihoo360.homecamera.mobile.entity.ShareStoryEntity;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.StoryAddress;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.player.Player;
import com.qihoo360.homecamera.mobile.ui.storyui.RecordButton;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.QHStatAgentHelper;
import com.qihoo360.homecamera.mobile.utils.ToastUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.qihoo360.homecamera.mobile.widget.CamAlertDialog;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * A simple fragment subclass for replaying an online story.
 * Activities that contain this fragment must implement
 * {@link BasePlayerFragment.OnFragmentInteractionListener} to handle interaction events.
 * Use the {@link ReplayOnlineStoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ReplayOnlineStoryFragment extends BasePlayerFragment implements View.OnClickListener, Player.StateChangedListener, Player.ErrorListener, Player.VideoDownloadCompleteListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys: newInstance stores the story under ARG_PARAM1 and the device info under
     * ARG_PARAM2, and onCreate reads them back under the same keys.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * The story being replayed; its id, storyUrl, cover fields and name feed the address, share
     * and delete requests, the cache lookups and the share entity.
     */
    private Story story;
    /**
     * Device info from the arguments; only the share request reads its sn, while the cache and
     * delete calls read the host activity's deviceInfo instead.
     */
    private DeviceInfo deviceInfo;


    /**
     * The play button's displayed text doubles as the play/pause state: onClick compares it with
     * the pause string to decide whether a tap pauses or starts playback.
     */
    public RecordButton play;
    private Button re_record;
    /**
     * Despite its name this is the share button (R.id.share_button); it is enabled and disabled
     * together with the delete and play buttons.
     */
    private Button trial_button;

    private CamAlertDialog delStoryAlertDialog;

    private CamAlertDialog tipsDialog;

    private boolean errorFlag;

    private TextView title;

    private GridView video_share_grid_layout;

    private PlayAndRecordStoryActivity storyActivity;

    /**
     * upUI sets this to 1 on PLAYING and PAUSED and to 0 on STOPPED.
     */
    private Object PLAY_STATE;
    private ImageView close;

    private ShareStory shareStory;

    /**
     * The last fetched address whose downloadUrl was non-empty, set in initRecordStoryOnline's
     * onNext.
     */
    private StoryAddress address;

    String name;
    private CamAlertDialog camAlertDialog;

    public boolean isclick = false;
    /**
     * ispause starts true, is cleared when a tap starts or resumes playback, and is set again by
     * the pause, delete and share actions.
     */
    public boolean ispause = true;


    /**
     * Wraps the host activity; storyActivity keeps a strong copy taken in onAttach, which onDetach
     * nulls before clearing this reference.
     */
    private SoftReference<PlayAndRecordStoryActivity> softReference;

    /**
     * 是否已获取过播放地址
     */
    private boolean hasInitVideoPlay;
    /**
     * The path or URL last handed to the player; once set, a play tap resumes the player instead
     * of fetching the address again.
     */
    private String playedLoaclPath;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ReplayOnlineStoryFragment.
     */
    public static ReplayOnlineStoryFragment newInstance(Story story, DeviceInfo deviceInfo) {
        // Arguments go into a Bundle so the framework can rebuild the fragment with the same story
        // and device after recreation through the empty constructor.
        ReplayOnlineStoryFragment fragment = new ReplayOnlineStoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAM1, story);
        args.putParcelable(ARG_PARAM2, deviceInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public ReplayOnlineStoryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, story and deviceInfo stay null, yet the click handlers and
            // requests dereference them.
            story = getArguments().getParcelable(ARG_PARAM1);
            deviceInfo = getArguments().getParcelable(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_replay_online_story, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // storyActivity is already set here by onAttach; registering as download listener lets
        // videoDownloadComplete cache the file once the player finishes downloading it.
        storyActivity.headset_id.setVisibility(View.GONE);
        storyActivity.player.setVideoDownloadCompleteListener(this);
        play = (RecordButton) view.findViewById(R.id.button_play);
        play.setButton_image(getResources().getDrawable(R.drawable.icon_play_online));
        play.setButton_text(getString(R.string.play));
        play.setOnClickListener(this);


        re_record = (Button) view.findViewById(R.id.del_story);
        re_record.setOnClickListener(this);

        trial_button = (Button) view.findViewById(R.id.share_button);
        trial_button.setOnClickListener(this);

        // The black surface covers the video area until upUI handles PLAYING and hides it.
        storyActivity.black_surface.setVisibility(View.VISIBLE);
        // With no connection the method returns early: the buttons stay enabled but nothing is
        // fetched, and a later play tap only shows the network toast.
        if (!Utils.isNetworkAvailable(Utils.context)) {
            return;
        }
        // On mobile data the confirm dialog appears only while Constants.HAS_SHOW_NET_TIPS is
        // false; if it was already accepted, nothing starts here and the first play tap triggers
        // the fetch through the hasInitVideoPlay check in onClick.
        if (Utils.isMoblieNetwork(Utils.context)) {
            if (!Constants.HAS_SHOW_NET_TIPS) {
                tipsDialog = new CamAlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.upload_for_mobile_net).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Declining mobile-data playback closes the whole host activity, not just
                        // this fragment.
                        getActivity().finish();
                    }
                }).setPositiveButton(R.string.continue_down, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // Setting the flag after starting the fetch means later openings of this
                        // screen skip the dialog.
                        initRecordStoryOnline();
                        Constants.HAS_SHOW_NET_TIPS = true;
                        storyActivity.download.setVisibility(View.VISIBLE);
                        storyActivity.rocketAnimation.start();
                        storyActivity.try_view.setVisibility(View.GONE);
                    }
                }).show();
            }
        } else {
            //判断是否已经有wifi网
            if (Utils.isNetworkAvailable(Utils.context)) {
                // On a non-mobile connection the address fetch starts at once, with the loading
                // animation shown and the retry view hidden until upUI takes over.
                initRecordStoryOnline();
                storyActivity.download.setVisibility(View.VISIBLE);
                storyActivity.rocketAnimation.start();
                storyActivity.try_view.setVisibility(View.GONE);
            } else {
                //提示网络异常，无法连接互联网设备
                CameraToast.show(getString(R.string.network_disabled), Toast.LENGTH_SHORT);
                re_record.setEnabled(false);
                trial_button.setEnabled(false);
                play.setEnabled(false);
                storyActivity.try_view.setVisibility(View.VISIBLE);
                storyActivity.download.setVisibility(View.GONE);
                storyActivity.rocketAnimation.stop();
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        // The interaction is forwarded only while attached, because onDetach nulls mListener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    private BasePlayerFragment.OnFragmentInteractionListener mListener;

    @Override
    public void onAttach(Activity context) {
        // The cast throws ClassCastException before the listener check when the host is not a
        // PlayAndRecordStoryActivity.
        softReference = new SoftReference<PlayAndRecordStoryActivity>((PlayAndRecordStoryActivity) context);
        storyActivity = softReference.get();
        super.onAttach(storyActivity);
        // The host must also implement OnFragmentInteractionListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof BasePlayerFragment.OnFragmentInteractionListener) {
            mListener = (BasePlayerFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Nulling storyActivity makes upUI return early for state changes that arrive after
        // detaching.
        storyActivity = null;
        softReference.clear();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.del_story:
                // Delete first pauses playback and resets the button to play, so the story is not
                // playing while the confirmation dialog is open; the count 1 fills the dialog
                // message.
                ispause = true;
                play.setButton_image(getResources().getDrawable(R.drawable.icon_play_online));
                play.setButton_text(getString(R.string.play));
                if (storyActivity.player != null) {
                    storyActivity.player.pause();
                }
                showDelstoryalertdialog(1);
                break;
            case R.id.record_button:
                CLog.d("--------->button_play");
                // If the button currently shows the pause text, playback is running, so this tap
                // pauses and flips the button back to play.
                if (TextUtils.equals(play.getExampleString(), getString(R.string.pause))) {
                    play.setButton_image(getResources().getDrawable(R.drawable.icon_play_online));
                    play.setButton_text(getString(R.string.play));
                    if (storyActivity.player != null) {
                        storyActivity.player.pause();
                    }
                    ispause = true;
                } else {
                    // A connection is required even when a cached local file would be played.
                    if (Utils.isNetworkAvailable(storyActivity)) {
                        //播放
                        if (!TextUtils.isEmpty(playedLoaclPath)) {
                            play.setButton_image(getResources().getDrawable(R.drawable.icon_end));
                            play.setButton_text(getString(R.string.pause));
                            if (storyActivity.player != null) {
                                storyActivity.player.pause();
                                storyActivity.player.play();
                            }
                            ispause = false;
                        } else {
                            //获取播放的视频信息
                            //没有保存到本地的，首次播放直接获取播放的地址进行播放
                            final String local = StoryAndVideoCacheWrapper.getInstance().getVideoCache(storyActivity.deviceInfo.sn,story);
                            if (TextUtils.isEmpty(local)) {
                                if (Utils.isNetworkAvailable(storyActivity)) {
                                    //首次进页面在wifi 状态下
                                    if (!hasInitVideoPlay) {
                                        initRecordStoryOnline();
                                    } else {
                                        play.setButton_image(getResources().getDrawable(R.drawable.icon_end));
                                        play.setButton_text(getString(R.string.pause));
                                        if (storyActivity.player != null) {
                                            storyActivity.player.pause();
                                            storyActivity.player.play();
                                        }
                                    }
                                    //首次
                                    ispause = false;
                                } else {
                                    CameraToast.show("网络异常", Toast.LENGTH_SHORT);
                                }
                            } else {
                                // A saved copy: the address request hands its path to the player.
                                initRecordStoryOnline();
                                ispause = false;
                            }
                        }
                    } else {
                        CameraToast.show("网络异常", Toast.LENGTH_SHORT);
                        break;
                    }
                }
                break;
            case R.id.share_button:
                ispause = true;
                play.setButton_image(getResources().getDrawable(R.drawable.icon_play_online));
                play.setButton_text(getString(R.string.play));
                if (storyActivity.player != null) {
                    storyActivity.player.pause();
                }
                // Share pauses first, then requests a share link using the fragment's own
                // deviceInfo serial, and records a stat event.
                getShareUrl(deviceInfo.sn,story);
                QHStatAgentHelper.commitCommonEvent("S_Record_yl003");
                break;
        }
    }


     /**
      * On subscription, on an io thread, posts sn, story id, the account qid and a fixed version
      * string to /storyRecord/createShare. It then blocks while Glide downloads the cover at
      * 500x500, using cover_url when non-empty and cover otherwise. The response is parsed into
      * ShareStoryEntity, and only errorCode 0 reaches onNext. A non-zero code is dropped by the
      * filter, so neither onNext nor onError runs and no toast appears.
      */
     public void getShareUrl(final String sn, final Story story) {

        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                //构造参数提交给分享
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("sn", sn);
                param.put("id", story.id);
                param.put("qid", AccUtil.getInstance().getQID());
                param.put("version", "Android-1.3.123");
                CLog.d(param);
                String responseStr = OkHttpUtils.post()
                        .params(param)
                        .headers(null)
                        .url("/storyRecord/createShare").build().execute();
                //下载封面图片
                try {
                    // future.get blocks the io thread until the cover file is ready; an
                    // interruption or a load failure goes to onError, which shows the
                    // share-failure toast.
                    FutureTarget<File> future = Glide
                            .with(storyActivity)
                            .load(TextUtils.isEmpty(story.cover_url) ? story.cover : story.cover_url)
                            .downloadOnly(500, 500);
                    File imageFile = future.get();
                    if (imageFile != null) {
                        // imagePath is written on the io thread before the response is emitted, so
                        // showDialog on the main thread reads the downloaded cover path.
                        imagePath = imageFile.getAbsolutePath();
                        subscriber.onNext(responseStr);
                    } else {
                        subscriber.onError(new Throwable(responseStr));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }

            }
        }).map(new Func1<String, ShareStoryEntity>() {
            @Override
            public ShareStoryEntity call(String s) {
                Gson gson = new Gson();
                ShareStoryEntity shareStoryEntity = gson.fromJson(s, ShareStoryEntity.class);
                return shareStoryEntity;
            }
        })
                .filter(new Func1<ShareStoryEntity, Boolean>() {
                    @Override
                    public Boolean call(ShareStoryEntity shareStoryEntity) {
                        return shareStoryEntity.errorCode == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShareStoryEntity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        CameraToast.show(getString(R.string.get_share_url_fail), Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onNext(ShareStoryEntity shareStoryEntity) {

                        //显示一个弹出框给分享
                        String s = shareStoryEntity.getShareUrl(story.id, "story",sn);
                        showDialog(s);
                        CLog.d(s);
                    }
                });
    }

    /**
     * 弹出删除故事的提醒框
     */
    public void showDelstoryalertdialog(int story_num) {
        // On OK, shows a loading tip and posts the activity's device serial and the story id as
        // "ids" to /storyRecord/deleteInfo on an io thread. On success the activity finishes; on
        // failure a toast is shown. Cancel only dismisses the dialog.
        delStoryAlertDialog = new CamAlertDialog.Builder(storyActivity).setTitle(R.string.tips_47).setMessage(getString(R.string.del_story_msg, story_num)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                storyActivity.showTipsDialog(getString(R.string.del_story), R.drawable.icon_loading, true);
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("sn", storyActivity.deviceInfo.getSn());
                        param.put("ids", story.id);
                        param.put("version", "Android-1.3.123");
                        String rp = null;
                        try {
                            rp = OkHttpUtils.post().headers(null).params(param).url("/storyRecord/deleteInfo").build().execute();
                            // The finally block sends onCompleted after the response, which is
                            // emitted as a single string.
                            subscriber.onNext(rp);
                        } finally {
                            subscriber.onCompleted();
                        }
                    }
                }).subscribeOn(Schedulers.io()).flatMap(new Func1<String, Observable<Map<String, String>>>() {
                    @Override
                    public Observable<Map<String, String>> call(String s) {
                        Gson gson = new Gson();
                        // Success needs both errorCode and statusCode to be 0 and a data object
                        // present, whose fields become a string map. Any other body becomes an
                        // error carrying the raw response; a missing data object throws, which
                        // also reaches onError.
                        Head head = gson.fromJson(s, Head.class);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (head.errorCode == 0 && head.statusCode == 0) {
                                Map<String, String> myMap = gson.fromJson(jsonObject.optJSONObject("data").toString(), new TypeToken<Map<String, String>>() {
                                }.getType());
                                return Observable.just(myMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Observable.error(new Throwable(s));
                        }
                        return Observable.error(new Throwable(s));
                    }
                }).flatMap(new Func1<Map<String, String>, Observable<Story>>() {
                    @Override
                    public Observable<Story> call(Map<String, String> stringStringMap) {
                        // The map's contents are not read; this step just re-emits the deleted
                        // story once, so onNext can close the activity.
                        ArrayList<Story> stories = new ArrayList<Story>();
                        stories.add(story);
                        return Observable.from(stories);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Story>() {
                    @Override
                    public void onCompleted() {
                        // Completion dismisses the confirm dialog and the loading tip; onNext has
                        // already called finish on the activity by then.
                        dialogInterface.dismiss();
                        storyActivity.hideTipsDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        storyActivity.hideTipsDialog();
                        ToastUtil.showToast(storyActivity, R.string.del_story_fail, Toast.LENGTH_SHORT);
                        CLog.d(String.format("the error is :%s", e.getMessage()));
                    }

                    @Override
                    public void onNext(Story o) {
                        CLog.d(String.format("the o %s", o.toJson()));
                        storyActivity.finish();
                    }
                });
            }
        }).setCancelable(true).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create();
        delStoryAlertDialog.show();
    }

    private String imagePath;

    /**
     * Packs the cover path saved by getShareUrl, the story name, the share URL and type 6 into an
     * AlbumShareEntity, opens the share activity, and pauses the player.
     */
    public void showDialog(final String url) {
        AlbumShareEntity entity = new AlbumShareEntity();
        entity.image = imagePath;
        entity.type = 6;
        entity.info = story.name;
        entity.url = url;
        PhotoShareToAppActivity.startActivityFromEntity(entity, getActivity());
        storyActivity.player.pause();

    }

    /**
     * 获取视频播放地址并开始播放
     */
    private void initRecordStoryOnline() {
        // On an io thread, GETs story.storyUrl's URL without headers or params and parses the body
        // into a StoryAddress. If a cached file exists for this device and story, its path goes
        // into the address's local field. An empty body or any exception becomes an error that is
        // only logged, so the play button is left unchanged.
        Observable<StoryAddress> storyAddressObservable = Observable.create(new Observable.OnSubscribe<StoryAddress>() {
            @Override
            public void call(Subscriber<? super StoryAddress> subscriber) {
                try {
                    String s = OkHttpUtils.get().isHttps(false).isDebug(false).url(story.storyUrl.getUrl()).params(null).headers(null).build().execute();
                    StoryAddress storyAddress = new StoryAddress();
                    if (!TextUtils.isEmpty(s)) {
                        Gson gson = new Gson();
                        storyAddress = gson.fromJson(s, StoryAddress.class);
                        if (storyAddress != null) {
                            final String local = StoryAndVideoCacheWrapper.getInstance().getVideoCache(storyActivity.deviceInfo.sn,story);
                            if (!TextUtils.isEmpty(local)) {
                                storyAddress.local = local;
                            }
                        }
                        subscriber.onNext(storyAddress);
                    } else {
                        subscriber.onError(new Throwable("oss response is null"));
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                    e.printStackTrace();
                }
                subscriber.onCompleted();
            }
        });
        storyAddressObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<StoryAddress>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                CLog.e("e------->" + e.getMessage());
            }

            @Override
            public void onNext(final StoryAddress storyAddress) {
                // Both are set on every delivered address, even when downloadUrl is empty; then
                // nothing plays and playedLoaclPath stays empty.
                hasInitVideoPlay = true;
                play.setEnabled(true);
                if (storyAddress != null) {
                    if (!TextUtils.isEmpty(storyAddress.downloadUrl)) {
                        address = storyAddress;
                        play.setButton_image(getResources().getDrawable(R.drawable.icon_end));
                        play.setButton_text(getString(R.string.pause));
                        String path = "";
                        if (!TextUtils.isEmpty(storyAddress.local)) {
                            path = storyAddress.local;
                            File localFile = new File(path);
                            if (!localFile.exists()) {
                                // The cached entry points at a file that no longer exists, so
                                // playback falls back to streaming from downloadUrl.
                                path = storyAddress.downloadUrl;
                                //删除多于的
                                Observable.create(new Observable.OnSubscribe<Boolean>() {
                                    @Override
                                    public void call(Subscriber<? super Boolean> subscriber) {
                                        StoryAndVideoCacheWrapper.getInstance().remove(storyActivity.deviceInfo.sn,storyAddress.downloadUrl);
                                    }
                                }).subscribeOn(Schedulers.newThread());
                            } else {
                                path = Uri.fromFile(localFile).toString();
                            }
                        } else {
                            path = storyAddress.downloadUrl;
                            storyActivity.player.setUri(path);
                            CLog.d("the path:" + path);
                        }
                        CLog.d("local :" + path);
                        // Recording the chosen path lets later play taps take the resume branch in
                        // onClick.
                        playedLoaclPath = path;
                        storyActivity.player.setUri(path);
                        storyActivity.player.play();
                    }
                }
                CLog.d(String.format("the story IS : %s", storyAddress.toString()));
            }
        });
    }

    @Override
    public void stateChanged(Player player, Player.State state) {
        // Player state changes are forwarded to upUI, which does the view work on the main thread.
        upUI(state);
    }

    public void upUI(Player.State state) {
        // Returns when detached; otherwise it emits the state on a new thread and observes it on
        // the main thread, so calls from any thread update views safely.
        if (storyActivity == null) {
            return;
        } else {
            Observable.just(state).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Player.State>() {
                @Override
                public void call(final Player.State state) {
                    switch (state) {
                        // BUFFERING shows the loading text, download view, black cover and image,
                        // hides the retry view, and restarts the animation.
                        case BUFFERING:
                            if (storyActivity != null) {
                                storyActivity.down_progress.setText(R.string.inner_loading);
                                //加载数据的话，视频封面也得显示
                                Utils.ensureVisbility(View.VISIBLE, storyActivity.download, storyActivity.down_progress, storyActivity.black_surface, storyActivity.im);
                                Utils.ensureVisbility(storyActivity.try_view, View.GONE);
                                if (storyActivity.rocketAnimation != null) {
                                    storyActivity.rocketAnimation.start();
                                }
                            }
                            break;
                        case PLAYING:
                            // PLAYING removes the cover, placeholder and loading views and shows
                            // the pause label on the button.
                            storyActivity.black_surface.setVisibility(View.GONE);
                            storyActivity.defa.setVisibility(View.GONE);
                            if (storyActivity.rocketAnimation != null) {
                                storyActivity.rocketAnimation.stop();
                            }
                            storyActivity.down_progress.setVisibility(View.GONE);
                            storyActivity.download.setVisibility(View.GONE);
                            PLAY_STATE = 1;
                            play.setButton_image(getResources().getDrawable(R.drawable.icon_end));
                            play.setButton_text(getString(R.string.pause));
                            break;
                        // PAUSED only stops the animation; the tap handlers set the button label
                        // themselves.
                        case PAUSED:
                            if (storyActivity.rocketAnimation != null) {
                                storyActivity.rocketAnimation.stop();
                            }
                            PLAY_STATE = 1;
                            break;
                        // STOPPED resets the button to play, the seek bar to 0 and the time to
                        // "00:00", shows the placeholder, and shows the delete and share buttons
                        // again.
                        case STOPPED:
                            if (storyActivity.rocketAnimation != null) {
                                storyActivity.rocketAnimation.stop();
                            }
                            PLAY_STATE = 0;
                            if (storyActivity != null && storyActivity.defa != null) {
                                storyActivity.defa.setVisibility(View.VISIBLE);
                            }
                            play.setButton_image(getResources().getDrawable(R.drawable.icon_play_online));
                            play.setButton_text(getString(R.string.play));
                            storyActivity.sb.setProgress(0);
                            storyActivity.time_long_one.setText("00:00");
                            re_record.setVisibility(View.VISIBLE);
                            trial_button.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the activity reference again and dismisses camAlertDialog if one was set.
        softReference.clear();
        if (camAlertDialog != null) {
            camAlertDialog.dismiss();
            camAlertDialog = null;
        }
    }

    @Override
    public void onResume() {
        // Page timing for stats starts in onResume and ends in onPause under the same page name.
        QHStatAgent.onPageStart(getActivity(), "ReplayOnlineStoryFragment");
        super.onResume();
    }

    @Override
    public void onPause() {
        QHStatAgent.onPageEnd(getActivity(), "ReplayOnlineStoryFragment");
        super.onPause();
    }

    @Override
    public void error(Player player, Player.Error error, String errorMessage) {
        CLog.d(errorMessage);
        // Player errors can arrive off the main thread, so the UI changes are posted through
        // runOnUiThread.
        storyActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraToast.show("播放失败", Toast.LENGTH_LONG);
                if (storyActivity != null) {
                    // black_surface appears in both visibility calls; the second call wins, so it
                    // ends up visible along with the retry view and the failure text.
                    Utils.ensureVisbility(View.GONE, storyActivity.download, storyActivity.black_surface, storyActivity.im);
                    Utils.ensureVisbility(View.VISIBLE, storyActivity.black_surface, storyActivity.try_view, storyActivity.down_progress);
                    storyActivity.down_progress.setText("播放失败");
                }
            }
        });
    }

    /**
     * 下载完成后保存本地缓存
     */
    @Override
    public void videoDownloadComplete(String downloadPath) {
        CLog.d("the local path is :" + downloadPath);
        // An empty path is ignored; otherwise the file is saved under the activity's device serial
        // and this story, which is where getVideoCache looks in onClick and initRecordStoryOnline.
        if (!TextUtils.isEmpty(downloadPath)) {
            //保存
            StoryAndVideoCacheWrapper.getInstance().saveVideoCache(storyActivity.deviceInfo.sn,downloadPath,story);

        }
    }
}
