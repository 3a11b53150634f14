/*
 * Sends JSON pushes from the test server to the signed-in account and checks what the app does
 * with them. In front it shows dialogs, in the background it posts notifications, and on a kick it
 * signs out; a pager opens for shared videos, lock receipts are matched, and the binding moves to
 * the next user after logout. Channel setup starts MessageService and waits until the server has
 * answered a ping for the current QID. Each push then waits for its ack. up() fills qid and
 * notifications, so it must run before push or tap.
 */
package com.qihoo360.homecamera.mobile.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.qihoo360.homecamera.mobile.ApplicationCamera;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.EventPagerActivity;
import com.qihoo360.homecamera.mobile.activity.HideActivity;
import com.qihoo360.homecamera.mobile.activity.LoginAndRegisterActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.entity.CommandMessage;
import com.qihoo360.homecamera.mobile.model.CommandMessageProxy;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.ui.fragment.KibotMainFragment;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

/** Pushes from the stand-in server through the app's push channel to what the user gets. */
public class PushChannelTest extends PushTestBase {

    /**
     * Type 5 bind request; its message field is what the tests expect as both the dialog title and
     * the notification text.
     */
    private static final String BIND_REQUEST = "{\"type\":5,\"message\":\"奶奶想加入你的家庭\",\"time\":1500000000,"
            + "\"data\":{\"sn\":\"SN1\",\"reqUserInfo\":{\"nickName\":\"奶奶\",\"phone\":\"13900000000\"}}}";
    /**
     * Type 12 friend request whose requester nick name is empty, so FRIEND_TEXT shows the phone
     * 13900000001 in its place, followed by the requester's device title 豆豆 and then the
     * responder's 乐乐.
     */
    private static final String FRIEND_REQUEST = "{\"type\":12,\"time\":1500000003,\"data\":{\"rqstUserInfo\":"
            + "{\"nickName\":\"\",\"phone\":\"13900000001\"},\"rqstIpcInfo\":{\"sn\":\"SN2\",\"title\":\"豆豆\"},"
            + "\"rspsIpcInfo\":{\"sn\":\"SN1\",\"title\":\"乐乐\"}}}";
    private static final String FRIEND_TEXT = "13900000001请求让豆豆和乐乐成为好友";

    /**
     * QID of the signed-in account, read in up(); the server addresses pushes and counts pongs by
     * it.
     */
    private String qid;
    private NotificationManager notifications;

    /** Signed in, the app starts its message service and the channel comes up. */
    private void channel(String phone) {
        signIn(phone);
        app.startService(new Intent(app, MessageService.class));
        up();
    }

    private void up() {
        // Robolectric only runs a started service when asked, so MessageService must run here
        // before the wait can ever see a pong.
        runStartedServices();
        qid = AccUtil.getInstance().getQID();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A pong above zero means the channel is bound and has answered at least one ping for this
        // QID.
        waitFor("the bind and an answered ping", () -> server.pongs(qid) > 0);
    }

    private void push(String json) {
        // The server returns an id per push; waiting for its ack means the app has received the
        // message before the caller checks anything.
        final long id = server.push(qid, json);
        waitFor("the ack", () -> server.acked(id));
    }

