/*
 * Looks up a cached local video path for an ID through StoryAndVideoCacheWrapper, using a single
 * shared instance created on first call.
 */
package com.qihoo360.homecamera.mobile.utils;

import android.text.TextUtils;

import com.qihoo360.homecamera.mobile.db.StoryAndVideoCacheWrapper;
import com.qihoo360.homecamera.mobile.entity.ImageInfoEntity;

import java.io.File;

public class VideoCache {
    private static VideoCache mVideoCache = null;

    public static VideoCache getInstance() {
        if (mVideoCache == null) {
            mVideoCache = new VideoCache();
        }
        return mVideoCache;
    }

    private VideoCache() {

    }

    /**
     * When the recorded file no longer exists on disk, its entry is removed from the cache. The
     * path is still returned, so callers must check that the file exists themselves.
     */
    public String checkCache(String ID, ImageInfoEntity imageInfoEntity) {
        String path = StoryAndVideoCacheWrapper.getInstance().getVideoCache(ID, imageInfoEntity);
        if (!TextUtils.isEmpty(path)) {
            CLog.d(path);
            File file = new File(path);
            if (!file.exists()) {
                if (!TextUtils.isEmpty(path))
                    StoryAndVideoCacheWrapper.getInstance().remove(ID, path);
            }
        }
        return path;
    }

}
