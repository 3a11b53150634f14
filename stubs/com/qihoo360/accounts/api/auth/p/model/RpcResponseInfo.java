// Stand-in for the 360 account SDK (sign-in service, not available here): the answer of a QucRpc request.
package com.qihoo360.accounts.api.auth.p.model;

public class RpcResponseInfo {

    private final String mRaw;
    private final String mValue;

    /**
     * @param raw   the whole answer
     * @param value the requested value of it, as text
     */
    public RpcResponseInfo(String raw, String value) {
        mRaw = raw;
        mValue = value;
    }

    public String getString() {
        return mValue;
    }

    @Override
    public String toString() {
        return mRaw;
    }
}
