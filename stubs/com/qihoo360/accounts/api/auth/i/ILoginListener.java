// Stand-in for the 360 account SDK (sign-in service, not available here): callbacks of a Login request.
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

public interface ILoginListener {

    void onLoginSuccess(UserTokenInfo userTokenInfo);

    void onLoginError(int errorType, int errorCode, String errorMessage, JSONObject errorDetail);

    void onLoginNeedDynaminPwd(int errorType, String token, JSONObject errorDetail);

    void onLoginNeedEmailActive(String email, String jsonString);

    /**
     * The account needs an image captcha: fetch one with Captcha and log in again with it.
     */
    void onRegNeedCaptcha();

    /**
     * The captcha sent with the login was wrong or already used.
     */
    void onRegWrongCaptcha();
}
