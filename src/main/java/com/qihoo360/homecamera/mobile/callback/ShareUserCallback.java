/*
 * Reports deleting or renaming a shared user, passing its list position.
 */
package com.qihoo360.homecamera.mobile.callback;

import com.qihoo360.homecamera.mobile.entity.ShareUser;

public interface ShareUserCallback {
    void onDelShare(ShareUser shareUser, int position);

    void onRemarkNick(ShareUser shareUser, int position);
}
