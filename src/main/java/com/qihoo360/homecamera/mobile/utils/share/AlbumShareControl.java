package com.qihoo360.homecamera.mobile.utils.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.entity.AlbumInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.ShareUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Each instance holds one WeChat API created at construction, plus Weibo objects that are created
 * on the first Weibo share and rebuilt on later ones.
 */
public class AlbumShareControl {

    /**
     * Used for toasts, SDK creation and starting QQ intents; if it is an Activity it also serves
     * as the fallback activity for the Weibo send.
     */
    private Context mContext;

    /**
     * Written by AuthListener and by the Weibo exception path; the send path reads the stored
     * token through AccessTokenKeeper rather than this field.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Null until the first Weibo share and again after onDestroy; handleWeiboResponse ignores
     * intents while it is null.
     */
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Rebuilt with the caller's activity on each Weibo share; a failed send with no stored auth
     * starts authorization through it, and handleAuthorizeCallBack feeds activity results back to
     * it.
     */
    private SsoHandler mSsoHandler;
    /**
     * Rebuilt on each Weibo share and passed along with the send request.
     */
    private AuthInfo mAuthInfo;
    /**
     * Held weakly so this object does not keep a finished activity in memory; messageShare reads
     * it back and falls back to mContext.
     */
    private WeakReference<Activity> mActivity;

    /**
     * Set in the constructor; ISWXAppInstalled falls back to the global manager's instance only if
     * it is null.
     */
    private IWXAPI api;

    /**
     * Registers the app id with WeChat once, so that later sendReq calls on the same api object
     * are accepted.
     */
    public AlbumShareControl(Context context) {
        mContext = context;
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // A static flag in the Weibo SDK, so it switches on SDK logging for the whole process, not
        // just this instance.
        LogUtil.sIsLogEnable = true;
    }

    /**
     * Dispatches on shareDicType; any value not tested here does nothing. The activity is only
     * used by the Weibo and MORE branches.
     */
    public void share(AlbumInfo.AlbumShareInfo info, Activity activity) {
        if (info.shareDicType == AlbumInfo.ShareDicTypes.WXCircle || info.shareDicType == AlbumInfo.ShareDicTypes.WXFriend) {
            shareToWeChat(info);
        } else if (info.shareDicType == AlbumInfo.ShareDicTypes.Weibo) {
            shareToWeibo(info, activity);
        } else if (info.shareDicType == AlbumInfo.ShareDicTypes.QQ || info.shareDicType == AlbumInfo.ShareDicTypes.QQZone) {
            shareToQQ(info);
        } else if (info.shareDicType == AlbumInfo.ShareDicTypes.MORE) {
            // For MORE, the URL is appended after a newline and ">>>": QQText "Look" with shareUrl
            // "u" gives "Look\n>>>u", and an empty shareUrl leaves just "Look".
            String shareData = info.QQText;
            if(TextUtils.isEmpty(info.shareUrl)){
                shareData = info.QQText ;
            }else{
                shareData = info.QQText + "\n>>>" + info.shareUrl;
            }
            Utils.shareTextWay(activity, shareData);
        }
    }

    /**
     * Checks that WeChat is installed and only then that it supports the API, showing a toast for
     * whichever check fails first. It returns false in both failure cases.
     */
    public boolean ISWXAppInstalled() {
        if (api == null) {
            api = GlobalManager.getInstance().getShareToWeChatAndWeibo().getWXAPI();
        }
        boolean isWXAppUsable = api.isWXAppInstalled();
        if(!isWXAppUsable){
            CameraToast.show(mContext, R.string.not_install_wx, Toast.LENGTH_SHORT);
        }else{
            isWXAppUsable = api.isWXAppSupportAPI();
            if(!isWXAppUsable){
                CameraToast.show(mContext, R.string.not_match_wx_version, Toast.LENGTH_SHORT);
            }

        }
        return isWXAppUsable;
    }

