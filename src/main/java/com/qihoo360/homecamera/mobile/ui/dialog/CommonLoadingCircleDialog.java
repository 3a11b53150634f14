/*
 * A loading dialog that isn't closed by outside touches and pairs a spinning CommonLoadingCircle
 * with a message line. Showing and dismissing the dialog start and stop the spinner.
 */
package com.qihoo360.homecamera.mobile.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;

public class CommonLoadingCircleDialog extends CommonBaseDialog {

    // 转动图片
    private CommonLoadingCircle mLoading;
    // 提示语
    private TextView mContentTxt;

    public CommonLoadingCircleDialog(Context context) {
        super(context, R.style.common_dialog);
        // The layout must be set before initView, since findViewById looks up views inside it.
        setContentView(R.layout.common_loading_circle_dialog);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public CommonLoadingCircleDialog(Context context, CharSequence content) {
        this(context);
        mContentTxt.setText(content);
    }

    public CommonLoadingCircleDialog(Context context, int content) {
        // Resolves the string resource id and delegates, so all three constructors end in the same
        // setup.
        this(context, context.getString(content));
    }

    private void initView() {
        mContentTxt = (TextView) findViewById(R.id.common_loading_text);
        mLoading = (CommonLoadingCircle) findViewById(R.id.common_loading_icon);
    }

    public void setContextText(CharSequence txt) {
        mContentTxt.setText(txt);
        // Setting the text also makes the message visible again after hideMsg.
        showMsg();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stops the rotation so the spinner does not keep animating after the dialog closes.
        mLoading.stopLoading();
    }

    @Override
    public void show() {
        super.show();
        mLoading.startLoading();
    }

    public void hideMsg() {
        mContentTxt.setVisibility(View.GONE);
    }

    public void showMsg() {
        mContentTxt.setVisibility(View.VISIBLE);
    }
}
