/*
 * Describes one tab: its title and integer icon values for the selected and unselected states.
 */
package com.qihoo360.homecamera.mobile.ui.tabview.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
