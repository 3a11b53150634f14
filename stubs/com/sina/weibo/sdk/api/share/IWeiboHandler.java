// Stand-in for Weibo SDK (not available here): callbacks for answers coming back from Weibo.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
