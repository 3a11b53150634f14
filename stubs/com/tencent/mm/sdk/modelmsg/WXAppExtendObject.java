// Stand-in for WeChat open SDK (not available here): app data (extInfo text) as message content.
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;

    @Override
    public boolean checkArgs() {
        return extInfo != null && extInfo.length() > 0;
    }
}
