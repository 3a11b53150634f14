/*
 * Forwards each received push message to the host app as broadcasts: onReceivePushMessage passes
 * it to sendToClientByMessager, which sends one broadcast per MessageData carrying its body and
 * id. The boolean it returns tells the caller whether delivery went through, and onBindSuccessed
 * does nothing.
 */
package com.qihoo.pushsdk.imp;

import android.content.Context;
import android.content.Intent;

import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageData;
import com.qihoo.pushsdk.stack.PushMessageObserver;
import com.qihoo.pushsdk.utils.LogUtils;

public class PushMessageObserverImp implements PushMessageObserver {
    private static final String TAG = "PushMessageObserverImp";
    private Context mContext;

    public PushMessageObserverImp(Context context) {
        this.mContext = context;
    }

    @Override
    public boolean onReceivePushMessage(Message message) {
        LogUtils.d(TAG, String.format("onReceivePushMessage message:%s", message.toString()));
        return sendToClientByMessager(message);
    }

    @Override
    public void onBindSuccessed() {
    }

    /**
     * Returns true unless building or sending a broadcast throws; broadcasts sent before the
     * failure stay sent, and an empty data list yields true.
     */
    private boolean sendToClientByMessager(Message message) {
        LogUtils.d(TAG, String.format("sendByMessager : message:%s", message.toString()));
        boolean isSendSucessed = true;
        try {
            for (MessageData messageData : message.getMessageDatas()) {
                LogUtils.d(TAG, "PushMessageObserver.PUSH_MESSAGE_RECV");
                Intent intent = new Intent();
                intent.setAction("com.qihoo.psdk.app.msg");
                // Restricts delivery to receivers inside this context's own package.
                intent.setPackage(mContext.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//打开新的activity，只对activity有效
                // The body bytes are decoded with the platform default charset.
                intent.putExtra("payload", new String(messageData.getBodyBytes()));
                intent.putExtra("messageId", messageData.getMessageId());
                mContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            isSendSucessed = false;
            LogUtils.e(TAG, e.toString(), e);
        }
        return isSendSucessed;
    }
}
