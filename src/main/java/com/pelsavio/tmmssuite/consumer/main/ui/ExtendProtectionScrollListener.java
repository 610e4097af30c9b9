/*
 * Watches scrolling on ExtendProtection's scroll view. retryCount holds the last scroll offset
 * seen and startTime the time of the last change, and only a change in offset does anything. While
 * startTime is -1, a change shows the scroll hint and posts DispatchRunnable kind 17 after 100 ms.
 * startTime is then set to the current time, so that branch runs only once unless something resets
 * startTime to -1.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import app.task3.DispatchRunnable;

public final class ExtendProtectionScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ExtendProtection extendProtection;

    public ExtendProtectionScrollListener(ExtendProtection extendProtection) {
        this.extendProtection = extendProtection;
    }

    @Override // android.view.ViewTreeObserver.OnScrollChangedListener
    public final void onScrollChanged() {
        ExtendProtection extendProtection = this.extendProtection;
        int scrollY = ((ScrollView) extendProtection.viewHolder.scrollView).getScrollY();
        if (scrollY != extendProtection.retryCount) {
            if (extendProtection.startTime == -1) {
                ((ImageView) extendProtection.viewHolder.scrollHint).setVisibility(0);
                ((ScrollView) extendProtection.viewHolder.scrollView).postDelayed(new DispatchRunnable(extendProtection, 17), 100L);
            }
            extendProtection.startTime = System.currentTimeMillis();
            extendProtection.retryCount = scrollY;
        }
    }
}
