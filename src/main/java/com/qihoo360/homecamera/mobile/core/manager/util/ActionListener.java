/*
 * Callback contract: report a property and perform numbered actions with arguments.
 */
package com.qihoo360.homecamera.mobile.core.manager.util;

/**
 * 动作响应侦听
 *
 */
public interface ActionListener {

	public int getProperty();

	public Object actionPerformed(int actionId, Object... args);

}
