package com.qihoo360.homecamera.mobile.core.manager;

public class Actions {

    /** What an ActionListener returns for an action it leaves to other listeners. */
    public static final Object ACTION_NOT_PROCESSED = null;
}
