package com.qihoo360.homecamera.mobile.core.beans;

import android.net.Uri;
import android.provider.MediaStore;

/**
 * One picture of the phone's gallery (a MediaStore image row).
 */
public class PhotoAlbum {

    /** MediaStore image _ID. */
    public int id;

    /** File path (MediaStore DATA). */
    public String path;

    public String bucket_id;

    /**
     * content://media/external/images/media/<id>: what Universal Image Loader gets, so that
     * CameraLoggedInUserImageDownloader serves a local thumbnail.
     */
    public Uri getUri() {
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
}
