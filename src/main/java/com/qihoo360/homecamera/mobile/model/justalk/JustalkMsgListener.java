/*
 * Receives either a bare message code or a code with an untyped payload.
 */
package com.qihoo360.homecamera.mobile.model.justalk;

/**
 * JustalkMsgListener
 * 
 */
public interface JustalkMsgListener {

    public void onDealMsg(int code);

    public void onDealMsgObj(int code, Object obj);
}
