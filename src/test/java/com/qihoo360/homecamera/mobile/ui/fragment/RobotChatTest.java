/*
 * Drives the app's robot chat tab and the story machine's call tab through Robolectric against a
 * local server. Each test signs in a fresh phone number, binds devices, opens the main screen and
 * then acts on real views: the send button, keyboard panels, list rows and close buttons. Results
 * are checked on both sides: rows, toasts and dialogs in the UI, and commands or call states
 * fetched from the server with post. Pushes are read off a raw socket bound as the user (PushTap)
 * and handed to MessageService by deliver, which is what clears a pending bubble. Call tests must
 * run startCallClient before dialling, and dialled reads the proxy's call id by reflection without
 * running the main thread.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.justalk.cloud.lemon.MtcCall;
import com.justalk.cloud.lemon.MtcCli;
import com.qihoo360.homecamera.machine.fragment.NewMachineCallFragment;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.model.justalk.JustalkMsgProxy;
import com.qihoo360.homecamera.mobile.push.PushTestBase;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.service.MyJobService;
import com.qihoo360.homecamera.mobile.ui.chat.adapter.ChattingListAdapter;
import com.qihoo360.homecamera.mobile.ui.chat.data.ImMsgBean;
import com.qihoo360.homecamera.mobile.utils.AccUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.widget.FuncLayout;

/** The robot's chat tab: commands, receipts, history, resend, copy, live view; the video calls of the homes. */
public class RobotChatTest extends PushTestBase {

    /**
     * Support flags with both lock and unlock set, so neither panel command is refused with the
     * update toast.
     */
    private static final String FULL_SUPPORT = "{\"lock_screen\":1,\"unlock_screen\":1}";
    /**
     * Compared verbatim with the latest toast after a send to a robot the server reports as
     * offline.
     */
    private static final String OFFLINE_TIP = "机器人已离线或关机，请稍后再试";
    /**
     * Static because JUnit makes a new instance per test, so the counter keeps rising across tests
     * and every sign-in gets an unused number.
     */
    private static int sUsers;

    /**
     * The activity the latest openChat or openMachineCall launched; openMachineCall replaces it
     * with the second launch.
     */
    private MainActivity main;
    /**
     * Set only by openChat, so tab() works only in tests that opened the chat that way.
     */
    private KibotMainFragment home;

    /** A new user with robot sn (support JSON; sn null: no device) opens the app on the robot's chat tab. */
    private ChatFragment openChat(String sn, String support) throws Exception {
        signInWithRobot(sn, support);
        return openChat(sn);
    }

    private static void signInWithRobot(String sn, String support) throws Exception {
        // The counter is padded to five digits: the first user is +8613900000001, the second
        // +8613900000002.
        signIn("+86139000" + String.format("%05d", ++sUsers));
        // A null sn skips binding, which leaves an account with no device; the story machine
        // setups then bind their own devices.
        if (sn != null) {
            bindDevice(sn, "1");
            online(sn, "1", "support", support);
        }
    }

    private ChatFragment openChat(final String sn) {
        main = home();
        if (sn != null) {
            // The chat tab reads main.deviceInfo, so this waits until the activity has loaded the
            // device list and selected sn.
            waitFor("the robot", () -> sn.equals(main.deviceInfo.sn));
        }
        home = homeOf(main);
        tab(KibotMainFragment.COAX_BABY_INDEX);
        return child(home, ChatFragment.class);
    }

    private void tab(int index) {
        // The click only queues the page switch; idle runs the main looper so the fragment is
        // attached before child() looks it up.
        home.bottom.getChildAt(index).performClick();
        idle();
    }

    /** The commands the stand-in holds for sn, as JSON text. */
    private static String stored(String sn) {
        // The answer is raw JSON text, so callers match it with contains, for example
        // "\"content\":\"你好\"".
        return post("/app/command/list", "sn", sn);
    }

    /** Waits until the stand-in holds commands for sn with each of the JSON parts. */
    private static void storedWith(String sn, String... parts) {
        // The list is fetched again on every poll; allMatch passes only when every part is
        // present.
        waitFor("the commands " + String.join(", ", parts), () -> Arrays.stream(parts).allMatch(stored(sn)::contains));
    }

