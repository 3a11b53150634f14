/*
 * Lets the user pick where to share album entries or a recorded story, then hands the choice to
 * the share helper. Entries arrive as a list through startActivity, and a story arrives as
 * separate extras through startActivityFromEntity. onCreate tells the two apart by whether the
 * list extra is present. For anything but a single entry with ftype other than 1, onCreate
 * registers with the album manager and asks it for a share link, which actionPerformed stores in
 * mUrl. Weibo replies come back through onNewIntent, and every activity result is forwarded to the
 * same helper.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.entity.AlbumInfo;
import com.qihoo360.homecamera.mobile.entity.AlbumShareEntity;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.share.AlbumShareControl;
import com.qihoo360.homecamera.mobile.utils.share.ShareToWeChatAndWeibo;

import java.util.ArrayList;

/**
 * Chooses where to share: WeChat friend or moments, Weibo, QQ or another app. One picture is sent
 * as the picture itself; small videos and several entries go as a web link from the server, with
 * the first thumbnail as its picture. A recorded story (AlbumShareEntity) goes as its link.
 */
public class PhotoShareToAppActivity extends BaseActivity implements ActionListener, View.OnClickListener {

    /**
     * Two sets of keys: EXTRA_LIST carries entries, the other four carry a story; onCreate reads
     * the story keys only when the list is absent.
     */
    private static final String EXTRA_LIST = "share_list";
    private static final String EXTRA_IMAGE = "share_image";
    private static final String EXTRA_TYPE = "share_type";
    private static final String EXTRA_INFO = "share_info";
    private static final String EXTRA_URL = "share_url";

    /** Local picture sent or shown with the link. */
    private String mImagePath;
    private String mTitle;
    private String mText;
    private String mUrl;
    private String mSn;
    /**
     * True only for exactly one entry whose ftype is not 1, in which case the picture is sent
     * without a link and mUrl may stay null.
     */
    private boolean mOnlyImage;

    /**
     * Shares album entries whose thumbnails are already on the phone.
     */
    public static void startActivity(ArrayList<ImageInfoEntity> list, Activity activity) {
        Intent intent = new Intent(activity, PhotoShareToAppActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_LIST, new ArrayList<>(list));
        activity.startActivity(intent);
    }

    public static void startActivityFromEntity(AlbumShareEntity entity, Activity activity) {
        Intent intent = new Intent(activity, PhotoShareToAppActivity.class);
        intent.putExtra(EXTRA_IMAGE, entity.image);
        intent.putExtra(EXTRA_TYPE, entity.type);
        intent.putExtra(EXTRA_INFO, entity.info);
        intent.putExtra(EXTRA_URL, entity.url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_share_to_app);
        for (int id : new int[]{R.id.share_wx_friend, R.id.share_wx_circle, R.id.share_weibo, R.id.share_qq,
                R.id.share_more, R.id.share_cancel, R.id.share_outside}) {
            findViewById(id).setOnClickListener(this);
        }
        ArrayList<ImageInfoEntity> list = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
        // With no list this is a story, so info serves as both title and text. mOnlyImage stays
        // false, so the url from the extra must be non-empty before any share button does
        // anything.
        if (list == null) {
            mImagePath = getIntent().getStringExtra(EXTRA_IMAGE);
            mTitle = getIntent().getStringExtra(EXTRA_INFO);
            mText = mTitle;
            mUrl = getIntent().getStringExtra(EXTRA_URL);
            return;
        }
        // An empty list leaves nothing to share, so the screen closes at once.
        if (list.isEmpty()) {
            finish();
            return;
        }
        ImageInfoEntity first = list.get(0);
        mImagePath = first.getThumbPath();
        mSn = first.sn;
        // With ipcTitle null or "", the default album title is used, and the share text is built
        // by formatting the title into album_share_text.
        mTitle = TextUtils.isEmpty(first.ipcTitle) ? getString(R.string.album_share_default_title) : first.ipcTitle;
        mText = getString(R.string.album_share_text, mTitle);
        // For example, one picture gives true and is sent as is; one entry with ftype 1, or two
        // pictures, gives false and waits for a server link.
        mOnlyImage = list.size() == 1 && first.ftype != 1;
        if (!mOnlyImage) {
            // The listener is registered before the request is sent, so the link or the error
            // reaches actionPerformed.
            GlobalManager.getInstance().getAlbumManager().registerActionListener(this);
            showTipsDialog(getString(R.string.album_getting_share_url), R.drawable.icon_loading, true);
            GlobalManager.getInstance().getAlbumManager().asyncCreateAlbumShare(mSn, list);
        }
    }

    @Override
    protected void onDestroy() {
        // This also runs when no listener was registered, as on the mOnlyImage path.
        GlobalManager.getInstance().getAlbumManager().removeActionListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_cancel || id == R.id.share_outside) {
            finish();
            return;
        }
        // While the link is still loading, or the story came without a url, share clicks are
        // ignored and the screen stays open.
        if (!mOnlyImage && TextUtils.isEmpty(mUrl)) {
            return;
        }
        ShareToWeChatAndWeibo share = GlobalManager.getInstance().getShareToWeChatAndWeibo();
        if (id == R.id.share_wx_friend || id == R.id.share_wx_circle) {
            // The same call serves both WeChat targets; the boolean is true only for moments.
            share.shareCameraWX(mImagePath, mTitle, mText, mUrl, id == R.id.share_wx_circle, mOnlyImage, mSn);
            finish();
        } else if (id == R.id.share_weibo) {
            // Weibo answers through onNewIntent.
            share.shareCameraWB(mImagePath, mText, mUrl, this, mOnlyImage, mSn);
        } else if (id == R.id.share_qq) {
            share.shareCameraQQ(mImagePath, mTitle, mText, mUrl, this, mOnlyImage);
            finish();
        } else if (id == R.id.share_more) {
            // The "more" target sends a text share carrying the text, the link and the picture
            // path.
            AlbumInfo.AlbumShareInfo info = new AlbumInfo.AlbumShareInfo();
            info.shareDicType = AlbumInfo.ShareDicTypes.MORE;
            info.shareDataType = AlbumInfo.ShareDataTypes.Text;
            info.QQText = mText;
            info.shareUrl = mUrl;
            info.sharePath = mImagePath;
            new AlbumShareControl(this).share(info, this);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes getIntent return the Weibo reply from now on.
        setIntent(intent);
        GlobalManager.getInstance().getShareToWeChatAndWeibo().handleWeiboResponse(intent);
        // The Weibo click does not close the screen, so it closes here once the reply is handled.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GlobalManager.getInstance().getShareToWeChatAndWeibo().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getProperty() {
        return 0;
    }

    @Override
    public Object actionPerformed(int actionId, Object... args) {
        // When the link arrives, the dialog goes away and the screen stays open so a target can be
        // tapped. When the request fails, the message is shown and the screen closes. Any other
        // action is returned as not processed.
        switch (actionId) {
            case 66322443:
                hideTipsDialog();
                mUrl = ((AlbumShareEntity) args[0]).url;
                return Boolean.TRUE;
            case 66322444:
                hideTipsDialog();
                CameraToast.showErrorToast((String) args[0]);
                finish();
                return Boolean.TRUE;
            default:
                return Actions.ACTION_NOT_PROCESSED;
        }
    }
}
