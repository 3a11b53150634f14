package com.qihoo360.homecamera.mobile.entity;

import android.net.Uri;

/**
 * Answer of /storyRecord/createShare.
 */
public class ShareStoryEntity extends Head {

    public ShareStory data;

    /**
     * The share page with the story id, the kind of share and the device sn as query parameters;
     * null when the answer has no page.
     */
    public String getShareUrl(String id, String type, String sn) {
        if (data == null || data.url == null) {
            return null;
        }
        return Uri.parse(data.url).buildUpon()
                .appendQueryParameter("id", id)
                .appendQueryParameter("type", type)
                .appendQueryParameter("sn", sn)
                .build().toString();
    }
}
