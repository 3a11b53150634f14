/*
 * Tests the personal centre, reached from the main screen's avatar, with a fresh signed-in account
 * per test. open() goes from the base class's home() to PersonCenterActivity and keeps its
 * controller in running. page() builds each settings row's SettingDetialActivity and records it in
 * pages, and closeAll() destroys them all so a test can restart. tap() and commit() click and wait
 * for one given toast, and get() reads the CloudServer's answers to check what the app stored
 * there. The Gallery provider, with phoneGallery() and cropAndUpload(), plays the phone's picture
 * store, camera and cropper for the avatar test.
 */
package com.qihoo360.homecamera.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo360.homecamera.machine.activity.MachineSettingActivity;
import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo.pushsdk.keepalive.account.SyncProvider;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.builder.OkHttpRequestBuilder;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingAboutFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingAccountFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingForumFragment;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingWebsiteFragment;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/** The personal centre from the main screen: avatar, nickname, notifications, cache, logout, feedback, pages, devices. */
public class PersonCenterTest extends AppTestBase {

    /**
     * Controller of the personal centre. Tests pause and resume it to make it reread its data, and
     * closeAll() destroys it.
     */
    private ActivityController<PersonCenterActivity> running;
    /**
     * Controllers of the settings pages opened by page(), oldest first.
     */
    private final ArrayList<ActivityController<?>> pages = new ArrayList<>();

    /** The account page is one fragment for the app's life: a fresh install has none yet. */
    @Before
    public void noAccountPage() throws Exception {
        // The field is static, which set(null, null) requires, so clearing it before each test
        // keeps a fragment from an earlier test's activity from being reused.
        Field page = PadPersonalSettingAccountFragment.class.getDeclaredField("mPadPersonalSettingAccountFragment");
        page.setAccessible(true);
        page.set(null, null);
    }

    /** Starts the app and opens the personal centre from the main screen's avatar, once it has the devices. */
    private PersonCenterActivity open(int devices) {
        MainActivity main = home();
        waitFor("the device list", () -> main.deviceInfoArrayList.size() == devices);
        main.findViewById(R.id.main_avatar_area).performClick();
        // The avatar click must start PersonCenterActivity. Robolectric only records that start,
        // so the activity is built here from the recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonCenterActivity.class.getName(), intent.getComponent().getClassName());
        running = Robolectric.buildActivity(PersonCenterActivity.class, intent).setup();
        return running.get();
    }

