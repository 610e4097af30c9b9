/*
 * Combines a background image, a feature icon and a CircleView into one progress badge. Callers
 * pass how many degrees out of 360 are still missing. setProgress stores the complement and posts
 * message 0, and the handler later forwards the stored value to the CircleView. The background
 * switches at once between the unchecked and checked images.
 */
package com.pelsavio.tmmssuite.consumer.scanner.healthcheck.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelsavio.tmmspersonal.R;

public class CirclePermission extends FrameLayout {
    private ImageView backgroundView;
    private CircleView circleView;
    private ImageView emotionView;
    private int progress = 0;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view; it reads progress at handling time, so several quick setProgress calls end with
     * the last value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    CirclePermission.this.circleView.setProgress(CirclePermission.this.progress);
                    return;
                default:
                    return;
            }
        }
    };

    public CirclePermission(Context context) {
        this(context, null);
    }

    public CirclePermission(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePermission(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Takes the missing amount, not the stored complement: any positive value shows the unchecked
     * background, zero or less the checked one.
     */
    private void updateBackground(int progress) {
        if (progress > 0) {
            this.backgroundView.setBackgroundResource(R.drawable.img_permission_item_bg);
        } else {
            this.backgroundView.setBackgroundResource(R.drawable.img_permission_item_bg_checked);
        }
    }

    private void initView(Context context) {
        // Inflated without a parent and then added, so the root's layout_ attributes are ignored
        // and addView supplies default ones.
        View layout = LayoutInflater.from(context).inflate(R.layout.device_scan_permission_circle, null);
        addView(layout);
        this.backgroundView = (ImageView) layout.findViewById(R.id.img_dashboard);
        this.emotionView = (ImageView) layout.findViewById(R.id.img_emotion);
        this.circleView = (CircleView) layout.findViewById(R.id.circleview_result);
    }

    public void setIcon(Context context, int resid, float alpha) {
        this.emotionView.setImageDrawable(context.getResources().getDrawable(resid));
        this.emotionView.setAlpha(alpha);
    }

    public void setProgress(int progress) {
        // Example: 240 missing degrees become 120 drawn degrees.
        this.progress = 360 - progress;
        this.handler.sendEmptyMessage(0);
        updateBackground(progress);
    }
}
