/*
 * Draws a small dot bitmap on a circular arc spanning 70 degrees, as a scroll position marker.
 * setData stores offset, total size and visible size, then redraws. onDraw maps the offset to a
 * point across the arc's chord and lifts it to follow the curve. The bitmap is decoded in the
 * constructor, recycled on detach and decoded again on attach.
 */
package com.qihoo360.homecamera.mobile.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.homecamera.mobile.R;
import com.qihoo360.homecamera.mobile.utils.Utils;

public class AngleView extends View {

   
    private static final double MAX_ANGLE = 70f;//最大角度数度数

    private double mPercent = 0; 
    private double mRadiusRate = 0;    
    private double mHeightTop = 0; 
    private Context mContext;
    
    private float offset = 0;
    private float size = 0;
    private float displaySize = 0;
    
    private Paint paint = null;
    
    private double mHeightBottom = 0;  
    private Bitmap mBitmapPoint;   
    public AngleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mBitmapPoint = BitmapFactory.decodeResource(getResources(),
                R.drawable.dot_video_angleview);

        paint = new Paint(); 
        paint.setAntiAlias(true);  
        calcRadius();
    }
    
    /**
     * For chord width 1 and half-angle 35 degrees: radius = 0.5/sin35 ≈ 0.872, bottom = r·cos35 ≈
     * 0.714, top ≈ 0.158.
     */
    private void calcRadius(){
        //以圆左右两边作矩形,就可以计算出，该比率
        double angle = Math.PI/180 * 35;
        double width = 1;
        double rateB = width/2; 
        mRadiusRate = rateB/Math.sin(angle);    
        mHeightBottom = mRadiusRate*Math.cos(angle);
        mHeightTop = mRadiusRate - mHeightBottom;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A recycled bitmap cannot be drawn, so it is reloaded whenever the view returns to a
        // window.
        if (mBitmapPoint == null || mBitmapPoint.isRecycled()) {
            mBitmapPoint = BitmapFactory.decodeResource(getResources(),
                    R.drawable.dot_video_angleview);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        
        // The bitmap is decoded again in onAttachedToWindow when the view is reattached.
        if (mBitmapPoint != null && !mBitmapPoint.isRecycled()) {
            mBitmapPoint.recycle();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        
        // With a 32dp radius: bottomHeight ≈ 26.2dp, chord width ≈ 36.7dp, paddingTop ≈ 5.8dp.
        float angle = (float) (70 * Math.PI /180);
        float radiusPx = Utils.convertDpToPixel(mContext, 32f /*dpRadius*/);   
        
        float bottomHeight = (float)(radiusPx*Math.cos(angle/2.0)); 
        
        float width = (float) (2*radiusPx*Math.sin(angle/2.0)); 
        
        float paddingTop = radiusPx - bottomHeight;
        
        // When size equals displaySize this is zero, and the float divisions below yield NaN or
        // infinity.
        double contentLength = size - displaySize; 
        
        // angle of the mark on the arc for the current scroll position
        float currentAngle = (float)Math.asin(Math.abs(offset*width/contentLength - width/2.0)/radiusPx);

        // Offset at half of contentLength gives asin(0) = 0 and picHeight = -paddingTop, so the
        // dot is at the arc's top; offset 0 gives 35 degrees and picHeight 0, lower down.
        float picHeight = (float) (bottomHeight - radiusPx*Math.cos(currentAngle));
        float picLeft = (float) (offset*width/contentLength);
        
        // Shifts the chord so it is centred in a view of displaySize width.
        float x = (float) (picLeft + displaySize/2.0 - width/2.0);
        float y = picHeight + paddingTop + Utils.convertDpToPixel(mContext, 10f/*dpPaddingTop*/);
 
  
        int nPicRadius = Utils.convertDpToPixel(mContext, 5f/*dpPicRadius*/);
        
        // A 10dp square centred on (x, y); drawBitmap scales the dot into it.
        Rect rect = new Rect();
        rect.left = (int) (x - nPicRadius);             
        rect.top = (int) (y - nPicRadius);              
        rect.right = (int) (nPicRadius + x);
        rect.bottom = (int) (nPicRadius + y); 
        
        canvas.drawBitmap(mBitmapPoint, null, rect, paint); 
    }
    
    /**
     * All three values must share one unit, since only their ratios place the dot.
     */
    public void setData(float offset,float size,float displaySize){
        
        this.offset = offset;
        this.size = size;
        this.displaySize = displaySize;
      
        this.invalidate(); 
    }

    /**
     * Only sets mPercent to 0 and redraws; offset and sizes are kept, so the dot stays where it
     * was.
     */
    public void reset() {

        mPercent = 0;
        this.invalidate();
    } 
}