    /** Clicks the row and returns the settings page it opens. */
    private SettingDetialActivity page(Activity from, int row) {
        from.findViewById(row).performClick();
        // Robolectric only records the row's start, so the page is built from the recorded intent,
        // and its controller goes into pages for closeAll().
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(SettingDetialActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SettingDetialActivity> page = Robolectric.buildActivity(SettingDetialActivity.class, intent);
        pages.add(page.setup());
        return page.get();
    }

    /** Closes the pages and the personal centre opened so far. */
    private void closeAll() {
        // The personal centre is appended last, so the loop, which runs from the end, destroys it
        // first and then the pages from newest to oldest. running keeps the destroyed controller
        // until open() replaces it.
        pages.add(running);
        for (int i = pages.size() - 1; i >= 0; i--) {
            pages.get(i).pause().stop().destroy();
        }
        pages.clear();
    }

    /** Clicks the view and waits for the message. */
    private static void tap(View view, int message) {
        // Resetting first keeps an identical toast from an earlier step from satisfying the wait
        // at once.
        ShadowToast.reset();
        view.performClick();
        // The message is resolved through the application's resources, so it is compared with
        // exactly the text the app shows.
        String expected = RuntimeEnvironment.getApplication().getString(message);
        waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The data of the stand-in's answer to a GET of url with the parameters name, value, ... */
    private static JsonObject get(String url, String... params) {
        OkHttpRequestBuilder request = OkHttpUtils.get().url(url);
        // params must hold name and value pairs. A trailing name without a value throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            request.addParams(params[i], params[i + 1]);
        }
        // The body is parsed as a JSON object and only its "data" member is returned, so callers
        // index straight into it, as in get("/app/user/avatar").get("imgUrl").
        return new JsonParser().parse(request.build().execute()).getAsJsonObject().getAsJsonObject("data");
    }

    /** The phone's picture store (MediaStore): rows of _id and _data, answering the app's queries. */
    public static class Gallery extends SyncProvider {  // a provider of the phone's that answers only query
        /**
         * Paths of the inserted pictures in insertion order. A picture's row id is its index plus
         * one.
         */
        final ArrayList<String> paths = new ArrayList<>();

        /** "scan_file": the file becomes a picture of the store. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever the method name, arg is inserted as a new picture, and its content Uri is
            // returned under EXTRA_STREAM.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // After the add, size() equals the new picture's 1-based id, so the third insert
            // answers EXTERNAL_CONTENT_URI with /3 appended.
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection, as file(uri) passes, gives every row _id and _data.
            String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
            MatrixCursor cursor = new MatrixCursor(columns);
            // EXTERNAL_CONTENT_URI has three path segments (external, images, media). A fourth
            // segment, the id, marks a query for that one picture.
            boolean one = uri.getPathSegments().size() > 3;
            for (int i = 0; i < paths.size(); i++) {
                long id = i + 1;
                String path = paths.get(i);
                // A single-picture query skips rows of other ids, and a selection on _data keeps
                // only the row whose path equals the first argument. Any other selection returns
                // every picture.
                if ((one && ContentUris.parseId(uri) != id)
                        || (selection != null && selection.contains("_data") && !path.equals(args[0]))) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    // The _data column gets the path, any bucket column gets the album name
                    // "Camera", and every other column gets the id.
                    row[c] = columns[c].equals("_data") ? path : columns[c].startsWith("bucket") ? "Camera" : id;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** The file a file: or content: Uri of the phone stands for. */
    private static File file(Uri uri) {
        // A Uri without the content scheme, such as file:, is read as a plain path.
        if (!"content".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Content Uris go through the resolver, which reaches Gallery once phoneGallery() has
        // registered it. An empty cursor fails the test.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
    }

    /** Writes a picture where the Uri points, as a camera or cropper does; its bytes. */
    private static byte[] picture(Uri uri, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets one opaque colour, so pictures differ only in size.
        bitmap.eraseColor(0xff3366cc);
        File file = file(uri);
        // The parent directory is created first so the write does not fail on a missing folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bytes are read back from the file, so they are exactly what the avatar and the
        // server copy must later match.
        return Files.readAllBytes(file.toPath());
    }

    /** The phone has a picture store and an app that crops pictures. */
    private static void phoneGallery(Activity activity) throws Exception {
        // Registered under MediaStore.AUTHORITY, Gallery answers the media Uris that the app
        // queries or inserts into.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ComponentName crop = new ComponentName("com.android.gallery", "CropActivity");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(crop);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(crop, filter);
    }

    /** The cropper answers the crop the activity asked for with a picture of width x 200; the upload follows. */
    private static byte[] cropAndUpload(Activity activity, Uri source, int width) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop must be asked for on the same file the picture came from, whichever kind of Uri
        // names it.
        assertEquals(file(source), file(crop.intent.getData()));
        // Width 200 gives a square picture and width 100 one half as wide as it is high, the
        // ratios 1 and 0.5 that shows() later checks.
        byte[] cropped = picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), width, 200);
        // Resetting here keeps a success toast from an earlier upload from ending the wait.
        ShadowToast.reset();
        // The result carries no data, so the app has to read the crop from the output Uri it
        // passed.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // The awaited toast reads "avatar uploaded successfully".
        waitFor("the upload", () -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        // the account service keeps the cropped picture as the avatar
        assertArrayEquals(cropped, Files.readAllBytes(file(Uri.parse(AccUtil.getInstance().getAvatorUrl())).toPath()));
        return cropped;
    }

    /** Waits until the image view shows a loaded picture as wide as high times ratio. */
    private static void shows(Activity activity, int id, double ratio) {
        ImageView view = (ImageView) activity.findViewById(id);
        waitFor("the picture", () -> {
            // getCurrent() looks through a drawable that wraps others, such as a state list, to
            // the one drawn now.
            Drawable shown = view.getDrawable() == null ? null : view.getDrawable().getCurrent();
            // Only a picture that Glide has loaded counts, and its sides must match the ratio
            // within a pixel: 100 wide by 200 high meets 0.5 because |100 − 200 × 0.5| = 0.
            return shown instanceof GlideBitmapDrawable && Math.abs(shown.getIntrinsicWidth()
                    - shown.getIntrinsicHeight() * ratio) <= 1;
        });
    }

    @Test
    public void avatarFromCameraOrGallery() throws Exception {
        signIn("+8613800001401");
        PersonCenterActivity center = open(0);
        phoneGallery(center);

        // the personal centre's head: take a photo, crop it
        center.findViewById(R.id.iv_head).performClick();
        // The popup's take-photo entry asks the camera for a picture at an output Uri chosen by
        // the app.
        popup().getContentView().findViewById(R.id.tv_take_photo_area).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 400 × 300 shot is written where the camera would put it, then RESULT_OK is delivered
        // without data.
        picture(shot, 400, 300);
        shadowOf(center).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The app then asks for a crop of the shot, and the 200 × 200 result becomes the avatar.
        cropAndUpload(center, shot, 200);
        shows(center, R.id.iv_head, 1);

        // the account page: choose a picture of the album, crop it; the app's server keeps a copy
        SettingDetialActivity account = page(center, R.id.item_account);
        account.findViewById(R.id.select_pic).performClick();
        popup().getContentView().findViewById(R.id.tv_select_album_area).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(account).getNextStartedActivityForResult();
        // The album picker is built from the intent that the account page started for a result,
        // because Robolectric only records that start.
        AlbumUploadMainActivity album = Robolectric.buildActivity(AlbumUploadMainActivity.class, choose.intent)
                .setup().get();
        ViewGroup container = (ViewGroup) album.findViewById(R.id.content_container);
        // The test waits until the list has more than one entry before taking its first row.
        waitFor("the album", () -> container.getChildAt(0) instanceof ListView
                && ((ListView) container.getChildAt(0)).getAdapter().getCount() > 1);
        ListView photos = (ListView) container.getChildAt(0);
        ViewGroup row = (ViewGroup) photos.getAdapter().getView(0, null, photos);
        // Clicking the row's second child picks a picture and finishes the picker with a result.
        row.getChildAt(1).performClick();
        assertTrue(album.isFinishing());
        // The picker's result code and intent are handed back to the account page by hand.
        shadowOf(account).receiveResult(choose.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The crop source is still the camera shot, so the picked picture must be that same file.
        // Its 100 × 200 crop replaces the avatar.
        byte[] cropped = cropAndUpload(account, shot, 100);
        shows(account, R.id.avatar_img, 0.5);
        // Pausing and resuming the personal centre makes it reread the avatar that the account
        // page changed.
        running.pause().resume();
        shows(center, R.id.iv_head, 0.5);
        // The test waits for imgUrl to stop being JSON null before fetching the server's copy and
        // comparing its bytes with the crop.
        waitFor("the copy on the server", () -> !get("/app/user/avatar").get("imgUrl").isJsonNull());
        assertArrayEquals(cropped, new URL(get("/app/user/avatar").get("imgUrl").getAsString()).openStream().readAllBytes());
    }

    @Test
    public void nicknameAtMost14Characters() throws Exception {
        signIn("+8613800001402");
        PersonCenterActivity center = open(0);
        SettingDetialActivity account = page(center, R.id.item_account);
        account.findViewById(R.id.item_change_name).performClick();
        idle();
        // The change-name screen opens inside the same page, and the title follows it.
        assertEquals(account.getString(R.string.change_nickname), text(account, R.id.title_text));
        EditText name = (EditText) account.findViewById(R.id.et_nickname);
        // Sixteen characters are typed. The field keeps the first fourteen, two runs of seven, and
        // drops the last two.
        name.setText("小象宝宝的爸爸小象宝宝的爸爸妈妈");
        assertEquals("小象宝宝的爸爸小象宝宝的爸爸", name.getText().toString());
        // tap() waits for the success toast, and idle() then lets the page go back to the account
        // screen.
        tap(account.findViewById(R.id.save_nickname), R.string.modify_success);
        idle();
        // back on the account page, then the personal centre
        assertEquals(account.getString(R.string.account_setting), text(account, R.id.title_text));
        assertEquals("小象宝宝的爸爸小象宝宝的爸爸",
                ((TextView) account.findViewById(R.id.item_change_name).findViewById(R.id.textView3)).getText().toString());
        // The personal centre shows the new name only after a pause and resume make it reread.
        running.pause().resume();
        assertEquals("小象宝宝的爸爸小象宝宝的爸爸", text(center, R.id.tv_username));
        // the stand-in keeps it: a new sign-in answers it
        assertEquals("小象宝宝的爸爸小象宝宝的爸爸",
                get("/app/login", "phone", AccUtil.getInstance().getSecPhoneNumber()).get("nickName").getAsString());
        // opened again, the cursor stands after the name, where typing goes on
        account.findViewById(R.id.item_change_name).performClick();
        idle();
        assertEquals(14, ((EditText) account.findViewById(R.id.et_nickname)).getSelectionStart());
    }

    private static String pushOff() {
        // The server's push_off setting as a string, which is "1" once notifications are switched
        // off.
        return get("/app/user/setting", "key", "push_off").get("val").getAsString();
    }

    @Test
    public void notificationSwitchKeptOnServerVoiceAndVibrateLocally() {
        signIn("+8613800001403");
        SettingDetialActivity page = page(open(0), R.id.item_notification);
        CheckBox enable = (CheckBox) page.findViewById(R.id.cb_notification_enable);
        View voiceRow = page.findViewById(R.id.rl_notification_voice);
        // The page starts at type 7 with the main switch checked. The assertions then drop 2 for
        // voice (7 to 5) and 4 for shake (5 to 1), and shake back restores 5.
        waitFor("the setting", () -> Preferences.getUserNotificationType() == 7);
        assertTrue(enable.isChecked());

        // These two switches are checked only against Preferences, never against the server.
        page.findViewById(R.id.cb_notification_voice).performClick();
        assertEquals(5, Preferences.getUserNotificationType());
        page.findViewById(R.id.cb_notification_shake).performClick();
        assertEquals(1, Preferences.getUserNotificationType());
        page.findViewById(R.id.cb_notification_shake).performClick();
        assertEquals(5, Preferences.getUserNotificationType());

        enable.performClick();
        // The switch-off goes through the server, so the type becomes 0 only after the answer
        // arrives. The voice row then hides and push_off reads "1".
        waitFor("the switch off", () -> Preferences.getUserNotificationType() == 0);
        assertFalse(enable.isChecked());
        assertEquals(View.GONE, voiceRow.getVisibility());
        assertEquals("1", pushOff());

        // the server can't be reached: the switch goes back
        SysConfig.setServerUrl(page, "http://127.0.0.1:1");
        enable.performClick();
        // The box flips at once, then goes back to unchecked when the request to port 1 fails, and
        // the server keeps push_off "1".
        assertTrue(enable.isChecked());
        waitFor("the switch back", () -> !enable.isChecked());
        // The address is restored first so that the following read reaches the CloudServer again.
        SysConfig.setServerUrl(page, server.url());
        assertEquals("1", pushOff());

        // a restart with the local choice lost shows the server's
        closeAll();
        // Preferences goes back to 7 while the server still holds push_off "1", so the reopened
        // page's checkbox and type must follow the server.
        Preferences.saveUserNotificationType(7);
        SettingDetialActivity again = page(open(0), R.id.item_notification);
        CheckBox enableAgain = (CheckBox) again.findViewById(R.id.cb_notification_enable);
        waitFor("the server's setting", () -> !enableAgain.isChecked());
        assertEquals(0, Preferences.getUserNotificationType());
        assertEquals(View.GONE, again.findViewById(R.id.rl_notification_voice).getVisibility());
    }

    @Test
    public void clearCache() throws Exception {
        signIn("+8613800001404");
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk");
        try (RandomAccessFile file = new RandomAccessFile(junk, "rw")) {
            // 3670016 bytes is 3.5 × 1048576, which the page later shows as "3.50MB".
            file.setLength(3670016);
        }
        PersonCenterActivity center = open(0);
        // The wait ends once the label shows a size in MB that does not start with 0.00.
        waitFor("the size", () -> text(center, R.id.tv_clear_cache).endsWith("MB")
                && !text(center, R.id.tv_clear_cache).startsWith("0.00"));
        center.findViewById(R.id.item_clear_cache).performClick();
        assertEquals(center.getString(R.string.user_item_clear_cache), dialogTitle());
        // The positive button clears the cache, and tap() waits for the success toast before the
        // label is read.
        tap(dialog().findViewById(R.id.layout_dialog_positive_btn), R.string.clear_cache_success);
        assertEquals("0.00MB", text(center, R.id.tv_clear_cache));
        assertFalse(junk.exists());

        center.findViewById(R.id.item_clear_cache).performClick();
        // With nothing left to clear, a second click brings a dialog whose text says there is
        // nothing to clean.
        assertNotNull(find(dialog().getWindow().getDecorView(), center.getString(R.string.no_clean_file)));

        try (RandomAccessFile file = new RandomAccessFile(junk, "rw")) {
            file.setLength(3670016);
        }
        // The recreated file is picked up after a pause and resume, which recompute the size.
        running.pause().resume();
        waitFor("the new size", () -> text(center, R.id.tv_clear_cache).equals("3.50MB"));
    }

    @Test
    public void logout() throws Exception {
        signIn("+8613800001405");
        // The credentials are read before logout clears them, so the test can show below that the
        // server no longer accepts them.
        String qid = AccUtil.getInstance().getQID();
        String sid = AccUtil.getInstance().getSessionId();
        PersonCenterActivity center = open(0);
        center.findViewById(R.id.del_device).performClick();
        // The del_device view opens a confirm dialog whose negative button logs out.
        dialog().findViewById(R.id.layout_dialog_negative_btn).performClick();
        // Sign-in is started with the "switch" extra set, and the personal centre finishes.
        assertTrue(next(center, LoginAndRegisterActivity.class).getIntent().getBooleanExtra("switch", false));
        assertTrue(center.isFinishing());
        assertFalse(Constants.IS_LOGIN);
        assertNull(AccUtil.getInstance().getQID());
        // The wait ends when a device-list request with the old qid and sid no longer answers
        // errorCode 0.
        waitFor("the session ended", () -> !OkHttpUtils.get().url("/app/device/list").headers(Map.of("qid", qid, "sid", sid))
                .build().execute().contains("\"errorCode\":0"));
        launch(LoginAndRegisterActivity.class);
    }

    private static void commit(SettingDetialActivity page, int message) {
        // title_right_tv is the title bar's text button that sends the page, and the wait then
        // needs exactly the named toast.
        tap(page.findViewById(R.id.title_right_tv), message);
    }

    @Test
    public void feedbackChecks() {
        signIn("+8613800001406");
        SettingDetialActivity page = page(open(0), R.id.item_feedback);
        EditText contact = (EditText) page.findViewById(R.id.et_feedback_contact);
        EditText content = (EditText) page.findViewById(R.id.et_feedback_content);
        // The checks run in a fixed order, one complaint per commit: device, missing contact,
        // Chinese characters, a number too short, format, then content empty and too short. Each
        // step fixes only the last complaint, so reordering the checks breaks the chain.
        commit(page, R.string.fb_commit_failed_no_device);
        page.findViewById(R.id.img_select_device).performClick();
        popup().getContentView().findViewById(R.id.select_kibot).performClick();
        // Choosing the robot fills the device field with "robot".
        assertEquals("机器人", text(page, R.id.et_device_content));
        commit(page, R.string.fb_commit_miss_contact);
        contact.setText("我的邮箱");
        commit(page, R.string.fb_commit_failed_not_chinese_char);
        // "1234" is four digits and too short as a number. "012345", and "dad@example" without a
        // domain ending, are both refused by format.
        contact.setText("1234");
        commit(page, R.string.fb_commit_failed_num_short_char);
        contact.setText("012345");
        commit(page, R.string.fb_commit_failed_format_error_char);
        contact.setText("dad@example");
        commit(page, R.string.fb_commit_failed_format_error_char);
        // An 11-digit phone number passes, so the empty content becomes the next complaint.
        contact.setText("13800001406");
        commit(page, R.string.fb_commit_failed_null);
        content.setText("没有声音");
        // Four characters of content are too few.
        commit(page, R.string.fb_commit_failed_too_short);
        // A failed commit leaves the page open.
        assertFalse(page.isFinishing());
        // a plus sign is sent as typed
        content.setText("按音量+键以后机器人没有声音了");
        // The longer text passes every check and is sent.
        commit(page, R.string.fb_commit_success);
    }

    @Test
    public void feedbackFromHelpReachesServer() {
        signIn("+8613800001407");
        PersonCenterActivity center = open(0);
        center.findViewById(R.id.item_problem).performClick();
        // The same feedback page, opened from the help list instead of the personal centre, sends
        // and then closes.
        SettingDetialActivity page = page(next(center, ProblemSelectActivity.class), R.id.item_problem_feedback);
        page.findViewById(R.id.img_select_device).performClick();
        popup().getContentView().findViewById(R.id.select_story).performClick();
        ((EditText) page.findViewById(R.id.et_feedback_contact)).setText("dad@example.com");
        ((EditText) page.findViewById(R.id.et_feedback_content)).setText("故事机播放时没有声音了");
        // A story machine and a mail address with a domain ending pass the checks.
        commit(page, R.string.fb_commit_success);
        assertTrue(page.isFinishing());
    }

    /** The address the first web view in the activity loaded last. */
    private static String loaded(Activity activity) {
        // The walk is breadth first: views is both queue and visited list, growing as children are
        // appended behind the view being read.
        ArrayList<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Only a shown web view counts, so one that is hidden, or inside a hidden parent, is
            // passed over. If none is found, null is returned.
            if (view instanceof WebView && view.isShown()) {
                return shadowOf((WebView) view).getLastLoadedUrl();
            }
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return null;
    }

    @Test
    public void helpWebsiteForumProtocolAndBuyPagesOpen() {
        signIn("+8613800001408");
        PersonCenterActivity center = open(0);
        center.findViewById(R.id.item_problem).performClick();
        ProblemSelectActivity help = next(center, ProblemSelectActivity.class);
        SettingDetialActivity problems = page(help, R.id.item_common_problem);
        assertEquals(center.getString(R.string.common_problem), text(problems, R.id.title_text));
        assertEquals("http://app.example/mobile/app/question.html", loaded(problems));
        // The forum row of the same help list opens a page on the forum address.
        assertEquals(PadPersonalSettingForumFragment.BBS_FORUM, loaded(page(help, R.id.item_forum)));

        SettingDetialActivity about = page(center, R.id.item_about);
        assertEquals("当前版本：1.0", text(about, R.id.tv_about_version));    // the manifest's versionName
        // The website and the protocol open inside the about page, whose title follows the open
        // screen. Back returns to the about screen instead of finishing the page.
        about.findViewById(R.id.item_about_website).performClick();
        idle();
        assertEquals(center.getString(R.string.official_website), text(about, R.id.title_text));
        assertEquals(PadPersonalSettingWebsiteFragment.OFFICIAL_WEBSITE, loaded(about));
        about.onBackPressed();
        idle();
        assertEquals(center.getString(R.string.about), text(about, R.id.title_text));
        about.findViewById(R.id.item_about_protocol).performClick();
        idle();
        assertEquals(center.getString(R.string.software_protocol), text(about, R.id.title_text));
        assertEquals(PadPersonalSettingAboutFragment.LICENSE_URL, loaded(about));

        center.findViewById(R.id.item_buy).performClick();
        assertEquals("http://shop.example", loaded(next(center, WebViewActivity.class)));
    }

    /** Opens the settings of the device in row of the personal centre's list. */
    private static <T extends Activity> T device(PersonCenterActivity center, int row, Class<T> expected) {
        RecyclerView list = (RecyclerView) center.findViewById(R.id.device_checkList);
        // idle() lets the RecyclerView lay out its rows. row is an index among the laid-out
        // children, not an adapter position.
        idle();
        list.getChildAt(row).performClick();
        // expected is the settings activity for the device type: CameraSettingActivity for a
        // robot, MachineSettingActivity for a story machine.
        return next(center, expected);
    }

    @Test
    public void renameDevice() throws Exception {
        signIn("+8613800001409");
        bindDevice("R1409", "1");
        PersonCenterActivity center = open(1);
        CameraSettingActivity setting = device(center, 0, CameraSettingActivity.class);
        // A new device is named 设备 followed by its serial number.
        assertEquals("设备R1409", text(setting, R.id.title_text));
        // This device has reported no support, so remote setting answers with the not-supported
        // toast. robotHealthScreenProtectAndMuteTimes reports setting_v1 first.
        tap(setting.findViewById(R.id.item_device_remote), R.string.remote_set_not_support);

        setting.findViewById(R.id.item_device_title).performClick();
        // The rename page is started for a result, so it is built by hand from the recorded
        // intent, and its result is handed back below.
        ShadowActivity.IntentForResult rename = shadowOf(setting).getNextStartedActivityForResult();
        SettingDetialActivity page = Robolectric.buildActivity(SettingDetialActivity.class, rename.intent).setup().get();
        EditText name = (EditText) page.findViewById(R.id.et_nickname);
        // The rename field starts with the current name.
        assertEquals("设备R1409", name.getText().toString());
        name.setText("客厅的机器人");
        commit(page, R.string.modify_success);
        assertTrue(page.isFinishing());
        shadowOf(setting).receiveResult(rename.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("客厅的机器人", text(setting, R.id.title_text));
        // The server's device list already holds the new name.
        assertTrue(get("/app/device/list").toString().contains("客厅的机器人"));
        RecyclerView list = (RecyclerView) center.findViewById(R.id.device_checkList);
        // The personal centre's list updates on its own, so the test waits for the single row to
        // show the new title.
        waitFor("the new name in the list", () -> list.getChildCount() == 1
                && "客厅的机器人".equals(((TextView) list.getChildAt(0).findViewById(R.id.tv_device_title)).getText().toString()));
    }

    /** Sets the page's time picker to start and end (hour, minute). */
    private static void time(Activity page, int... time) {
        // The four pickers are, in order, start hour, start minute, end hour and end minute. time
        // must hold at least four values in that order, and each id names a container whose first
        // child is the NumberPicker.
        int[] ids = {R.id.start_hour, R.id.start_minute, R.id.end_hour, R.id.end_minute};
        for (int i = 0; i < ids.length; i++) {
            ((android.widget.NumberPicker) ((ViewGroup) page.findViewById(ids[i])).getChildAt(0)).setValue(time[i]);
        }
    }

    private static String setting(String sn, String key) {
        // Returns the server's setting under key for device sn, as the string the assertions
        // compare with the JSON the app sent.
        return get("/app/device/setting", "sn", sn).get(key).getAsString();
    }

    @Test
    public void robotHealthScreenProtectAndMuteTimes() throws Exception {
        signIn("+8613800001410");
        bindDevice("R1410", "1");
        // The device reports setting_v1 support, which turns the remote row into a link to
        // KibotSettingActivity instead of the not-supported toast.
        online("R1410", "1", "support", "{\"setting_v1\":1}");
        CameraSettingActivity setting = device(open(1), 0, CameraSettingActivity.class);
        setting.findViewById(R.id.item_device_remote).performClick();
        KibotSettingActivity remote = next(setting, KibotSettingActivity.class);
        // The remote settings page hides the title row.
        assertEquals(View.GONE, remote.findViewById(R.id.item_device_title).getVisibility());

        SettingDetialActivity health = page(remote, R.id.item_device_health);
        View rest = health.findViewById(R.id.rest_area);
        assertEquals(View.GONE, health.findViewById(R.id.ll_child_area).getVisibility());
        // Checking eye protection reveals its child options.
        health.findViewById(R.id.protect_eye_area).findViewById(R.id.cb_setting).performClick();
        assertEquals(View.VISIBLE, health.findViewById(R.id.ll_child_area).getVisibility());
        rest.findViewById(R.id.tv_max_time).performClick();
        // The long and short rest times exclude each other, so selecting the maximum leaves the
        // minimum unselected.
        assertTrue(rest.findViewById(R.id.tv_max_time).isSelected());
        assertFalse(rest.findViewById(R.id.tv_min_time).isSelected());
        rest.findViewById(R.id.cb_setting).performClick();
        // Toggling the rest switch on and off again leaves its child area hidden.
        rest.findViewById(R.id.cb_setting).performClick();
        assertEquals(View.GONE, rest.findViewById(R.id.ll_item_child_area).getVisibility());

        SettingDetialActivity protect = page(remote, R.id.item_device_screen_protect);
        time(protect, 22, 30, 7, 5);
        // Options 1 and 2 exclude each other. With option 2 chosen, the saved mode is "1".
        protect.findViewById(R.id.cb_item_2).performClick();
        assertFalse(((CheckBox) protect.findViewById(R.id.cb_item_1)).isChecked());
        commit(protect, R.string.modify_success);
        assertTrue(protect.isFinishing());
        // Times are saved zero-padded as hours and minutes, so the pickers' 7 and 5 become
        // "07:05".
        assertEquals("{\"mode\":\"1\",\"start\":\"22:30\",\"end\":\"07:05\"}", setting("R1410", "screen_protect"));

        SettingDetialActivity mute = page(remote, R.id.item_device_mute);
        time(mute, 21, 0, 6, 45);
        commit(mute, R.string.modify_success);
        assertTrue(mute.isFinishing());
        // The mute setting has no mode, only start and end, and 6 and 45 become "06:45".
        assertEquals("{\"start\":\"21:00\",\"end\":\"06:45\"}", setting("R1410", "mute_mode"));
    }

    @Test
    public void storyMachineCloudSpace() throws Exception {
        signIn("+8613800001411");
        bindDevice("S1411", "2");
        // stype 1 gets 5242880 bytes, which is 5 × 1048576, and stype 3 gets 1048576 bytes, one
        // MB.
        for (String[] used : new String[][]{{"1", "5242880"}, {"3", "1048576"}}) {
            post("/standin/space", "sn", "S1411", "stype", used[0], "used", used[1]);
        }
        MachineSettingActivity setting = device(open(1), 0, MachineSettingActivity.class);
        // A story machine's settings have no health row but do have a mute row.
        assertEquals(View.GONE, setting.findViewById(R.id.item_device_health).getVisibility());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.item_device_mute).getVisibility());
        SettingDetialActivity space = page(setting, R.id.item_device_space);
        // The 5 MB shows as "5.0MB", the 1 MB as "1.0MB" and the free space as "4.99GB", with one
        // decimal place unlike the cache's two.
        waitFor("the space", () -> "5.0MB".equals(text(space, R.id.tv_timehouse)));
        assertEquals("1.0MB", text(space, R.id.tv_recordstory));
        assertEquals("4.99GB", text(space, R.id.tv_unusespace));
    }
}
