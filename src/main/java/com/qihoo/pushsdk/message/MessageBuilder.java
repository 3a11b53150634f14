/*
 * Builds the outgoing control messages of the push client: bind, unbind, ping and push
 * acknowledgement. Each factory creates a Message with a first value of 5 and a different second
 * value per kind, then adds string properties. The PushTerm overloads read the register and app
 * ids from the term and delegate to the string forms.
 */
package com.qihoo.pushsdk.message;

import com.qihoo.pushsdk.config.PushConfig;
import com.qihoo.pushsdk.config.StackConfig;
import com.qihoo.pushsdk.term.PushTerm;

public class MessageBuilder {

    public static Message buildBindMessage(String regId, String appId, String timeOut) {
        Message regMsg = new Message((short) 5, 2);
        // The "u" property joins both ids with '@', so register id "r1" and app id "a2" give
        // "r1@a2".
        regMsg.addProperty("u", regId + "@" + appId);
        regMsg.addProperty("ts", String.valueOf(System.currentTimeMillis()));
        regMsg.addProperty("t", timeOut);
        return regMsg;
    }

    /**
     * The timeout is sent in whole seconds. By default it comes from the stack's wifi remote-check
     * timeout, and a non-null pushConfig replaces it with its heartbeat timeout. Integer division
     * truncates, so 180000 ms gives "180" and 1999 ms gives "1".
     */
    public static Message buildBindMessage(PushTerm term, PushConfig pushConfig) {
        long remoteTimeOut = StackConfig.getInstance().getWifiRemoteCheckTimeOut();

        String remoteTimeOutStr = String.valueOf(remoteTimeOut / 1000L);
        if (pushConfig != null) {
            remoteTimeOutStr = String.valueOf(pushConfig.getHeartBeatTimeOut() / 1000L);
        }

        return buildBindMessage(term.getRegisterId(), term.getAppId(),
                String.valueOf(remoteTimeOutStr));
    }


    public static Message buildUnBindMessage(String regId, String appId) {
        Message regMsg = new Message((short) 5, 5);
        regMsg.addProperty("u", regId + "@" + appId);
        return regMsg;
    }

    public static Message buildUnBindMessage(PushTerm term) {
        return buildUnBindMessage(term.getRegisterId(),
                term.getAppId());
    }

    public static Message buildPingMessage() {
        // A ping carries no properties, only the two constructor values.
        Message pingMsg = new Message((short) 5, 0);
        return pingMsg;
    }

    public static Message buildPushMessageACK(String pushID) {
        Message msgAckMsg = new Message((short) 5, 4);
        msgAckMsg.addProperty("ack", pushID);
        return msgAckMsg;
    }
}
