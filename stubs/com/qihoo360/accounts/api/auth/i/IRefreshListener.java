// Stand-in for the 360 account SDK (sign-in service, not available here): callbacks of a RefreshUser request.
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IRefreshListener {

    void onRefreshSuccess(UserTokenInfo userTokenInfo);

    void onRefreshError(int errorType, int errorCode, String errorMessage);

    /**
     * The Q/T pair names no session (never issued, or of another account).
     */
    void onInvalidQT(String errorMessage);
}
