// Stand-in for the 360 account SDK (sign-in service, not available here): callbacks of a ModifyUserHeadShot upload.
package com.qihoo360.accounts.api.auth.i;

public interface IUploadHeadSheatListenser {

    /**
     * @param avatarUrl the stored avatar
     * @param q         Q of the session
     * @param t         T of the session
     */
    void onRpcSuccess(String avatarUrl, String q, String t);

    void onRpcError(int errorType, int errorCode, String errorMessage);
}
