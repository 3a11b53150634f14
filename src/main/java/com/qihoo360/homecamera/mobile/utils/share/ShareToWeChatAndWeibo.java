/*
 * Shares camera snapshots, playback links and live-stream captions to WeChat, Weibo and QQ through
 * their Android SDKs, building each platform's message object and showing a toast when a client is
 * missing or a result comes back. The constructor creates and registers the WeChat and Weibo APIs
 * and the QQ instance, and the share methods reuse them. Each share method sets shareType, and
 * onActivityResult uses it to send the returned intent to the Weibo SSO handler (1) or the QQ
 * listener (2). shareCameraWB and shareToWeibo use a stored Weibo token when AccessTokenKeeper
 * reports one; otherwise they start SSO authorization, and its callback continues the share. The
 * hosting screen must forward onActivityResult and handleWeiboResponse, and call onDestroy to drop
 * the activity and share state.
 */
package com.qihoo360.homecamera.mobile.utils.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.ShareCameraActivity;
import com.qihoo360.homecamera.mobile.db.PadInfoWrapper;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.ImageUtil;
import com.qihoo360.homecamera.mobile.utils.ShareUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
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
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToWeChatAndWeibo {

    private static final String TAG = ShareToWeChatAndWeibo.class.getSimpleName();
	/**
	 * Supplies resources, toasts and SDK creation; shareWeibo also uses it as the activity when
	 * the weak reference is empty and it is itself an Activity.
	 */
	private Context mContext;
	/**
	 * Created and registered in the constructor; ISWXAppInstalled recreates it if it is null.
	 */
	private IWXAPI api;

	/**
	 * Link prefix that expects a device serial number appended as the sn query value.
	 */
	public static final String SHARE_URL_ROOT = "http://jia.example/mobile/view.html?sn=";
	/**
	 * Link prefix that expects an aid value appended as the query value.
	 */
	public static final String SHARE_URL_FORESHOW_ROOT = "http://jia.example/mobile/view.html?aid=";

	/**
	 * Weibo token parsed in the SSO callbacks of shareCameraWB and AuthListener; sendWeibo reads
	 * it, so one of those flows must have completed first.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Held weakly so this helper does not keep a finished screen alive; shareWeibo reads it when
	 * it needs an activity to launch the Weibo request.
	 */
	private WeakReference<Activity> mActivity;

	/**
	 * Set by shareToWeibo and read by shareWeibo and getWeiboShareString; onDestroy clears it.
	 */
	private ShareInfo mShareInfo;

	/** 分享到微博 */
	private AuthInfo mAuthInfo;
	/**
	 * Replaced by shareWeibo on every call and created lazily by the other Weibo methods;
	 * handleWeiboResponse is a no-op while it is null.
	 */
	private IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Set when an authorization starts so handleAuthorizeCallBack can pass the activity result
	 * back to the same handler.
	 */
	private SsoHandler mSsoHandler;

	/**
	 * Routes onActivityResult: 0 for WeChat (ignored), 1 for Weibo SSO, 2 for QQ. It holds
	 * whatever the last share method that sets it wrote.
	 */
	private int shareType = 0;

	/** 分享到QQ */
	private Tencent mTencent;
	/**
	 * One listener instance is given both to shareToQQ and to Tencent.onActivityResultData, so the
	 * result toasts come from the same object.
	 */
	private QQReturnListener mListener;
	
	/**
	 * Registers the WeChat app id before any sendReq, builds the Weibo AuthInfo with its redirect
	 * URL and scope list, and registers the Weibo share API. Every share path relies on these
	 * objects.
	 */
	public ShareToWeChatAndWeibo(Context context){
	    mContext = context;
	    api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        
        // Turns on the Weibo SDK's own logging for the whole process, not just this instance.
        LogUtil.sIsLogEnable = true;
        // 创建微博实例
        mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();
        
        // Passes the application context, so the Tencent instance does not hold on to whatever
        // context this helper was built with.
        mTencent =Tencent.createInstance("YOUR_QQ_APP_ID",context.getApplicationContext());
        mListener = new QQReturnListener();
	}
	
	/**
	 * Returns the same registered instance the share methods use, so callers see the same
	 * registration.
	 */
	public IWXAPI getWXAPI(){
	    return api;
	}

	/**
	 * Each call replaces the previous reference; the activity is not kept alive by it.
	 */
	public void setActivity(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Appends the current millisecond time to the type, e.g. "img" at time 12345 gives "img12345";
	 * a null type gives just "12345".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	/**
	 * Sends an app-extend message to a WeChat chat, carrying device JSON in extInfo and a
	 * thumbnail taken from the snapshot file. If the client is absent or cannot handle the API, it
	 * shows a toast instead.
	 */
	public void shareShotCutToWechatFriend(DeviceInfo deviceInfo,String snapPath) {
	    
		WXAppExtendObject appdata = new WXAppExtendObject();
		// Requires both that the client is installed and that it supports the API; either failing
		// leads to the toast branch.
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			// 构造一个WXAppExtendObject对象，用于封装需要发送和接收的信息
			JSONObject jsonObject = new JSONObject();
			// A JSONException is only printed, and whatever keys were added before it are still
			// sent as extInfo.
			try {
				jsonObject.put("public_camera", deviceInfo.toJson());
				jsonObject.put("shareCode", "shareCode");
				jsonObject.put("nick", "360用户");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			appdata.extInfo = jsonObject.toString();

			WXMediaMessage msg = new WXMediaMessage();
			msg.title = mContext.getString(R.string.shared_short_cut_title_string);
			msg.description = mContext.getString(R.string.share_camera_public_to_wechat);
			msg.mediaObject = appdata;
			// The thumbnail is extracted from the snapshot path within 200x200.
			msg.setThumbImage(ShareUtil.extractThumbNail(snapPath,200,200,true));

			// 构造一个Req对象
			final SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction is a resource string prefix plus the current time, via
			// buildTransaction.
			req.transaction = buildTransaction(mContext.getString(R.string.app_data));
			req.message = msg;
			// WXSceneSession targets a single chat rather than Moments.
			req.scene = SendMessageToWX.Req.WXSceneSession;

			// 调用api接口发送数据到微信
			api.sendReq(req);

		} else {
            CameraToast.show(mContext, R.string.wechat_not_install, Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * 分享到微信好友
	 * @param fileName
	 * @param shareWxCallBack
	 */
	public void sendCamToWechatFriend(String fileName,String camName,ShareCameraActivity.ShareWxCallBack shareWxCallBack) {
		// Shares a webpage link to a WeChat chat: fileName is passed as the share URL, the
		// launcher icon becomes the thumbnail, and camName fills both the title and content
		// formats. shareCameraWX checks installation again and also checks API support.
		if (api.isWXAppInstalled()) {
			shareCameraWX(null,
					mContext.getString(R.string.shared_wechat_title,camName),
					mContext.getString(R.string.shared_wechat_content, camName),
					fileName,
					false,
					ImageUtil.drawableToBitmap(mContext.getResources().getDrawable(
							R.drawable.ic_launcher)));
		} else {
            CameraToast.show(mContext, R.string.wechat_not_install, Toast.LENGTH_LONG);
		}
	}

	/**
	 * 分享到微信朋友圈
	 * @param fileName
	 * @param shareWxCallBack
	 */
	public void sendCamToWechatCircle(String fileName,ShareCameraActivity.ShareWxCallBack shareWxCallBack) {
		// Same as the friend variant but with flag true for Moments, and titles without a camera
		// name.
		if (api.isWXAppInstalled()) {

			shareCameraWX(null,
					mContext.getString(R.string.shared_wechat_title),
					mContext.getString(R.string.shared_wechat_content),
					fileName,
					true,
					ImageUtil.drawableToBitmap(mContext.getResources().getDrawable(
							R.drawable.ic_launcher)));
			// succ() runs as soon as shareCameraWX returns; it does not wait for any result from
			// WeChat.
			shareWxCallBack.succ();
		} else {
			CameraToast.show(mContext, R.string.wechat_not_install, Toast.LENGTH_LONG);
		}
	}
	
	// flag 0 好友列表 1 朋友圈
	public void shareToWechatCircle(String strPath, String strTitle,String strDescription,boolean flag) {
		// Shares an image file to WeChat: flag true targets Moments and false a chat. It stops
		// with a toast if the client or the file is missing, and stops silently on an empty title.
		if (!(api.isWXAppInstalled() && api.isWXAppSupportAPI())) {
            CameraToast.show(mContext, R.string.wechat_not_install, Toast.LENGTH_LONG);
			return;
		}
		// A null or empty title returns without any toast.
		if (strTitle == null || strTitle.length() == 0) {
			return;
		}
		CLog.d("snapCallbck=========------------->we");
		File file = new File(strPath);
		if (!file.exists()) {
			String tip = mContext.getString(R.string.send_img_file_not_exist);
            // The toast includes the missing path so the user sees which file was not found.
            CameraToast.showToast(mContext, tip + " path = " + strPath);
			return;
		}
		WXImageObject imgObj = new WXImageObject();
		// WeChat receives the image by path, not as bytes, so the file must still exist when the
		// client reads it.
		imgObj.setImagePath(strPath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = strTitle;
		msg.description = strDescription;
		// The thumbnail is extracted within 100x100 and converted to bytes with bmpToByteArray.
		msg.thumbData = ShareUtil.bmpToByteArray(ShareUtil.extractThumbNail(strPath,100,100,true), true);
		
		msg.title = strTitle;
		msg.description = strDescription;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		if (flag) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		api.sendReq(req);
		CLog.d("snapCallbck=========------------->send complete");
	}
	
	/**
	 * 用于判断微信有没有安装
	 */
	public boolean ISWXAppInstalled() {
		// Creates the API lazily when it is null, shows a short toast when WeChat is absent, and
		// returns the installed flag either way.
		if (null == api) {
			api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID");
		}
		boolean flag = api.isWXAppInstalled();
		if (flag == false) {
            CameraToast.show(mContext, R.string.not_install_wx, Toast.LENGTH_SHORT);
		}
		return flag;
	}

	/**
	 * 分享回放到微信
	 * @param startTime
	 * @param nickName
	 * @param shareUrl
	 * @param flag
	 * @param thumbImage
	 */
	public void shareCameraWX(String startTime, String nickName,String content,String shareUrl,boolean flag,Bitmap thumbImage) {
	    // Sends a webpage link to WeChat with a thumbnail scaled from thumbImage; shareType 0
	    // tells onActivityResult to ignore the return.
	    if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
	        shareType = 0;
	        // 初始化一个WXWebpageObject对象
	        WXWebpageObject wbo = new WXWebpageObject();
	        wbo.webpageUrl = shareUrl;
	
	        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
	        WXMediaMessage msg = new WXMediaMessage(wbo);
	      
	        msg.title = nickName;
	        msg.description = content;
	       // createScaledBitmap scales to exactly 100x100, ignoring aspect ratio, so a 400x200
	       // image is stretched to a square.
	       Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbImage, 100, 100, true);
	       // If no usable thumbnail is produced, the method returns without sending or showing a
	       // toast.
	       if (thumbBmp != null && !thumbBmp.isRecycled()) {
	           msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
	       } else {
	           return;
	       }
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        // Long plus String concatenates, e.g. time 12345 and nickName "cam" give "12345cam"; a
	        // null nickName gives "12345null".
	        req.transaction = String.valueOf(System.currentTimeMillis()+nickName);
	        req.message = msg;
	        if (flag) {
	            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享到朋友圈
	        } else {
	            req.scene = SendMessageToWX.Req.WXSceneSession; // 分享给朋友
	        }
	
	        api.sendReq(req);
	    } else {
            CameraToast.show(mContext, R.string.wechat_not_install, Toast.LENGTH_LONG);
	    }
	
	}

    /**
     * Decodes the watermark drawable at full size or at half size, depending on needCompress.
     */
    private Bitmap getWaterMarkBmp(boolean needCompress) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills in the bounds; the second decode below produces the bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kibot_watermark, options);
        options.inJustDecodeBounds = false;
        if(needCompress){
            // With a sample size of 2, a 200x100 watermark decodes to 100x50.
            options.inSampleSize=2;//水印取原图二分之一
        } else {
            options.inSampleSize=1;
        }
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kibot_watermark, options);
    }
	/***
	 * 分享到微信好友/朋友圈
	 * @param fileName
	 * @param nickName
	 * @param content
	 * @param shareUrl
	 * @param flag
	 * @param onlyShareImage
	 */
	public void shareCameraWX(String fileName,String nickName,String content,String shareUrl,boolean flag,final boolean onlyShareImage,String sn) {
		// Shares either a watermarked image (onlyShareImage) or a webpage link to WeChat, chooses
		// chat or Moments from flag, and sets the description from the device serial.
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
			shareType = 0;

			WXMediaMessage msg;
			Bitmap thumbBmp;
			if(onlyShareImage){
				WXImageObject io = new WXImageObject();
                // The image-mode thumbnail is scaled within 90x160, while the shared image itself
                // is scaled within 1920x1088 with a full-size watermark.
                thumbBmp = ShareUtil.getScaledImage(fileName, 90F,160F,true);
                
                Bitmap srcBmpObj = ShareUtil.getScaledImage(fileName, 1920F, 1088F, false);
				ShareUtil.waterMarkBitmap(srcBmpObj,getWaterMarkBmp(false), true);
                // The message refers to water_marked.jpg in the SD cache by path, the same file
                // shareCameraQQ uses, so WeChat shares whatever is in that file when it reads it.
                io.imagePath = FileUtil.getmSDCacheDir() + "water_marked.jpg";
				
				msg = new WXMediaMessage(io);
			} else {
				// 初始化一个WXWebpageObject对象
				WXWebpageObject wbo = new WXWebpageObject();
				wbo.webpageUrl = shareUrl;
				// 用WXWebpageObject对象初始化一个WXMediaMessage对象
				msg = new WXMediaMessage(wbo);
				
				thumbBmp = ShareUtil.getScaledImage(fileName, 100F, 100F, true);
            }

            // If the scaled thumbnail is null or recycled, nothing is sent and no toast is shown.
            if (thumbBmp != null && !thumbBmp.isRecycled()) {
                msg.thumbData = ShareUtil.bmpToByteArray(thumbBmp, true);
            } else {
                return;
            }
            msg.title = nickName;
            // The description comes from getDesBySn(sn), which chooses one of two fixed captions.
            msg.description = getDesBySn(sn);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis()+nickName);
			req.message = msg;
			if (flag) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享到朋友圈
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession; // 分享给朋友
			}

			api.sendReq(req);
		} else {
            CameraToast.show(mContext, R.string.wechat_not_install, Toast.LENGTH_LONG);
		}

	}

	/**
	 * 分享图片到微博
	 * @param imagePath
	 * @param text
	 * @param activity
	 */
	public void shareWeiboImage(String imagePath,String text,Activity activity){
		// Shares a watermarked image plus text to Weibo, sending the stored token and auth info
		// with the request. The listener stores any valid new token it receives.
		if (mWeiboShareAPI ==null){
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		}
		// The version check applies only when the Weibo app is installed; when it is absent, the
		// request is still sent.
		if (mWeiboShareAPI.isWeiboAppInstalled()){
			if(!mWeiboShareAPI.isWeiboAppSupportAPI()){
				CameraToast.showToast(mContext, R.string.share_weibo_new_error);
				return;
			}
		}
		ShareUtil.getScaledImage(imagePath, 960F, 640F, true);
		
		Bitmap srcBmpObj = ShareUtil.getScaledImage(imagePath, 960F, 640F, false);
		// The image is scaled within 960x640 and gets a half-size watermark; the bitmap returned
		// by waterMarkBitmap is what is attached.
		Bitmap thumbBmpObj = ShareUtil.waterMarkBitmap(srcBmpObj,
	            getWaterMarkBmp(true),false);
		
		
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		
		// Appends the fixed hashtag suffix only when the text does not already contain it, so text
		// that already has it is sent unchanged.
		textObject.text = text.contains("来自#360儿童机器人#") ? text:text+"来自#360儿童机器人#";
		
		
		weiboMessage.textObject = textObject;

		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(thumbBmpObj);
		weiboMessage.imageObject = imageObject;

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = mAuthInfo;
		// With no stored token, an empty string is passed to sendRequest.
		Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper.readAccessToken(mContext);
		String token = "";
		if (oauth2AccessToken != null) {
			token = oauth2AccessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(activity, request, authInfo,
				token, new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException exception) {
						CLog.e(TAG,"WeiboException =>"+exception.getMessage());
						CameraToast.showToast(mContext, R.string.share_auth_failed);
					}

					@Override
					public void onComplete(Bundle bundle) {
						 CLog.d(TAG, "---------->>>");
						 Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
				            // A valid token is saved through AccessTokenKeeper. Otherwise the
				            // failure toast is shown, with the returned code appended when there
				            // is one.
				            if (newToken.isSessionValid()) {
				                CLog.d(TAG, "Auth==>授权成功");
				                AccessTokenKeeper.writeAccessToken(mContext, newToken);
				                CameraToast.showToast(mContext, R.string.share_auth_success);
				            } else {
				                String code = bundle.getString("code");
				                String message = Utils.getString(R.string.share_auth_failed);
				                if (!TextUtils.isEmpty(code)) {
				                    message = message + "\nObtained the code: " + code;
				                }
				                CameraToast.showToast(mContext,message);
				            }
					}
					
					@Override
					public void onCancel() {
						 CLog.d(TAG, "---------->>>");
					}
				});

		
	}
	
	/**
	 * Shares a webpage card with a watermarked image to Weibo. The card gets a 480x320 thumbnail,
	 * and its title and description both come from getDesBySn. Unlike shareWeiboImage, the text is
	 * sent unchanged.
	 */
	public void shareWeiboVedio(String imagePath,String text,String webUrl,Activity activity,String sn){
		CLog.i("test3", "shareWeiboVedio called");
		if (mWeiboShareAPI ==null){
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		}
		if (mWeiboShareAPI.isWeiboAppInstalled()){
			if(!mWeiboShareAPI.isWeiboAppSupportAPI()){
				CameraToast.showToast(mContext, R.string.share_weibo_new_error);
				return;
			}
		}
		Bitmap thumbBmp = ShareUtil.getScaledImage(imagePath, 480F, 320F, true);
		
		Bitmap srcBmpObj = ShareUtil.getScaledImage(imagePath, 960F, 640F, false);
		Bitmap thumbBmpObj = ShareUtil.waterMarkBitmap(srcBmpObj,
	            getWaterMarkBmp(true),false);
		
		// Sends only when both bitmaps are present and not recycled; otherwise it returns with no
		// toast.
		if (thumbBmp!=null && !thumbBmp.isRecycled() && thumbBmpObj != null && !thumbBmpObj.isRecycled()) {
		    
		    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		    TextObject textObject = new TextObject();
		    
		    textObject.text = text;
		    
		    weiboMessage.textObject = textObject;
		    ImageObject imageObject = new ImageObject();
		    imageObject.setImageObject(thumbBmpObj);
		    weiboMessage.imageObject = imageObject;
		    WebpageObject webpageObject = new WebpageObject();
		    // Each card gets a fresh GUID as its identify value.
		    webpageObject.identify = Utility.generateGUID();
		    webpageObject.actionUrl = webUrl;
		    webpageObject.title = getDesBySn(sn);
		    webpageObject.description = getDesBySn(sn);
		    webpageObject.setThumbImage(thumbBmp);
		    weiboMessage.mediaObject = webpageObject;
		    CLog.i("test3", "WeiboMultiMessage called");
		    // 2. 初始化从第三方到微博的消息请求
		    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		    // 用transaction唯一标识一个请求
		    request.transaction = String.valueOf(System.currentTimeMillis());
		    request.multiMessage = weiboMessage;
		    // 3. 发送请求消息到微博，唤起微博分享界面
		    AuthInfo authInfo = mAuthInfo;
		    Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper.readAccessToken(mContext);
		    String token = "";
		    if (oauth2AccessToken != null) {
		        token = oauth2AccessToken.getToken();
		    }
		    mWeiboShareAPI.sendRequest(activity, request, authInfo,
		            token, new WeiboAuthListener() {
		        
		        @Override
		        public void onWeiboException(WeiboException exception) {
		            CLog.e(TAG,"WeiboException =>"+exception.getMessage());
		            CameraToast.showToast(mContext, R.string.share_auth_failed);
		        }
		        
		        @Override
		        public void onComplete(Bundle bundle) {
		            CLog.d(TAG, "---------->>>");
		            Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
		            if (newToken.isSessionValid()) {
		                CLog.d(TAG, "Auth==>授权成功");
		                AccessTokenKeeper.writeAccessToken(mContext, newToken);
		                CameraToast.showToast(mContext, R.string.share_auth_success);
		            } else {
		                String code = bundle.getString("code");
		                String message = Utils.getString(R.string.share_auth_failed);
		                if (!TextUtils.isEmpty(code)) {
		                    message = message + "\nObtained the code: " + code;
		                }
		                CameraToast.showToast(mContext,message);
		            }
		        }
		        
		        @Override
		        public void onCancel() {
		            CLog.d(TAG, "---------->>>");
		        }
		    });
		    
		    
		}
	}
	
	/**
	 * 分享回放到新浪微博
	 * @param fileName 图片路径
	 * @param text 显示文字
	 * @param webUrl 链接
	 * @param activity
	 * @param onlyShareImage 是否分享单独的图片
	 * @param sn 
	 */
	public void shareCameraWB(String fileName,String text,String webUrl,Activity activity,final boolean onlyShareImage,String sn){
		// Entry point for Weibo playback shares: it records the activity and shareType 1, then
		// either shares at once when a token is stored or runs SSO authorization first, which
		// shares on success.
		CLog.i("test2", "shareCameraWB called = "+webUrl);
		
		// Rebuilt only when null, with the same key, redirect URL and scopes as in the
		// constructor.
		if (mAuthInfo == null) {
			mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
			        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		}
		
		if (null == activity) {
			// A null activity is rejected before any state changes, because both the share and the
			// SSO handler need one.
			throw new RuntimeException("Activity is NULL");
		}
		// This must be set before authorization starts, so onActivityResult forwards the SSO
		// result to handleAuthorizeCallBack.
		shareType = 1;
		setActivity(activity);
		if(AccessTokenKeeper.hasAuthed(mContext)){
			if (onlyShareImage) {
			    shareWeiboImage(fileName, text, activity);
				CLog.i("test3", "if shareWeiboImage called");
			} else {
			    shareWeiboVedio(fileName, text, webUrl,activity,sn);
				CLog.i("test3", "if shareWeiboVedio called");
			}
		}else{
			// The handler is stored in the field so handleAuthorizeCallBack can reach it when the
			// activity result arrives.
			mSsoHandler = new SsoHandler(activity, mAuthInfo);
			mSsoHandler.authorize(new WeiboAuthListener() {
			    
			    @Override
			    public void onWeiboException(WeiboException exception) {
			        CameraToast.showToast(mContext, R.string.share_auth_failed);
			    }
			    
			    @Override
			    public void onComplete(Bundle bundle) {
			        mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
			        if (mAccessToken.isSessionValid()) {
			            CLog.d(TAG, "Auth==>授权成功");
			            AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
			            CameraToast.showToast(mContext, R.string.share_auth_success);
			            try {
                            // Blocks the calling thread for one second after storing the token and
                            // before sharing; an interruption only cuts the wait short.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        // Continues with the same branch the caller asked for, using the captured
                        // final arguments.
                        if (onlyShareImage) {
                            shareWeiboImage(fileName, text, activity);
                        }else {
                            shareWeiboVedio(fileName, text, webUrl, activity,sn);
                        }
			        } else {
			            String code = bundle.getString("code");
			            String message = Utils.getString(R.string.share_auth_failed);
			            if (!TextUtils.isEmpty(code)) {
			                message = message + "\nObtained the code: " + code;
			            }
			            CameraToast.showToast(mContext,message);
			        }
			    }
			    
			    @Override
			    public void onCancel() {
			        //授权取消
			    }
			});
		}
	}

	/**
	 * Posts a status to the Weibo update endpoint and shows a success or failure toast based on
	 * the JSON reply. The access token comes from mAccessToken, so an SSO completion must have set
	 * it first.
	 */
	public void sendWeibo(final String content) {
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("status", content));
		params.add(new BasicNameValuePair("access_token", mAccessToken.getToken()));

		HttpClient httpClient = new DefaultHttpClient();
		HttpPost postMethod = new HttpPost("https://api.weibo.com/2/statuses/update.json");
		try {
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(params, "utf-8");
			postMethod.setEntity(p_entity);
			// The HTTP call runs on the calling thread, so Android forbids calling this from the
			// main thread.
			HttpResponse response = httpClient.execute(postMethod);
			String rstr = EntityUtils.toString(response.getEntity());
			CLog.e(TAG, rstr);
			JSONObject json = new JSONObject(rstr);
			// Any reply with an error key counts as failed; every other JSON reply counts as
			// success.
			if (json.has("error")) {
				CameraToast.showToast(mContext, R.string.share_weibo_send_failed);
			} else {
				CameraToast.showToast(mContext, R.string.share_weibo_send_success);
			}
		} catch (UnsupportedEncodingException e) {
			CLog.e(TAG, e.getLocalizedMessage());
		} catch (ClientProtocolException e) {
			CLog.e(TAG, e.getLocalizedMessage());
		} catch (IOException e) {
			CLog.e(TAG, e.getLocalizedMessage());
			CameraToast.showToast(mContext, R.string.share_weibo_send_failed);
		} catch (ParseException e) {
			CLog.e(TAG, e.getLocalizedMessage());
		} catch (JSONException e) {
			CLog.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Weibo share driven by a ShareInfo: a null shareInfo does nothing. Otherwise it stores the
	 * info, rebuilds AuthInfo, and shares at once or after AuthListener completes authorization.
	 */
	public void shareToWeibo(ShareInfo shareInfo, Activity activity) {
		CLog.d(TAG, "ShareWeibo ===>>>");
		if (shareInfo != null) {
			mShareInfo = shareInfo;
			// 初始化微博的分享SDK
			mAuthInfo = new AuthInfo(mContext, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
			        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
			
			if (null == activity) {
				throw new RuntimeException("Activity is NULL");
			}
			setActivity(activity);
			CLog.d(TAG, "ShareWeibo Sso ===>>>1-1");
			// The SSO handler is created before the token check, so it exists even when
			// authorization is not needed.
			mSsoHandler = new SsoHandler(activity, mAuthInfo);
			CLog.d(TAG, "ShareWeibo ===>>>1-2");
			if (AccessTokenKeeper.hasAuthed(mContext)) {
				shareWeibo();
			} else {
				mSsoHandler.authorize(new AuthListener());
			}

		}
	}

	/**
	 * Builds the caption and an optional image from mShareInfo and sends them through a newly
	 * registered Weibo API. mShareInfo must be set, as shareToWeibo does before calling here.
	 */
	private void shareWeibo() {
		CLog.d(TAG, "ShareWeibo >>>");
		// Replaces the field, so later handleWeiboResponse calls go through this new instance.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();

		CLog.e(TAG, "isWeiboAppSupportAPI --->" + mWeiboShareAPI.isWeiboAppSupportAPI());

		if (mWeiboShareAPI.isWeiboAppInstalled()) {
			if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
				CameraToast.showToast(mContext, R.string.share_weibo_new_error);
				return;
			}
		}

		String shareString = getWeiboShareString();

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.text = shareString;

		weiboMessage.textObject = textObject;

		// The image is attached by path only when the file exists; otherwise only the text is
		// sent.
		File file = new File(mShareInfo.imagePath);
		if (file.exists()) {
			ImageObject imageObject = new ImageObject();
			imageObject.imagePath = mShareInfo.imagePath;
			weiboMessage.imageObject = imageObject;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		// 3. 发送请求消息到微博，唤起微博分享界面
		AuthInfo authInfo = mAuthInfo;
		Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper.readAccessToken(mContext);
		String token = "";
		if (oauth2AccessToken != null) {
			token = oauth2AccessToken.getToken();
		}
		CLog.d(TAG, "token loaded=" + !TextUtils.isEmpty(token));
		
		// Prefers the stored weak activity, then mContext if it is an Activity; with neither, the
		// request is not sent and only an error is logged.
		Activity activity = null;
		if(mActivity != null){
			CLog.d(TAG, "token loaded=" + !TextUtils.isEmpty(token));
			activity = mActivity.get();
		}
		if(null==activity && mContext instanceof Activity){
			activity = (Activity) mContext;
			CLog.d(TAG, "token loaded=" + !TextUtils.isEmpty(token));
		}

		if(null==activity){
			CLog.e(TAG, "activity  null !!!");
		}else{
		mWeiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

			@Override
			public void onWeiboException(WeiboException exception) {
				CLog.e(TAG,"WeiboException =>"+exception.getMessage());
			}

			@Override
			public void onComplete(Bundle bundle) {
				 CLog.d(TAG, "---------->>>");
				 Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
		            // This listener saves a valid token and shows no toasts.
		            if (newToken != null && newToken.isSessionValid()) {
		                AccessTokenKeeper.writeAccessToken(mContext, newToken);
		            }
			}
			
			@Override
			public void onCancel() {
				 CLog.d(TAG, "---------->>>");
			}
		});}

	}

	/**
	 * Chooses the caption template from mShareInfo.type and fills in its fields; a null mShareInfo
	 * and any unlisted type both give the default caption.
	 */
	private String getWeiboShareString() {
		StringBuilder stringBuilder = new StringBuilder();
		if (mShareInfo != null) {
			switch (mShareInfo.type) {
            // The link is formatted from share_web_url with sn passed twice; a null pubTitle
            // appears as "null" inside the quotes.
            case 1: // 直播分享
                 stringBuilder = new StringBuilder();
                stringBuilder.append("我正在#360智能摄像机#直播").append("“" + mShareInfo.pubTitle + "”")
                        .append("，点击链接即可围观，还能和我边看边聊>>")
                        .append(mContext.getString(R.string.share_web_url, mShareInfo.sn, mShareInfo.sn));
                break;
			case 2: // 亲情分享
				stringBuilder = new StringBuilder();
				stringBuilder
						.append("#360智能摄像机#正在实时帮我看家。我不在的时候有它在，不论离家多远，打开手机就能到看家中的一切。想让它帮你实时看家吗？戳这里即可拥有 ")
						.append("http://jia.example/");
				break;

			case 3: // 有奖活动
				stringBuilder = new StringBuilder();

				stringBuilder
						.append("每个人都有 #我是第一# 的经历，6月10日大家来这里")
						.append("http://promo.example/event ")
						.append("，与@示例账号 一起分享我们的故事，赢大奖！");
				break;

			case 4: // 直播亮点
				stringBuilder = new StringBuilder();
				stringBuilder.append("我发现了一个非常精彩的直播")
						.append("“" + mShareInfo.pubTitle + "”")
						.append("，")
						.append("已经有" + mShareInfo.viewNum + "人在看，快来和我一起看吧，点此播放>>")
						.append(mContext.getString(R.string.share_web_url, mShareInfo.sn, mShareInfo.sn))
						.append("（来自 #360智能摄像机# #水滴直播# ）");
				break;

			case 5: // 存储卡录像
				stringBuilder = new StringBuilder();
				stringBuilder
						.append("#360智能摄像机#存储卡录像可以让时光倒流。回到过去任意一段时间，看摄像机记录的一切。让发生的一切，时光倒流")
						.append("http://jia.example/");
				break;
            case 8: // 看世界即将直播中
                 stringBuilder = new StringBuilder();
                stringBuilder.append("“").append(mShareInfo.pubTitle).append("”").append(mShareInfo.startTime)
                        .append("将在#360智能摄像机#全程震撼直播，");
                // The wording depends on viewNum: 99 gives the "only 99 know" phrasing, and 100 or
                // more gives the "100 following" phrasing.
                if (mShareInfo.viewNum < 100) {
                    stringBuilder.append("目前只有").append(mShareInfo.viewNum).append("人知道这个秘密");
                } else {
                    stringBuilder.append("已经有").append(mShareInfo.viewNum).append("人关注啦");
                }
                stringBuilder.append("，如此重磅的直播，小伙伴们千万别错过~传送门")
                        .append(mContext.getString(R.string.share_forshow_web_url,
                                mShareInfo.aid, mShareInfo.aid));
                break;
			case 9: // 精彩片段
				stringBuilder = new StringBuilder();
				stringBuilder.append("我成为#360智能摄像机#特邀导演啦，这是我拍摄的电影大片中的精彩片段，小伙伴们快来欣赏吧~");
				break;
			case 10: // 独家报道
				stringBuilder = new StringBuilder();
				stringBuilder.append("我成为 #360智能摄像机#特邀记者啦，这是我发表的独家报道：").append(mShareInfo.extra);
				break;
			case 11: // 精彩截屏
				stringBuilder = new StringBuilder();
				stringBuilder.append("我通过#360智能摄像机#分享了一张精彩截屏，据说只有人品好才能找到亮点了");
				break;
			// Covers type 0, which ShareInfo's constructor sets, and the numbers with no case (6,
			// 7 and 12 and up).
			default:
				stringBuilder = new StringBuilder();
				stringBuilder
						.append("我通过#360智能摄像机#分享了一张有趣的截图，小伙伴们快来围观吧。360智能摄像机可以一天24小时实时帮你看家，还有#水滴直播#让你足不出户看世界。戳这里即可拥有  ")
						.append("http://jia.example/");
				break;
			}
		} else {
			stringBuilder = new StringBuilder();
			stringBuilder
					.append("我通过#360智能摄像机#分享了一张有趣的截图，小伙伴们快来围观吧。360智能摄像机可以一天24小时实时帮你看家，还有#水滴直播#让你足不出户看世界。戳这里即可拥有  ")
					.append("http://jia.example/");
		}

		return stringBuilder.toString();
	}

	/**
	 * Passes the Weibo result intent to the SDK with this class's response handler; after
	 * onDestroy the API is null and the call does nothing.
	 */
	public void handleWeiboResponse(Intent data) {
		if (null != mWeiboShareAPI) {
			mWeiboShareAPI.handleWeiboResponse(data, mWeiboResponse);
		}
	}

	/**
	 * Same as the one-argument version, but the caller supplies the handler; the parameter hides
	 * the field of the same name.
	 */
	public void handleWeiboResponse(Intent data, IWeiboHandler.Response mWeiboResponse) {
		if (null != mWeiboShareAPI) {
			mWeiboShareAPI.handleWeiboResponse(data, mWeiboResponse);
		}
	}

	/**
	 * Passes the activity result to the SSO handler; does nothing until an authorization has
	 * created one.
	 */
	public void handleAuthorizeCallBack(int requestCode, int resultCode, Intent data) {
		CLog.d(TAG, "handleAuthorizeCallBack======>" + mSsoHandler);
		if (null != mSsoHandler) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Data holder for shareToWeibo: type selects the caption template, imagePath is attached only
	 * if the file exists, and the other fields fill the template.
	 */
	public static class ShareInfo {

		public int type;
		public String imagePath;
		public String sn;
		public String pubTitle;
		public String extra;
		public int viewNum;
		public String aid;
		public String startTime;

		public ShareInfo() {
			type = 0;
		}
	}

	/**
	 * Authorization callback for shareToWeibo that stores a valid token and then calls shareWeibo.
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			CLog.d(TAG, "AuthListener onComplete >>");
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				CLog.d(TAG, "Auth==>授权成功");
				AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
				CameraToast.showToast(mContext, R.string.share_auth_success);
				try {
                    // Waits one second on the callback thread before sharing; an interruption only
                    // ends the wait early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
				shareWeibo();

			} else {
				String code = values.getString("code");
				String message = Utils.getString(R.string.share_auth_failed);

				CLog.d(TAG, "Auth==>授权失败");

				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				CameraToast.showToast(mContext, message);

				// shareWeibo also runs after a failed authorization, sending whatever token
				// AccessTokenKeeper holds.
				shareWeibo();
			}

		}

		@Override
		public void onCancel() {
			CLog.e(TAG, "Auth==>授权onCancel败:");

		}

		@Override
		public void onWeiboException(WeiboException e) {
			CLog.e(TAG, "Auth==>授权失败222:"+e.getMessage());

		}

	}
	
	/**
	 * Shares to QQ with shareType 2, so onActivityResult passes the result to mListener. Both
	 * modes use the watermarked cache file: as the only local image in image mode, and as the
	 * image URL of a link card otherwise.
	 */
	public void shareCameraQQ(String fileName,String nickName,String content,String shareUrl,Activity activity, final boolean onlyShareImage){
	    shareType = 2;
	    Bundle params = new Bundle();
	    
        Bitmap srcBmpObj = ShareUtil.getScaledImage(fileName, 960F, 640F, false);
        // The image is scaled within 960x640 and gets a half-size watermark, and the shared path
        // is water_marked.jpg in the SD cache.
        ShareUtil.waterMarkBitmap(srcBmpObj,getWaterMarkBmp(true), true);
        
        String wateredImagePath = FileUtil.getmSDCacheDir() + "water_marked.jpg";
        
        if (onlyShareImage) {
            // Image-only mode sends just the local file, with the QZone item hidden.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,wateredImagePath);//本地url
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, nickName);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            // The link card reuses the watermarked local path as its image.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, wateredImagePath);
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
        }
        mTencent.shareToQQ(activity, params, mListener);
	}
	
	public void onActivityResult(int requestCode,int resultCode,Intent data){
	    CLog.e("ShareToWeChatAndWeibo", "---------onActivityResult==shareToWeChatAndWeibo");
	    // Chooses the return route by the last shareType; 0 has no handling here.
	    switch (shareType) {
        case 0:
            break;
        case 1:
            handleAuthorizeCallBack(requestCode, resultCode, data);
            break;
        case 2:
            if(mTencent!=null){
                // Uses the static Tencent entry with the same listener passed to shareToQQ.
                Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
            }
            break;
        }
	}
	
	/**
	 * Turns QQ results into cancel, success or failure toasts; the response payload is not
	 * inspected.
	 */
	private class QQReturnListener implements IUiListener{
      @Override
      public void onCancel() {
          CameraToast.showToast(mContext, R.string.share_qq_send_cancel);
      }
      @Override
      public void onComplete(Object response) {
          CameraToast.showToast(mContext, R.string.share_qq_send_success);
      }
      @Override
      public void onError(UiError error) {
          CameraToast.showToast(mContext, R.string.share_qq_send_failed);
      }
	  
	}
	
	/**
	 * Turns the Weibo share result code into a toast; codes other than OK, cancel and fail are
	 * ignored.
	 */
	private IWeiboHandler.Response mWeiboResponse = new IWeiboHandler.Response() {

		@Override
		public void onResponse(BaseResponse baseResp) {
			switch (baseResp.errCode) {
			case WBConstants.ErrorCode.ERR_OK:
				CLog.d(TAG, "onResponse-?>ERR_OK");
				CameraToast.showToast(mContext, R.string.share_weibo_send_success);
				break;
			case WBConstants.ErrorCode.ERR_CANCEL:
				CLog.d(TAG, "onResponse-?>ERR_CANCEL");
				CameraToast.showToast(mContext, R.string.share_weibo_send_cancel);
				break;
			case WBConstants.ErrorCode.ERR_FAIL:
				CLog.d(TAG, "onResponse-?>ERR_FAIL");
				CameraToast.showToast(mContext, R.string.share_weibo_send_failed);
				break;
			}
		}
	};
	
	/**
	 * Drops the Weibo API, the ShareInfo and the activity reference; the WeChat API, Tencent
	 * instance and SSO handler stay. Later Weibo shares create the API again.
	 */
	public void onDestroy(){
	    if (mWeiboShareAPI != null) {
            mWeiboShareAPI = null;
        }
	    mShareInfo = null;
	    if (mActivity != null) {
            mActivity.clear();
            mActivity = null;
        }
	}
	
	 /**
	  * Returns one of two fixed captions.
	  */
	 private String getDesBySn(String sn) {
         String des = "";
         // An empty or null serial gives the robot caption without a lookup.
         if (!TextUtils.isEmpty(sn)) {
             DeviceInfo deviceInfo = PadInfoWrapper.getInstance().getPadBySn(sn);
             // A non-empty serial must match a device known to PadInfoWrapper, because the result
             // is used without a null check; story devices get the story caption.
             if (deviceInfo.isStoryMachine()) {
                 des = "来自#360智能故事机#";
             } else {
                 des = "来自#360儿童机器人#";
             }
         }else{
             des = "来自#360儿童机器人#";
         } 
         return des;
     }
}
