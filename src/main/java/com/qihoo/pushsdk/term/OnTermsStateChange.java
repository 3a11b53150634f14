package com.qihoo.pushsdk.term;

import java.util.Map;

/**
 * What PushTermManager asks of the push stack for its terms.
 */
public interface OnTermsStateChange {

    void onTermNeedBind(PushTerm pushTerm);

    void onTermNeedUnBind(PushTerm pushTerm);

    /**
     * Unbinds every term of the map (keyed by appId).
     */
    void onTermNeedRemove(Map<String, PushTerm> invalidatePushTermMap);

    /**
     * A known term registered again: rebind it if the connection is not working.
     */
    void checkAndRebind(PushTerm pushTerm);
}
