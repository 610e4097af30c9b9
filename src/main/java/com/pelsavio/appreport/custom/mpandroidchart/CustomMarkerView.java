/*
 * Shows a chart marker at a highlighted point in one of two modes fixed at construction: a text
 * popup with the point's y value formatted with commas, or a red dot sized to the renderer's first
 * bar width. refreshContent updates whichever child view the mode uses before the base class lays
 * the marker out. getOffset keeps a cached positioning offset. Touch handling turns a press
 * shorter than one second into a click.
 */
package com.pelsavio.appreport.custom.mpandroidchart;

import com.github.mikephil.charting.highlight.Highlight;

import app.report.chart.RoundedBarRenderer;

import com.github.mikephil.charting.utils.MPPointF;

import text.StringUtils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.pelsavio.appreport.R;
import com.pelsavio.appreport.custom.widget.RedDotView;

import java.util.Calendar;

public class CustomMarkerView extends MarkerView {
    public final RoundedBarRenderer layoutConfig;
    /**
     * Decides which child view is looked up, so only one of textView and redDot is set; every
     * method checks this flag before using either view.
     */
    public final boolean isDotMode;
    public AppCompatTextView textView;
    /**
     * Built lazily in getOffset because the marker's width and height are only useful once it has
     * been laid out.
     */
    public MPPointF offset;
    /**
     * Time of the last ACTION_DOWN in milliseconds, read on ACTION_UP to measure how long the
     * press lasted.
     */
    public long lastTouchTime;
    public RedDotView redDot;

    public CustomMarkerView(final RoundedBarRenderer layoutConfig, final Context context, final int layoutResource,
                            final boolean isDotMode) {
        super(context, layoutResource);
        this.layoutConfig = layoutConfig;
        this.isDotMode = isDotMode;
        if (!isDotMode) {
            textView = findViewById(R.id.popup_txt);
        } else {
            redDot = findViewById(R.id.red_dot_view);
        }
    }

    @Override
    public final void refreshContent(final Entry e, final Highlight highlight) {
        if (!isDotMode) {
            // The cast truncates toward zero, so a y of 12.9 is shown as 12.
            String txt = StringUtils.formatNumberWithComma(new StringBuilder(), (int) highlight.getY(), "");
            textView.setText(txt);
        } else {
            // The cast truncates the bar width, so a bar 14.7 px wide gives a 14 px dot.
            int diameter = (int) layoutConfig.firstBarWidth;
            ViewGroup.LayoutParams lp = redDot.getLayoutParams();
            lp.width = lp.height = diameter;
            redDot.setLayoutParams(lp);
        }
        // Called last so that the base class measures and lays out the marker with the new text or
        // dot size.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Dot mode puts the marker's left edge and bottom edge at the point; text mode centres it
        // horizontally above the point, e.g. a 100x40 marker gets (-50, -40).
        if (offset == null) {
            if (isDotMode) {
                offset = new MPPointF(0, -getHeight());
            } else {
                offset = new MPPointF(-getWidth() * 1f / 2f, -getHeight());
            }
        } else {
            if (isDotMode) {
                // Any negative y, which is what a nonzero height produces, is rebuilt from the
                // current height, so the dot offset follows size changes made in refreshContent.
                if (offset.y < 0) {
                    offset = new MPPointF(0, -getHeight());
                }
            } else {
                // A zero y means the offset was built while the height was still 0, so it is
                // rebuilt once a real height is known; otherwise the cached value is kept.
                if ((int) offset.y == 0) {
                    offset = new MPPointF(-getWidth() * 1f / 2f, -getHeight());
                }
            }
        }
        return offset;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchTime = Calendar.getInstance().getTimeInMillis();
            }
            break;
            case MotionEvent.ACTION_UP: {
                long current = Calendar.getInstance().getTimeInMillis();
                long diff = current - lastTouchTime;
                // For example, a down at 10,000 ms and an up at 10,600 ms give 600, which triggers
                // a click; a hold of 1,000 ms or longer does not.
                if (diff < 1000L) {
                    performClick();
                }
            }
            break;
            default:
                break;
        }
        // Every action still goes to the base view, so the click detection above adds to normal
        // touch handling and does not replace it.
        return super.onTouchEvent(ev);
    }
}
