/*
 * Robolectric tests drive the family group chat tab of a story machine's home screen, from signing
 * in to sending, receiving and playing messages. Each test signs in a new phone number with a
 * newly named machine, opens the tab, and acts through clicks, touches and `later`'s waits. The
 * helpers then read three places that each assertion checks against one another: rows of the chat
 * RecyclerView, messages in the local store for the test's sn, and the server's chat list. The
 * shadow media player is set to record every source it is given. `holdToTalk` fills the app's
 * recording file with a bundled AAC file. `holdNetwork` swaps the OkHttp client for one whose
 * requests wait on a latch until `releaseNetwork`, and `quiet` lets such a latch go after each
 * test.
 */
package com.qihoo360.homecamera.mobile.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo360.homecamera.machine.entity.FamilyMessageEntity;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.db.FamilyGroupWrapper;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.push.PushTestBase;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.FileUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The story machine home's family group tab, from the app's start with a bound story machine 605. */
public class FamilyGroupTest extends PushTestBase {

    /**
     * Shared by all tests in the JVM and raised once per sign-in, so each test gets its own
     * machine and phone: the first call gives FAMILYSN1 and +8613911100001, the second FAMILYSN2
     * and +8613911100002.
     */
    private static int count;
    /**
     * The machine bound by the current test; `stored()` and `serverMessages()` select messages by
     * it.
     */
    private String sn;
    private View tab;
    private RecyclerView list;
    /**
     * Every data source handed to the shadow player, in order, filled by the provider installed in
     * `openTab`.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * The client the singleton held before `holdNetwork` replaced it; `releaseNetwork` puts it
     * back.
     */
    private OkHttpClient client;
    /**
     * Null until `holdNetwork` runs, and at count zero once released, so `quiet` can tell whether
     * requests are still waiting.
     */
    private CountDownLatch held;

    /** A network held back by a test is let go. */
    @After
    public void quiet() throws Exception {
        // Without this, requests of a test that held the network and never released it stay
        // blocked in the interceptor for up to 10 s, and the singleton keeps the holding client.
        if (held != null && held.getCount() > 0) {
            releaseNetwork();
        }
    }

    /** Signs in, binds a story machine, opens the main screen and taps the group tab. */
    private void openGroup() throws Exception {
        // The machine has to be bound before `openTab` opens the main screen, because the home
        // screen shown depends on the bound device.
        signInWithMachine();
        openTab();
    }

    private void signInWithMachine() throws Exception {
        count++;
        // The sn is also the name the pushed messages show, as "设备" + sn in the push test.
        sn = "FAMILYSN" + count;
        signIn("+8613911" + (100000 + count));
        bindDevice(sn, "3");
    }

