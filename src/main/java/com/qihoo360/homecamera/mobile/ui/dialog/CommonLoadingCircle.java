/*
 * An ImageView that spins its image around its centre, one full turn per 1000 ms at constant
 * speed, repeating without end. Spinning starts when the view is created visible and afterwards
 * follows the view's own visibility. Callers can also start and stop it directly.
 */
package com.qihoo360.homecamera.mobile.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 动态旋转图片
 */

public class CommonLoadingCircle extends ImageView {

    private RotateAnimation mAnimation;

    private final int mDuration = 1000;

    public CommonLoadingCircle(Context context) {
        super(context);
        initView();
    }

    public CommonLoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        initAnimation();
        if (getVisibility() == View.VISIBLE) {
            startLoading();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Ignores visibility changes of ancestors and reacts only when this view itself changes.
        if (this == changedView) {
            if (visibility == View.VISIBLE) {
                startLoading();
            } else {
                stopLoading();
            }
        }
    }

    public void startLoading() {
        // Skips starting when an animation is already attached, so repeated calls don't restart
        // the rotation from 0 degrees.
        if (getAnimation() == null) {
            startAnimation(mAnimation);
        }
    }

    public void stopLoading() {
        clearAnimation();
    }

    private void initAnimation() {
        // A pivot at half the width and half the height makes the image turn in place around its
        // centre.
        mAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setFillEnabled(true);
        mAnimation.setFillAfter(true);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setDuration(mDuration);
        mAnimation.setRepeatCount(Animation.INFINITE);
    }
}
