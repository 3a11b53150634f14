// Stand-in for Weibo SDK (not available here): a web page card in a Weibo post.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {

    public String identify;
    public String actionUrl;
    public String title;
    public String description;

    public void setThumbImage(Bitmap bitmap) {
    }
}
