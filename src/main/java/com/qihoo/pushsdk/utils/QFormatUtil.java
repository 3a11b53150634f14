package com.qihoo.pushsdk.utils;

/**
 * Numbers to big-endian bytes, the byte order of the push protocol.
 */
public class QFormatUtil {

    public static byte[] long2Stream(long value) {
        byte[] data = new byte[8];
        for (int i = 7; i >= 0; i--) {
            data[i] = (byte) value;
            value >>>= 8;
        }
        return data;
    }

    public static byte[] int2Stream(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }
}
