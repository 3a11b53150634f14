// Stand-in for the 360 account SDK (sign-in service, not available here): calls a "CommonAccount.*" method of the in-memory service, answering on the given looper.
package com.qihoo360.accounts.api.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.i.IQucRpcListener;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class QucRpc {

    private final Handler mHandler;
    private final IQucRpcListener mListener;

    public QucRpc(Context context, ClientAuthKey authKey, Looper looper, IQucRpcListener listener) {
        mHandler = new Handler(looper);
        mListener = listener;
    }

    /**
     * @param cookies  "q" and "t" of the session, for methods that need one
     * @param headers  extra request headers (none are needed here)
     * @param dataKey  the field of the answer handed to the listener
     */
    public void request(String method, List<NameValuePair> params, Map<String, String> cookies,
            Map<String, String> headers, CoreConstant.ResponseDataType type, String dataKey) {
        Map<String, String> values = new HashMap<String, String>();
        if (params != null) {
            for (NameValuePair pair : params) {
                values.put(pair.getName(), pair.getValue());
            }
        }
        String q = cookies == null ? null : cookies.get("q");
        String t = cookies == null ? null : cookies.get("t");
        final JSONObject answer = AccountStore.rpc(method, values, q, t);
        Object data = answer.opt(dataKey);
        final RpcResponseInfo info = new RpcResponseInfo(answer.toString(),
                data == null ? null : data.toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int errno = answer.optInt("errno");
                if (errno == 0) {
                    mListener.onRpcSuccess(info);
                } else {
                    mListener.onRpcError(AccountStore.ERROR_TYPE, errno, answer.optString("errmsg"),
                            info);
                }
            }
        });
    }
}
