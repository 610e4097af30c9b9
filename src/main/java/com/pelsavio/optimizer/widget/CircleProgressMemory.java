/*
 * A compound widget that inflates the circleprogress_memory layout and keeps references to its
 * circle view and two text labels. It also holds progress state, a handler set from outside, and
 * handler and timer objects bound to this view. setProgress writes progress state and then signals
 * updateHandler with message 2100.
 */
package com.pelsavio.optimizer.widget;

import com.pelsavio.tmmspersonal.R;

import app.dispatch.TaskRunner;

import app.messages.DispatchHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressLint("HandlerLeak")
public class CircleProgressMemory extends FrameLayout {
    public final CircleView circleView;
    public final TextView percentText;
    public final TextView statusText;

    public float max = 100.0f;
    public long startTime = -1;
    public float progress = 0.0f;
    public Handler transHandler = null;
    public boolean animating;
    public DispatchHandler updateHandler = new DispatchHandler(this, 9);
    public final TaskRunner timer = new TaskRunner(this, 24);

    public CircleProgressMemory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressMemory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated without a parent, so its root layout params are not resolved
        // against this frame. addView then attaches it as this frame's child.
        View view = LayoutInflater.from(context).inflate(R.layout.circleprogress_memory, null);
        addView(view);

        circleView = (CircleView) view.findViewById(R.id.memory_circle_circle);
        percentText = (TextView) view.findViewById(R.id.memory_circle_percent);
        statusText = (TextView) view.findViewById(R.id.memory_circle_text);
    }

    /**
     * Both max and progress receive the same value, so after this call their ratio is 1 whatever
     * value was passed.
     */
    public void setProgress(float value) {
        this.max = value;
        this.progress = value;
        // The null check lets updateHandler be cleared, which stops the message without affecting
        // the stored values.
        if (this.updateHandler != null) {
            this.updateHandler.sendEmptyMessage(2100);
        }
    }

    public void setTransHandler(Handler handler) {
        this.transHandler = handler;
    }
}
