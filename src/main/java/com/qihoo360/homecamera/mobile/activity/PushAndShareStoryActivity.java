/*
 * Reads the story and upload token from JSON extras, plus the device serial, and offers pushing
 * the recording to the robot or sharing it. Both actions hand callWithTips a tip text, a Callable
 * that makes the request, a failure message and an Action1 that receives the result. The push
 * request and the share request both send the serial, the id from recordId and VERSION.
 */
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
import com.qihoo360.homecamera.mobile.core.net.Api;
import com.qihoo360.homecamera.mobile.entity.AlbumShareEntity;
import com.qihoo360.homecamera.mobile.entity.Head;
import com.qihoo360.homecamera.mobile.entity.ShareStoryEntity;
import com.qihoo360.homecamera.mobile.entity.Story;
import com.qihoo360.homecamera.mobile.entity.UploadToken;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.CameraToast;

import java.io.File;
import java.util.concurrent.Callable;

import rx.functions.Action1;

/**
 * Shown once a recorded story is saved: it can be pushed to the robot, which then has it to play,
 * or shared (a share page of the story). Extras: uploadToken and story (JSON), devSn.
 */
public class PushAndShareStoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the "version" parameter with both the push request and the share request.
     */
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
        // The story and the serial are required; the upload token may be missing, and cover() then
        // falls back to the story's own covers.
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

    /**
     * Picks the token's cover first, then the story's cover_url, then its cover.
     */
    private String cover() {
        if (mUploadToken != null && !TextUtils.isEmpty(mUploadToken.cover)) {
            return mUploadToken.cover;
        }
        return TextUtils.isEmpty(mStory.cover_url) ? mStory.cover : mStory.cover_url;
    }

    /** The id the server gave the recording. */
    private String recordId() {
        // serverIntID is used when it is not empty, and the story's id otherwise.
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
        callWithTips(getString(R.string.story_pushing), new Callable<Head>() {
            @Override
            public Head call() {
                return Api.request(true, "/storyRecord/push", Head.class, "sn", mSn, "id", recordId(), "version", VERSION);
            }
        }, R.string.story_push_fail, new Action1<Head>() {
            @Override
            public void call(Head head) {
                // The push counts as done only when errorCode is 0; any other code shows the
                // failure text.
                CameraToast.show(getString(head.errorCode == 0 ? R.string.story_push_ok : R.string.story_push_fail),
                        Toast.LENGTH_SHORT);
            }
        });
    }

    /** Creates the story's share page and opens the share screen with its cover. */
    private void share() {
        callWithTips(getString(R.string.tips_loading), new Callable<AlbumShareEntity>() {
            @Override
            public AlbumShareEntity call() throws Exception {
                ShareStoryEntity shareStoryEntity = Api.request(true, "/storyRecord/createShare", ShareStoryEntity.class,
                        "sn", mSn, "id", recordId(), "qid", AccUtil.getInstance().getQID(), "version", VERSION);
                // The URL is null both on a server error and when getShareUrl returns null, and
                // either case throws, so no entity is returned.
                String url = shareStoryEntity.errorCode != 0 ? null : shareStoryEntity.getShareUrl(recordId(), "story", mSn);
                if (url == null) {
                    throw new Exception("createShare: " + shareStoryEntity.errorCode);
                }
                // get() blocks until Glide has a 500 by 500 copy of the cover as a local file,
                // whose path becomes the share image.
                File image = Glide.with(getApplicationContext()).load(cover()).downloadOnly(500, 500).get();
                AlbumShareEntity entity = new AlbumShareEntity();
                entity.image = image.getAbsolutePath();
                entity.type = 6;
                entity.info = mStory.name;
                entity.url = url;
                return entity;
            }
        }, R.string.get_share_url_fail, new Action1<AlbumShareEntity>() {
            @Override
            public void call(AlbumShareEntity entity) {
                // The finished entity, with the cover file, the story name and the share URL,
                // opens the share screen.
                PhotoShareToAppActivity.startActivityFromEntity(entity, PushAndShareStoryActivity.this);
            }
        });
    }
}
