/*
 * Full-screen popup that offers to take a photo with the camera, pick an existing image, or
 * cancel. The constructor inflates the menu layout, tints the status bar on API 19 and later,
 * finds the three text views and registers the popup itself as their click listener. onClick then
 * starts the matching system intent from the hosting Activity and dismisses the popup.
 */
package com.qihoo360.homecamera.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.homecamera.mobile.R;

/**
 * 拍照和选图片的popWindow
 */
public class CameraPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult, so the hosting Activity's onActivityResult
     * can tell a camera capture (1) from a gallery pick (2).
     */
    public static final int CAMERA_REQUEST_CODE = 1;
    public static final int PIC_REQUEST_CODE = 2;

    private final View mMenuView;
    private TextView mCamera;
    private TextView mPic;
    private TextView mCancel;
    private final Context mContext;
    private final Activity mActivity;

    public CameraPopupWindow(Context context) {
        super();
        mContext = context;
        // The context must be an Activity, because the intents are started from it; any other
        // Context fails this cast with a ClassCastException.
        mActivity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.choose_headview, null);

        setContentView(mMenuView);

        if (Build.VERSION.SDK_INT >= 19) {
            // create our manager instance after the content view is set
            SystemBarTintManager tintManager = new SystemBarTintManager(mActivity);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // disable navigation bar tint
            tintManager.setNavigationBarTintEnabled(false);
            // set a custom tint color for all system bars
            tintManager.setStatusBarTintColor(context.getResources().getColor(android.R.color.transparent));
            // Lets the content view pad itself for the status bar now that the bar is tinted
            // transparent.
            mMenuView.setFitsSystemWindows(true);
        }
        setContentView(mMenuView);
        // initView must run before initClickListener, which dereferences the views that initView
        // looks up.
        initView();
        initClickListener();
        // Matching the parent on both axes, together with the half-transparent black background
        // (alpha 0x80), dims the whole screen behind the menu.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);

    }

    private void initView() {
        mCamera = (TextView) mMenuView.findViewById(R.id.tv_camera);
        mPic = (TextView) mMenuView.findViewById(R.id.tv_pic);
        mCancel = (TextView) mMenuView.findViewById(R.id.tv_cancel);
    }

    private void initClickListener() {
        mCamera.setOnClickListener(this);
        mPic.setOnClickListener(this);
        mCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_camera:
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mActivity.startActivityForResult(intentCamera, CAMERA_REQUEST_CODE);
                dismiss();
                break;
            case R.id.tv_pic:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The chooser lets the user pick which app supplies the image; the result comes
                // back under PIC_REQUEST_CODE.
                mActivity.startActivityForResult(Intent.createChooser(intent, "选择要使用的应用"), PIC_REQUEST_CODE);
                dismiss();
                break;
        }
    }
}
