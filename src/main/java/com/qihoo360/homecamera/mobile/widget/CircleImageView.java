/*
 * Draws the view's drawable as a disc. onDraw converts the drawable into a bitmap once for each
 * drawable instance (toBitmap), scales it to cover the padded content area, centres it, and fills
 * a circle with it through a BitmapShader. The circle's diameter is the shorter side of the
 * content area. Nothing is drawn when there is no drawable, when the drawable has no intrinsic
 * size, or when the content area is empty.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its image cropped to the largest centred circle (avatars).
 */
public class CircleImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    /**
     * The drawable whose bitmap is cached in mDrawnBitmap; it is compared by reference, so a new
     * drawable instance triggers a new conversion.
     */
    private Drawable mDrawnDrawable;
    private Bitmap mDrawnBitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != mDrawnDrawable) {
            mDrawnDrawable = getDrawable();
            mDrawnBitmap = toBitmap(mDrawnDrawable);
        }
        Bitmap bitmap = mDrawnBitmap;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        // Centre-crop the bitmap onto the view, then paint it through a circle.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        // Uses the covering scale from above. For example, a 200x100 bitmap in a 100x100 area gets
        // scale max(0.5, 1.0) = 1.0, and x shifts by (100 - 200)/2 = -50, so the middle of the
        // bitmap falls under the circle.
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
                getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
        // CLAMP repeats the edge pixels beyond the bitmap; after the covering scale the circle
        // lies inside the scaled bitmap anyway.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mPaint.setShader(shader);
        canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
                Math.min(width, height) / 2f, mPaint);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Non-bitmap drawables are rendered once into an ARGB_8888 bitmap of their intrinsic size.
        // Drawables reporting no intrinsic size (such as -1) give no bitmap, and so draw nothing.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
