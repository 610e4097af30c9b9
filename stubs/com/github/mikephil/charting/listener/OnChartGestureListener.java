// Stand-in for MPAndroidChart's OnChartGestureListener (JitPack only, not served here): told about
// taps on a chart.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

public interface OnChartGestureListener {
    void onChartSingleTapped(MotionEvent me);

    void onChartLongPressed(MotionEvent me);
}
