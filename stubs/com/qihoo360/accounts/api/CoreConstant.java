// Stand-in for the 360 account SDK (sign-in service, not available here): constants of the request API.
package com.qihoo360.accounts.api;

public class CoreConstant {

    /**
     * How QucRpc hands the requested value of the answer to its listener.
     */
    public enum ResponseDataType {
        RESPONSE_STRING
    }
}
