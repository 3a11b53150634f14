package com.qihoo360.homecamera.mobile.manager;

import android.database.Cursor;
import android.provider.MediaStore;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.core.beans.PhotoAlbum;
import com.qihoo360.homecamera.mobile.core.beans.PhotoAlbumGroup;
import com.qihoo360.homecamera.mobile.core.manager.util.ActionPublisherWithThreadPoolBase;
import com.qihoo360.homecamera.mobile.utils.CLog;
import com.qihoo360.homecamera.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The phone's own pictures (MediaStore). Results come as actions:
 * 150732805 the pictures of a folder (ArrayList&lt;PhotoAlbum&gt;, HashMap&lt;Integer, String&gt; id to path),
 * 66191361 the folders (ArrayList&lt;PhotoAlbumGroup&gt;, the first one standing for all pictures).
 * 268697602 (a PhotoAlbumGroup) is what a screen publishes to show another folder.
 */
public class LocalManager extends ActionPublisherWithThreadPoolBase {

    public static final int ACTION_PHOTO_GROUPS = 66191361;
    /** A picture was chosen (PhotoAlbum): handed from the picture list to its screen. */
    public static final int ACTION_PHOTO_CHOSEN = 66191364;
    /** The number of checked pictures changed (Integer): from the picture list to its screen. */
    public static final int ACTION_PHOTO_CHECKED = 66191365;

    private static final String POOL = "local";
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

    /**
     * The pictures of a folder, newest first; a null bucket id lists all pictures.
     */
    public void asyncLoadPhoto(String bucketId) {
        mThreadPool.submit(POOL, new NamedAsyncJob("loadPhoto", bucketId));
    }

    public void asyncLoadPhotoGroups() {
        mThreadPool.submit(POOL, new NamedAsyncJob("loadPhotoGroups"));
    }

    @Override
    protected void asyncDoNamedJob(String jobName, Object... args) {
        if ("loadPhoto".equals(jobName)) {
            ArrayList<PhotoAlbum> list = new ArrayList<>();
            HashMap<Integer, String> ids = new HashMap<>();
            for (PhotoAlbum photo : query((String) args[0], null)) {
                list.add(photo);
                ids.put(photo.id, photo.path);
            }
            publishAction(150732805, list, ids);
        } else if ("loadPhotoGroups".equals(jobName)) {
            LinkedHashMap<String, PhotoAlbumGroup> groups = new LinkedHashMap<>();
            PhotoAlbumGroup all = new PhotoAlbumGroup(null, Utils.getString(R.string.album_all_photos));
            groups.put("", all);
            for (PhotoAlbum photo : query(null, groups)) {
                all.count++;
                if (all.cover == null) {
                    all.cover = photo;
                }
            }
            publishAction(ACTION_PHOTO_GROUPS, new ArrayList<>(groups.values()));
        }
    }

    /**
     * Reads the pictures (of one bucket, or all); with groups, counts them per bucket too.
     */
    private ArrayList<PhotoAlbum> query(String bucketId, HashMap<String, PhotoAlbumGroup> groups) {
        ArrayList<PhotoAlbum> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = Utils.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION,
                    bucketId == null ? null : MediaStore.Images.Media.BUCKET_ID + " = ?",
                    bucketId == null ? null : new String[]{bucketId},
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                PhotoAlbum photo = new PhotoAlbum();
                photo.id = cursor.getInt(0);
                photo.path = cursor.getString(1);
                photo.bucket_id = cursor.getString(2);
                list.add(photo);
                if (groups != null && photo.bucket_id != null) {
                    PhotoAlbumGroup group = groups.get(photo.bucket_id);
                    if (group == null) {
                        group = new PhotoAlbumGroup(photo.bucket_id, cursor.getString(3));
                        group.cover = photo;
                        groups.put(photo.bucket_id, group);
                    }
                    group.count++;
                }
            }
        } catch (Exception e) {
            CLog.e(e);
        } finally {
            Utils.close(cursor);
        }
        return list;
    }
}
