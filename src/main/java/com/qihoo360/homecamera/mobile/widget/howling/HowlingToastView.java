/*
 * Inflates the top toast layout into itself, shows a message, and lets the user close it with a
 * button that asks HowlingWindowMgr to remove the window. Its constructor stores the inflated
 * layout's width in the static viewWidth, which the manager reads after building the view to size
 * the window. viewHeight is a fixed 200.
 */
package com.qihoo360.homecamera.mobile.widget.howling;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.CLog;

public class HowlingToastView extends LinearLayout {

    private TextView mTvMsg;
    private ImageView mImClose;
    public static int viewWidth;
    public static int viewHeight=200;


    public HowlingToastView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.top_toast, this);
        View view = findViewById(R.id.toast_layout);
        // Read from the layout params rather than a measured size, because the view has not been
        // laid out yet.
        viewWidth = view.getLayoutParams().width;
        CLog.e("howling","view width:" + viewWidth + ",view height:" + viewHeight );
        mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        mImClose = (ImageView) view.findViewById(R.id.close_view);
        mImClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });
    }

    private void closeView(){
        HowlingWindowMgr.hide(getContext());
    }


    public void setTimerText(String text) {
        mTvMsg.setText(text);
    }

}
