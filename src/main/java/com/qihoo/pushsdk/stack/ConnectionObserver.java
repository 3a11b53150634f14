/*
 * T is the frame type. A send reports each frame with whether it went out, and a read reports its
 * frames as one list.
 */
package com.qihoo.pushsdk.stack;

import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * Callbacks of the push connection loop.
 */
public interface ConnectionObserver<T> {

    void onMessageSendFinished(T message, boolean success);

    void onMessageRawRecv(List<T> rawMessage);

    void onConnected(SocketChannel channel);

    void onDisconnected();
}
