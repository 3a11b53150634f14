package com.qihoo.pushsdk.stack;

import com.qihoo.pushsdk.common.ExceptionEvent;
import com.qihoo.pushsdk.common.ResponseTimeOutEvent;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * The push protocol stack: connection state, received frames by opcode, sent frames, and sending.
 */
public interface PushStack<T> {

    void onConnected(SocketChannel socketChannel);

    void onDisconnected();

    void onRecvPong(T message);

    void onRecvBindAck(T message);

    void onRecvUnbindAck(T message);

    void onRecvMessage(T message);

    void onSendPing(T message, boolean isSuccess);

    void onSendBind(T message, boolean isSuccess);

    void onSendUnBind(T message, boolean isSuccess);

    void onSenddMsgAck(T message, boolean isSuccess);

    /**
     * Sends message after pendingTime ms; responseTimeOutEvent (may be null) is armed once it is
     * queued, exceptionEvent (may be null) hears of a failed send.
     */
    void sendMessage(T message, long pendingTime, ResponseTimeOutEvent responseTimeOutEvent,
                     ExceptionEvent exceptionEvent) throws IOException;
}
