/*
 * End-to-end tests of the robot's album tab, run through MainActivity against the test server.
 * Helpers upload entries over HTTP (addItems) and read back what the server keeps (stored). Others
 * count the visible cells by binding every adapter row (entries) and drive the UI (albumTab,
 * pullDown, confirm, choose). Most tests start with openAlbum, which signs in, binds a device,
 * uploads n entries and waits until the first page shows and stops changing, since choose mode
 * relies on a settled list. The tests cover paging and refresh, the tip panels, the full-screen
 * pager with deletion, choose mode with delete, download and share, and the capture-off tip for
 * owner and guest.
 */
package com.qihoo360.homecamera.mobile.album;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.activity.EventPagerActivity;
import com.qihoo360.homecamera.mobile.activity.KibotSettingActivity;
import com.qihoo360.homecamera.mobile.activity.MainActivity;
import com.qihoo360.homecamera.mobile.activity.PhotoShareToAppActivity;
import com.qihoo360.homecamera.mobile.entity.DeviceInfo;
import com.qihoo360.homecamera.mobile.ui.fragment.MachineMainFragment;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.widget.SettingItem;
import com.qihoo360.homecamera.mobile.widget.CustomVideoItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The robot home's album tab, from the app's start with a bound robot. */
public class AlbumTest extends AppTestBase {

