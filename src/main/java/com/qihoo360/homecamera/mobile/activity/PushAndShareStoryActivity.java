package com.qihoo360.homecamera.mobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.AlbumShareEntity;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.ShareStoryEntity;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;

import java.io.File;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shown once a recorded story is saved: it can be pushed to the robot, which then has it to play,
 * or shared (a share page of the story). Extras: uploadToken and story (JSON), devSn.
 */
public class PushAndShareStoryActivity extends BaseActivity implements View.OnClickListener {

    private static final String VERSION = "Android-1.3.123";

    private Story mStory;
    private UploadToken mUploadToken;
    private String mSn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_and_share_story);
        Gson gson = new Gson();
        mStory = gson.fromJson(getIntent().getStringExtra("story"), Story.class);
        mUploadToken = gson.fromJson(getIntent().getStringExtra("uploadToken"), UploadToken.class);
        mSn = getIntent().getStringExtra("devSn");
        if (mStory == null || TextUtils.isEmpty(mSn)) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.push_story_name)).setText(mStory.name);
        Glide.with(this).load(cover()).placeholder(R.drawable.ic_launcher).into((ImageView) findViewById(R.id.push_story_cover));
        findViewById(R.id.push_story_back).setOnClickListener(this);
        findViewById(R.id.push_story_push).setOnClickListener(this);
        findViewById(R.id.push_story_share).setOnClickListener(this);
        findViewById(R.id.push_story_done).setOnClickListener(this);
    }

    private String cover() {
        if (mUploadToken != null && !TextUtils.isEmpty(mUploadToken.cover)) {
            return mUploadToken.cover;
        }
        return TextUtils.isEmpty(mStory.cover_url) ? mStory.cover : mStory.cover_url;
    }

    /** The id the server gave the recording. */
    private String recordId() {
        return TextUtils.isEmpty(mStory.serverIntID) ? mStory.id : mStory.serverIntID;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push_story_push:
                pushToRobot();
                break;
            case R.id.push_story_share:
                share();
                break;
            case R.id.push_story_back:
            case R.id.push_story_done:
                finish();
                break;
        }
    }

    /** Sends the recording to the robot. */
    private void pushToRobot() {
        showTipsDialog(getString(R.string.story_pushing), R.drawable.icon_loading, true);
        Observable.create(new Observable.OnSubscribe<Head>() {
            @Override
            public void call(Subscriber<? super Head> subscriber) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("sn", mSn);
                    params.put("id", recordId());
                    params.put("version", VERSION);
                    String rs = OkHttpUtils.post().params(params).url("/storyRecord/push").build().execute();
                    subscriber.onNext(new Gson().fromJson(rs, Head.class));
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Head>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                CLog.e(e);
                hideTipsDialog();
                CameraToast.show(getString(R.string.story_push_fail), Toast.LENGTH_SHORT);
            }

            @Override
            public void onNext(Head head) {
                hideTipsDialog();
                CameraToast.show(getString(head != null && head.errorCode == 0 ? R.string.story_push_ok
                        : R.string.story_push_fail), Toast.LENGTH_SHORT);
            }
        });
    }

    /** Creates the story's share page and opens the share screen with its cover. */
    private void share() {
        showTipsDialog(getString(R.string.tips_loading), R.drawable.icon_loading, true);
        Observable.create(new Observable.OnSubscribe<AlbumShareEntity>() {
            @Override
            public void call(Subscriber<? super AlbumShareEntity> subscriber) {
                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("sn", mSn);
                    params.put("id", recordId());
                    params.put("qid", AccUtil.getInstance().getQID());
                    params.put("version", VERSION);
                    String rs = OkHttpUtils.post().params(params).url("/storyRecord/createShare").build().execute();
                    ShareStoryEntity shareStoryEntity = new Gson().fromJson(rs, ShareStoryEntity.class);
                    String url = shareStoryEntity == null || shareStoryEntity.errorCode != 0 ? null
                            : shareStoryEntity.getShareUrl(recordId(), "story", mSn);
                    if (url == null) {
                        throw new Exception(rs);
                    }
                    File image = Glide.with(getApplicationContext()).load(cover()).downloadOnly(500, 500).get();
                    AlbumShareEntity entity = new AlbumShareEntity();
                    entity.image = image.getAbsolutePath();
                    entity.type = 6;
                    entity.info = mStory.name;
                    entity.url = url;
                    subscriber.onNext(entity);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AlbumShareEntity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                CLog.e(e);
                hideTipsDialog();
                CameraToast.show(getString(R.string.get_share_url_fail), Toast.LENGTH_LONG);
            }

            @Override
            public void onNext(AlbumShareEntity entity) {
                hideTipsDialog();
                PhotoShareToAppActivity.startActivityFromEntity(entity, PushAndShareStoryActivity.this);
            }
        });
    }
}
