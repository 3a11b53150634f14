package com.qihoo360.homecamera.mobile.utils.decode;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts push payloads: Base64 text (DecodeBase64) holding AES/CBC/PKCS5Padding cipher text.
 * Key and IV are the first 16 UTF-8 bytes of the strings given (the user's push key).
 */
public class DecodeManager {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int KEY_LENGTH = 16;

    private byte[] mIVParam;
    private byte[] mSecretKey;

    public void setIVParam(String ivParam) {
        mIVParam = first16Bytes(ivParam);
    }

    public void setSecretKey(String secretKey) {
        mSecretKey = first16Bytes(secretKey);
    }

    /**
     * @return the UTF-8 plain text
     * @throws Exception on bad Base64, a missing or short key, or cipher text that does not decrypt
     */
    public String decode(String content) throws Exception {
        byte[] encrypted = new DecodeBase64().decode(content);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mSecretKey, "AES"), new IvParameterSpec(mIVParam));
        return new String(cipher.doFinal(encrypted), UTF8);
    }

    private static byte[] first16Bytes(String value) {
        byte[] bytes = value.getBytes(UTF8);
        return Arrays.copyOf(bytes, Math.min(KEY_LENGTH, bytes.length));
    }
}