    /**
     * A 40x30 solid-colour bitmap compressed as a JPEG at quality 90; tests compare downloaded
     * files with a new call, relying on the same bytes coming out each time.
     */
    static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A small video's bytes. */
    static final byte[] VIDEO = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    /** The device adds entries from..from+n-1 (entry i at 2024-05-(1 + i / 10) 10:00:i); video: the first is VIDEO. */
    static void addItems(String sn, int from, int n, boolean video) throws Exception {
        // Entry i gets day 1 + i / 10 and second i % 60, e.g. i = 25 gives 2024-05-03 10:00:25;
        // ten entries fall on each day, so 25 entries span three days.
        for (int i = from; i < from + n; i++) {
            // One multipart form per entry, posted to the test server's album upload path as if
            // the device sent it.
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("sn", sn)
                    .addFormDataPart("triggerTime", String.format("2024-05-%02d 10:00:%02d", 1 + i / 10, i % 60))
                    .addFormDataPart("file", "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"),
                            video && i == from ? VIDEO : jpeg()));
            // Only the first entry of a video batch is a video, with ftype 1, a 12-second playtime
            // and a JPEG thumbnail; all the others are plain pictures.
            if (video && i == from) {
                body.addFormDataPart("ftype", "1").addFormDataPart("playtime", "12")
                        .addFormDataPart("thumbnail", "t.jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpeg()));
            }
            // Each upload is a separate blocking call; the response is closed without its status
            // being checked.
            new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/standin/album").post(body.build())
                    .build()).execute().close();
        }
    }

    /** The trigger times of the device's entries the stand-in keeps (asked as the signed-in user). */
    static String stored(String sn) throws Exception {
        // count 100 fetches up to 100 entries in one page, so nothing is cut off at the default
        // page size.
        JSONObject answer = new JSONObject(post("/app/album/list", "sn", sn, "page", "0", "count", "100"));
        StringBuilder times = new StringBuilder();
        for (int i = 0; i < answer.getJSONObject("data").getJSONArray("list").length(); i++) {
            // substring(11) drops "yyyy-MM-dd " and keeps "HH:mm:ss"; times are joined by spaces
            // in the server's order, e.g. "10:00:04 10:00:03".
            times.append(answer.getJSONObject("data").getJSONArray("list").getJSONObject(i).getString("triggerTime")
                    .substring(11)).append(' ');
        }
        return times.toString().trim();
    }

    /** The album cells the list shows, all rows bound. */
    static int entries(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int n = 0;
        // Each position is bound into a new holder instead of reading the views on screen, so rows
        // outside the visible window count too. Day headers hold no CustomVideoItem and add
        // nothing, and blank cells at the end of a day's last row are not VISIBLE.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            ViewGroup row = (ViewGroup) holder.itemView;
            for (int c = 0; c < row.getChildCount(); c++) {
                n += row.getChildAt(c) instanceof CustomVideoItem && row.getChildAt(c).getVisibility() == View.VISIBLE ? 1 : 0;
            }
        }
        return n;
    }

    /** The cell at column col of the list's row (row 0 is the first day's header). */
    static View cell(RecyclerView list, int row, int col) {
        // Only rows that have been laid out have a holder; for a row off screen this returns null
        // and the cast fails.
        return ((ViewGroup) list.findViewHolderForAdapterPosition(row).itemView).getChildAt(col);
    }

    /** Pulls the list down; its listener is called as the spinner's animation end (never reported here) would. */
    static void pullDown(MainActivity main) throws Exception {
        View refresh = main.findViewById(R.id.swipe_refresh);
        // a drag while the last load's spinner settles is not taken: again
        for (int i = 0; i < 5 && !((SwipeRefreshLayout) refresh).isRefreshing(); i++) {
            drag(refresh, 50, refresh.getHeight() - 50);
            later(1000);
        }
        assertTrue(((SwipeRefreshLayout) refresh).isRefreshing());
        // SwipeRefreshLayout calls its private mListener only when the spinner animation ends,
        // which never happens here, so the listener is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    /** Taps the positive button of the dialog on top and returns its title and message. */
    static String confirm() {
        // dialog() comes from the base class; the returned text is "title|message".
        Dialog dialog = dialog();
        String text = ((TextView) dialog.findViewById(R.id.title)).getText() + "|" + ((TextView) dialog.findViewById(R.id.message)).getText();
        dialog.findViewById(R.id.layout_dialog_positive_btn).performClick();
        // Lets the work posted by the button's action run before the caller checks its effect.
        idle();
        return text;
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static boolean visible(MainActivity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void albumTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_bottom_layout)).getChildAt(1).performClick();
        idle();
    }

    /** Signs in, binds robot sn with n entries and opens the album tab once they show. */
    static MainActivity openAlbum(String phone, String sn, int n, boolean video) throws Exception {
        signIn(phone);
        bindDevice(sn, "1");
        addItems(sn, 0, n, video);
        MainActivity main = home();
        // The home screen loads the bound device asynchronously; the tab needs it first.
        waitFor("the robot", () -> sn.equals(main.deviceInfo.sn));
        albumTab(main);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // The first page holds at most 20 entries, so n = 25 waits for 20.
        waitFor("the album", () -> entries(list) == Math.min(n, 20));
        // each tab selection reloads the first page, which clears a choice: wait until it settles
        final long[] changed = {System.currentTimeMillis()};
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed[0] = System.currentTimeMillis();
            }
        };
        list.getAdapter().registerAdapterDataObserver(observer);
        // The album counts as settled once 500 ms pass with no change, so this always waits at
        // least that long.
        waitFor("the album to settle", () -> System.currentTimeMillis() - changed[0] > 500);
        list.getAdapter().unregisterAdapterDataObserver(observer);
        return main;
    }

    /** Enters choose mode with the one 选择 shown and checks the first row's first cells. */
    static void choose(MainActivity main, int cells) {
        waitFor("the choose button", () -> visible(main, R.id.choose));
        // Exactly one shown TextView in the whole window may read as the choose label.
        assertEquals(1, chooseButtons(main.getWindow().getDecorView()));
        main.findViewById(R.id.choose).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        idle();
        // Row 0 is the day header, so row 1 holds the newest three cells; cells above 3 would run
        // past that row.
        for (int c = 0; c < cells; c++) {
            cell(list, 1, c).performClick();
            idle();
        }
    }

    @Test
    public void browsePagesRefreshesAndLoadsMore() throws Exception {
        MainActivity main = openAlbum("+8613900000001", "kb0001", 25, true);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // the newest 20 of 3 days: 5 + 10 + 5 entries in rows of three under each day
        assertEquals(3 + 2 + 4 + 2, list.getAdapter().getItemCount());
        // Row 2 is the 3rd's second row, holding entries 4 and 5 of its 5, so column 2 is a blank,
        // invisible cell.
        assertEquals(View.INVISIBLE, cell(list, 2, 2).getVisibility());

        // pulled up at the end: the spinner, then the next page
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        View refresh = main.findViewById(R.id.swipe_refresh);
        // Dragging from near the bottom to near the top pulls the list up.
        drag(refresh, refresh.getHeight() - 50, 50);
        assertTrue(visible(main, R.id.rl_foot_loading));
        waitFor("the second page", () -> entries(list) == 25 && !visible(main, R.id.rl_foot_loading));
        // the end is reached: pulling up again asks for nothing
        drag(refresh, refresh.getHeight() - 50, 50);
        assertFalse(visible(main, R.id.rl_foot_loading));

        // pulled down: the first page again, with what the robot took since
        addItems("kb0001", 25, 1, false);
        list.scrollToPosition(0);
        idle();
        pullDown(main);
        waitFor("the first page", () -> entries(list) == 20);
        idle();
        assertEquals(View.VISIBLE, cell(list, 2, 2).getVisibility());
        assertFalse(((SwipeRefreshLayout) refresh).isRefreshing());
    }

    @Test
    public void tipPanelsForNoDeviceNoContentCaptureOffAndNoNetwork() throws Exception {
        signIn("+8613900000002");
        MainActivity main = home();
        albumTab(main);
        waitFor("the no-device tip", () -> visible(main, R.id.tip_panel_one));
        assertFalse(visible(main, R.id.open_capture_f_zone));
        // With no device, the no-feature tip text stays empty.
        assertEquals("", text(main, R.id.nofeature_tip));
        assertFalse(visible(main, R.id.tip_panel));

        // a robot without pictures: back on the tab, its album is empty
        bindDevice("kb0002", "1");
        ((ViewGroup) main.findViewById(R.id.main_bottom_layout)).getChildAt(3).performClick();
        albumTab(main);
        waitFor("the no-content tip", () -> visible(main, R.id.tip_panel));
        assertEquals(string(R.string.no_machine_capture_video), text(main, R.id.tip_text));
        assertFalse(visible(main, R.id.tip_panel_one));

        // the robot no longer captures
        online("kb0002", "1", "captureVideo", "0");
        pullDown(main);
        waitFor("the capture-off tip", () -> visible(main, R.id.tip_panel_one));
        assertEquals(string(R.string.open_vidoe_tip), text(main, R.id.nofeature_tip));
        assertTrue(visible(main, R.id.open_capture_f_zone));

        // the server can't be reached
        SysConfig.setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        pullDown(main);
        waitFor("the network tip", () -> visible(main, R.id.tip_panel)
                && text(main, R.id.tip_text).contains("网络"));
        // reachable again, capturing, with a picture: tapping the tip loads it
        SysConfig.setServerUrl(RuntimeEnvironment.getApplication(), server.url());
        online("kb0002", "1", "captureVideo", "1");
        addItems("kb0002", 0, 1, false);
        // Tapping the tip text retries the load.
        main.findViewById(R.id.tip_text).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitFor("the picture", () -> entries(list) == 1);
        assertFalse(visible(main, R.id.tip_panel) || visible(main, R.id.tip_panel_one));
    }

    @Test
    public void fullScreenPagesAndDeletes() throws Exception {
        MainActivity main = openAlbum("+8613900000003", "kb0003", 5, false);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // The five entries are all on the 1st, newest first, so row 1, column 1 is 10:00:03,
        // second of 5.
        cell(list, 1, 1).performClick();
        EventPagerActivity pager = next(main, EventPagerActivity.class);
        TextView title = (TextView) pager.findViewById(R.id.event_title);
        assertEquals("2/5  2024-05-01 10:00:03", title.getText().toString());

        ((ViewPager) pager.findViewById(R.id.event_pager)).setCurrentItem(2);
        assertEquals("3/5  2024-05-01 10:00:02", title.getText().toString());
        pager.findViewById(R.id.event_delete).performClick();
        assertTrue(confirm().endsWith("|" + string(R.string.album_delete_one)));
        // After the deletion the pager stays at position 3, now showing 10:00:01 of 4.
        waitFor("the deletion", () -> title.getText().toString().startsWith("3/4"));
        assertEquals(string(R.string.del_success), ShadowToast.getTextOfLatestToast());
        // Only 10:00:02 is gone on the server.
        assertEquals("10:00:04 10:00:03 10:00:01 10:00:00", stored("kb0003"));
        assertEquals(4, entries(list));

        // a second one; what is left is kept: with the server out of reach, a new start shows it
        pager.findViewById(R.id.event_delete).performClick();
        confirm();
        waitFor("the second deletion", () -> title.getText().toString().startsWith("3/3"));
        // With the server out of reach, the new home can only show the 3 entries it kept after the
        // last deletion.
        SysConfig.setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:1");
        MainActivity again = home();
        albumTab(again);
        RecyclerView cached = (RecyclerView) again.findViewById(R.id.list);
        waitFor("the kept album", () -> entries(cached) == 3);
    }

    /** The 选择 buttons shown under v. */
    static int chooseButtons(View v) {
        // Counts shown TextViews reading the choose label, recursing through every ViewGroup.
        int n = v instanceof TextView && v.isShown() && string(R.string.choose).equals(((TextView) v).getText().toString()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            n += chooseButtons(((ViewGroup) v).getChildAt(i));
        }
        return n;
    }

    @Test
    public void oneChooseOnThe603sAlbum() throws Exception {
        signIn("+8613900000011");
        // Bound with type "2", the home screen uses machine_bottom_layout instead of
        // main_bottom_layout.
        bindDevice("sm0011", "2");
        addItems("sm0011", 0, 3, false);
        MainActivity machine = home();
        waitFor("the story machine home", () -> "sm0011".equals(machine.deviceInfo.sn));
        ((ViewGroup) machine.findViewById(R.id.machine_bottom_layout)).getChildAt(MachineMainFragment.SMALL_VIDEO).performClick();
        // With 0 cells, this only checks for one choose button and enters choose mode.
        choose(machine, 0);
        assertTrue(visible(machine, R.id.bottom_bar));
    }

    @Test
    public void chooseSeveralAndDelete() throws Exception {
        MainActivity main = openAlbum("+8613900000004", "kb0004", 5, false);
        // Chooses the two newest, 10:00:04 and 10:00:03, which the server must then lose.
        choose(main, 2);
        assertTrue(visible(main, R.id.bottom_bar));
        assertFalse(visible(main, R.id.main_bottom_layout));
        assertEquals(string(R.string.delete_video_button_enable_text, 2),
                text(main, R.id.del_video_text));

        main.findViewById(R.id.del_video).performClick();
        assertEquals(string(R.string.tips_47) + "|" + string(R.string.del_video_msg), confirm());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        waitFor("the deletion", () -> entries(list) == 3);
        assertEquals(string(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertEquals("10:00:02 10:00:01 10:00:00", stored("kb0004"));
        // choose mode is left
        assertFalse(visible(main, R.id.bottom_bar));
        assertTrue(visible(main, R.id.main_bottom_layout));
        assertEquals(string(R.string.choose), text(main, R.id.choose));
    }

    /** The phone's storage has bytes free; it is on Wi-Fi. */
    static void storageFree(long bytes) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        network(ConnectivityManager.TYPE_WIFI);
        // The sizes are divided by 4096 to get a block count: 1 << 30 gives 262144 free blocks and
        // 8 * 1024 gives 2. The int cast overflows above about 8 TiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, (int) (bytes / 4096), (int) (bytes / 4096));
    }

    static List<String> scanned() {
        List<String> paths = new ArrayList<>();
        // Each file the app hands to the media scanner is one ACTION_MEDIA_SCANNER_SCAN_FILE
        // broadcast; their paths are collected in order.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())) {
                paths.add(intent.getData().getPath());
            }
        }
        return paths;
    }

    @Test
    public void downloadChosenToGallery() throws Exception {
        storageFree(1 << 30);
        MainActivity main = openAlbum("+8613900000005", "kb0005", 3, true);
        // Entry 0 is the video and also the oldest, so the first row holds 10:00:02, 10:00:01 and
        // the video.
        choose(main, 3);   // two pictures and the small video
        assertTrue(visible(main, R.id.rl_bottom_tool));
        assertEquals("删除", text(main, R.id.iv_delete));
        main.findViewById(R.id.iv_download).performClick();
        waitFor("the download", () -> string(R.string.album_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The downloads land in the event thumb directory, one file per chosen item.
        File[] saved = FileUtil.getInstance().getEventThumbFile().listFiles();
        assertEquals(3, saved.length);
        List<String> scanned = scanned();
        assertEquals(3, scanned.size());
        int videos = 0;
        for (File file : saved) {
            assertTrue(scanned.contains(file.getPath()));
            boolean video = file.getName().endsWith(".mp4");
            videos += video ? 1 : 0;
            // The video must match VIDEO byte for byte and each picture a new jpeg().
            assertArrayEquals(video ? VIDEO : jpeg(), Files.readAllBytes(file.toPath()));
        }
        assertEquals(1, videos);
        assertNull(shadowOf(main).getNextStartedActivity());   // nothing shared
    }

    @Test
    public void shareDeclinedOnMobileDataClosesTheProgress() throws Exception {
        storageFree(1 << 30);
        MainActivity main = openAlbum("+8613900000013", "kb0013", 1, false);
        choose(main, 1);
        // Mobile data is set after choosing, so the share asks first; the negative button
        // declines.
        network(ConnectivityManager.TYPE_MOBILE);
        main.findViewById(R.id.iv_share).performClick();
        dialog().findViewById(R.id.layout_dialog_negative_btn).performClick();
        idle();
        // Every dialog ever shown, including a progress dialog, must be closed once the user
        // declines.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void downloadWithAFailedItemTellsNoSuccess() throws Exception {
        storageFree(1 << 30);
        MainActivity main = openAlbum("+8613900000012", "kb0012", 2, false);
        choose(main, 2);
        // one of the two is deleted on the cloud meanwhile
        String id = new JSONObject(post("/app/album/list", "sn", "kb0012", "page", "0", "count", "100"))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("imageId");
        post("/app/album/delete", "sn", "kb0012", "imageIds", id);
        main.findViewById(R.id.iv_download).performClick();
        // Only the item still on the server is scanned; the wait also needs the latest dialog
        // closed.
        waitFor("the download", () -> scanned().size() == 1 && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowToast.showedToast(string(R.string.album_saved)));
    }

    @Test
    public void downloadNeedsStorageAndNetwork() throws Exception {
        // Two free blocks, 8 KiB, is too little to download.
        storageFree(8 * 1024);
        MainActivity main = openAlbum("+8613900000006", "kb0006", 2, false);
        choose(main, 1);
        main.findViewById(R.id.iv_download).performClick();
        assertEquals(string(R.string.cunchukongjianbuzu), ShadowToast.getTextOfLatestToast());

        storageFree(1 << 30);
        // -1 means no network type, so the share is refused before anything is saved or started.
        network(-1);
        main.findViewById(R.id.iv_share).performClick();
        assertEquals(string(R.string.network_disabled), ShadowToast.getTextOfLatestToast());
        assertTrue(scanned().isEmpty());
        assertNull(shadowOf(main).getNextStartedActivity());

        // on mobile data the user is asked first
        network(ConnectivityManager.TYPE_MOBILE);
        main.findViewById(R.id.iv_download).performClick();
        // On mobile data the download waits for this confirmation, whose message is all_down.
        assertTrue(confirm().endsWith("|" + string(R.string.all_down)));
        waitFor("the download", () -> string(R.string.album_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, scanned().size());
    }

    @Test
    public void shareChosenToWeChatWeiboAndQQ() throws Exception {
        storageFree(1 << 30);
        MainActivity main = openAlbum("+8613900000007", "kb0007", 3, true);
        choose(main, 2);
        main.findViewById(R.id.iv_share).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in an
        // array for later use.
        waitFor("the share screen", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(PhotoShareToAppActivity.class.getName(), started[0].getComponent().getClassName());

        // Each share target gets its own screen built from the same started intent.
        PhotoShareToAppActivity qq = shareScreen(started[0]).get();
        qq.findViewById(R.id.share_qq).performClick();
        idle();
        assertEquals(string(R.string.share_qq_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(qq.isFinishing());

        shareScreen(started[0]).get().findViewById(R.id.share_wx_circle).performClick();
        // The last WXAPI log line must end with scene 1 and a text naming the device kb0007.
        List<ShadowLog.LogItem> wx = ShadowLog.getLogsForTag("WXAPI");
        assertTrue(wx.get(wx.size() - 1).msg.endsWith("to scene 1: 设备kb0007"));

        ActivityController<PhotoShareToAppActivity> weibo = shareScreen(started[0]);
        weibo.get().findViewById(R.id.share_weibo).performClick();
        idle();
        assertEquals(string(R.string.share_auth_success), ShadowToast.getTextOfLatestToast());
        // A new intent stands for the return from the share target, which triggers the success
        // toast and finish.
        weibo.newIntent(new Intent());   // Weibo returns to the screen
        assertEquals(string(R.string.share_weibo_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.get().isFinishing());
    }

    /** The share screen once the stand-in has made the link (its progress dialog is gone). */
    static ActivityController<PhotoShareToAppActivity> shareScreen(Intent intent) {
        ActivityController<PhotoShareToAppActivity> c = Robolectric.buildActivity(PhotoShareToAppActivity.class, intent).setup();
        // Returns only after the latest dialog has closed.
        waitFor("the share link", () -> !ShadowDialog.getLatestDialog().isShowing());
        return c;
    }

    @Test
    public void captureOffTipBarTakesOnlyTheOwnerToSettings() throws Exception {
        signIn("+8613900000008");
        bindDevice("kb0008", "1");
        // A support value with setting_v1 lets the owner's tap on the tip open the settings
        // screen.
        online("kb0008", "1", "captureVideo", "0", "support", "{\"setting_v1\":1}");
        MainActivity main = home();
        albumTab(main);
        waitFor("the capture-off tip", () -> visible(main, R.id.open_capture_f_zone));
        main.findViewById(R.id.open_capture_f_zone).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(KibotSettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen gets the robot as a DeviceInfo extra named "dev".
        assertEquals("kb0008", ((DeviceInfo) settings.getParcelableExtra("dev")).sn);
        // there the owner switches small-video capture on
        KibotSettingActivity page = Robolectric.buildActivity(KibotSettingActivity.class, settings).setup().get();
        SettingItem capture = (SettingItem) page.findViewById(R.id.item_device_capture);
        assertEquals(View.VISIBLE, capture.getVisibility());
        assertFalse(capture.getChecked());
        // Tapping the checkbox turns capture on; the wait polls the server's device list until it
        // reports captureVideo 1.
        capture.findViewById(R.id.cb_mute_setting).performClick();
        waitFor("capture on at the cloud", () -> post("/app/device/list").contains("\"captureVideo\":\"1\""));
        page.finish();

        // a robot without remote settings can't be set from here
        online("kb0008", "1", "captureVideo", "0", "support", "{}");
        ((ViewGroup) main.findViewById(R.id.main_bottom_layout)).getChildAt(0).performClick();
        albumTab(main);
        waitFor("the device reload", () -> "{}".equals(main.deviceInfo.support));
        main.findViewById(R.id.open_capture_f_zone).performClick();
        assertEquals(string(R.string.remote_set_not_support), ShadowToast.getTextOfLatestToast());

        // a family member who isn't the owner is told, and offered nothing
        String code = new JSONObject(post("/app/share/share", "sn", "kb0008", "type", "1")).getJSONObject("data").getString("shareCode");
        signIn("+8613900000009");
        post("/app/share/accept", "shareCode", code);
        MainActivity guest = home();
        waitFor("the guest's robot", () -> guest.deviceInfo.role == 2);
        albumTab(guest);
        waitFor("the guest's tip", () -> string(R.string.close_vidoe_tip).equals(
                text(guest, R.id.nofeature_tip)));
        // For the guest the zone is INVISIBLE; the tap below must still start nothing.
        assertEquals(View.INVISIBLE, guest.findViewById(R.id.open_capture_f_zone).getVisibility());
        guest.findViewById(R.id.open_capture_f_zone).performClick();
        assertNull(shadowOf(guest).getNextStartedActivity());
    }
}
