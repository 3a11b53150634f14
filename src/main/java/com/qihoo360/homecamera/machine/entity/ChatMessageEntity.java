package com.qihoo360.homecamera.machine.entity;

/**
 * Push: a message of a story machine's family chat.
 */
public class ChatMessageEntity {

    /**
     * Id of the push that brought it.
     */
    public String msgId;

    /**
     * Seconds.
     */
    public String time;

    public Data data;

    public static class Data {
        public String sn;

        /**
         * 1 text, 2 emoji, 3 voice.
         */
        public int subType;

        public Content content;

        public SenderInfo senderInfo;
    }

    public static class Content {
        public String message;
        public String emojiId;
        public String pkId;
        public String downUrl;
        public int duration;
    }

    public static class SenderInfo {
        public String imgUrl;
        /**
         * JSON with relation_title.
         */
        public String relation;
        public String phone;
        public String title;
    }
}
