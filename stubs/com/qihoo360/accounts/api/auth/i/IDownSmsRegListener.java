// Stand-in for the 360 account SDK (sign-in service, not available here): callbacks of the SMS registration.
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

public interface IDownSmsRegListener {

    /**
     * The code was sent to the phone.
     */
    void onSMSRequestSuccess(boolean hasSmsSuc);

    void onRegSuccess(UserTokenInfo info);

    void onRegError(int errorType, int errorCode, String errorMessage);

    void onRegNeedCaptcha();

    void onRegWrongCaptcha(int errorType, int errorCode, String errorMessage);

    void onRegWaitSmsTimtout();
}
