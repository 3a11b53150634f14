/*
 * Single-method receiver for InnerMsg messages delivered through onMessage.
 */
package com.qihoo360.homecamera.mobile.interfaces;

import com.qihoo360.homecamera.mobile.entity.InnerMsg;

public interface IComm {

    public void onMessage(InnerMsg msg);

}
