/*
 * Copies the total, slow and frozen frame counts from a FrameMetrics onto a Firebase Performance
 * Trace as the _fr_tot, _fr_slo and _fr_fzn metrics, then writes one debug line with the same
 * three counts.
 */
package app.ui.layout;

import com.google.firebase.perf.metrics.Trace;

import app.alert.handler.PerfLogger;
import app.task3.FrameMetrics;

public abstract class ScreenTraceReporter {
    public static final PerfLogger logger = PerfLogger.getInstance();

    public static void recordMetrics(Trace trace, FrameMetrics frameMetrics) {
        int fr = frameMetrics.totalFrames;
        // Each metric is put only when its count is positive, so a zero count leaves the metric
        // off the trace instead of storing 0; the debug line still prints all three values.
        if (fr > 0) {
            trace.putMetric("_fr_tot", fr);
        }
        int fr2 = frameMetrics.slowFrames;
        if (fr2 > 0) {
            trace.putMetric("_fr_slo", fr2);
        }
        int fr3 = frameMetrics.frozenFrames;
        if (fr3 > 0) {
            trace.putMetric("_fr_fzn", fr3);
        }
        PerfLogger perfLogger = logger;
        StringBuilder sb = new StringBuilder();
        sb.append("Screen trace: ");
        sb.append(trace.d);
        sb.append(" _fr_tot:");
        sb.append(frameMetrics.totalFrames);
        sb.append(" _fr_slo:");
        sb.append(fr2);
        sb.append(" _fr_fzn:");
        sb.append(fr3);
        perfLogger.debug(sb.toString());
    }
}
