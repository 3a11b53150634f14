/*
 * An ImageView that draws its normal image and then, while isAllowRemote is true, paints a
 * drawable taken from its styled attributes centred over it. onDraw calls onDrawIcon, which
 * rasterises that drawable with convertDrawable2BitmapByCanvas and places it at the centre.
 * setAllowRemote changes the flag and invalidates, so the next draw reflects it.
 */
package com.qihoo360.homecamera.mobile.ui.storyui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo360.homecamera.mobile.R;

public class ImageWithIcon extends ImageView {
    private Drawable imageDraw;
    private Drawable imageDrawN;
    public boolean isAllowRemote = true;
    protected Bitmap firstCallImg;

    public ImageWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageWithIcon);
        // Index 0 of the ImageWithIcon styleable; this is null when the attribute is absent, and
        // then no icon is drawn.
        imageDraw = array.getDrawable(0);
        array.recycle();
    }

    /**
     * This constructor reads no attributes, so imageDraw stays null and no icon appears.
     */
    public ImageWithIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAllowRemote(boolean allowRemote) {
        this.isAllowRemote = allowRemote;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (isAllowRemote) {
            onDrawIcon(canvas);
        }
    }


    // Draws the icon centred over the image
    protected void onDrawIcon(Canvas canvas) {
        if (imageDraw != null) {
            // A fresh bitmap is built from the drawable on every draw.
            Bitmap imgIcon = convertDrawable2BitmapByCanvas(imageDraw);
            // Integer centring: in a 200x100 view, a 40x40 icon gets top 30 and left 80.
            int mIconTop = ((getHeight() / 2) - (imgIcon.getHeight() / 2));
            int mIconLeft = ((getWidth() / 2) - (imgIcon.getWidth() / 2));
            canvas.drawBitmap(imgIcon, mIconLeft, mIconTop, null);
        }
    }


    public Bitmap convertDrawable2BitmapByCanvas(Drawable drawable) {
        // Non-opaque drawables get ARGB_8888 to keep alpha, and opaque ones get the smaller
        // RGB_565. The intrinsic width and height must be positive, since createBitmap rejects
        // zero or negative sizes.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(bitmap);
        // The bounds match the bitmap, so the drawable fills it exactly.
        drawable.setBounds(0, 0,
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
