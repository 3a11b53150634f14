// Stand-in for the 360 account SDK (sign-in service, not available here): posts a request to the in-memory account service and hands back its answer on the main thread.
package com.qihoo360.accounts.api.http.p;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.api.auth.AccountStore;
import com.qihoo360.accounts.api.http.IHttpPostHelper;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;

public abstract class AsyncStringPostRequestWrapper {

    /**
     * The request could not be made (no address).
     */
    private static final int ERR_REQUEST = 20100;

    private final Handler mHandler;
    private final IHttpPostHelper mHelper;

    public AsyncStringPostRequestWrapper(Context context, IHttpPostHelper helper) {
        mHandler = new Handler(context.getMainLooper());
        mHelper = helper;
    }

    public abstract void exceptionCaught(int errno);

    protected abstract void dataArrival(String s);

    public void execute() {
        if (mHelper.getUri() == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    exceptionCaught(ERR_REQUEST);
                }
            });
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (NameValuePair pair : mHelper.getCryptedParams()) {
            params.put(pair.getName(), pair.getValue());
        }
        Map<String, String> cookie = new HashMap<String, String>();
        String header = mHelper.getCookie(new HashMap<String, String>());
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookie.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        final String answer = AccountStore.rpc(params.get("method"), params, cookie.get("q"),
                cookie.get("t")).toString();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dataArrival(answer);
            }
        });
    }
}
