// Stand-in for Weibo SDK (not available here): the text of a Weibo post.
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