    /**
     * When WXCircleText and WXFriendTitle are both empty, the image at the share path is sent.
     * Otherwise a webpage object is sent, and its URL is set only when shareUrl is non-empty. The
     * same path supplies the thumbnail in both modes.
     */
    private void shareToWeChat(AlbumInfo.AlbumShareInfo info) {
        CLog.d("ShareWeChat ===>>>");
        if (ISWXAppInstalled()) {
            CLog.d("ShareWeChat ===>>> 1-1");

            WXMediaMessage msg;
            if (TextUtils.isEmpty(info.WXCircleText)&&TextUtils.isEmpty(info.WXFriendTitle)) {
                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = info.getSharePath();

                msg = new WXMediaMessage(imgObj);
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                msg = new WXMediaMessage(webpage);
                if (!TextUtils.isEmpty(info.shareUrl)) {
                    webpage.webpageUrl = info.shareUrl;
                }

            }
            // Takes a thumbnail bounded to 100 by 100 from the share path and attaches it as bytes
            // to whichever message type was chosen above.
            Bitmap thumbBmp = ShareUtil.extractThumbNail(info.getSharePath(), 100, 100, true);
            msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp suffix from buildTransaction keeps transaction ids distinct between
            // sends.
            req.transaction = buildTransaction(mContext.getString(R.string.app_data));
            req.message = msg;

            // A timeline post carries only a title taken from WXCircleText, while a chat share
            // carries both a title and a description.
            if (info.shareDicType == AlbumInfo.ShareDicTypes.WXCircle) { // 朋友圈
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                msg.title = info.WXCircleText;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;
                msg.title = info.WXFriendTitle;
                msg.description = info.WXFriendDescription;
            }
            api.sendReq(req);
        }
    }

    /**
     * Appends the current epoch milliseconds to the type: "img" at 12345 ms gives "img12345", and
     * a null type gives just "12345".
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void setActivity(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    /**
     * A null info is ignored, but a null activity throws. AuthInfo and SsoHandler are recreated on
     * every call, so authorization runs against the latest activity.
     */
    private void shareToWeibo(AlbumInfo.AlbumShareInfo info, Activity activity) {
        CLog.d("ShareWeibo ===>>>");
        if (null != info) {
            if (null == activity) {
                throw new RuntimeException("Activity is NULL");
            }
            // 创建新浪微博的认证对象
            mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            setActivity(activity);

            CLog.d("ShareWeibo Sso ===>>>1-1");
            // 创建SsoHandler对象
            mSsoHandler = new SsoHandler(activity, mAuthInfo);

            CLog.d("ShareWeibo ===>>>1-2");
            shareWeibo(info);
        }
    }

    /**
     * Creates and registers the Weibo API on first use. The share stops with a toast only when
     * Weibo is installed but too old for the API; if the app is not installed, the message is
     * still built and sent. Both remaining branches call messageShare.
     */
    private void shareWeibo(AlbumInfo.AlbumShareInfo info) {


        CLog.d("ShareWeibo ===>>> Begin");
        if (mWeiboShareAPI == null) {
            // 创建微博分享接口实例
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp();

        }
        CLog.e("ShareWeibo ===>>> isWeiboAppSupportAPI:" + mWeiboShareAPI.isWeiboAppSupportAPI());
        if (mWeiboShareAPI.isWeiboAppInstalled() && (!mWeiboShareAPI.isWeiboAppSupportAPI())) {
            CameraToast.show(R.string.share_weibo_new_error, Toast.LENGTH_LONG);

        } else if (info.shareDataType == AlbumInfo.ShareDataTypes.Gif) {
            messageShare(info);
        } else {
            messageShare(info);
        }

    }

