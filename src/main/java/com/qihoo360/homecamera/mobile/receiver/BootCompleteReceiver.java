/*
 * Starts MessageService once the device finishes booting, but only if the static login flag in
 * Constants is already true; otherwise the broadcast is just logged.
 */
package com.qihoo360.homecamera.mobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.homecamera.mobile.config.Constants;
import com.qihoo360.homecamera.mobile.service.MessageService;
import com.qihoo360.homecamera.mobile.utils.CLog;

public class BootCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        CLog.i("BootCompleteReceiver", "recevie boot completed ... ");
        if (Constants.IS_LOGIN) {
            Intent msgService = new Intent(context, MessageService.class);
            context.startService(msgService);
        }
    }
}
