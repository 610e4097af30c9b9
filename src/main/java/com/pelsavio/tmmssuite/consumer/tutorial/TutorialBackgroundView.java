/*
 * Draws a blurred, mostly opaque mask over the view and can cut a hole near the top edge. The hole
 * is a second shape added counter-clockwise against the clockwise outer rectangle, so the path's
 * default winding fill leaves it unpainted. setHoleX, setHoleMarginToMenu and setHoleType set
 * where the hole goes and what shape it has. They take effect on the next draw.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import app.log.Logger2;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import app.util.AppUtils;

public class TutorialBackgroundView extends View {
    public int holeMarginToMenu = 0;
    public int holeType = 0;
    public int holeX = 0;
    public Paint paint = null;
    public Path path = null;

    static {
        Logger2.init(TutorialBackgroundView.class);
    }

    public TutorialBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        this.path = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int blurRadiusDP = AppUtils.dpToPx(getContext(), 4.0f);
        BlurMaskFilter blur = new BlurMaskFilter((float) blurRadiusDP, BlurMaskFilter.Blur.NORMAL);
        this.paint.setColor(-16777216);
        this.paint.setAlpha(204);
        this.paint.setMaskFilter(blur);
        this.path.addRect((float) (-blurRadiusDP), (float) (-blurRadiusDP), (float) (canvas.getWidth() + (blurRadiusDP * 2)), (float) (canvas.getHeight() + (blurRadiusDP * 2)), Path.Direction.CW);
        Context context = getContext();
        int cx = this.holeX;
        // holeX 0 means no explicit position. The centre then sits holeMarginToMenu+25 dp in from
        // the right edge, for example 25 dp in when the margin is 0.
        if (cx == 0) {
            cx = canvas.getWidth() - AppUtils.dpToPx(context, this.holeMarginToMenu + 25);
        }
        int cy = AppUtils.dpToPx(context, 25.0f);
        // The hole is added only if a position or margin was set, or the device has no permanent
        // menu key; otherwise the mask stays solid.
        if (this.holeX > 0 || this.holeMarginToMenu > 0 || !ViewConfiguration.get(getContext()).hasPermanentMenuKey()) {
            Path path2;
            Path.Direction direction;
            switch (this.holeType) {
                case 1:
                    path2 = this.path;
                    RectF rectF = new RectF((float) cx, (float) cy, (float) cx, (float) cy);
                    float f = (float) 0;
                    path2.addRoundRect(rectF, f, f, Path.Direction.CCW);
                    break;
                case 0:
                    path2 = this.path;
                    float f2 = (float) cx;
                    float f3 = (float) cy;
                    // Type 0 cuts a circle of 21 dp radius, centred 25 dp below the top.
                    float dpToPx = (float) AppUtils.dpToPx(context, 21.0f);
                    direction = Path.Direction.CCW;
                    path2.addCircle(f2, f3, dpToPx, direction);
                    break;
            }
        }
        canvas.drawPath(this.path, this.paint);
    }

    public void setHoleMarginToMenu(int holeMarginToMenu) {
        this.holeMarginToMenu = holeMarginToMenu;
    }

    public void setHoleType(int holeType) {
        this.holeType = holeType;
    }

    public void setHoleX(int holeX) {
        this.holeX = holeX;
    }
}
