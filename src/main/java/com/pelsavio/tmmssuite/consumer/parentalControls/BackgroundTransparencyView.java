/*
 * Draws a dimming black overlay across the whole view, with an optional rectangular hole at
 * holeRect. The outer rectangle is added clockwise and the hole counter-clockwise, so the path's
 * default winding fill leaves the hole unpainted. When blur is on, a BlurMaskFilter softens the
 * edges. cornerEffect is applied only when a hole is set and corners are enabled.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls;

import app.log.AppGlobals;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.lock.ui.HoleRect;

import app.util.AppUtils;

public class BackgroundTransparencyView extends View {
    /**
     * A radius of 4 dp, turned into pixels once at construction.
     */
    public final int blurRadius;
    public final BlurMaskFilter blurFilter;
    public final Paint paint;
    public final Path path;
    /**
     * This field is static, so setMaskAlpha on any instance changes the alpha for all of them.
     */
    public static int maskAlpha = 0xCC;    // 透明度 204
    public HoleRect holeRect = null;
    public CornerPathEffect cornerEffect;
    public boolean blurEnabled = true;
    public boolean cornerEnabled = false;
    public int cornerOffset = 0;

    public BackgroundTransparencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //模糊半径 单位：Pixel 像素
        blurRadius = AppUtils.dpToPx(AppGlobals.appContext, 4f);
        //设置模糊蒙板量描述,外边缘平滑
        blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        paint = new Paint();
        path = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The path is rebuilt from scratch on every draw so rectangles from earlier frames do not
        // pile up.
        path.reset();
        paint.setColor(Color.BLACK);    //默认使用HBlack
        paint.setAlpha(maskAlpha);  //set mask alpha（透明度）
        if (blurEnabled) {
            paint.setMaskFilter(blurFilter);    //设置bulr 风格
        }
        //如果是bulrEnable或cornerEnable，addRect边界需要外扩展bulrRadius或cornerOffset，否则不能铺满全屏
        float f1 = -(blurEnabled ? blurRadius : cornerEnabled ? cornerOffset : 0);
        // With a blur radius of 12 px on a 1080 px wide canvas, the rectangle runs from -12 to
        // 1104.
        path.addRect(f1, f1, canvas.getWidth() + (blurEnabled ? blurRadius * 2 : cornerEnabled ? cornerOffset : 0), canvas.getHeight() + (blurEnabled ? blurRadius * 2 : cornerEnabled ? cornerOffset : 0), Path.Direction.CW);
        if (holeRect != null) {
            if (cornerEnabled) {
                paint.setPathEffect(cornerEffect);
            }
            // When blur is on, the hole grows by blurRadius on every side: a 50x40 hole at
            // (100,200) with a 12 px radius covers (88,188) to (162,252).
            path.addRect(holeRect.left - (blurEnabled ? blurRadius : 0), holeRect.top - (blurEnabled ? blurRadius : 0),
                    holeRect.left + holeRect.width + (blurEnabled ? blurRadius : 0),
                    holeRect.top + holeRect.height + (blurEnabled ? blurRadius : 0), Path.Direction.CCW);
        }
        canvas.drawPath(path, paint);
    }

    public void setBlurEnabled(boolean bulrEngale) {
        blurEnabled = bulrEngale;
        invalidate();
    }

    /**
     * No invalidate here; the new hole shows on the next draw.
     */
    public void setHoleRect(HoleRect holeRect) {
        this.holeRect = holeRect;
    }

    /**
     * alpha is a fraction where 1.0 gives 255; 0.5 gives 127 because 127.5 is truncated. No redraw
     * is requested.
     */
    public void setMaskAlpha(float alpha) {
        maskAlpha = (int) (255.0F * alpha);
    }
}
