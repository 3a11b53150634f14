package com.qihoo360.homecamera.mobile.entity;

/**
 * One message of the robot command chat.
 */
public class CommandMessage {

    /**
     * 1 sent by the user, 2 received.
     */
    public int sendOrReceive;

    public String imagUrl;

    /**
     * -1 for a notice.
     */
    public int messageType;

    public String content;

    public int sendState;

    public String taskId;

    /**
     * When it was sent, ms.
     */
    public long time;

    /**
     * Lock-screen commands: how long the robot stays locked, seconds.
     */
    public long lockTime;
}
