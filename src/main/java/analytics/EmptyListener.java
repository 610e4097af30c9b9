/*
 * Marker AnalyticsListener with an empty body, shared through a static instance.
 */
package analytics;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

public final class EmptyListener implements AnalyticsListener {
    public static final EmptyListener instance = new EmptyListener();
}
