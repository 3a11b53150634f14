/*
 * Page item contract: createView builds the view for a position, and UpdateUI fills it with data.
 */
package com.qihoo360.homecamera.mobile.ui.storyui.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context, int position);

    void UpdateUI(Context context, final int position, T data);
}
