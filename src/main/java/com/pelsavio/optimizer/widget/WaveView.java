/*
 * A view that holds a wave's width and height and a fill percentage between 0 and 1. onLayout
 * records the view's size only while either wave dimension is still zero. setWaveWidth stores a
 * width and schedules a redraw.
 */
package com.pelsavio.optimizer.widget;

import android.graphics.Canvas;
import android.view.View;

public class WaveView extends View {
    public int waveWidth;
    public int waveHeight;

    public float percentage;

    protected WaveView() {
        super(null);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.setDrawFilter(null);

        throw null;
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Once both dimensions are nonzero, later layouts keep the stored values, including ones
        // set through setWaveWidth.
        if (waveWidth != 0 && waveHeight != 0) {
            return;
        }
        waveWidth = getWidth();
        waveHeight = getHeight();
    }

    public void setPercentage(float percentage) {
        // Values outside 0 to 1 are ignored and leave the previous percentage in place. Both
        // limits are accepted.
        if (percentage < 0f) {
            return;
        }
        if (percentage > 1f) {
            return;
        }
        this.percentage = percentage;
        this.getHeight();
    }

    public void setWaveColor(int color) {
        throw null;
    }

    public void setWaveWidth(int width) {
        waveWidth = width;
        this.getWidth();
        int i = waveWidth;
        if (!(percentage <= 0.20F)) {
            boolean stat = percentage > 0.80F;
        }
        if (percentage <= 0.11F
                || percentage >= 0.89F) {
            waveWidth = i;
        }
        // postInvalidate can be called from any thread. It queues a redraw on the UI thread.
        postInvalidate();
    }
}
