package com.qihoo360.homecamera.mobile.entity;

/**
 * Receipt of a command sent to a robot, matched to the command by taskid.
 */
public class CommandReceipt {

    public String taskid;
}
