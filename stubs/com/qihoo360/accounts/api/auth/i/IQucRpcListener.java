// Stand-in for the 360 account SDK (sign-in service, not available here): callbacks of a QucRpc request.
package com.qihoo360.accounts.api.auth.i;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public interface IQucRpcListener {

    void onRpcSuccess(RpcResponseInfo rpcResInfo);

    void onRpcError(int errorType, int errorCode, String errorMessage, RpcResponseInfo rpcResInfo);
}
