/*
 * Sends the system broadcasts that can restart the push side and records which service each one
 * starts. Signed out, none of boot, connectivity, user-present or the app-message broadcast starts
 * a service or leaves push init parameters. Signed in, after a simulated process restart, boot and
 * connectivity start MessageService unless there is no active network. User-present goes on until
 * the server answers a ping.
 */
package com.qihoo360.homecamera.mobile.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.content.Context;

import com.qihoo.pushsdk.keepalive.KeepaliveManager;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.utils.AccUtil;

import org.junit.Test;

/** The system broadcasts that (re)start the push side: only for a signed-in user. */
public class PushReceiversTest extends PushTestBase {

    private static final String BOOT = Intent.ACTION_BOOT_COMPLETED;
    private static final String NETWORK = ConnectivityManager.CONNECTIVITY_ACTION;

    /**
     * Restricts the broadcast to this package and drains the main looper so receivers run. It
     * returns the first recorded service start, or null; each call consumes one entry of the
     * started-service queue.
     */
    private Intent broadcast(String action) {
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
        idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void signedOutBroadcastsStartNothing() {
        assertNull(broadcast(BOOT));
        assertNull(broadcast(NETWORK));
        assertNull(broadcast(Intent.ACTION_USER_PRESENT));
        app.sendBroadcast(new Intent("com.qihoo.psdk.app.msg").setPackage(app.getPackageName())
                .putExtra("payload", "x"));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(KeepaliveManager.getInstance(app).getPushInitParam());
    }

    @Test
    public void bootAndNetworkStartMessageServiceOfSignedInUser() {
        signIn("13800000201");
        // the phone restarts: a new process, the user is still signed in
        Constants.IS_LOGIN = false;
        // With the in-memory login flag cleared, onCreate runs as in a fresh process where only
        // the stored sign-in remains.
        app.onCreate();
        assertEquals(MessageService.class.getName(), broadcast(BOOT).getComponent().getClassName());
        assertEquals(MessageService.class.getName(), broadcast(NETWORK).getComponent().getClassName());
        // without a network there is nothing to start
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the connectivity broadcast must start nothing, while boot
        // above still did.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(broadcast(NETWORK));
    }

    @Test
    public void wakeUpBringsUpTheChannel() {
        signIn("13800000202");
        // This broadcast is not idled here. waitFor keeps checking until the server has answered
        // at least one ping for this user's qid.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT).setPackage(app.getPackageName()));
        final String qid = AccUtil.getInstance().getQID();
        waitFor("the bind and an answered ping", () -> server.pongs(qid) > 0);
    }
}
