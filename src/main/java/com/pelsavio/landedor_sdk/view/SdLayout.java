/*
 * Lays children out inside a padded band that leaves room for a blurred, offset shadow, then
 * paints that shadow and a rounded background into the band before the children draw.
 */
package com.pelsavio.landedor_sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelsavio.landedor_sdk.AppResources;

/**
 * Chat bubble container: draws a rounded background (bgColor) with a shadow (sdColor, sdRadius,
 * offset by xOffset/yOffset) behind its children. With hasEffect false only the background is
 * drawn. The attributes are read through AppResources.styleable.SdLayout.
 */
public class SdLayout extends RelativeLayout {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;
    private float shadowRadius;
    private float xOffset;
    private float yOffset;
    private boolean hasEffect;

    public SdLayout(Context context) {
        this(context, null);
    }

    public SdLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SdLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.styleable.SdLayout);
        int bgColor = a.getColor(AppResources.styleable.SdLayout_bgColor, Color.WHITE);
        // The corner radius comes from the blurRadius attribute, 8 dp by default; the shadow blur
        // is sdRadius.
        cornerRadius = a.getDimension(AppResources.styleable.SdLayout_blurRadius, 8 * density);
        hasEffect = a.getBoolean(AppResources.styleable.SdLayout_hasEffect, true);
        int sdColor = a.getColor(AppResources.styleable.SdLayout_sdColor, 0x33000000);
        shadowRadius = a.getDimension(AppResources.styleable.SdLayout_sdRadius, 4 * density);
        xOffset = a.getDimension(AppResources.styleable.SdLayout_xOffset, 0);
        yOffset = a.getDimension(AppResources.styleable.SdLayout_yOffset, 2 * density);
        a.recycle();
        bgPaint.setColor(bgColor);
        shadowPaint.setColor(sdColor);
        // Only a positive radius gets a blur filter; zero leaves a sharp-edged shadow.
        if (shadowRadius > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
        }
        // BlurMaskFilter is ignored by hardware-accelerated drawing, so this view renders in
        // software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // A ViewGroup skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        // With density 2 and the defaults, shadowRadius 8 and yOffset 4 give pad 12 pixels on
        // every side, added to any padding from XML.
        int pad = (int) (shadowRadius + Math.max(Math.abs(xOffset), Math.abs(yOffset)));
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad,
                getPaddingRight() + pad, getPaddingBottom() + pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Same inset as the padding, so the background sits exactly behind the padded content
        // area.
        float inset = shadowRadius + Math.max(Math.abs(xOffset), Math.abs(yOffset));
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (hasEffect) {
            canvas.save();
            // The shadow is drawn first at the offset, so the background drawn after it covers all
            // but the offset edge.
            canvas.translate(xOffset, yOffset);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint);
            canvas.restore();
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint);
        // Children are drawn after this, over the background.
        super.onDraw(canvas);
    }
}