    /**
     * The text gets the URL the same way share() does for MORE. Image and Gif attach the file only
     * when it exists on disk, while MESSAGE_HTML attaches the path without that check. Other data
     * types send text only.
     */
    private void messageShare(AlbumInfo.AlbumShareInfo info) {
        CLog.d("ShareWeibo ===>>> messageShare");
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
        TextObject textObject = new TextObject();
        String shareText = info.WeiboText;
        if(TextUtils.isEmpty(info.shareUrl)){
            shareText = info.WeiboText ;
        }else{
            shareText = info.WeiboText + "\n>>>" + info.shareUrl;
        }
        textObject.text = shareText;
        weiboMessage.textObject = textObject;

        if (info.shareDataType == AlbumInfo.ShareDataTypes.Image) {
            File imageFile = new File(info.getSharePath());
            if (imageFile.exists()) {
                ImageObject imageObject = new ImageObject();
                imageObject.imagePath = info.getSharePath();
                weiboMessage.imageObject = imageObject;
            }
        }
        if (info.shareDataType == AlbumInfo.ShareDataTypes.Gif) {
            File imageFile = new File(info.getSharePath());
            if (imageFile.exists()) {
                ImageObject imageObject = new ImageObject();
                imageObject.imagePath = info.getSharePath();
                weiboMessage.imageObject = imageObject;
            }
        }
        if (info.shareDataType == AlbumInfo.ShareDataTypes.MESSAGE_HTML) {
            ImageObject imageObject = new ImageObject();
            imageObject.imagePath = info.getSharePath();
            weiboMessage.imageObject = imageObject;
        }
        //以下为发送请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // A millisecond timestamp serves as the transaction id.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        AuthInfo authInfo = mAuthInfo;
        // The send uses an empty token string when no token has been stored.
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(mContext);
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        CLog.d("ShareWeibo ===>>> token=" + token);
        // The activity from setActivity is preferred, then mContext if it is an Activity. If
        // neither is available, the request is only logged and dropped.
        Activity activity = null;
        if (mActivity != null) {
            activity = mActivity.get();
        }
        if (activity == null) {
            if (mContext instanceof Activity) {
                activity = (Activity) mContext;
            }
        }

        if (activity == null) {
            CLog.e("ShareWeibo ===>>> activity  null !!!");
        } else {
            // If the SDK reports an exception and a stored authorization exists, the token is only
            // reloaded into mAccessToken. Otherwise SSO authorization starts with an AuthListener.
            // A completed callback persists the token parsed from the returned bundle.
            mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException exception) {
                    CLog.e("ShareWeibo ===>>> WeiboAuthListener WeiboException:" + exception.getMessage());
                    if (AccessTokenKeeper.hasAuthed(mContext)) {
                        CLog.d("ShareWeibo ===>>>1-3 hasAuthed true");
                        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);

                    } else {
                        CLog.d("ShareWeibo ===>>>1-3 hasAuthed false");
                        // mSsoHandler is always set here, because shareToWeibo assigns it before
                        // shareWeibo reaches messageShare.
                        mSsoHandler.authorize(new AuthListener(info));
                    }
                }

                @Override
                public void onComplete(Bundle bundle) {
                    CLog.d("ShareWeibo ===>>> WeiboAuthListener onComplete");

                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    AccessTokenKeeper.writeAccessToken(mContext, newToken);
                }

