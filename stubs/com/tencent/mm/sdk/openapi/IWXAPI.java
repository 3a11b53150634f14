// Stand-in for WeChat open SDK (not available here): the app's handle for sending messages to WeChat.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    /** True when the request was handed over. */
    boolean sendReq(SendMessageToWX.Req req);
}
