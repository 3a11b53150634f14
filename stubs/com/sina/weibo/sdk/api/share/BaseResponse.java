// Stand-in for Weibo SDK (not available here): the answer Weibo gives to a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

    /** One of WBConstants.ErrorCode. */
    public int errCode;
}
