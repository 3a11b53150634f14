package com.qihoo360.homecamera.mobile.entity;

/**
 * The baby a device belongs to.
 */
public class BabyInfoEntity {

    /**
     * 0 boy, 1 girl, -1 unknown.
     */
    public int babysex = -1;

    /**
     * Birthday in seconds.
     */
    public int babybirth;
}
