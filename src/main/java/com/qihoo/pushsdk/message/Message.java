package com.qihoo.pushsdk.message;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One frame of the push protocol. Wire form (big-endian), as PushStackParserImp reads it:
 * int16 version, int16 opCode; opCode 1 ends there. Otherwise int16 propLen and the properties as
 * "key:value" lines joined by '\n'; opCodes 4, 6, 7 and 9 end there. The others go on with int32
 * dataLen and records of int64 messageId, int32 appId, int32 bodyLen, body.
 */
public class Message {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final short version;
    private final int opCode;
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private final List<MessageData> messageDatas = new ArrayList<MessageData>();

    /**
     * Every message carries its opCode as property "op" too.
     */
    public Message(short version, int opCode) {
        this.version = version;
        this.opCode = opCode;
        addProperty("op", String.valueOf(opCode));
    }

    public int getOpCode() {
        return opCode;
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getPropery(String key) {
        return properties.get(key);
    }

    public void addMessageData(MessageData messageData) {
        messageDatas.add(messageData);
    }

    public List<MessageData> getMessageDatas() {
        return messageDatas;
    }

    private static boolean hasProperties(int opCode) {
        return opCode != 1;
    }

    private static boolean hasDataBlock(int opCode) {
        return opCode != 1 && opCode != 4 && opCode != 6 && opCode != 7 && opCode != 9;
    }

    /**
     * The frame ready to be written: position 0, limit at its end.
     */
    public ByteBuffer toByteBuffer() {
        byte[] props = new byte[0];
        int size = 4;
        if (hasProperties(opCode)) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : properties.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(entry.getKey()).append(':').append(entry.getValue());
            }
            props = sb.toString().getBytes(UTF8);
            size += 2 + props.length;
        }
        int dataLen = 0;
        if (hasDataBlock(opCode)) {
            for (MessageData data : messageDatas) {
                dataLen += 16 + data.getBodyLength();
            }
            size += 4 + dataLen;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.putShort(version);
        buffer.putShort((short) opCode);
        if (hasProperties(opCode)) {
            buffer.putShort((short) props.length);
            buffer.put(props);
        }
        if (hasDataBlock(opCode)) {
            buffer.putInt(dataLen);
            for (MessageData data : messageDatas) {
                buffer.putLong(data.getMessageId());
                buffer.putInt((int) data.getAppId());
                buffer.putInt(data.getBodyLength());
                buffer.put(data.getBodyBytes());
            }
        }
        ((Buffer) buffer).flip();
        return buffer;
    }

    @Override
    public String toString() {
        return "Message[version:" + version + ",opCode:" + opCode + ",properties:" + properties
                + ",datas:" + messageDatas + "]";
    }
}
