/*
 * Compound view that inflates circle_permission and exposes its background image, its icon image
 * and its rotating CircleView. setIconDrawable swaps the icon and sets its alpha. setProgress
 * stores an angle, posts an empty message 0 to this view's DispatchHandler and switches the
 * background between the full and empty progress drawables.
 */
package com.pelsavio.tmmssuite.consumer.scanner.ui;

import app.messages.DispatchHandler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelsavio.tmmspersonal.R;

public class CirclePermission extends FrameLayout {

    public int angle = 0;
    public final ImageView mCircleBG;
    public final ImageView mIconIV;
    public final CircleView circle;
    public final DispatchHandler handler = new DispatchHandler(this, 20);

    public CirclePermission(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePermission(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.circle_permission, null);
        addView(view);
        mCircleBG = (ImageView) view.findViewById(R.id.circle_bg);
        mIconIV = (ImageView) view.findViewById(R.id.iconImage);
        circle = (CircleView) view.findViewById(R.id.rotationCircle);
    }

    public final void setIconDrawable(Context context, int resid, float alpha) {
        mIconIV.setImageDrawable(context.getResources().getDrawable(resid));
        mIconIV.setAlpha(alpha);
    }

    public void setProgress(int progress) {
        // The angle counts down as progress rises: progress 90 gives 270, and progress 0 gives
        // 360.
        angle = 360 - progress;
        handler.sendEmptyMessage(0);
        // Only a positive progress picks the full background, and zero or negative values get the
        // empty one.
        if (progress > 0) {
            mCircleBG.setBackgroundResource(R.drawable.w_circle_progress_full);
        } else {
            mCircleBG.setBackgroundResource(R.drawable.w_circle_progress_empty);
        }
    }
}
