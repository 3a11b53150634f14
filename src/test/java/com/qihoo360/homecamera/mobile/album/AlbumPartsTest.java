/*
 * Tests two album pieces that work without the robot: the local picture picker and the image
 * downloader. Pictures is a media content provider registered under the "media" authority. It
 * answers the picker's queries from a static row list that picture() fills, newest first. The
 * first test picks the newest picture, then registers a camera app and takes a new picture through
 * the picker's camera cell. The second test signs in against the test server and uploads an album
 * entry. It then reads the entry's preview through the downloader and checks that the login cookie
 * grants access only to the bound user and that unreadable local URIs yield a bundled fallback
 * picture.
 */
package com.qihoo360.homecamera.mobile.album;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.qihoo360.homecamera.mobile.AppTestBase;
import com.qihoo.pushsdk.keepalive.account.SyncProvider;
import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.activity.AlbumUploadMainActivity;
import com.qihoo360.homecamera.mobile.utils.imageloader.CameraLoggedInUserImageDownloader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone's own pictures and the album's image downloader. */
public class AlbumPartsTest extends AppTestBase {

    /** The phone's pictures as MediaStore lists them (newest first, as the app asks). */
    public static class Pictures extends SyncProvider {  // a provider of the phone's that answers only query
        /**
         * The order here is the row layout: query finds each projected column by its index in this
         * list, so a projection naming a column not listed gives indexOf -1 and fails.
         */
        static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED);
        /**
         * Static so that picture() and the provider instance share it; it outlives each test,
         * which is why the test clears it first.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] r : rows) {
                // A selection starting with _ID filters on the id (r[0]); any other selection with
                // args filters on the bucket id (r[2]). Values are compared as strings, so id 2
                // matches the argument "2".
                boolean byId = selection != null && selection.startsWith(MediaStore.Images.Media._ID);
                // With no args every row is returned; only args[0] is read and the sort order is
                // ignored, so rows come out in list order, which picture() keeps newest first.
                if (args == null || args[0].equals(String.valueOf(byId ? r[0] : r[2]))) {
                    Object[] out = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        out[i] = r[COLUMNS.indexOf(projection[i])];
                    }
                    cursor.addRow(out);
                }
            }
            return cursor;
        }
    }

    /**
     * Writes a real JPEG into the files dir so the picker can decode it, then prepends its row so
     * later calls list first; DATE_ADDED grows with the id, so newest first also holds by date.
     */
    static String picture(int id, String bucket) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM_" + id + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AlbumTest.jpeg());
        }
        Pictures.rows.add(0, new Object[]{id, file.getPath(), bucket, "Camera" + bucket, 1700000000L + id});
        return file.getPath();
    }

    /** The first row of the picker's grid, once it shows. */
    private static ViewGroup firstRow(AlbumUploadMainActivity pick) {
        ViewGroup container = (ViewGroup) pick.findViewById(R.id.content_container);
        // The grid's ListView appears only after the asynchronous query ends, so this waits until
        // it holds at least one row.
        waitFor("the pictures", () -> container.getChildAt(0) instanceof ListView
                && ((ListView) container.getChildAt(0)).getChildCount() > 0);
        return (ViewGroup) ((ListView) container.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void pickALocalPhotoOrTakeOne() throws Exception {
        Pictures.rows.clear();
        // MediaStore image URIs use the "media" authority, so the activity's queries reach
        // Pictures.
        Robolectric.setupContentProvider(Pictures.class, "media");
        picture(1, "b1");
        String newest = picture(2, "b2");
        // as the avatar menu starts it
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AlbumUploadMainActivity.class).putExtra("mode", "choose_avatar");
        AlbumUploadMainActivity pick = Robolectric.buildActivity(AlbumUploadMainActivity.class, start).setup().get();
        Spinner groups = (Spinner) pick.findViewById(R.id.album_upload_groups);
        waitFor("the folders", () -> groups.getAdapter() != null);
        // One entry for all pictures plus one per bucket: b1 and b2 give 3.
        assertEquals(3, groups.getAdapter().getCount());   // all pictures, b2, b1
        // Child 0 of the first row is the camera cell, so child 1 is the newest picture, id 2,
        // whose path must come back.
        firstRow(pick).getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(pick);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(newest, shadow.getResultIntent().getStringExtra("path"));

        // the camera cell: the phone's camera writes a new picture
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Makes ACTION_IMAGE_CAPTURE resolve to an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A new activity from the same intent, since pick has already finished.
        AlbumUploadMainActivity take = Robolectric.buildActivity(AlbumUploadMainActivity.class, start).setup().get();
        firstRow(take).getChildAt(0).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(take).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertTrue(capture.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
        // The result carries no data intent, so the returned path must be the file the activity
        // chose itself under its cache dir.
        shadowOf(take).receiveResult(capture.intent, Activity.RESULT_OK, null);
        String path = shadowOf(take).getResultIntent().getStringExtra("path");
        assertTrue(path, path.matches(".*/cache/photo_\\d+\\.jpg"));
        assertTrue(take.isFinishing());
    }

    @Test
    public void downloaderSendsTheLoginCookieAndFallsBackToTheDefaultPicture() throws Exception {
        signIn("+8613900000022");
        bindDevice("kb0022", "1");
        AlbumTest.addItems("kb0022", 0, 1, false);
        // Page 0 of kb0022's list holds the one entry just added.
        JSONObject item = new JSONObject(post("/app/album/list", "sn", "kb0022", "page", "0"))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        String url = item.getJSONObject("preview").getString("url");   // no token: the cookie must do
        CameraLoggedInUserImageDownloader downloader = new CameraLoggedInUserImageDownloader(RuntimeEnvironment.getApplication());
        // The URL carries no token, so these bytes can only be served because the downloader sent
        // the login cookie.
        assertArrayEquals(AlbumTest.jpeg(), downloader.getStream(url, null).readAllBytes());
        assertTrue(CameraLoggedInUserImageDownloader.createCookie().contains("sid="));

        // a user the device isn't bound to gets nothing with his cookie
        signIn("+8613900000023");
        try {
            // The same downloader now sends the second user's cookie; the server's refusal
            // surfaces as an IOException.
            downloader.getStream(url, null).readAllBytes();
            fail("a stranger read the picture");
        } catch (IOException expected) {
            // 401
        }

        // a local picture or video that can't be read: the default picture
        byte[] fallback = RuntimeEnvironment.getApplication().getResources().openRawResource(2130837892).readAllBytes();
        // A local-image URI and a video URI with a path that matches nothing both return the
        // fallback resource's bytes.
        assertArrayEquals(fallback, downloader.getStream(CameraLoggedInUserImageDownloader.LOCAL_IMG_URI + "/404", null).readAllBytes());
        assertArrayEquals(fallback, downloader.getStream(CameraLoggedInUserImageDownloader.VIDEO_URI + "/404", null).readAllBytes());
    }
}
