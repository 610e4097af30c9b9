/*
 * Draws a translucent black overlay with blurred edges across the whole view. The alpha is static,
 * so setMaskAlpha changes it for every instance on their next draw. The default of 178 out of 255
 * is about 70% opaque.
 */
package com.pelsavio.tmmssuite.consumer.tutorial;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.pelsavio.tmmssuite.util.ActivityHelper;
import com.pelsavio.tmmssuite.util.LogTagUtil;

public class ScanExpiredBackgroundView extends View {

	private static final String logTag = LogTagUtil.makeTag(ScanExpiredBackgroundView.class);

	private Paint paint = null;
	private Path path = null;
	private static int maskAlpha = 178;

	public ScanExpiredBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		path = new Path();
	}

	public static void setMaskAlpha(int alpha) {
		maskAlpha = alpha;
	}

	@SuppressLint({ "NewApi", "DrawAllocation" })
	@Override
	protected void onDraw(Canvas canvas) {
		// The blur radius is 4dp. The rectangle extends past every canvas edge by at least this
		// amount, so its softened border lies outside the visible area.
		int spread = ActivityHelper.dpToPx(getContext(), 4.0F);
		BlurMaskFilter maskFilter = new BlurMaskFilter(spread, BlurMaskFilter.Blur.NORMAL);
		paint.setColor(Color.BLACK);
		paint.setAlpha(maskAlpha);
		paint.setMaskFilter(maskFilter);
		path.addRect(
			-spread,
			-spread,
			canvas.getWidth() + 2 * spread,
			canvas.getHeight() + 2 * spread,
			Path.Direction.CW);
		canvas.drawPath(path, paint);
	}
}
