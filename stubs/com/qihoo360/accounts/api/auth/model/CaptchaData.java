// Stand-in for the 360 account SDK (sign-in service, not available here): one image captcha.
package com.qihoo360.accounts.api.auth.model;

public class CaptchaData {

    /**
     * Names the captcha; sent back with the typed answer.
     */
    public String sc;

    /**
     * The image, PNG.
     */
    public byte[] bytes;

    public CaptchaData(String sc, byte[] bytes) {
        this.sc = sc;
        this.bytes = bytes;
    }
}
