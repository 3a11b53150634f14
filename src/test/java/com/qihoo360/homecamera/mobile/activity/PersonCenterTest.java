package com.qihoo360.homecamera.mobile.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qihoo360.homecamera.machine.activity.MachineSettingActivity;
import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.SysConfig;
import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.http.OkHttpUtils;
import com.qihoo360.homecamera.mobile.http.builder.OkHttpRequestBuilder;
import com.qihoo360.homecamera.mobile.ui.fragment.PadPersonalSettingAccountFragment;
import com.qihoo360.homecamera.mobile.utils.AccUtil;
import com.qihoo360.homecamera.mobile.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;

/** The personal centre from the main screen: avatar, nickname, notifications, cache, logout, feedback, pages, devices. */
public class PersonCenterTest extends AppTestBase {

    private ActivityController<PersonCenterActivity> running;

    /** The account page is one fragment for the app's life: a fresh install has none yet. */
    @Before
    public void noAccountPage() throws Exception {
        Field page = PadPersonalSettingAccountFragment.class.getDeclaredField("mPadPersonalSettingAccountFragment");
        page.setAccessible(true);
        page.set(null, null);
    }

    /** Starts the app and opens the personal centre from the main screen's avatar. */
    private PersonCenterActivity open() {
        Preferences.setUserDeclarationDisplayed(true);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.main_avatar_area).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonCenterActivity.class.getName(), intent.getComponent().getClassName());
        running = Robolectric.buildActivity(PersonCenterActivity.class, intent).setup();
        return running.get();
    }

    /** Clicks the row of the personal centre and returns the page it opens. */
    private static SettingDetialActivity page(Activity from, int row) {
        from.findViewById(row).performClick();
        return next(from, SettingDetialActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void toast(int text) {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static PopupWindow popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return window;
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The data of the stand-in's answer to a GET of url with the parameters name, value, ... */
    private static JsonObject get(String url, String... params) {
        OkHttpRequestBuilder request = OkHttpUtils.get().url(url);
        for (int i = 0; i < params.length; i += 2) {
            request.addParams(params[i], params[i + 1]);
        }
        return new JsonParser().parse(request.build().execute()).getAsJsonObject().getAsJsonObject("data");
    }

    /** The phone's picture store (MediaStore): rows of _id and _data, answering the app's queries. */
    public static class Gallery extends ContentProvider {
        final ArrayList<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** "scan_file": the file becomes a picture of the store. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{"_id", "_data"};
            MatrixCursor cursor = new MatrixCursor(columns);
            boolean one = uri.getPathSegments().size() > 4;
            for (int i = 0; i < paths.size(); i++) {
                long id = i + 1;
                String path = paths.get(i);
                if ((one && ContentUris.parseId(uri) != id)
                        || (selection != null && selection.contains("_data") && !path.equals(args[0]))) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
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

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The file a file: or content: Uri of the phone stands for. */
    private static File file(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
    }

    /** Writes a picture where the Uri points, as a camera or cropper does; its bytes. */
    private static byte[] picture(Uri uri, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc + size);
        File file = file(uri);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Files.readAllBytes(file.toPath());
    }

    /** The phone has a picture store and an app that crops pictures. */
    private static void phoneGallery(Activity activity) throws Exception {
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ComponentName crop = new ComponentName("com.android.gallery", "CropActivity");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(crop);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(crop, filter);
    }

    /** The cropper answers the crop the activity asked for with a 200x200 picture; the upload follows. */
    private static byte[] cropAndUpload(Activity activity, Uri source) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(file(source), file(crop.intent.getData()));
        byte[] cropped = picture((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 200);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitFor("the upload", () -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        // the account service keeps the cropped picture as the avatar
        assertArrayEquals(cropped, Files.readAllBytes(file(Uri.parse(AccUtil.getInstance().getAvatorUrl())).toPath()));
        return cropped;
    }

    @Test
    public void avatarFromCameraOrGallery() throws Exception {
        signIn("+8613800001401");
        PersonCenterActivity center = open();
        phoneGallery(center);

        // the personal centre's head: take a photo, crop it
        center.findViewById(R.id.iv_head).performClick();
        popup().getContentView().findViewById(R.id.tv_take_photo_area).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri shot = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(shot, 400);
        shadowOf(center).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndUpload(center, shot);

        // the account page: choose a picture of the album, crop it; the app's server keeps a copy
        SettingDetialActivity account = page(center, R.id.item_account);
        account.findViewById(R.id.select_pic).performClick();
        popup().getContentView().findViewById(R.id.tv_select_album_area).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(account).getNextStartedActivityForResult();
        AlbumUploadMainActivity album = Robolectric.buildActivity(AlbumUploadMainActivity.class, choose.intent)
                .setup().get();
        ViewGroup container = (ViewGroup) album.findViewById(R.id.content_container);
        waitFor("the album", () -> container.getChildAt(0) instanceof ListView
                && ((ListView) container.getChildAt(0)).getAdapter().getCount() > 1);
        ListView photos = (ListView) container.getChildAt(0);
        ViewGroup row = (ViewGroup) photos.getAdapter().getView(0, null, photos);
        row.getChildAt(1).performClick();
        assertTrue(album.isFinishing());
        shadowOf(account).receiveResult(choose.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        byte[] cropped = cropAndUpload(account, shot);
        waitFor("the copy on the server", () -> !get("/app/user/avatar").get("imgUrl").isJsonNull());
        okhttp3.Response copy = OkHttpUtils.getInstance().getOkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(get("/app/user/avatar").get("imgUrl").getAsString()).build()).execute();
        assertArrayEquals(cropped, copy.body().bytes());
    }

    @Test
    public void nicknameAtMost14Characters() throws Exception {
        signIn("+8613800001402");
        PersonCenterActivity center = open();
        SettingDetialActivity account = page(center, R.id.item_account);
        account.findViewById(R.id.item_change_name).performClick();
        idle();
        assertEquals(account.getString(R.string.w7_title_change_nickname), text(account, R.id.title_text));
        EditText name = (EditText) account.findViewById(R.id.et_nickname);
        name.setText("小象宝宝的爸爸小象宝宝的爸爸妈妈");
        assertEquals("小象宝宝的爸爸小象宝宝的爸爸", name.getText().toString());
        account.findViewById(R.id.save_nickname).performClick();
        toast(R.string.modify_success);
        idle();
        // back on the account page, then the personal centre
        assertEquals(account.getString(R.string.w7_title_account), text(account, R.id.title_text));
        assertEquals("小象宝宝的爸爸小象宝宝的爸爸",
                ((TextView) account.findViewById(R.id.item_change_name).findViewById(R.id.textView3)).getText().toString());
        running.pause().resume();
        assertEquals("小象宝宝的爸爸小象宝宝的爸爸", text(center, R.id.tv_username));
        // the stand-in keeps it: a new sign-in answers it
        String login = OkHttpUtils.post().url("/app/login").addParams("phone", AccUtil.getInstance().getSecPhoneNumber()).build().execute();
        assertEquals("小象宝宝的爸爸小象宝宝的爸爸",
                new JsonParser().parse(login).getAsJsonObject().getAsJsonObject("data").get("nickName").getAsString());
    }
}
