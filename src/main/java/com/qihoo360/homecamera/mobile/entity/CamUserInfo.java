package com.qihoo360.homecamera.mobile.entity;

import com.google.gson.Gson;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user: the account token plus what the app server's login answer ("data") adds.
 */
public class CamUserInfo extends UserTokenInfo {

    public String sessionId;

    /**
     * Key and IV of the push payload encryption.
     */
    public String pushKey;

    public String streamId;

    public String streamPwd;

    public String token;

    /**
     * Copies the account fields of the given token into this user.
     */
    public void setUserInfo2Me(UserTokenInfo info) {
        if (info == null) {
            return;
        }
        qid = info.qid;
        u = info.u;
        q = info.q;
        t = info.t;
        mUsername = info.mUsername;
        mLoginEmail = info.mLoginEmail;
        mNickname = info.mNickname;
        mAvatorUrl = info.mAvatorUrl;
        mSecPhoneNumber = info.mSecPhoneNumber;
    }

    /**
     * {"qid":"...","sessionId":"..."}, as Preferences.getLoginSucccQidAndSessionId reads it back. An
     * unset value is left out.
     */
    public String qidAndSessionId2Json() {
        Map<String, String> map = new HashMap<>();
        map.put("qid", qid);
        map.put("sessionId", sessionId);
        return new Gson().toJson(map);
    }
}
