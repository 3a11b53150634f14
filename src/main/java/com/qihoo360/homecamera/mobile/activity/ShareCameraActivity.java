package com.qihoo360.homecamera.mobile.activity;

/**
 * Sharing a device with family through WeChat: what a WeChat share reports back.
 */
public class ShareCameraActivity extends BaseActivity {

    public interface ShareWxCallBack {
        /** The share was handed to WeChat. */
        void succ();

        /** It could not be; shareCode: the code that was to be shared. */
        void failed(String shareCode);
    }
}
