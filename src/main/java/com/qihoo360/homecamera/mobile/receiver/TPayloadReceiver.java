/*
 * Forwards push broadcasts to MessageService. The received intent, with its action and extras, is
 * redirected to the service and started only while the login flag is set.
 */
package com.qihoo360.homecamera.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.utils.CLog;

public class TPayloadReceiver extends BroadcastReceiver {
    private static final String TAG = "TPayloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(null==intent){
            return;
        }
        CLog.i("log_test", "收到push消息");
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        // An intent without extras carries no payload, so it is dropped before being forwarded.
        if (null == bundle) {
            return;
        }
        String text = bundle.getString("payload");

        CLog.i("action: " + action);
        CLog.i("payload: " + text);
        
        // 将收到的消息转发给消息服务
        intent.setClass(context, MessageService.class);
        // setClass has made this an explicit service intent, so the extras, including "payload",
        // reach MessageService unchanged.
        if(Constants.IS_LOGIN)
        {
            context.startService(intent);
        }
    }
}
