/*
 * Logs any broadcast it receives and hands off to MessageService.startPush, ignoring the intent's
 * contents.
 */
package com.qihoo360.homecamera.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.utils.CLog;

public class PushWakeUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.i("PushWakeUpReceiver", "PushWakeUpReceiver ");

        MessageService.startPush(context);
    }

}