    /** Taps notification id; the title of the dialog on the screen that it opens. */
    private String tap(int id) throws Exception {
        // The content intent leads to HideActivity; building it from the started intent must in
        // turn start MainActivity, whose dialog is then read.
        shadowOf(notifications).getNotification(id).contentIntent.send();
        idle();
        next(Robolectric.buildActivity(HideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(),
                MainActivity.class);
        return dialogTitle();
    }

    @Test
    public void requestsInFrontShowOnTheMainScreen() {
        signIn("13800000108");
        // The main screen is opened before the channel comes up, so the requests arrive while it
        // is showing.
        home();
        up();
        inFront(true);
        push(BIND_REQUEST);
        waitForApp("the family request", () -> "奶奶想加入你的家庭".equals(dialogTitle()));
        push(FRIEND_REQUEST);
        waitForApp("the friend request", () -> FRIEND_TEXT.equals(dialogTitle()));
        // Type 13 with status 2 is expected to show the "云空间已满" dialog.
        push("{\"type\":13,\"data\":{\"status\":2}}");
        waitForApp("the space warning", () -> "云空间已满".equals(dialogTitle()));
        // While in front, none of the three pushes may post a notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void requestNotificationsTappedShowTheirOwnMessage() throws Exception {
        signIn("13800000109");
        home();
        up();
        inFront(false);
        push(BIND_REQUEST);
        push(FRIEND_REQUEST);
        // Notification ids follow push order, 0 for the bind request and 1 for the friend request.
        waitForApp("the notifications", () -> shadowOf(notifications).size() == 2);
        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals(app.getString(R.string.notify_tips_1), shadowOf(n).getContentTitle());
        assertEquals("奶奶想加入你的家庭", shadowOf(n).getContentText());
        // Tapping in reverse order shows that each notification opens its own message, not the
        // latest one.
        assertEquals(FRIEND_TEXT, tap(1));
        assertEquals("奶奶想加入你的家庭", tap(0));
    }

    @Test
    public void lockReceiptInFrontMarksTheCommandDone() throws Exception {
        signIn("13800000110");
        bindDevice("LR1", "1");
        MainActivity main = home();
        waitFor("the robot", () -> "LR1".equals(main.deviceInfo.sn));
        ((KibotMainFragment) homeOf(main)).bottom.getChildAt(KibotMainFragment.COAX_BABY_INDEX).performClick();
        idle();
        // sent before the channel is up: the stand-in's own command receipt reaches no one
        CommandMessageProxy proxy = CommandMessageProxy.getInstance();
        proxy.sendCmd(8, "锁屏", "", 600);
        List<CommandMessage> list = proxy.getCurrentMessageList();
        // The last entry in the proxy's list is the lock command just sent; its taskId ties it to
        // the receipt.
        CommandMessage lock = list.get(list.size() - 1);
        // Waits until the server has stored the command for LR1 so the receipt pushed later refers
        // to a known task.
        waitFor("the stored command", () -> post("/app/command/list", "sn", "LR1").contains(lock.taskId));
        up();
        inFront(true);
        // the receipt's tip sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        push("{\"type\":17,\"time\":1500000005,\"device\":\"kibot\",\"data\":{\"cmd\":\"lock_screen_receipt\","
                + "\"senderInfo\":{\"sn\":\"LR1\",\"title\":\"设备LR1\"},\"content\":{\"taskid\":\"" + lock.taskId + "\"}}}");
        // The receipt carries the same taskid, so only a match on it can move this command to
        // STATE_SENT.
        waitForApp("the receipt", () -> lock.sendState == CommandMessageProxy.STATE_SENT);
    }

    @Test
    public void undecodablePushIsDropped() {
        channel("13800000103");
        inFront(false);
        // the same message, not encrypted with the push key
        Intent plain = new Intent("com.qihoo.psdk.app.msg").setPackage(app.getPackageName());
        app.sendBroadcast(plain.putExtra("payload", BIND_REQUEST));
        idle();
        // The plain broadcast must still be forwarded to MessageService, so the drop happens
        // inside the service, not at delivery.
        Intent forwarded = shadowOf(app).peekNextStartedService();
        assertEquals(MessageService.class.getName(), forwarded.getComponent().getClassName());
        runStartedServices();
        // Running the service posts nothing because the payload cannot be decoded.
        assertEquals(0, shadowOf(notifications).size());

        // A normal push afterwards still notifies, showing the channel outlived the bad message.
        push(BIND_REQUEST);
        waitForApp("the notification", () -> shadowOf(notifications).size() == 1);
    }

