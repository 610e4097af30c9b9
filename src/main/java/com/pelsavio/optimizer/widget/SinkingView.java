/*
 * A frame layout that draws its children and then clips to a circle centred in the view, with a
 * radius of half the width. While status is RUNNING it loads the sinkingbg drawable once, scales
 * it to the view's size, caches it in scaledBitmap and sets repeatCount. The canvas state is saved
 * before clipping and restored at the end.
 */
package com.pelsavio.optimizer.widget;

import com.pelsavio.tmmspersonal.R;

import app.state.RunState;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.widget.FrameLayout;

public class SinkingView extends FrameLayout {
    public Bitmap decodedBitmap;
    public Bitmap scaledBitmap;

    public int repeatCount;

    public RunState status;

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        Path path = new Path();

        canvas.save();

        path.reset();
        canvas.clipPath(path);
        // The radius is taken from the width alone, so on a tall view the circle touches the left
        // and right edges.
        path.addCircle(width / 2,
                height / 2,
                width / 2,
                Path.Direction.CCW);
        canvas.clipPath(path, Region.Op.REPLACE);

        if (this.status == RunState.RUNNING) {
            // Decoding happens only while no scaled copy is cached. The full-size bitmap is
            // recycled right after scaling, and only the scaled copy is kept.
            if (this.scaledBitmap == null) {
                this.decodedBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.sinkingbg);
                this.scaledBitmap = Bitmap.createScaledBitmap(this.decodedBitmap,
                        getWidth(),
                        getHeight(),
                        false);
                this.decodedBitmap.recycle();
                this.decodedBitmap = null;

                // The scaled width equals getWidth(). For example, 300 / 300 = 1, plus 0.5 gives
                // 1.5, ceil gives 2, and adding 1 gives 3.
                this.repeatCount = (int) Math.ceil((getWidth() / this.scaledBitmap.getWidth()) + 0.5)
                        + 1;
            }

            if (this.repeatCount > 0) {
                throw null;
            }
            throw null;
        }

        // This pairs with the save above, so the circular clip does not outlast this draw pass.
        canvas.restore();
    }

    public void setStatus(RunState status) {
        this.status = status;
    }

    public void setTextColor(int color) {
    }

    public void setTextSizeInPixel(int size) {
    }

    protected SinkingView() {
        super(null);
    }
}
