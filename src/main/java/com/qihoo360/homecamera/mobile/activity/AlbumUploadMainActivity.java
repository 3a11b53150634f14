/*
 * Lets the user pick pictures on the phone, one folder at a time, or take a new one with the
 * camera, and returns the choice to the activity that started it. The folder list is loaded once
 * in onStart. When it arrives through actionPerformed it fills the spinner, and choosing a folder
 * publishes it through the local manager so the embedded list fragment can show it. The fragment
 * reports back through actionPerformed: a single tap finishes at once, and checked counts relabel
 * the done button. A camera shot returns through onActivityResult, which only acts when
 * mCurrentCameraUri was set beforehand.
 */
package com.qihoo360.homecamera.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.beans.PhotoAlbum;
import com.qihoo360.homecamera.mobile.core.beans.PhotoAlbumGroup;
import com.qihoo360.homecamera.mobile.core.manager.Actions;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionListener;
import com.qihoo360.homecamera.mobile.manager.GlobalManager;
import com.qihoo360.homecamera.mobile.manager.LocalManager;
import com.qihoo360.homecamera.mobile.ui.fragment.UploadAllPhotoToAlbumFragment;
import com.qihoo360.homecamera.mobile.utils.CameraToast;
import com.qihoo360.homecamera.mobile.utils.FileUtil;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks pictures of the phone (a folder at a time) or takes one with the camera. In mode
 * "choose_avatar" one tap picks a picture; otherwise pictures are checked and "done" returns them.
 * The result (RESULT_OK): data = the picture's Uri and the extra "path" = its file; several
 * pictures come as the String list extra "paths".
 */
public class AlbumUploadMainActivity extends BaseActivity implements ActionListener, View.OnClickListener {

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_PATHS = "paths";
    /**
     * onActivityResult only takes a camera result that arrives under this request code.
     */
    private static final int REQUEST_TAKE_PHOTO = 10001;
    /**
     * Must match the authority of the FileProvider declared for the app, or getUriForFile throws.
     */
    private static final String FILE_PROVIDER = "com.qihoo360.homecamera.mobile.fileprovider";

    private UploadAllPhotoToAlbumFragment mFragment;
    /**
     * File Uri of the picture the camera is writing; while it is null, a camera result is ignored.
     */
    private Uri mCurrentCameraUri;
    private Spinner mGroups;
    private TextView mDone;
    /**
     * The folder last published; showGroup compares against it by identity.
     */
    private PhotoAlbumGroup mCurrentGroup;

    public static void startActivityForResult(Activity activity, int requestCode, String mode) {
        Intent intent = new Intent(activity, AlbumUploadMainActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the camera writing a new file in the cache folder (handed over through the app's
     * FileProvider); the file's Uri, or null (with a toast) when the phone has no camera app.
     */
    public static Uri startTakePhotoActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (!Utils.isIntentSafe(intent)) {
            CameraToast.showToast(activity, R.string.album_no_camera);
            return null;
        }
        // The millisecond timestamp gives each shot its own file name in the cache folder.
        File file = new File(FileUtil.getmSDCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, FILE_PROVIDER, file));
        // These grants let the camera app write the content Uri it receives, since it cannot open
        // the file path itself.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        // A file Uri is returned rather than the content Uri, so that getPath() in
        // onActivityResult yields the real file path.
        return Uri.fromFile(file);
    }

    public void setCurrentCameraUri(Uri uri) {
        mCurrentCameraUri = uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_upload_main);
        // A missing extra gives null, which counts as the multi-pick mode.
        boolean chooseAvatar = "choose_avatar".equals(getIntent().getStringExtra(EXTRA_MODE));
        findViewById(R.id.album_upload_back).setOnClickListener(this);
        mDone = (TextView) findViewById(R.id.album_upload_done);
        mDone.setOnClickListener(this);
        // In avatar mode a single tap already finishes the activity, so the done button is hidden.
        Utils.ensureVisbility(chooseAvatar ? View.GONE : View.VISIBLE, mDone);
        mGroups = (Spinner) findViewById(R.id.album_upload_groups);
        mFragment = UploadAllPhotoToAlbumFragment.newInstance(chooseAvatar);
        // commitNow attaches the fragment synchronously, so mFragment can be used as soon as
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().add(R.id.album_upload_container, mFragment).commitNow();
    }

    /**
     * The folders are read once the picture list has its view.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Once a folder list has set the adapter, later onStart calls, such as returning from the
        // camera, do not reload it.
        if (mGroups.getAdapter() == null) {
            GlobalManager.getInstance().getLocalManager().asyncLoadPhotoGroups();
        }
    }

    private void showGroup(PhotoAlbumGroup group) {
        // A repeated selection of the folder already shown is ignored, so it is not published
        // twice.
        if (group == mCurrentGroup) {
            return;
        }
        mCurrentGroup = group;
        GlobalManager.getInstance().getLocalManager().publishAction(268697602, group);
        mFragment.addProgressView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.album_upload_back) {
            onBackPressed();
        } else if (v.getId() == R.id.album_upload_done) {
            // With nothing checked, or a null list, the tap does nothing and the activity stays
            // open.
            ArrayList<PhotoAlbum> checked = mFragment.getChoosedItem();
            if (checked == null || checked.isEmpty()) {
                return;
            }
            ArrayList<String> paths = new ArrayList<>();
            for (PhotoAlbum photo : checked) {
                paths.add(photo.path);
            }
            Intent data = new Intent();
            // Several pictures come back only as paths under EXTRA_PATHS, with no data Uri.
            data.putStringArrayListExtra(EXTRA_PATHS, paths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the Back press first; the activity closes only when the fragment
        // returns false.
        if (!mFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void finishWith(Uri uri, String path) {
        Intent data = new Intent();
        data.setData(uri);
        data.putExtra(EXTRA_PATH, path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled shot, a different request or an unset Uri leaves the activity open.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && mCurrentCameraUri != null) {
            String path = mCurrentCameraUri.getPath();
            FileUtil.getInstance().updateGallery(path);
            finishWith(mCurrentCameraUri, path);
        }
    }

    @Override
    public int getProperty() {
        return 0;
    }

    /** Actions the picture list passes on. */
    @Override
    @SuppressWarnings("unchecked")
    public Object actionPerformed(int actionId, Object... args) {
        switch (actionId) {
            case LocalManager.ACTION_PHOTO_GROUPS: {
                // args[0] must be an ArrayList of PhotoAlbumGroup. The listener captures the same
                // list the adapter shows, so a spinner position indexes it directly.
                final ArrayList<PhotoAlbumGroup> groups = (ArrayList<PhotoAlbumGroup>) args[0];
                ArrayAdapter<PhotoAlbumGroup> adapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_item, groups);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mGroups.setAdapter(adapter);
                mGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        showGroup(groups.get(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // The first folder is shown right away, which assumes the list holds at least one
                // folder.
                showGroup(groups.get(0));
                return Boolean.TRUE;
            }
            case LocalManager.ACTION_PHOTO_CHOSEN: {
                PhotoAlbum photo = (PhotoAlbum) args[0];
                finishWith(photo.getUri(), photo.path);
                return Boolean.TRUE;
            }
            case LocalManager.ACTION_PHOTO_CHECKED: {
                // For example, a count of 3 fills album_done_count with 3, while 0 puts back the
                // plain album_done label.
                int count = (Integer) args[0];
                mDone.setText(count > 0 ? getString(R.string.album_done_count, count) : getString(R.string.album_done));
                return Boolean.TRUE;
            }
            default:
                return Actions.ACTION_NOT_PROCESSED;
        }
    }
}
