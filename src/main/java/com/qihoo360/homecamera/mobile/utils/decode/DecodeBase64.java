/*
 * Decodes a Base64 string into raw bytes, passing null input through as null.
 */
package com.qihoo360.homecamera.mobile.utils.decode;

import android.util.Base64;

public class DecodeBase64 {

    public byte[] decode(String enbuf) {
        if (enbuf == null) return null;
        return Base64.decode(enbuf.getBytes(), Base64.DEFAULT);
    }
}
