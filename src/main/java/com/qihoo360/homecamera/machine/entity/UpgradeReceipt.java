package com.qihoo360.homecamera.machine.entity;

/**
 * Receipt of a story machine's firmware upgrade, resultCode 0 on success.
 */
public class UpgradeReceipt {

    public int resultCode;
}
