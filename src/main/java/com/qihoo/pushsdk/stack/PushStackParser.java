package com.qihoo.pushsdk.stack;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Turns the bytes read from the push connection into messages.
 */
public interface PushStackParser<T> {

    /**
     * @param readBuffer buffer holding the bytes of one read, from index 0
     * @param readLen    number of bytes read
     * @return the messages completed by this read; bytes of an unfinished frame are kept
     */
    List<T> parserMessage(ByteBuffer readBuffer, int readLen);

    /**
     * Drops any bytes kept between reads.
     */
    void clearBuffer();
}
