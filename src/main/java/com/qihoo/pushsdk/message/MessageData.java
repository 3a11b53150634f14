/*
 * Holds one push payload (message id, app id and raw body bytes) and serializes the id and body
 * into a flat frame; the app id is not part of that frame.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.utils.QFormatUtil;

public class MessageData {
    private long messageId;
    private long appId;
    private byte[] body;

    /**
     * The body array is kept by reference, so later changes to the caller's array show through
     * getBodyBytes and toBytes.
     */
    public MessageData(long messageid, long appid, byte[] content) {
        messageId = messageid;
        appId = appid;
        body = content;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getBody() {
        // Decodes with the platform default charset.
        return new String(body);
    }

    public long getAppId() {
        return appId;
    }

    public byte[] getBodyBytes() {
        return body;
    }

    public int getBodyLength() {
        return body.length;
    }

    // Layout: 8-byte message id, 4-byte body length, body
    public byte[] toBytes() {
        byte[] messageIdByte = QFormatUtil.long2Stream(messageId);
        byte[] bodylenByte = QFormatUtil.int2Stream(body.length);
        // Twelve header bytes come before the body: 8 for the id and 4 for the length. A 5-byte
        // body gives a 17-byte frame.
        byte[] data = new byte[body.length + 12];

        int flag = 0;
        for (int i = 0; i < messageIdByte.length; i++) {
            // Right-aligns the id bytes within the first 8 slots, so a shorter array from
            // long2Stream leaves the leading slots zero.
            data[8 - messageIdByte.length + i] = messageIdByte[i];
        }
        flag += 8;
        for (int i = 0; i < 4; i++) {
            data[flag + i] = bodylenByte[i];
        }
        flag += 4;
        for (int i = 0; i < body.length; i++) {
            data[flag + i] = body[i];
        }
        return data;
    }

    @Override
    public String toString() {
        return "messageId:" + messageId + " appId:" + appId + " content:" + getBody() + " ";
    }
}
