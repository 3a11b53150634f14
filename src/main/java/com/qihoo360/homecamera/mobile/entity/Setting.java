package com.qihoo360.homecamera.mobile.entity;

/**
 * One entry of the robot's setting list.
 */
public class Setting {
}
