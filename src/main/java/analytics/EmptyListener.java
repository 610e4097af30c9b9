package analytics;

import listener.AnalyticsListener2;

public final class EmptyListener implements AnalyticsListener2 {
    public static final EmptyListener instance = new EmptyListener();
}
