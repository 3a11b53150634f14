package com.qihoo360.homecamera.mobile.ui.chat.data;

/**
 * One row of the robot chat list.
 */
public class ImMsgBean {

    /**
     * 11 text from the robot, 12 image, 13 text sent by the user, 15 time line; 0 or less lets
     * the adapter choose from the content.
     */
    private int msgType;

    private String content;

    private String image;

    /**
     * 0 sending, 1 failed (can be sent again), 2 sent.
     */
    private int sendState;

    private String taskId;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public void setSenderType(int senderType) {
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    @Override
    public String toString() {
        return "ImMsgBean{msgType=" + msgType + ", content=" + content + ", sendState=" + sendState
                + ", taskId=" + taskId + "}";
    }
}
