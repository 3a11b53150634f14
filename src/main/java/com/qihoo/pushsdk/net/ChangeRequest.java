package com.qihoo.pushsdk.net;

import java.nio.channels.SocketChannel;

/**
 * A change to a channel's selector registration, queued for the selector thread.
 * type 1 registers the channel, type 2 changes its interest ops.
 */
public class ChangeRequest {
    public final SocketChannel socket;
    public final int type;
    public final int ops;

    public ChangeRequest(SocketChannel socket, int type, int ops) {
        this.socket = socket;
        this.type = type;
        this.ops = ops;
    }
}
