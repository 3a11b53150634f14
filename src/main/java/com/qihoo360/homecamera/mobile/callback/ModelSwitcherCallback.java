/*
 * Holds an integer mode that callers can read, set or toggle.
 */
package com.qihoo360.homecamera.mobile.callback;

public interface ModelSwitcherCallback {

    int getMode();

    void setMode(int mode);

    void toggleMode();
}