                @Override
                public void onCancel() {
                    CLog.d("ShareWeibo ===>>> WeiboAuthListener onCancel");

                }
            });
        }

    }

    /**
     * @param intent The Intent passed to Activity
     * @see IWeiboShareAPI#handleWeiboResponse
     */
    public void handleWeiboResponse(Intent intent) {
        // Passes an intent returned by Weibo to the SDK, which reports the outcome through
        // mWeiboResponse.
        CLog.d("ShareWeibo ===>>> handleWeiboResponse");
        if (mWeiboShareAPI != null) {
            mWeiboShareAPI.handleWeiboResponse(intent, mWeiboResponse);
        }
    }

    //微博分享的回调
    private IWeiboHandler.Response mWeiboResponse = new IWeiboHandler.Response() {
        @Override
        public void onResponse(BaseResponse baseResp) {
            // Success, cancel and failure each show their own toast, and any other error code is
            // ignored without feedback.
            switch (baseResp.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    CLog.d("ShareWeibo ===>>> onResponse-?>ERR_OK");
                    CameraToast.showToast(mContext, R.string.share_weibo_send_success);
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    CLog.d("ShareWeibo ===>>> onResponse-?>ERR_CANCEL");
                    CameraToast.showToast(mContext, R.string.share_weibo_send_cancel);
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    CLog.d("ShareWeibo ===>>> onResponse-?>ERR_FAIL");
                    CameraToast.showToast(mContext, R.string.share_weibo_send_failed);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the result of SSO authorization started from messageShare. It keeps the share info
     * it was created for.
     */
    private class AuthListener implements WeiboAuthListener {
        public AlbumInfo.AlbumShareInfo mInfo ;
        public AuthListener(AlbumInfo.AlbumShareInfo info) {
            Gson  gson  = new Gson();
            // Logs the whole share info serialized to JSON by Gson.
            CLog.d("ShareWeibo ===>>> AuthListener() "+gson.toJson(info));
             mInfo = info ;
        }

        @Override
        public void onComplete(Bundle values) {
            CLog.d("ShareWeibo ===>>> WeiboAuthListener onComplete");
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Only a token whose session is valid is persisted and confirmed with a toast.
            if (mAccessToken.isSessionValid()) {

                CLog.d("ShareWeibo ===>>> WeiboAuthListener 授权成功");
                AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);

                CameraToast.showToast(mContext, R.string.share_auth_success);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

            } else {
                // If the failed response carries a "code" value, it is appended to the failure
                // message on a new line.
                String code = values.getString("code");
                String message = mContext.getResources().getString(R.string.share_auth_failed);
                CLog.d("ShareWeibo ===>>> WeiboAuthListener 授权失败");
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                CameraToast.showToast(mContext, message);
            }
        }

        @Override
        public void onCancel() {
            CLog.e("ShareWeibo ===>>> WeiboAuthListener 授权取消:");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            CLog.e("ShareWeibo ===>>> WeiboException:"+e.getMessage());
            // The exception text goes straight into the toast shown to the user.
            CameraToast.showToast(mContext, "Auth exception : " + e.getMessage());
        }

    }

    /**
     * Has no effect until a Weibo share has created the SsoHandler.
     */
    public void handleAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
        CLog.d(String.format("requestCode --- %s, resultCode --- %s, data --- %s", requestCode, resultCode, data));
        CLog.d("ShareWeibo ===>>> handleAuthorizeCallBack:" + mSsoHandler);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Null until the first initQQData call, and that null is what makes initQQData build the
     * target lists only once.
     */
    private List<ResolveInfo> mResolveInfoList = null;
    /**
     * Substrings that are matched against the class names of the resolved activities.
     */
    private List<String> QQ_TARGET_LIST = new ArrayList<String>();
    private List<String> QZONE_TARGET_LIST = new ArrayList<String>();

    /**
     * The target lists are built only on the first call, but the package manager is queried on
     * every call, so apps installed later are found. A null query result becomes an empty list, so
     * the field is never null afterwards.
     */
    private void initQQData() {

        if (mResolveInfoList == null) {
            QQ_TARGET_LIST = new ArrayList<String>();
            QQ_TARGET_LIST.add("com.tencent.mobileqq.activity.JumpActivity");

            QZONE_TARGET_LIST = new ArrayList<String>();
            QZONE_TARGET_LIST.add("com.qzone");

        }
        final PackageManager pkgMgr = mContext.getPackageManager();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");

        List<ResolveInfo> resolveInfo = pkgMgr.queryIntentActivities(intent, 0);
        if (resolveInfo == null) {
            resolveInfo = new ArrayList<ResolveInfo>();
        }
        mResolveInfoList = resolveInfo;
    }

    /**
     * The break leaves only the inner loop, so when several activities match, the last one in the
     * list wins. Any type other than QQ or QQZone returns null.
     */
    public ResolveInfo getResolveInfo(AlbumInfo.ShareDicTypes dicTypes) {
        initQQData();
        ResolveInfo info = null;
        if (mResolveInfoList != null) {
            if (dicTypes == AlbumInfo.ShareDicTypes.QQ) {
                for (ResolveInfo rInfo : mResolveInfoList) {
                    for (String item : QQ_TARGET_LIST) {
                        if (rInfo.activityInfo.name.contains(item)) {
                            info = rInfo;
                            break;
                        }
                    }
                }
            } else if (dicTypes == AlbumInfo.ShareDicTypes.QQZone) {
                for (ResolveInfo rInfo : mResolveInfoList) {
                    for (String item : QZONE_TARGET_LIST) {
                        if (rInfo.activityInfo.name.contains(item)) {
                            info = rInfo;
                            break;
                        }
                    }
                }
            }
        }

        return info;
    }

    /**
     * Shows the not-installed toast when no matching activity is found.
     */
    public boolean isTencentAppInstalled(AlbumInfo.ShareDicTypes dicTypes) {

        ResolveInfo info = getResolveInfo(dicTypes);
        boolean appInstalled = false;
        if (info == null) {
            CameraToast.show(R.string.share_app_not_install, Toast.LENGTH_SHORT);
        } else {
            appInstalled = true;
        }
        return appInstalled;
    }

    /**
     * Shows the not-installed toast when no QQ or Qzone activity matches the requested type.
     */
    public void shareToQQ(AlbumInfo.AlbumShareInfo info) {
        initQQData();
        ResolveInfo resolveInfo = getResolveInfo(info.shareDicType);
        if (resolveInfo != null) {
            shareToQQ(resolveInfo, info);
        } else {
            CameraToast.show(R.string.share_app_not_install, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The intent names the resolved component directly, so no chooser appears.
     */
    private void shareToQQ(ResolveInfo resolveInfo, AlbumInfo.AlbumShareInfo info) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);

        String shareText = info.QQText;
        if(TextUtils.isEmpty(info.shareUrl)){
            shareText = info.QQText ;
        }else{
            shareText = info.QQText + "\n>>>" + info.shareUrl;
        }

        // Text and MESSAGE_HTML are sent as text. Image and Gif send the share path as
        // EXTRA_STREAM, and Qzone also receives the text. Other data types send an intent with no
        // type or extras.
        if (info.shareDataType == AlbumInfo.ShareDataTypes.Text || info.shareDataType == AlbumInfo.ShareDataTypes.MESSAGE_HTML) {
            intent.setType("text/*");
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
        } else if (info.shareDataType == AlbumInfo.ShareDataTypes.Image || info.shareDataType == AlbumInfo.ShareDataTypes.Gif) {
            intent.setType("image/*");
            if (info.shareDicType == AlbumInfo.ShareDicTypes.QQZone) {

                intent.putExtra(Intent.EXTRA_TEXT, shareText);
            }
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(info.getSharePath()));
        }
        // A new task is needed because mContext need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any exception from starting the activity, such as no matching activity, is printed and
        // swallowed.
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sockets are created from its own TLS context rather than from the superclass. That context
     * is set up with WeiboX509TrustManager and no key managers.
     */
    class WeiboSSLSocketFactory extends SSLSocketFactory {
        /**
         * Any NoSuchAlgorithmException from this initializer surfaces through the constructor's
         * throws clause.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public WeiboSSLSocketFactory(KeyStore truststore) throws UnrecoverableKeyException,
                NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
            super(truststore);

            X509TrustManager tm = new WeiboX509TrustManager();
            // With null key managers no client certificate is offered, and a null SecureRandom
            // selects the default source.
            sslContext.init(null, new TrustManager[]{tm}, null);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

    }

    // Delegates certificate checks to the platform's default trust manager
    class WeiboX509TrustManager implements X509TrustManager {
        private final X509TrustManager defaultTrustManager;

        /**
         * Initializing the factory with a null KeyStore loads the platform's default trust store,
         * and the first X509 manager found is kept. If none is found the field stays null, every
         * check throws CertificateException, and getAcceptedIssuers returns an empty array.
         */
        WeiboX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    found = (X509TrustManager) manager;
                    break;
                }
            }
            defaultTrustManager = found;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager == null ? new X509Certificate[0] : defaultTrustManager.getAcceptedIssuers();
        }

    }

    /**
     * The Weibo API is cleared so that the next share creates and registers a new one, and the
     * activity reference is released. The WeChat api and the SsoHandler are kept.
     */
    public void onDestroy() {

        if (mWeiboShareAPI != null) {
            mWeiboShareAPI = null;
        }
        if (mActivity != null) {
            mActivity.clear();
            mActivity = null;
        }
    }
}
