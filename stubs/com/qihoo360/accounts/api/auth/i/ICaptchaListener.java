// Stand-in for the 360 account SDK (sign-in service, not available here): callbacks of a Captcha request.
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.model.CaptchaData;

public interface ICaptchaListener {

    void onCaptchaSuccess(CaptchaData captcha);

    void onCaptchaError(int errorCode);
}
