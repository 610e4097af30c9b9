/*
 * Rotates a pie or radar chart under the user's finger and derives a fling speed when the finger
 * lifts. Every event goes to gestureDetector first, which sends taps to onSingleTapUp for
 * highlighting; only events it does not consume reach the down, move and up handling. ACTION_DOWN
 * stores startAngle and touchPoint, ACTION_MOVE enters rotate mode after 8dp of travel and sets
 * the rotation, and ACTION_UP turns the samples kept by recordSample into angularVelocity. samples
 * and touchPoint are dereferenced without null checks, so both must be set before the first touch
 * event.
 */
package app.chart.touch;

import dimen.DimenUtils;
import com.github.mikephil.charting.utils.MPPointF;
import strings.StringUtils2;

import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieRadarChartBase;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;

/**
 * Drag-to-rotate handler for a PieRadarChartBase. On release it turns the drag samples from the
 * last second into a fling velocity in degrees per second. Nothing in onTouch runs unless the
 * chart's rotation is enabled.
 */
public final class RadarTouchListener extends ChildRowListener {
    /**
     * Signed speed in degrees per second: positive when the finger's angle was increasing at
     * release, negative when decreasing, and zero after ACTION_DOWN or when no fling was measured.
     */
    public float angularVelocity;
    public long animationStartTime;
    /**
     * Offset between the finger's angle and the chart rotation at ACTION_DOWN, so rotation =
     * fingerAngle - startAngle keeps the touched point under the finger. Example: rotation 30 and
     * finger at 100 give 70; moving the finger to 120 then sets rotation 50.
     */
    public float startAngle;
    /**
     * DragEntry objects (timestamp and angle) in arrival order, oldest at index 0; trimmed by
     * recordSample and cleared on each ACTION_DOWN.
     */
    public ArrayList samples;
    /**
     * Screen position of the ACTION_DOWN, used as the origin of the 8dp slop test during
     * ACTION_MOVE.
     */
    public MPPointF touchPoint;

    public RadarTouchListener(Chart chart) {
        super(chart);
    }

    /**
     * Appends the point's chart angle with an animation-clock timestamp, the same clock used for
     * animationStartTime, then trims the oldest entries.
     */
    public final void recordSample(float x, float y) {
        long now = AnimationUtils.currentAnimationTimeMillis();
        ArrayList samples = this.samples;

        DragEntry sample = new DragEntry();
        float angle = ((PieRadarChartBase) chart).getAngleForPoint(x, y);
        sample.timeMillis = now;
        sample.angle = angle;
        samples.add(sample);

        // Drop samples older than one second, always keeping at least two
        for (int i = samples.size(); i - 2 > 0 && now - ((DragEntry) samples.get(0)).timeMillis > 1000L; i--) {
            // i tracks the list size as entries are removed, and only index 0's age is tested, so
            // trimming stops at the first entry under one second old; with five entries all stale,
            // three are removed.
            samples.remove(0);
        }
    }