    @Test
    public void accountKickSignsOut() {
        channel("13800000104");
        inFront(false);
        push("{\"type\":1,\"message\":\"你的账号已在其他设备登录\",\"time\":1500000001,\"data\":{\"imei\":\"other\"}}");
        // Any started activity ends the wait; the checks below confirm it is the sign-in screen.
        waitForApp("the sign-in screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertFalse(AccUtil.getInstance().isLogin());
        assertFalse(Constants.IS_LOGIN);
        // The kick must send exactly one ACCOUNT_CHANGE broadcast.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.qihoo.jia.ACCOUNT_CHANGE".equals(i.getAction())).count());
        // The kick notification is posted under id 100 with notify_tips_2 as its text.
        assertEquals(app.getString(R.string.notify_tips_2),
                shadowOf(shadowOf(notifications).getNotification(100)).getContentText());
        Intent signIn = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), signIn.getComponent().getClassName());
        // The sign-in intent carries an error JSON containing errorCode 12.
        assertTrue(signIn.getStringExtra("error").contains("\"errorCode\":12"));
    }

    @Test
    public void kickInFrontIsExplainedOnTheSignInScreen() {
        channel("13800000111");
        inFront(true);
        push("{\"type\":1,\"message\":\"密码已修改，请重新登录\",\"time\":1500000004,\"data\":{\"imei\":\"other\"}}");
        waitForApp("the sign-in screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        // Building the sign-in screen from the started intent is what shows the push message as
        // its dialog title.
        Robolectric.buildActivity(LoginAndRegisterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals("密码已修改，请重新登录", dialogTitle());
    }

    @Test
    public void sharedVideosNotificationOpensThem() throws Exception {
        channel("13800000105");
        inFront(false);
        // Two videos for the same SN; the red dot is already set after the first, so the ack
        // inside push is what orders the second.
        for (String id : new String[]{"301", "302"}) {
            push("{\"type\":11,\"device\":\"story\",\"time\":1500000002,\"data\":{\"sn\":\"SN5\","
                    + "\"ipcTitle\":\"小故事机\",\"imageId\":\"" + id + "\",\"ftype\":1}}");
            waitForApp("the red dot", () -> Preferences.needSmallVideoRedPot("SN5"));
        }
        Notification n = shadowOf(notifications).getNotification(2100);
        // Both videos share notification 2100, whose number counts them as 2.
        assertEquals(2, n.number);
        assertEquals(app.getString(R.string.video_notify_content, "小故事机"), shadowOf(n).getContentText());

        n.contentIntent.send();
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(EventPagerActivity.class.getName(), open.getComponent().getClassName());
        ViewPager pager = (ViewPager) Robolectric.buildActivity(EventPagerActivity.class, open).setup().get()
                .findViewById(R.id.event_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager holds both videos and opens at index 1, the second one pushed.
        assertEquals(1, pager.getCurrentItem());
        // Opening the videos clears the red dot and cancels notification 2100.
        assertFalse(Preferences.needSmallVideoRedPot("SN5"));
        assertNull(shadowOf(notifications).getNotification(2100));
    }

    @Test
    public void afterLogoutPushesReachTheNextUser() {
        channel("13800000106");
        // Keeps the first account's QID to check after logout that the server no longer accepts
        // pushes for it.
        String first = qid;
        ((ApplicationCamera) app).logout();
        // Lets the service work started by logout run before the next sign-in.
        runStartedServices();
        signIn("13800000107");
        // what the sign-in screen does on success
        app.startService(new Intent(app, MessageService.class));
        up();
        inFront(false);
        push(BIND_REQUEST);
        waitForApp("the notification", () -> shadowOf(notifications).size() == 1);
        try {
            // The server throws for a QID with no bound channel, so reaching fail means the first
            // user was never unbound.
            server.push(first, BIND_REQUEST);
            fail("the first user is still bound");
        } catch (RuntimeException expected) {
        }
    }
}
