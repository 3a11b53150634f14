/*
 * Checks an account's password against the accounts service by posting the
 * CommonAccount.checkAccountPwd method call. The constructor builds the request parameters and
 * stores the q and t login values. verifyAccount then starts an AsyncStringPostRequestWrapper that
 * calls back into this object, as its IHttpPostHelper, for the URI, the cookie and the encrypted
 * parameters. The parsed GeneralInfo, or null on a request error, is handed to the
 * VerifyAccountListen. getErrorMsg turns an errno into a localized message.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.IHttpPostHelper;
import com.qihoo360.accounts.api.http.p.AsyncStringPostRequestWrapper;
import com.qihoo360.homecamera.mobile.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifyAccountUtils implements IHttpPostHelper {

    private final String TAG = VerifyAccountUtils.class.getSimpleName();

    private final VerifyAccountListen mAccountListen;
    private final ClientAuthKey mAuthKey;
    private final ArrayList<NameValuePair> mParams;
    private final Context mContext;

    private final String METHOD = "CommonAccount.checkAccountPwd";

    private final String mQ;
    private final String mT;

    /**
     * md5Pwd is sent as is under the "password" key, so the caller must pass the already hashed
     * value.
     */
    public VerifyAccountUtils(Context context, ClientAuthKey authKey, String md5Pwd, String q, String t, VerifyAccountListen accountListen) {
        mContext = context;
        this.mAuthKey = authKey;

        mQ = q;
        mT = t;
        mAccountListen = accountListen;

        mParams = new ArrayList<NameValuePair>();
        mParams.add(new BasicNameValuePair("password", md5Pwd));

        // Appends the shared parameters for METHOD after the password entry. This must run here so
        // that mParams is complete before getCryptedParams encrypts it during the request.
        mAuthKey.buildCommonParams(mContext, METHOD, mParams);
    }

    @Override
    public String getCookie(Map<String, String> map) {
        // Values are inserted without encoding, so q "abc" and t "xyz" give "q=abc; t=xyz".
        return "q=" + mQ + "; t=" + mT;
    }

    @Override
    public List<NameValuePair> getCryptedParams() {
        return mAuthKey.getCryptedParams(mParams);
    }

    @Override
    public URI getUri() {
        // A failure to build the URI is only logged, and null is returned to the request wrapper.
        try {
            return mAuthKey.buildUri();
        } catch (Exception e) {
            CLog.e(e.getMessage());
        }
        return null;
    }

    /**
     * Each call starts a new asynchronous request that reuses the same parameter list and
     * listener.
     */
    public void verifyAccount() {
        new AsyncStringPostRequestWrapper(mContext, this) {

            @Override
            public void exceptionCaught(int errno) {
                mAccountListen.onResult(null);
            }

            @Override
            protected void dataArrival(String s) {
                // An empty or null body produces no callback at all, while an exception produces
                // onResult(null).
                if (!TextUtils.isEmpty(s)) {
                    GeneralInfo info = new GeneralInfo();
                    info.from(s);
                    mAccountListen.onResult(info);
                }
            }
        }.execute();
    }

    @Override
    public String deCryptResult(String s) {
        return null;
    }

    public interface VerifyAccountListen {
        void onResult(GeneralInfo info);
    }

    /**
     * Each listed errno maps to its own string resource. Any other code, including 0, falls back
     * to the error_toast_no_net string.
     */
    public String getErrorMsg(int errno) {
        if (errno == 219) {
            return mContext.getString(R.string.acc_not_account_msg);
        } else if (errno == 220) {
            return mContext.getString(R.string.acc_pwd_error_please_again_input_msg);
        } else if (errno == 1051) {
            return mContext.getString(R.string.acc_please_login_handle_msg);
        } else if (errno == 5002) {
            return mContext.getString(R.string.acc_pwd_is_null_msg);
        } else if (errno == 234) {
            return mContext.getString(R.string.acc_pwd_input_limit_msg);
        } else if (errno == 20000) {
            return mContext.getString(R.string.acc_login_email_error_msg);
        } else {
            return mContext.getString(R.string.error_toast_no_net);
        }
    }
}
