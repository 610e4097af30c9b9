/*
 * ViewPager that shows a PremiumFeaturesPagerAdapter, opens on page 1 and runs an auto-scroll task
 * through a Handler that is paused while the user touches it. The constructor wires the adapter, a
 * MultiPageChangeListener and the DispatchRunnable task. In switch mode 0, dispatchTouchEvent
 * cancels the task on touch down and schedules it again four seconds after the touch ends. An
 * attached ViewIndicator is given the indicator count when it is set.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.receiver.MultiPageChangeListener;
import app.task3.DispatchRunnable;

import java.util.ArrayList;

public class CustomViewPager extends ViewPager {

    public final ArrayList items;
    public ViewIndicator indicator;
    /**
     * setIndicator reads this only once, so the indicator gets whatever value it holds at that
     * moment.
     */
    public int indicatorCount;
    public final Handler autoScrollHandler;
    public final DispatchRunnable autoScrollTask;
    public int initialPage;
    public final PremiumFeaturesPagerAdapter pagerAdapter;
    // Switch Mode: 0 auto
    public int switchMode;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        items = new ArrayList();
        new Handler(Looper.getMainLooper());
        switchMode = 0;
        // Bound to the looper of the thread that constructs the view, so the auto-scroll task runs
        // on that thread.
        autoScrollHandler = new Handler();
        autoScrollTask = new DispatchRunnable(this, 16);
        initialPage = 1;
        pagerAdapter = new PremiumFeaturesPagerAdapter(this, 0);

        MultiPageChangeListener pageChangeListener = new MultiPageChangeListener(this, 3);
        addOnPageChangeListener(pageChangeListener);

        setAdapter(pagerAdapter);
        // Opens on the second page, matching the initial value of initialPage.
        setCurrentItem(1);
    }

    public void setIndicator(ViewIndicator indicator) {
        this.indicator = indicator;
        indicator.setIndicatorViewNum(this.indicatorCount);
    }

    public void setSwitchMode(int switchMode) {
        this.switchMode = switchMode;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Only mode 0 touches the auto-scroll schedule; in other modes events go straight to the
        // superclass.
        if (switchMode == 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    autoScrollHandler.removeCallbacks(autoScrollTask);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_UP:
                    autoScrollHandler.removeCallbacks(autoScrollTask);
                    // Removing first keeps at most one delayed scroll pending, so repeated UP,
                    // CANCEL or OUTSIDE events cannot stack several posts.
                    autoScrollHandler.postDelayed(autoScrollTask, 4000L);
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