    private static int rows(ChatFragment chat) {
        return chat.lvChat.getAdapter().getCount();
    }

    /** Row i of the chat list as shown (-1: the last); the list shows its end unless scrolled. */
    private static View row(ChatFragment chat, int i) {
        idle();
        ListView list = chat.lvChat;
        // A negative index counts back from the end: with 5 rows, -1 gives position 4.
        int position = i < 0 ? rows(chat) + i : i;
        // Only visible rows have child views, so the position is shifted by the first visible one;
        // an off-screen row gives null and fails the assertion.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not shown", row);
        return row;
    }

    /** The texts of the messages listed, oldest first (time lines left out). */
    private static List<String> messages(ChatFragment chat) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows(chat); i++) {
            ImMsgBean bean = (ImMsgBean) chat.lvChat.getAdapter().getItem(i);
            // Because rows of type 15 are skipped, indices in this list differ from the adapter
            // positions that row() uses.
            if (bean.getMsgType() != 15) {
                texts.add(bean.getContent());
            }
        }
        return texts;
    }

    private static String text(View row) {
        return text(row, R.id.message_content);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void send(ChatFragment chat, String text) {
        // An empty text adds no row, and the tests expect the field to be cleared after a send
        // that goes through.
        chat.ekBar.getEtChat().setText(text);
        chat.ekBar.getBtnSend().performClick();
    }

    /** Opens the keyboard's pages labelled key (emoji or the robot panel) and clicks cell i of the first. */
    private static void pick(ChatFragment chat, String key, int i) {
        // "+" selects the robot panel's pages; any other key selects the emoji pages.
        PageSetAdapter pages = "+".equals(key) ? chat.extraAdapter : chat.commonAdapter;
        // The key is clicked only when a different adapter is showing, so repeated picks reuse the
        // panel that is already open.
        if (find(chat.ekBar, FuncLayout.class).getShownAdapter() != pages) {
            find(chat.ekBar, key).performClick();
            idle();
        }
        // The first GridView in depth-first order is taken as the page on screen.
        GridView page = find(chat.ekBar, GridView.class);
        page.getChildAt(i).performClick();
        idle();
    }

    /**
     * Depth-first pre-order search: the first view of the type wins, a parent before its children,
     * and null means none was found.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (type.isInstance(v)) {
                return type.cast(v);
            }
            T found = v instanceof ViewGroup ? find((ViewGroup) v, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Hands a pushed payload to MessageService as the push channel's receiver does. */
    private static void deliver(String payload) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageService.class);
        intent.putExtra("payload", payload);
        intent.putExtra("messageId", 1L);
        // startCommand runs the service's command handling at once; idle then lets the UI updates
        // it posts land before the assertions run.
        Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void sendTextIsMarkedSentByTheRobotsReceipt() throws Exception {
        ChatFragment chat = openChat("RC1", FULL_SUPPORT);
        // The tap is bound before the send so that it catches the push the robot's receipt causes.
        PushTap tap = new PushTap(AccUtil.getInstance().getQID());

        send(chat, "");
        assertEquals(0, rows(chat));

        send(chat, "你好");
        assertEquals("", chat.ekBar.getEtChat().getText().toString());
        View bubble = row(chat, -1);
        assertEquals("你好", text(bubble));
        // The spinner stays on the bubble until the receipt arrives.
        assertTrue(shown(bubble, R.id.progress));

        // next() blocks, for up to the socket's 10 s timeout, until the push arrives; delivering
        // it is what marks the bubble as sent.
        deliver(tap.next());
        assertTrue(stored("RC1").contains("\"content\":\"你好\""));
        bubble = row(chat, -1);
        assertFalse(shown(bubble, R.id.progress));
        assertFalse(shown(bubble, R.id.send_again));
        tap.close();
    }

    @Test
    public void withoutARobotSendingOpensTheBindDialog() throws Exception {
        ChatFragment chat = openChat(null, null);
        send(chat, "你好");
        assertNotNull(find(dialog().getWindow().getDecorView(), main.getString(R.string.bind_device_window_msg)));
        assertEquals(0, rows(chat));
    }

    @Test
    public void supportFlagsGateTheCommands() throws Exception {
        // Support without lock_screen: text and lock (cell 2) must be refused, while unlock (cell
        // 1) goes through.
        ChatFragment chat = openChat("RC3", "{\"unlock_screen\":1}");
        String tooOld = main.getString(R.string.updateForUse);

        send(chat, "你好");
        assertEquals(tooOld, ShadowToast.getTextOfLatestToast());
        pick(chat, "+", 2);
        assertEquals(0, rows(chat));
        pick(chat, "+", 1);
        assertEquals("我要解锁", text(row(chat, -1)));

        // the robot is updated: lock works, unlock no longer
        online("RC3", "1", "support", "{\"lock_screen\":1}");
        // Switching away and back, then waiting until deviceInfo.support drops unlock, makes sure
        // the new flags apply before the next picks.
        tab(0);
        tab(KibotMainFragment.COAX_BABY_INDEX);
        waitFor("the new support", () -> !main.deviceInfo.support.contains("unlock"));
        // Reset so the following check cannot pass on the identical toast from earlier.
        ShadowToast.reset();
        pick(chat, "+", 1);
        assertEquals(tooOld, ShadowToast.getTextOfLatestToast());
        pick(chat, "+", 2);
        assertEquals(main.getString(R.string.chat_panel_lock, 10), text(row(chat, -1)));
        // Waits because the commands reach the server asynchronously; the text refused earlier
        // must never have been stored.
        storedWith("RC3", "\"messageType\":8", "\"lockTime\":600", "\"messageType\":9");
        assertFalse(stored("RC3").contains("你好"));
    }

    /** Scrolls the list to its top (after a load the page nudges it by 30 px) and drags it down. */
    private static void pull(ChatFragment chat) throws Exception {
        // a load that lands meanwhile shows the newest row again, and the drag scrolls the list: again
        for (int i = 0; i < 5 && !chat.swipeRefreshLayout.isRefreshing(); i++) {
            // Both calls are needed: setSelection moves the adapter position and scrollTo clears
            // any pixel offset, so the refresh layout sees the list at its top.
            chat.lvChat.setSelection(0);
            chat.lvChat.scrollTo(0, 0);
            endSpinner(chat.swipeRefreshLayout);
            idle();
            // Drags from y 5 to 605, a 600 px pull; the loop tries at most five times before the
            // assertion below fails.
            drag(chat.swipeRefreshLayout, 5, 605);
        }
        assertTrue(chat.swipeRefreshLayout.isRefreshing());
        // The spinner is ended so that a later pull can start a new refresh; later(1000) gives the
        // load time to finish.
        endSpinner(chat.swipeRefreshLayout);
        later(1000);
    }

    /** Text commands m<from>..m<to> sent to sn from another phone of the user's. */
    private static void sentElsewhere(String sn, int from, int to) {
        for (int i = from; i <= to; i++) {
            post("/app/command/send", "sn", sn, "taskId", "t" + i, "messageType", "1", "content", "m" + i);
            // Sleeping 1 ms keeps successive sends apart in time, so the order of m1, m2, … does
            // not depend on ties.
            SystemClock.sleep(1);
        }
    }

    private static List<String> range(int from, int to) {
        List<String> texts = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            texts.add("m" + i);
        }
        return texts;
    }

    @Test
    public void pullLoadsOlderMessages() throws Exception {
        signInWithRobot("RC5", FULL_SUPPORT);
        sentElsewhere("RC5", 1, 25);
        ChatFragment chat = openChat("RC5");
        // 25 commands are stored and the first page holds 20, so m6..m25 are shown; after one pull
        // all 25 are.
        waitFor("the newest page", () -> messages(chat).size() == 20);
        assertEquals(range(6, 25), messages(chat));
        assertEquals("m25", text(row(chat, -1)));

        pull(chat);
        waitFor("the older page", () -> messages(chat).size() == 25);
        assertEquals(range(1, 25), messages(chat));

        // more than a page comes while the tab is left: back on it, pulling leaves no gap
        sentElsewhere("RC5", 26, 50);
        tab(0);
        tab(KibotMainFragment.COAX_BABY_INDEX);
        waitFor("the newest page", () -> messages(chat).contains("m50"));
        pull(chat);
        waitFor("the page before", () -> messages(chat).equals(range(11, 50)));
        pull(chat);
        waitFor("the oldest page", () -> messages(chat).size() == 50);
        assertEquals(range(1, 50), messages(chat));
    }

    @Test
    public void failedMessageIsSentAgain() throws Exception {
        ChatFragment chat = openChat("RC6", FULL_SUPPORT);
        // The robot is reported offline, so the send is refused with OFFLINE_TIP and the retry
        // icon.
        online("RC6", "1", "online", "0");
        send(chat, "在吗");
        waitFor("the refusal", () -> shown(row(chat, -1), R.id.send_again));
        assertEquals(OFFLINE_TIP, ShadowToast.getTextOfLatestToast());
        assertFalse(stored("RC6").contains("在吗"));

        // Back online with the defaults; the resend then follows the same path as a fresh send and
        // needs a push receipt to clear its spinner.
        online("RC6", "1");
        PushTap tap = new PushTap(AccUtil.getInstance().getQID());
        row(chat, -1).findViewById(R.id.send_again).performClick();
        assertTrue(shown(row(chat, -1), R.id.progress));
        deliver(tap.next());
        assertFalse(shown(row(chat, -1), R.id.progress));
        assertFalse(shown(row(chat, -1), R.id.send_again));
        assertEquals(2, rows(chat));
        assertTrue(stored("RC6").contains("在吗"));
        tap.close();
    }

    @Test
    public void emojiSentAndCopiedByALongPress() throws Exception {
        ChatFragment chat = openChat("RC7", FULL_SUPPORT);
        // Cell 0 of the first emoji page puts its emoji into the field; the appended text follows
        // it, so the clipboard must hold both.
        pick(chat, "\u263A", 0);
        assertEquals("\uD83D\uDE00", chat.ekBar.getEtChat().getText().toString());
        chat.ekBar.getEtChat().append("复制我");
        chat.ekBar.getBtnSend().performClick();
        // A long press on the bubble opens the adapter's popupWindow, which the test reads from
        // its field.
        row(chat, -1).findViewById(R.id.message_layout).performLongClick();
        PopupWindow pop = ((ChattingListAdapter) chat.lvChat.getAdapter()).popupWindow;
        assertTrue(pop.isShowing());
        long t = SystemClock.uptimeMillis();
        // A synthetic ACTION_UP at (1,1) on the popup's container, with down and event time t, is
        // what the test uses as the tap on copy.
        pop.getContentView().findViewById(R.id.popwin_container)
                .dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("\uD83D\uDE00复制我", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.copy_succ), ShadowToast.getTextOfLatestToast());
    }

    /** The app's own order: the push channel comes up, then the scheduled job starts the call client, which logs in. */
    private void startCallClient() {
        String qid = AccUtil.getInstance().getQID();
        // A pong for the user's qid at the server shows that the push channel is connected.
        waitForApp("the push channel", () -> server.pongs(qid) > 0);
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // Exactly one job may be pending, and it must be MyJobService; a leftover job from another
        // start would fail here.
        assertEquals(1, jobs.size());
        assertEquals(MyJobService.class.getName(), jobs.get(0).getService().getClassName());
        // The job is started directly with null parameters, and runStartedServices runs the
        // services it starts; 200 ms matches the client's STEP_DELAY_MS, after which a started
        // login reports success.
        Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
        runStartedServices();
        later(200);
        assertEquals(2, MtcCli.Mtc_CliGetState());
    }

    /** The id of the call the page placed last (set on the proxy's dialling thread). */
    private static int callId(Fragment chat) throws Exception {
        return (Integer) proxyField(chat, "mCallId");
    }

    /** A field of the page's call proxy. */
    private static Object proxyField(Fragment chat, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so ChatFragment and
        // NewMachineCallFragment must each declare mJustalkMsgProxy themselves.
        Field proxy = chat.getClass().getDeclaredField("mJustalkMsgProxy");
        proxy.setAccessible(true);
        Field field = JustalkMsgProxy.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(proxy.get(chat));
    }

    /** Waits, the main thread not run, until the proxy has dialled a call other than before. */
    private static void dialled(Fragment chat, int before) throws Exception {
        // Polls wall-clock time without running the looper; before = -1 accepts any id, and a call
        // id that never changes fails after 10 s.
        long end = System.currentTimeMillis() + 10000;
        while (callId(chat) == before) {
            assertTrue("no call placed", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits until the chat's live view has dialled a call other than before and shows it. */
    private static void showsLive(ChatFragment chat, int before) throws Exception {
        dialled(chat, before);
        // The delay lets the UI react before the video container is checked.
        later(600);
        assertEquals(View.VISIBLE, chat.mVideoShowContainer.getVisibility());
    }

    @Test
    public void liveViewTalksCountsAndCloses() throws Exception {
        ChatFragment chat = openChat("RC8", FULL_SUPPORT);
        startCallClient();
        // Cell 0 of the robot panel starts the live view; the loading area shows first.
        pick(chat, "+", 0);
        assertEquals(View.VISIBLE, chat.mLlLoadingArea.getVisibility());
        showsLive(chat, -1);
        assertEquals(View.GONE, chat.mCoverContainer.getVisibility());
        assertEquals(1, chat.mViewMain.getChildCount());
        // The wake lock is held while watching and must be released once the view closes.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        later(3000);
        // After 3 s the call timer must have moved off 00:00:00.
        assertFalse(chat.mCommonTime.getText().toString(), chat.mCommonTime.getText().toString().equals("00:00:00"));

        chat.mIvVideoClose.performClick();
        idle();
        assertEquals(View.GONE, chat.mVideoShowContainer.getVisibility());
        assertEquals(View.VISIBLE, chat.lvChat.getVisibility());
        assertEquals(0, chat.mViewMain.getChildCount());
        // the screen may sleep again, and a phone ringing later ends no call
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A ringing phone after the close must leave hasFinish false, so the closed call is not
        // acted on again.
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse((Boolean) proxyField(chat, "hasFinish"));
    }

    @Test
    public void liveViewOfAnOfflineRobotShowsWhyAndRetries() throws Exception {
        ChatFragment chat = openChat("RC9", FULL_SUPPORT);
        startCallClient();
        // Offline before dialling: a call id still appears, but the page must show the retry area
        // with net_tips_5.
        online("RC9", "1", "online", "0");
        pick(chat, "+", 0);
        dialled(chat, -1);
        later(200);
        assertEquals(View.VISIBLE, chat.mLlRetryArea.getVisibility());
        assertEquals(main.getString(R.string.net_tips_5), chat.mTvDisableTips.getText().toString());

        online("RC9", "1");
        // The first call's id is kept so that showsLive waits for the new call that the retry
        // places.
        int first = callId(chat);
        chat.mLlRetryArea.performClick();
        assertEquals(View.VISIBLE, chat.mLlLoadingArea.getVisibility());
        showsLive(chat, first);
        chat.mIvVideoClose.performClick();
        idle();
    }

    @Test
    public void videoCallButtonStartsTheLiveView() throws Exception {
        ChatFragment chat = openChat("RC10", FULL_SUPPORT);
        // Leaving the chat tab first makes the button prove that it switches the pager back to the
        // chat page.
        tab(0);
        startCallClient();
        main.findViewById(R.id.new_device_call).performClick();
        idle();
        assertEquals(KibotMainFragment.COAX_BABY_INDEX, home.mViewPager.getCurrentItem());
        showsLive(chat, -1);
        chat.mIvVideoClose.performClick();
        idle();
    }

    /**
     * A new user with a 603 (sn) starts the app a second time, which opens the story machine home
     * directly; the call client comes up and the call tab is shown.
     */
    private NewMachineCallFragment openMachineCall(final String sn) throws Exception {
        // No robot is bound; the story machine is bound with type "2" instead of the robot's "1".
        signInWithRobot(null, null);
        bindDevice(sn, "2");
        MainActivity first = home();
        waitFor("the story machine", () -> sn.equals(first.deviceInfo.sn));
        // the system ran the first start's job at once; the app is started anew
        ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        main = launch(MainActivity.class);
        MachineMainFragment machine = homeOf(main);
        startCallClient();
        machine.bottom.getChildAt(MachineMainFragment.VIDEO_CALL_INDEX).performClick();
        idle();
        return child(machine, NewMachineCallFragment.class);
    }

    /** Starts the 603's call and waits until it talks; returns its id. */
    private static int talk(NewMachineCallFragment call) throws Exception {
        call.getView().findViewById(R.id.machine_call_start).performClick();
        dialled(call, -1);
        later(600);
        assertEquals(View.VISIBLE, call.getView().findViewById(R.id.machine_call_video_container).getVisibility());
        return callId(call);
    }

    @Test
    public void storyMachineCallTalksAfterAStartOnItsHome() throws Exception {
        talk(openMachineCall("SM11"));
    }

    @Test
    public void storyMachineCallHungUpByTheUserShowsNoTip() throws Exception {
        NewMachineCallFragment call = openMachineCall("SM12");
        int id = talk(call);
        call.getView().findViewById(R.id.machine_call_close).performClick();
        idle();
        // Hanging up must drop the call's audio, bring back the start button and keep the tip
        // hidden.
        assertFalse(MtcCall.Mtc_CallHasAudio(id));
        assertEquals(View.VISIBLE, call.getView().findViewById(R.id.machine_call_start).getVisibility());
        assertEquals(View.GONE, call.getView().findViewById(R.id.machine_call_tips).getVisibility());
    }

    @Test
    public void leavingTheStoryMachineCallTabEndsTheCall() throws Exception {
        NewMachineCallFragment call = openMachineCall("SM13");
        int id = talk(call);
        ((MachineMainFragment) call.getParentFragment()).bottom.getChildAt(MachineMainFragment.STORY_LIBRARY_INDEX).performClick();
        idle();
        assertFalse(MtcCall.Mtc_CallHasAudio(id));
        // Leaving the tab must end the call and clear FLAG_KEEP_SCREEN_ON from the window.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** The robot sn rings the signed-in user at the stand-in cloud; the call's id. */
    private static String ring(String sn) throws Exception {
        // The server answers with JSON whose data.id names the new call; ring and call() share
        // that id.
        return new JSONObject(post(server.url() + "/standin/call", "sn", sn, "qid", AccUtil.getInstance().getQID()))
                .getJSONObject("data").getString("id");
    }

    /** The call as the stand-in cloud has it ("state" and "status"); with state, the device moves it on first. */
    private static JSONObject call(String id, String... state) {
        String url = server.url() + "/standin/call";
        try {
            // A JSONException becomes an AssertionError, so callers, waitFor conditions included,
            // need not handle a checked exception.
            return new JSONObject(state.length == 0 ? post(url, "id", id) : post(url, "id", id, "state", state[0])).getJSONObject("data");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The answer prompt of the main screen that the call client opens for a device's call. */
    private Dialog prompt() {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] opened = {null};
        waitFor("the call's main screen", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Drains started activities and keeps one carrying "info"; intents without it are
            // skipped, and a later null keeps the one already found.
            opened[0] = next != null && next.hasExtra("info") ? next : opened[0];
            return opened[0] != null;
        });
        // Setting up the activity with that intent opens the answer prompt, which dialog() then
        // returns.
        Robolectric.buildActivity(MainActivity.class, opened[0]).setup();
        return dialog();
    }

    /** Taps the dialog's positive button (answer, or hang up once talking) and returns the dialog on top then. */
    private static Dialog tapPositive(Dialog dialog) {
        dialog.findViewById(R.id.layout_dialog_positive_btn).performClick();
        idle();
        // After an answer, the latest dialog is the talking one, which the next tap hangs up.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void robotCallsTheUser() throws Exception {
        openChat("RC14", FULL_SUPPORT);
        startCallClient();
        String first = ring("RC14");
        Dialog prompt = prompt();
        // the robot gives up before the answer
        call(first, "ended");
        waitFor("the prompt closed", () -> !prompt.isShowing());

        String second = ring("RC14");
        Dialog talking = tapPositive(prompt());
        waitFor("talking", () -> "talking".equals(call(second).optString("state")));
        // IS_CALLING is true while talking and must be false again after either side ends the
        // call.
        assertTrue(Constants.IS_CALLING);
        tapPositive(talking);
        waitFor("the end at the robot", () -> "ended".equals(call(second).optString("state")));
        // The server must record status 1000 for this hang-up, whereas the busy refusal below
        // expects 1001.
        assertEquals(1000, call(second).optInt("status"));
        assertFalse(talking.isShowing());
        assertFalse(Constants.IS_CALLING);
    }

    @Test
    public void aRingDuringACallIsRefusedBusy() throws Exception {
        openChat("RC15", FULL_SUPPORT);
        startCallClient();
        String first = ring("RC15");
        Dialog talking = tapPositive(prompt());
        String second = ring("RC15");
        waitFor("the refusal", () -> "ended".equals(call(second).optString("state")));
        assertEquals(1001, call(second).optInt("status"));
        // No intent with "info" may have been started, so the second ring opened no prompt.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(next.hasExtra("info"));
        }
        // the robot hangs up the call that goes on
        call(first, "ended");
        waitFor("the call ended here", () -> !talking.isShowing());
        assertFalse(Constants.IS_CALLING);
    }

    @Test
    public void robotRingingOnTheStoryMachineHomeIsNamed() throws Exception {
        signInWithRobot(null, null);
        bindDevice("SM16", "2");
        bindDevice("RC16", "1");
        main = home();
        waitFor("both devices", () -> main.deviceInfoArrayList.size() == 2);
        // With both devices bound, the main screen opens the story machine home.
        assertTrue(homeOf(main) instanceof MachineMainFragment);
        startCallClient();
        ring("RC16");
        prompt();   // a new main screen on the story machine home
        // The title must name the robot as "设备RC16", even though the story machine is the one
        // shown.
        assertEquals(main.getString(R.string.incoming_call, "设备RC16"), dialogTitle());
    }

    /** A connection to the stand-in push server bound for qid, as the push channel binds. */
    private static final class PushTap {
        private final Socket mSocket;
        private final DataInputStream mIn;

        PushTap(String qid) throws Exception {
            // The 10 s read timeout makes next() fail instead of hanging when no push comes.
            mSocket = new Socket("127.0.0.1", server.pushPort());
            mSocket.setSoTimeout(10000);
            mIn = new DataInputStream(mSocket.getInputStream());
            byte[] props = ("u:" + qid + "@60004").getBytes(StandardCharsets.UTF_8);
            DataOutputStream out = new DataOutputStream(mSocket.getOutputStream());
            // The bind frame is two shorts (5 and 2), the length-prefixed property string and an
            // int 0, written in that order.
            out.writeShort(5);
            out.writeShort(2);
            out.writeShort(props.length);
            out.write(props);
            out.writeInt(0);
            out.flush();
            // The reply is read as two shorts and a length-prefixed part that is skipped; this
            // must finish before next() reads pushes.
            mIn.readShort();
            mIn.readShort();
            mIn.skipBytes(mIn.readUnsignedShort());
        }

        /** The body of the next push. */
        String next() throws Exception {
            // Each push is read as two shorts, a skipped length-prefixed part, an int, a long and
            // an int, then an int length and that many body bytes.
            mIn.readShort();
            mIn.readShort();
            mIn.skipBytes(mIn.readUnsignedShort());
            mIn.readInt();
            mIn.readLong();
            mIn.readInt();
            byte[] body = new byte[mIn.readInt()];
            mIn.readFully(body);
            // The body is decoded as US-ASCII, the form in which the tests pass it on to deliver.
            return new String(body, StandardCharsets.US_ASCII);
        }

        void close() throws Exception {
            mSocket.close();
        }
    }
}
