// Stand-in for the emoji set of XhsEmoticonsKeyboard (not available here): one emoji as text.
package com.sj.emoji;

public class EmojiBean {

    public String emoji;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
    }
}
