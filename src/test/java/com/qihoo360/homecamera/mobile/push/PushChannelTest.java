package com.qihoo360.homecamera.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Test;

public class PushChannelTest extends PushTestBase {

    private static final String BIND_REQUEST = "{\"type\":5,\"message\":\"奶奶想绑定你的故事机\",\"time\":1500000000,"
            + "\"data\":{\"sn\":\"SN1\",\"reqUserInfo\":{\"nickName\":\"奶奶\",\"phone\":\"13900000000\"}}}";

    @Test
    public void channelFromSignedInStart() throws Exception {
        signIn("13800000101");
        Preferences.setUserDeclarationDisplayed(true);
        launch(MainActivity.class);
        runStartedServices();
        final String qid = AccUtil.getInstance().getQID();
        waitFor("bind and a ping answered", () -> server.pongs(qid) > 0);

        inFront(false);
        final long id = server.push(qid, BIND_REQUEST);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("the notification", () -> {
            try {
                runStartedServices();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return shadowOf(nm).size() > 0;
        });
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("奶奶想绑定你的故事机", shadowOf(n).getContentText());
        waitFor("the ack", () -> server.acked(id));
    }
}
