package com.qihoo360.homecamera.mobile.entity;

/**
 * A message passed to IComm.
 */
public class InnerMsg {
}
