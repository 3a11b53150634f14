/*
 * Checks what AccUtil keeps of a login. signedIn writes the token, the session, push key and
 * stream credentials, and the login record through the real singleton and Preferences. The tests
 * then read them back after a simulated restart, after an empty session, and from a record that
 * lacks the session.
 */
package com.qihoo360.homecamera.mobile.utils;

import static org.junit.Assert.*;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.entity.CamUserInfo;

import org.junit.Test;

public class AccUtilTest extends AppTestBase {

    /** What a login leaves: the account, the session and push key, and the login record. */
    private static void signedIn() {
        UserTokenInfo info = new UserTokenInfo();
        info.qid = "100000042";
        // The user name and the phone number get the same value.
        info.u = info.mSecPhoneNumber = "13812345678";
        info.mNickname = "小明";
        AccUtil.getInstance().setUserToken(info);
        AccUtil.getInstance().setSessionIdAndPushKeyAndPwd("sid-1", "0123456789abcdef", "pwd-1", "stream-1");
        CamUserInfo cam = new CamUserInfo();
        cam.setUserInfo2Me(info);
        cam.sessionId = "sid-1";
        // The login record is the JSON built from CamUserInfo; isLogin depends on it.
        Preferences.setLoginSucccQidAndSessionId(cam.qidAndSessionId2Json());
    }

    @Test
    public void sessionSurvivesARestart() throws Exception {
        signedIn();
        freshInstall(); // drops the singletons, keeps the database and preferences: a restart
        AccUtil acc = AccUtil.getInstance();
        assertTrue(acc.isLogin());
        assertEquals("100000042", acc.getQID());
        assertEquals("sid-1", acc.getSessionId());
        assertEquals("0123456789abcdef", acc.getPushKey());
        assertEquals("stream-1", acc.getSteamID());
        assertEquals("pwd-1", acc.getSteamPWD());
        assertEquals("小明", acc.getShowName());
    }

    @Test
    public void anEmptySessionClearsTheStoredUsers() {
        signedIn();
        // An empty session id must wipe the stored push key and qid, not keep the earlier ones.
        AccUtil.getInstance().setSessionIdAndPushKeyAndPwd("", "0123456789abcdef", "pwd", "id");
        assertNull(AccUtil.getInstance().getPushKey());
        assertNull(AccUtil.getInstance().getUserToken().qid);
    }

    @Test
    public void loggedInNeedsBothQidAndSession() {
        assertFalse(AccUtil.getInstance().isLogin());
        // A record with a qid but no session is not a login, and the session id reads as "".
        Preferences.setLoginSucccQidAndSessionId("{\"qid\":\"1\"}");
        assertFalse(AccUtil.getInstance().isLogin());
        assertEquals("", AccUtil.getInstance().getLoginSuccessSessionId());
    }
}
