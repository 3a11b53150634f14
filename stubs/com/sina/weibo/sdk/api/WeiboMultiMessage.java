// Stand-in for Weibo SDK (not available here): a Weibo post made of text, an image and a web page card.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;

    /** A post needs some text or an image. */
    public boolean checkArgs() {
        boolean hasText = textObject != null && textObject.text != null && textObject.text.length() > 0;
        boolean hasImage = imageObject != null && (imageObject.imagePath != null || imageObject.imageData != null);
        return hasText || hasImage;
    }
}
