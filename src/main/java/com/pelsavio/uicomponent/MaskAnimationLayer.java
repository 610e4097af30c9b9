package com.pelsavio.uicomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layer that draws a mask image over its children and fades it in, one frame per redraw. The mask
 * comes from the layout's android:src; the caller decodes it into maskBitmap and starts the
 * animation by setting isAnimating and invalidating. When the last frame is drawn, the listener is
 * told if it is an {@link AnimationListener}.
 */
public class MaskAnimationLayer extends FrameLayout {

    /** Told when the mask animation has drawn its last frame. */
    public interface AnimationListener {
        void onAnimationEnd(MaskAnimationLayer layer);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int FRAME_COUNT = 20;
    private static final long FRAME_DELAY_MS = 40L;

    public Object animationListener;
    public boolean isAnimating;
    public int frameIndex;
    public Bitmap maskBitmap;
    public int maskWidth;
    public int maskHeight;
    public int maskResId;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect();
    private final Rect dst = new Rect();

    public MaskAnimationLayer(Context context) {
        this(context, null);
    }

    public MaskAnimationLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        if (attrs != null) {
            maskResId = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object listener = null;
        synchronized (this) {
            if (!isAnimating || maskBitmap == null) {
                return;
            }
            paint.setAlpha(255 * (frameIndex + 1) / FRAME_COUNT);
            src.set(0, 0, maskWidth, maskHeight);
            int left = (getWidth() - maskWidth) / 2;
            int top = (getHeight() - maskHeight) / 2;
            dst.set(left, top, left + maskWidth, top + maskHeight);
            canvas.drawBitmap(maskBitmap, src, dst, paint);
            frameIndex++;
            if (frameIndex < FRAME_COUNT) {
                postInvalidateDelayed(FRAME_DELAY_MS);
            } else {
                isAnimating = false;
                listener = animationListener;
            }
        }
        if (listener instanceof AnimationListener) {
            ((AnimationListener) listener).onAnimationEnd(this);
        }
    }

    /** Stops the animation and frees the mask bitmap. */
    public synchronized void release() {
        isAnimating = false;
        animationListener = null;
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }
}
