/*
 * Runs account sign-in with the accounts SDK and reports each outcome to a LoginUiHandler.
 * doCommandLogin starts a Login whose listener, on success, saves the session, sets up global
 * state and the token store, then calls the inherited authorize only when the account has a secure
 * phone number; the AuthorizeUtil callbacks onAuthSuccess and onAuthFailed finish the flow. When
 * the server asks for a captcha, doCommandCaptcha fetches one and its listener keeps the
 * CaptchaData whose sc is sent with later logins. Login, captcha-free and refresh errors pass
 * through handleLoginError, which swaps some error codes for localized strings.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.accounts.api.auth.Captcha;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.RefreshUser;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.callback.LoginUiHandler;
import com.qihoo360.homecamera.mobile.db.UserWrapper;
import com.qihoo360.homecamera.mobile.entity.CamUserInfo;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils extends AuthorizeUtil {
    private LoginUiHandler mUiHandler = null;

    private Context mContext = null;

    private String mUsername;

    /**
     * Null until the first captcha arrives; after that every login sends its sc together with the
     * user's typed captcha, as nothing here resets it.
     */
    private CaptchaData mCaptcha = null;

    /**
     * Set while a captcha request is outstanding so repeated triggers do not stack requests;
     * cleared by both captcha callbacks.
     */
    private boolean mCaptchaPending = false;
    private ClientAuthKey mAuthKey;
    RefreshUser mRefreshUser;

    public LoginUtils(LoginUiHandler uiHandler, ClientAuthKey authKey) {
        super(uiHandler.getApplicationContext());
        this.mUiHandler = uiHandler;
        mContext = Utils.context;
        this.mAuthKey = authKey;
        // mRefreshListener is already non-null here because field initializers run before the
        // constructor body; the RefreshUser is only built, not started.
        this.mRefreshUser = new RefreshUser(mContext, authKey, mContext.getMainLooper(), mRefreshListener);
    }

    public void doCommandLogin(String u, String p) {
        final Login login = new Login(mContext, mAuthKey, mContext.getMainLooper(), mLoginListener);
        // Without a stored captcha both captcha fields are sent as empty strings.
        String cc = (mCaptcha == null) ? "" : mUiHandler.getUserCaptcha();
        String sc = (mCaptcha == null) ? "" : mCaptcha.sc;
        // Kept for onAuthSuccess, which copies it into the token info.
        this.mUsername = u;
        login.login(u, p, sc, cc, false, "q");
    }

    /**
     * Shows the captcha UI before requesting; the local Captcha here is the request object,
     * separate from the CaptchaData field.
     */
    public void doCommandCaptcha() {
        if (mCaptchaPending) {
            return;
        }
        mUiHandler.onNeedCaptcha();
        mCaptchaPending = true;
        final Captcha mCaptcha = new Captcha(mContext, mAuthKey, mContext.getMainLooper(), mCaptchaListener);
        mCaptcha.getCaptcha();
    }

    final private ILoginListener mLoginListener = new ILoginListener() {

        @Override
        public void onRegWrongCaptcha() {
            // Both a wrong and a required captcha fetch a fresh image.
            doCommandCaptcha();
        }

        @Override
        public void onLoginNeedDynaminPwd(int tokentype, String token, JSONObject errorDetail) {
            mUiHandler.handleNeedDynamicPwd(token);
        }

        @Override
        public void onRegNeedCaptcha() {
            doCommandCaptcha();
        }

        @Override
        public void onLoginSuccess(final UserTokenInfo userTokenInfo) {
            CamUserInfo mUserInfo = new CamUserInfo();
            mUserInfo.setUserInfo2Me(userTokenInfo);
            // Steps run in order: persist qid and session, log in and open the database globally,
            // replace the stored token, then authorize.
            Preferences.setLoginSucccQidAndSessionId(mUserInfo.qidAndSessionId2Json());
            GlobalManager.getInstance().login();
            GlobalManager.getInstance().initDB();
            AccUtil.getInstance().removeUserToken();
            AccUtil.getInstance().setUserToken(userTokenInfo);
            if (!TextUtils.isEmpty(userTokenInfo.mSecPhoneNumber)) {
                authorize(userTokenInfo);
            } else {
                // Without a bound phone number a toast is shown and authorize is skipped.
                CameraToast.show("您还没有绑定手机", 1);
            }
        }

        @Override
        public void onLoginError(int tokentype, int errno, String error, JSONObject errorDetail) {
            handleLoginError(tokentype, errno, error);
        }

        @Override
        public void onLoginNeedEmailActive(String email, String jsonstring) {

        }
    };

    final private ICaptchaListener mCaptchaListener = new ICaptchaListener() {

        @Override
        public void onCaptchaSuccess(CaptchaData cap) {
            mCaptchaPending = false;
            mCaptcha = cap;
            // Decoded at full size in ARGB_8888 and marked high density; if decoding or display
            // throws, the image is not shown but handleCaptchaSuccess still runs.
            final byte[] bytes = mCaptcha.bytes;
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 1;
                final Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        options);
                b.setDensity(DisplayMetrics.DENSITY_HIGH);
                mUiHandler.showCaptchaView(b);
            } catch (Throwable e) {
            }
            mUiHandler.handleCaptchaSuccess();
        }

        @Override
        public void onCaptchaError(final int error) {
            mCaptchaPending = false;
            mUiHandler.handleCaptchaError(error);
        }

    };
    private IRefreshListener mRefreshListener = new IRefreshListener() {

        @Override
        public void onRefreshSuccess(final UserTokenInfo userTokenInfo) {
            // A null token is ignored; a token without a secure phone number borrows the one from
            // the stored user before it is saved.
            if (userTokenInfo != null) {
                if (TextUtils.isEmpty(userTokenInfo.mSecPhoneNumber)) {
                    userTokenInfo.mSecPhoneNumber = UserWrapper.getInstance(mContext).getUser().mSecPhoneNumber;
                }
                AccUtil.getInstance().setUserToken(userTokenInfo);
            }
        }

        @Override
        public void onRefreshError(int tokentype, int errno, String error) {
            handleLoginError(tokentype, errno, error);
        }

        @Override
        public void onInvalidQT(String error) {
            // Reported with -1 as both token type and error code.
            handleLoginError(-1, -1, error);
        }
    };

    private void handleLoginSuccess(UserTokenInfo userTokenInfo, String qid, String pushToken, String tokenData, String accountData, String sessionKey) {
        mUiHandler.handleLoginSuccess(userTokenInfo, qid, pushToken, tokenData, accountData, sessionKey);
    }

    /**
     * Error codes decide the message first: 20107 and 20100 become error_toast_no_net and 20103
     * becomes error_connect_timeout, replacing any server text. For other codes the server text is
     * kept unless null or empty, which also becomes error_toast_no_net.
     */
    private void handleLoginError(int tokentype, int errno, String error) {
        CLog.d("errorType:" + tokentype + " errorCode:" + errno
                + "" + "  errorMessage:" + error);
        String errT = error;
        if (errno == 20107 || errno == 20100) {
            errT = mContext.getString(R.string.error_toast_no_net);
        } else if (errno == 20103) {
            errT = mContext.getString(R.string.error_connect_timeout);
        }
        else if (errT == null || errT.length() == 0) {
            errT = mContext.getString(R.string.error_toast_no_net);
        }
        mUiHandler.handleLoginError(tokentype, errno, errT);

    }

    @Override
    public void onAuthFailed(int authType, String errMsg) {
        CLog.d("error Type:" + authType
                + " errorCode,:" + authType + " errorMessage:"
                + errMsg);
        // authType is passed as both token type and error code, so the code mapping in
        // handleLoginError applies to it.
        handleLoginError(authType, authType, errMsg);
    }

    @Override
    protected void onAuthSuccess(UserTokenInfo userTokenInfo, String qid, String sessionKey, String tokenData, String accountData, String pushToken) {
        userTokenInfo.u = mUsername;
        try {
            if (userTokenInfo.orgInfo != null) {
                // head_pic replaces the avatar URL only when present and not JSON null; a JSON
                // failure leaves the old URL.
                userTokenInfo.mAvatorUrl = !userTokenInfo.orgInfo.isNull("head_pic") ? userTokenInfo.orgInfo.getString("head_pic") : userTokenInfo.mAvatorUrl;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handleLoginSuccess(userTokenInfo, qid, sessionKey, tokenData, accountData, pushToken);
    }


}
