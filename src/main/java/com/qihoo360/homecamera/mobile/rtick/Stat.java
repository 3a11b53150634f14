/*
 * Empty public class that declares no fields, constructors or methods.
 */
package com.qihoo360.homecamera.mobile.rtick;

public class Stat {
}