    private void openTab() {
        final MainActivity main = home();
        // `home(main)` is null until the home fragment is the machine one, and `bottom` is filled
        // in later still, so both are polled before the bar is tapped.
        waitFor("the story machine home", () -> home(main) != null && home(main).bottom != null);
        MachineMainFragment home = home(main);
        ((ViewGroup) home.bottom).getChildAt(MachineMainFragment.FAMILY_GROUP_605).performClick();
        idle();
        // Confirms that the main screen now counts the group tab as selected before the chat
        // fragment is looked up.
        assertTrue(main.selectFamilyGroup());
        tab = child(home, MachineChatFragment.class).getView();
        list = (RecyclerView) tab.findViewById(R.id.chat_list);
        // the player of this JVM knows every source as 1 s long and tells what it was given
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // `MediaInfo(1000, 0)` gives each source a duration of 1000 ms and no preparation
            // delay, which is why the tests' `later(1000)` ends a playback.
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private static MachineMainFragment home(MainActivity main) {
        Fragment f = homeOf(main);
        // Returns null instead of failing the cast, so `waitFor` can keep polling while another
        // fragment is still in place.
        return f instanceof MachineMainFragment ? (MachineMainFragment) f : null;
    }

    /** The row at pos, laid out as it is now (no queued work is run). */
    private View row(int pos) {
        // Scrolls so that pos will be bound. Measuring and laying out at the list's current size
        // and bounds then builds that row right away, without running queued work.
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Null when pos isn't laid out; `shows` treats that as not shown.
        return list.getLayoutManager().findViewByPosition(pos);
    }

    private boolean shows(int pos, int id) {
        View row = row(pos);
        // False for a missing row, a missing view, or a view that is GONE or INVISIBLE.
        return row != null && row.findViewById(id) != null && row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int pos, int id) {
        return text(row(pos), id);
    }

    private int items() {
        return list.getAdapter().getItemCount();
    }

    private List<FamilyMessageEntity> stored() {
        // Reads the local store for this test's machine; the tests index it by row, with the
        // oldest message first.
        return FamilyGroupWrapper.getInstance().getChatListBySn(sn, 0);
    }

    private String serverMessages() {
        // The server's chat list for the machine as raw JSON text; the tests search it for
        // substrings or parse it.
        return post("/chat/list", "sn", sn);
    }

    private void touch(View v, int action, float y) {
        // Down time and event time are both now, the x is fixed at 10 and only y varies, since the
        // recording gestures depend on vertical movement.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is closed. Otherwise it is the
        // recording dialog's tip text.
        return dialog != null && dialog.isShowing() ? text(dialog.getWindow().getDecorView(), R.id.text_tip) : null;
    }

    /** Half a second of AAC (ADTS), as the phone's recorder writes it. */
    private static byte[] voice() throws Exception {
        // The resource is loaded from beside this class, and its bytes are compared with what the
        // server and the cache later hold.
        return FamilyGroupTest.class.getResourceAsStream("voice.aac").readAllBytes();
    }

    private static File[] recordings() {
        File[] files = new File(FileUtil.getmSDCacheDir(), "familyGroup").listFiles();
        // `listFiles` returns null while the directory doesn't exist, so an empty array keeps the
        // length checks working before the first recording.
        return files != null ? files : new File[0];
    }

    /** Switches to the hold-to-talk button, presses it long and speaks into the recording. */
    private View holdToTalk() throws Exception {
        // Switches from text input to the hold-to-talk button, which only then becomes visible.
        tab.findViewById(R.id.btn_voice).performClick();
        View button = tab.findViewById(R.id.btn_press_voice);
        assertEquals(View.VISIBLE, button.getVisibility());
        touch(button, MotionEvent.ACTION_DOWN, 500);
        later(1000);   // the long press
        // Exactly one file means the app started a recording. With the microphone refused none
        // exists, and nothing is written.
        if (recordings().length == 1) {
            // Robolectric's recorder writes nothing: the test is the microphone
            try (FileOutputStream out = new FileOutputStream(recordings()[0])) {
                out.write(voice());
            }
        }
        return button;
    }

    /** A slow network: the app's requests wait until releaseNetwork. */
    private void holdNetwork() throws Exception {
        // `mClient` is private in the OkHttp helper singleton, so it is read and replaced through
        // reflection.
        Field field = OkHttpUtils.class.getDeclaredField("mClient");
        field.setAccessible(true);
        client = (OkHttpClient) field.get(OkHttpUtils.getInstance());
        // Assigned to the field so `quiet` can see it, and to a local so the interceptor holds the
        // same latch.
        final CountDownLatch latch = held = new CountDownLatch(1);
        field.set(OkHttpUtils.getInstance(), client.newBuilder().addInterceptor(chain -> {
            try {
                // Waits at most 10 s; when that times out, the request goes on as if released.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interceptor may only throw IOExceptions, so the interruption is passed on as
                // an InterruptedIOException.
                throw new java.io.InterruptedIOException();
            }
            return chain.proceed(chain.request());
        }).build());
    }

    private void releaseNetwork() throws Exception {
        Field field = OkHttpUtils.class.getDeclaredField("mClient");
        field.setAccessible(true);
        // The old client is restored first, so requests made from now on skip the interceptor. The
        // count-down then lets requests already waiting go on.
        field.set(OkHttpUtils.getInstance(), client);
        held.countDown();
    }

    /** Grants the microphone (Robolectric refuses it by default). */
    private void allowMicrophone() {
        // Without this grant, `holdToTalk` only ends in the refusal toast that `refusedMicrophone`
        // checks.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void sendText() throws Exception {
        openGroup();
        waitFor("the empty group", () -> tab.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        EditText edit = (EditText) tab.findViewById(R.id.editText);
        edit.performClick();
        idle();   // the app takes one click at a time
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_submit_text).getVisibility());
        edit.setText("晚饭好了");
        // The network is held before submitting so the pending state can be seen: a spinner on the
        // row and message state 2 in the store.
        holdNetwork();
        tab.findViewById(R.id.btn_submit_text).performClick();
        waitFor("the message, pending", () -> items() == 1 && shows(0, R.id.msg_sending));
        assertEquals("晚饭好了", text(0, R.id.msg_text));
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.empty_view).getVisibility());
        assertEquals(2, stored().get(0).getMsgState());
        releaseNetwork();

        waitFor("the message sent", () -> !shows(0, R.id.msg_sending));
        assertFalse(shows(0, R.id.msg_retry));
        assertEquals(0, stored().get(0).getMsgState());
        // The server list is the assertion message, so a failure shows what the server holds.
        assertTrue(serverMessages(), serverMessages().contains("\"subType\":1,\"content\":{\"message\":\"晚饭好了\"}"));
    }

    @Test
    public void emptyGroupShowsNoFormatString() throws Exception {
        openGroup();
        ViewGroup empty = (ViewGroup) tab.findViewById(R.id.empty_view);
        waitFor("the empty group", () -> empty.getVisibility() == View.VISIBLE);
        // Checks each direct child TextView of the empty view, so a string shown without its
        // argument filled in would fail the test.
        for (int i = 0; i < empty.getChildCount(); i++) {
            View v = empty.getChildAt(i);
            assertFalse(v instanceof TextView && ((TextView) v).getText().toString().contains("%1$s"));
        }
    }

    @Test
    public void blankAndOverlongText() throws Exception {
        openGroup();
        EditText edit = (EditText) tab.findViewById(R.id.editText);
        edit.setText("  ");
        // Two spaces count as blank: the submit gives a toast and nothing is sent.
        tab.findViewById(R.id.btn_submit_text).performClick();
        assertEquals("请输入要发送的内容", ShadowToast.getTextOfLatestToast());
        idle();

        StringBuilder text = new StringBuilder();
        // Builds 600 characters cycling a to z, 100 more than the limit.
        for (int i = 0; i < 600; i++) {
            text.append((char) ('a' + i % 26));
        }
        edit.setText(text);
        // Setting the text trims it to 500, leaves the cursor at the end and shows the limit
        // toast. Only those 500 characters reach the server.
        assertEquals("最多允许输入500个字符!", ShadowToast.getTextOfLatestToast());
        assertEquals(500, edit.length());
        assertEquals(500, edit.getSelectionStart());
        tab.findViewById(R.id.btn_submit_text).performClick();
        waitFor("the message sent", () -> items() == 1 && !shows(0, R.id.msg_sending));
        assertTrue(serverMessages().contains("\"message\":\"" + text.substring(0, 500) + "\""));
        assertEquals(1, stored().size());
    }

    @Test
    public void holdToTalkSendsVoice() throws Exception {
        allowMicrophone();
        openGroup();
        View button = holdToTalk();
        assertEquals("松开 发送", ((TextView) button).getText().toString());
        // After the 1 s long press the countdown starts at 30 s; 2 s later it reads 28.
        assertEquals("手指上滑，取消发送（还剩30秒）", tip());
        later(2000);
        assertEquals("手指上滑，取消发送（还剩28秒）", tip());

        holdNetwork();
        touch(button, MotionEvent.ACTION_UP, 500);
        waitFor("the voice, pending", () -> items() == 1 && shows(0, R.id.msg_sending));
        assertEquals("按住 说话", ((TextView) button).getText().toString());
        assertEquals(null, tip());
        // The size is the length in seconds: the 2 s that passed after the long press.
        assertEquals(2, stored().get(0).getMsgSize());
        assertEquals(null, stored().get(0).getContent());   // not uploaded yet
        releaseNetwork();
        waitFor("the voice uploaded and sent", () -> !shows(0, R.id.msg_sending));
        assertFalse(shows(0, R.id.msg_retry));

        // the group has it: its downUrl names the uploaded file
        JSONObject content = new JSONObject(serverMessages()).getJSONArray("data").getJSONObject(0)
                .getJSONObject("data").getJSONObject("content");
        assertEquals(2, content.getInt("duration"));
        assertEquals(content.getString("downUrl"), stored().get(0).getContent());
        // The file behind the downUrl holds exactly the bytes `holdToTalk` wrote into the
        // recording.
        assertArrayEquals(voice(), new URL(fileOf(content.getString("downUrl"))).openStream().readAllBytes());

        // a tap plays it, decoded to WAV
        row(0).findViewById(R.id.msg_voice).performClick();
        // The decoded file sits next to the cached AAC under the same name, with .wav as its
        // extension.
        File wav = new File(stored().get(0).getCachePath().replace(".aac", ".wav"));
        waitFor("the voice playing", () -> row(0).findViewById(R.id.msg_voice).isActivated());
        assertEquals(DataSource.toDataSource(wav.getAbsolutePath()), played.get(0));
        byte[] pcm = Files.readAllBytes(wav.toPath());
        assertEquals("RIFF", new String(pcm, 0, 4, "US-ASCII"));
        // 16 kHz mono 16-bit is 32000 bytes a second, so half a second is 16000 bytes after the
        // 44-byte WAV header.
        assertTrue(pcm.length > 44 + 16000);   // about half a second of 16 kHz 16-bit sound
        // The shadow player's 1 s duration runs out, so playback ends and the row is no longer
        // activated.
        later(1000);
        waitFor("the voice played", () -> !row(0).findViewById(R.id.msg_voice).isActivated());
    }

    @Test
    public void tooShortAndUnderOneSecond() throws Exception {
        allowMicrophone();
        openGroup();
        View button = holdToTalk();
        // Lifting right after the long press leaves no recorded time, which gives the too-short
        // tip.
        touch(button, MotionEvent.ACTION_UP, 500);
        assertEquals("说话时间太短", tip());
        waitFor("the tip closed", () -> tip() == null);
        // The short recording is removed, and no row or message is made for it.
        waitFor("the recording deleted", () -> recordings().length == 0);
        assertEquals(0, items());

        // 700 ms is sent as one second
        button = holdToTalk();
        later(700);
        touch(button, MotionEvent.ACTION_UP, 500);
        waitFor("the voice sent", () -> items() == 1 && !shows(0, R.id.msg_sending));
        assertEquals(1, stored().get(0).getMsgSize());
        assertTrue(serverMessages().contains("\"duration\":1,"));
    }

    @Test
    public void slidingUpCancels() throws Exception {
        allowMicrophone();
        openGroup();
        View button = holdToTalk();
        // A move to y=150 from the press at y=500 counts as sliding up, and the tip switches to
        // "release to cancel".
        touch(button, MotionEvent.ACTION_MOVE, 150);
        assertEquals("松开手指，取消发送", tip());
        // At y=400 the gesture counts as recording again, and the tip shows the 30 s countdown
        // once more.
        touch(button, MotionEvent.ACTION_MOVE, 400);   // back down: recording again
        assertEquals("手指上滑，取消发送（还剩30秒）", tip());
        later(2000);
        touch(button, MotionEvent.ACTION_MOVE, 100);
        // Lifting while slid up cancels the recording: the file is deleted and nothing is sent or
        // stored.
        touch(button, MotionEvent.ACTION_UP, 100);
        waitFor("the recording deleted", () -> recordings().length == 0);
        assertEquals(null, tip());
        idle();
        assertEquals(0, items());
        assertEquals(0, stored().size());
    }

    @Test
    public void refusedMicrophone() throws Exception {
        // No microphone grant here, so the app toasts instead of recording.
        openGroup();
        View button = holdToTalk();
        assertEquals("请在系统设置中允许应用使用麦克风", ShadowToast.getTextOfLatestToast());
        assertEquals(null, tip());
        // With no recording file and no tip, the later lift has nothing to send.
        assertEquals(0, recordings().length);
        touch(button, MotionEvent.ACTION_UP, 500);
        idle();
        assertEquals(0, items());
    }

    @Test
    public void thirtySecondsStopsByItself() throws Exception {
        allowMicrophone();
        openGroup();
        View button = holdToTalk();
        later(10000);
        // 10 s after the long press, 20 of the 30 seconds are left.
        assertEquals("手指上滑，取消发送（还剩20秒）", tip());
        // At 30 s the recording ends without a lift: the button resets and the voice is sent with
        // duration 30.
        later(20000);
        assertEquals("按住 说话", ((TextView) button).getText().toString());
        waitFor("the voice sent", () -> items() == 1 && !shows(0, R.id.msg_sending));
        assertEquals(null, tip());
        assertEquals(30, stored().get(0).getMsgSize());
        assertTrue(serverMessages().contains("\"duration\":30,"));
        touch(button, MotionEvent.ACTION_UP, 500);   // the finger lifts later: nothing more
        idle();
        assertEquals(1, items());
    }

    @Test
    public void sendSoundEmojiAndPlayIt() throws Exception {
        openGroup();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.expression_zone).getVisibility());
        GridView grid = (GridView) tab.findViewById(R.id.expression_grid);
        // Grid position 2 is the third emoji, sent as emojiId 3 in pack 1 and shown as 表情3.
        grid.performItemClick(null, 2, 2);
        waitFor("the emoji sent", () -> items() == 1 && !shows(0, R.id.msg_sending));
        assertEquals("表情3", text(0, R.id.msg_expression));
        assertTrue(serverMessages().contains("\"subType\":2,\"content\":{\"pkId\":\"1\",\"emojiId\":\"3\"}"));

        row(0).findViewById(R.id.msg_expression).performClick();
        waitFor("the emoji's sound playing", () -> row(0).findViewById(R.id.msg_expression).isActivated());
        assertEquals(Collections.singletonList(DataSource.toDataSource(
                "android.resource://" + tab.getContext().getPackageName() + "/" + R.raw.emo3)), played);
        later(1000);
        waitFor("the sound played", () -> !row(0).findViewById(R.id.msg_expression).isActivated());
    }

    /** The push channel the main screen started (MessageService) comes up, the app in front. */
    private void startPush() {
        inFront(true);
        final String qid = AccUtil.getInstance().getQID();
        // Pushing throws until the app's push channel is connected, so the loop polls until a push
        // goes through.
        waitForApp("the push channel", () -> {
            try {
                server.push(qid, "{\"type\":0}");   // a type nobody handles
                return true;
            } catch (RuntimeException notYet) {
                return false;
            }
        });
    }

    /** The machine posts to its group; the push reaches the app's MessageService. */
    private void machinePosts(String type, String content) throws Exception {
        // The row count is taken before posting, so the wait ends when exactly one new row has
        // arrived.
        final int before = items();
        // Posts to the group as the machine; the server then pushes the message to the app.
        String answer = post("/standin/chat", "sn", sn, "type", type, "content", content);
        assertTrue(answer, answer.contains("\"errorCode\":0"));
        waitForApp("the pushed message", () -> items() == before + 1);
    }

    /** Where a voice's downUrl says its file is. */
    private static String fileOf(String downUrl) throws Exception {
        // The downUrl answers with JSON whose `downloadUrl` is the file's location.
        return new JSONObject(post(downUrl)).getString("downloadUrl");
    }

    private String uploadVoice() throws Exception {
        // The ticket holds the upload token, the upload URL and the downUrl the uploaded file will
        // have.
        JSONObject ticket = new JSONObject(post("/chat/getUploadInfo", "sn", sn)).getJSONObject("data");
        File file = File.createTempFile("voice", ".aac");
        Files.write(file.toPath(), voice());
        // Runs the upload synchronously with the app's own HTTP helper, then hands back the
        // downUrl for `machinePosts` to reference.
        OkHttpUtils.post().addFile("file", "voice.aac", file).addParams("token", ticket.getString("token"))
                .url(ticket.getString("uploadUrl")).build().execute();
        return ticket.getString("downUrl");
    }

    @Test
    public void pushedMessagesAppearAndUnreadVoicesPlayInTurn() throws Exception {
        openGroup();
        startPush();
        machinePosts("1", "{\"message\":\"我是故事机\"}");
        assertEquals("我是故事机", text(0, R.id.msg_text));
        assertEquals("设备" + sn, text(0, R.id.msg_name));
        // A message from the machine is stored with owner 1 and shown under the machine's name.
        assertEquals(1, stored().get(0).getOwner());

        String first = uploadVoice();
        String second = uploadVoice();
        machinePosts("3", "{\"duration\":1,\"downUrl\":\"" + first + "\"}");
        machinePosts("3", "{\"duration\":1,\"downUrl\":\"" + second + "\"}");
        // Both pushed voices start unread, marked on rows 1 and 2.
        assertTrue(shows(1, R.id.msg_unread));
        assertTrue(shows(2, R.id.msg_unread));

        played.clear();   // the pushes' tip sound
        row(1).findViewById(R.id.msg_voice).performClick();
        waitFor("the first voice playing", () -> row(1).findViewById(R.id.msg_voice).isActivated());
        assertFalse(shows(1, R.id.msg_unread));
        assertEquals(Collections.singletonList(DataSource.toDataSource(fileOf(first))), played);
        later(1000);
        // When the first voice ends after 1 s, the next unread voice plays by itself and loses its
        // unread mark.
        waitFor("the next unread voice playing", () -> played.size() == 2 && !shows(2, R.id.msg_unread));
        assertEquals(DataSource.toDataSource(fileOf(second)), played.get(1));
        assertFalse(row(1).findViewById(R.id.msg_voice).isActivated());
        assertEquals(0, stored().get(2).getHadRead());
        // both were downloaded while they played: the next tap plays the kept file, decoded to WAV
        waitFor("the voices kept", () -> stored().get(1).getCachePath() != null && stored().get(2).getCachePath() != null);
        String kept = stored().get(1).getCachePath();
        assertArrayEquals(voice(), Files.readAllBytes(new File(kept).toPath()));
        later(1000);
        row(1).findViewById(R.id.msg_voice).performClick();
        waitFor("the kept voice playing", () -> played.size() == 3);
        assertEquals(DataSource.toDataSource(kept.replace(".aac", ".wav")), played.get(2));
    }

    @Test
    public void failedSendsRetry() throws Exception {
        allowMicrophone();
        openGroup();
        // The real server address is kept so it can be restored for the retry.
        String cloud = SysConfig.getServerUrl();
        SysConfig.setServerUrl(app, "http://127.0.0.1:9");   // no network
        EditText edit = (EditText) tab.findViewById(R.id.editText);
        edit.setText("等一下");
        tab.findViewById(R.id.btn_submit_text).performClick();
        waitFor("the text failed", () -> items() == 1 && shows(0, R.id.msg_retry));
        View button = holdToTalk();
        // 1.5 s of speech; the retried voice reaches the server with duration 1.
        later(1500);
        touch(button, MotionEvent.ACTION_UP, 500);
        waitFor("the voice failed", () -> items() == 2 && shows(1, R.id.msg_retry));
        // State 1 marks the failed text, and the failed voice has no content because it was never
        // uploaded.
        assertEquals(1, stored().get(0).getMsgState());
        assertEquals(null, stored().get(1).getContent());

        // With the server back, tapping retry on both rows resends the text, and uploads and sends
        // the voice.
        SysConfig.setServerUrl(app, cloud);
        row(0).findViewById(R.id.msg_retry).performClick();
        row(1).findViewById(R.id.msg_retry).performClick();
        waitFor("both sent", () -> !shows(0, R.id.msg_retry) && !shows(1, R.id.msg_retry)
                && !shows(0, R.id.msg_sending) && !shows(1, R.id.msg_sending));
        assertTrue(serverMessages().contains("\"message\":\"等一下\""));
        assertTrue(serverMessages().contains("\"duration\":1,"));
    }

    @Test
    public void scrollingToTheTopLoadsOlderMessages() throws Exception {
        signInWithMachine();
        // Thirty stored messages with send times from 1000 to 30000 ms, so 消息30 is the newest.
        for (int i = 1; i <= 30; i++) {   // kept from earlier visits of the group
            FamilyMessageEntity e = new FamilyMessageEntity();
            e.setSn(sn);
            e.setOwner(1);
            e.setUniqueId("old" + i);
            e.setContent("消息" + i);
            e.setSendTime(i * 1000L);
            FamilyGroupWrapper.getInstance().insertChatMsg(e);
        }
        openTab();
        // Only the newest 20 are loaded first, so row 0 is 消息11 (30 − 20 + 1).
        waitFor("the newest page", () -> items() == 20);
        assertEquals("消息11", text(0, R.id.msg_text));
        touch(list, MotionEvent.ACTION_DOWN, 20);   // the first touch closes the emoji panel
        touch(list, MotionEvent.ACTION_UP, 20);
        RecyclerView.LayoutManager settled;
        do {   // the list moves to its newest message a moment later (a new layout manager each time)
            settled = list.getLayoutManager();
            Thread.sleep(300);
            idle();
        } while (settled != list.getLayoutManager());
        assertEquals(View.GONE, tab.findViewById(R.id.expression_zone).getVisibility());
        assertEquals("消息30", text(19, R.id.msg_text));   // the newest at the bottom
        dragDown();
        assertEquals(20, items());   // not at the top yet
        // Drags repeat until the list can't scroll further up, which triggers loading the older
        // page.
        while (list.canScrollVertically(-1)) {
            dragDown();
        }
        // The 10 older messages are added above, moving 消息11 from row 0 to row 10.
        waitFor("the older messages", () -> items() == 30);
        assertEquals("消息1", text(0, R.id.msg_text));
        assertEquals("消息11", text(10, R.id.msg_text));
    }

    /** A finger drags the list down (towards older messages) and stops before it lifts. */
    private void dragDown() {
        touch(list, MotionEvent.ACTION_DOWN, 20);
        // The finger moves from y=20 to 200, which scrolls the list towards older messages.
        touch(list, MotionEvent.ACTION_MOVE, 60);
        touch(list, MotionEvent.ACTION_MOVE, 200);
        later(500);
        touch(list, MotionEvent.ACTION_UP, 200);
        idle();
    }
}