    @Override
    public final void onLongPress(MotionEvent motionevent) {
        ((PieRadarChartBase) chart).getOnChartGestureListener();
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionevent) {
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        Chart chart = this.chart;
        PieRadarChartBase radarChart = (PieRadarChartBase) chart;
        chart.getOnChartGestureListener();
        // With highlight-per-tap off, taps are reported as unhandled and the highlight is left as it was.
        if (!radarChart.isHighlightPerTapEnabled())
            return false;
        Highlight highlight = radarChart.getHighlightByTouchPoint(e.getX(), e.getY());
        // Tapping the entry already highlighted, or a spot where getHighlightByTouchPoint returns null, passes null and
        // resets lastHighlighted. A second tap on the same entry therefore toggles it off.
        if (highlight != null && !highlight.isSameAs(lastHighlighted)) {
            this.chart.highlightValue(highlight);
            lastHighlighted = highlight;
            return true;
        }
        this.chart.highlightValue(null);
        lastHighlighted = null;
        return true;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Chart chart = this.chart;
        // A true result means the detector consumed the event, such as a tap, and the rotation
        // logic is skipped for it.
        if (!gestureDetector.onTouchEvent(motionEvent)) {
            PieRadarChartBase pieRadarChart = (PieRadarChartBase) chart;
            float touchX;
            float touchY;
            ArrayList samples;
            MPPointF touchPoint;
            if (pieRadarChart.isRotationEnabled()) {
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                int action = motionEvent.getAction();
                samples = this.samples;
                touchPoint = this.touchPoint;
                // getAction values 0, 1 and 2 are ACTION_DOWN, ACTION_UP and ACTION_MOVE; any
                // other action, such as ACTION_CANCEL or a secondary pointer, matches no case and
                // changes nothing.
                switch (action) {
                    case 0: {
                        chart.getOnChartGestureListener();
                        angularVelocity = 0.0F;
                        // A new gesture discards the previous one's samples and speed so they
                        // cannot feed into this fling.
                        samples.clear();
                        if (pieRadarChart.isDragDecelerationEnabled())
                            recordSample(touchX, touchY);

                        startAngle = pieRadarChart.getAngleForPoint(touchX, touchY) - pieRadarChart.getRawRotationAngle();
                        touchPoint.x = touchX;
                        touchPoint.y = touchY;
                        break;
                    }

                    // ACTION_UP samples the release point too, so when drag deceleration is on the list is never
                    // empty here.
                    case 1: {
                        if (pieRadarChart.isDragDecelerationEnabled()) {
                            angularVelocity = 0.0F;
                            recordSample(touchX, touchY);
                            float velocity;
                            if (!samples.isEmpty()) {
                                DragEntry drag = (DragEntry) samples.get(0);
                                DragEntry last = (DragEntry) StringUtils2.elementFromEnd(1, samples);
                                // Walk back from the newest sample to the nearest one whose angle
                                // differs from last; if every angle is equal the loop runs out
                                // with mid set to the first sample.
                                int i = samples.size() - 1;
                                DragEntry mid = last;
                                while (i >= 0) {
                                    mid = (DragEntry) samples.get(i);
                                    if (mid.angle != last.angle)
                                        break;
                                    i--;
                                }

                                float elapsedSeconds = (last.timeMillis - drag.timeMillis) / 1000.0F;
                                // A zero span happens when all samples share one timestamp; 0.1 s
                                // is used to avoid dividing by zero, so an 18-degree span then
                                // gives 180 degrees per second.
                                if (elapsedSeconds == 0.0F) {
                                    elapsedSeconds = 0.1F;
                                }

                                boolean clockwise = false;
                                float lastAngle = last.angle;
                                float midAngle = mid.angle;

                                // Direction comes from the last two distinct angles. Example: mid
                                // 350 and last 10 give lastAngle < midAngle, but the 340-degree
                                // gap exceeds 270, so the result flips to increasing.
                                if (lastAngle >= midAngle)
                                    clockwise = true;
                                else
                                    clockwise = false;
                                // A jump of more than 270 degrees means the angle wrapped around
                                if (Math.abs((double) (lastAngle - midAngle)) > 270.0D)
                                    clockwise = !clockwise;

                                // Unwrap the oldest-to-last span across 0/360 by raising the
                                // smaller end, which alters the stored entries. Example: oldest
                                // 350, last 20: 350 - 20 = 330 > 180, so last becomes 380 and the
                                // span is 30.
                                if ((double) (last.angle - drag.angle) > 180.0D) {
                                    drag.angle = (float) ((double) drag.angle + 360.0D);
                                } else if ((double) (drag.angle - last.angle) > 180.0D) {
                                    last.angle = (float) ((double) last.angle + 360.0D);
                                }
                                // Magnitude comes from the unwrapped span and sign from the
                                // direction test; a 30-degree span over 0.5 s gives 60 or -60.
                                velocity = Math.abs((last.angle - drag.angle) / elapsedSeconds);
                                if (!clockwise)
                                    velocity = -velocity;
                            } else {
                                velocity = 0.0F;
                            }

                            angularVelocity = velocity;
                            // Only a non-zero fling records the start time and asks for a redraw
                            // on the next animation frame.
                            if (velocity != 0.0F) {
                                animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                                DisplayMetrics metrics = DimenUtils.metrics;
                                chart.postInvalidateOnAnimation();
                            }
                        }

                        // Lifting the finger lets the parent intercept touches again, undoing the
                        // request made when rotation began.
                        ViewParent parent = pieRadarChart.getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }

                        touchMode = 0;
                        chart.getOnChartGestureListener();
                        break;
                    }

                    case 2: {
                        if (pieRadarChart.isDragDecelerationEnabled()) {
                            recordSample(touchX, touchY);
                        }

                        // Mode 0 means no drag yet. Example: moving 6 px in x and 8 px in y puts
                        // the finger 10 px from touchPoint; once that distance exceeds 8dp in
                        // pixels the mode becomes 6 and the parent may no longer intercept.
                        if (touchMode == 0) {
                            float startX = touchPoint.x;
                            float startY = touchPoint.y;
                            float xdist = touchX - startX;
                            float ydist = touchY - startY;

                            if ((float) Math.sqrt((double) (ydist * ydist + xdist * xdist)) > DimenUtils.dpToPx(8.0F)) {
                                touchMode = 6;
                                ViewParent parent = pieRadarChart.getParent();
                                if (parent != null)
                                    parent.requestDisallowInterceptTouchEvent(true);

                                chart.getOnChartGestureListener();
                                // The move that crosses the threshold only switches mode; rotation
                                // starts with the next ACTION_MOVE.
                                break;
                            }
                        }

                        if (touchMode == 6) {
                            pieRadarChart.setRotationAngle(pieRadarChart.getAngleForPoint(touchX, touchY) - startAngle);
                            pieRadarChart.invalidate();
                        }
                        chart.getOnChartGestureListener();
                        break;
                    }
                }
            }
        }
        // Every event is reported as handled, whether or not rotation is enabled or the detector
        // consumed it.
        return true;
    }
}
