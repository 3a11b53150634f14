package com.qihoo360.homecamera.mobile.core.beans;

/**
 * A folder (bucket) of the phone's gallery. A null bucket_id stands for all pictures.
 */
public class PhotoAlbumGroup {

    public String bucket_id;

    public String bucket_name;

    /** Number of pictures in the folder. */
    public int count;

    /** The newest picture, shown as the folder's cover. */
    public PhotoAlbum cover;

    public PhotoAlbumGroup(String bucketId, String bucketName) {
        bucket_id = bucketId;
        bucket_name = bucketName;
    }

    @Override
    public String toString() {
        return bucket_name + " (" + count + ")";
    }
}
