// Stand-in for the emoji set of XhsEmoticonsKeyboard (not available here): one emoji, its icon and its text.
package com.sj.emoji;

public class EmojiBean {

    public int icon;
    public String emoji;

    public EmojiBean(int icon, String emoji) {
        this.icon = icon;
        this.emoji = emoji;
    }
}
