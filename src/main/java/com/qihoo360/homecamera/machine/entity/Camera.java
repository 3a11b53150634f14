package com.qihoo360.homecamera.machine.entity;

/**
 * The camera of a story machine; isDemo 1 for the demo camera.
 */
public class Camera {

    public int isDemo;
}
