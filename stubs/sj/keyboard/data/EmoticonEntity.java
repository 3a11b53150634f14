// Stand-in for XhsEmoticonsKeyboard (not available here): one emoticon or robot-panel item.
package sj.keyboard.data;

/**
 * eventType: 2 command, 3 panel action (picture with text), 4 text, 5 title; messageType, showText
 * and lockTime go with a command.
 */
public class EmoticonEntity {

    private long mEventType;
    private String mIconUri;
    private String mContent;
    private int mMessageType;
    private String mShowText;
    private long mLockTime;
    private String mDesc;

    public EmoticonEntity(long eventType, String iconUri, String content) {
        mEventType = eventType;
        mIconUri = iconUri;
        mContent = content;
    }

    public long getEventType() {
        return mEventType;
    }

    public String getIconUri() {
        return mIconUri;
    }

    public String getContent() {
        return mContent;
    }

    public int getmMessageType() {
        return mMessageType;
    }

    public void setmMessageType(int messageType) {
        mMessageType = messageType;
    }

    public String getShowText() {
        return mShowText;
    }

    public void setShowText(String showText) {
        mShowText = showText;
    }

    public long getmLockTime() {
        return mLockTime;
    }

    public void setmLockTime(long lockTime) {
        mLockTime = lockTime;
    }

    public String getmDesc() {
        return mDesc;
    }

    public void setmDesc(String desc) {
        mDesc = desc;
    }
}
