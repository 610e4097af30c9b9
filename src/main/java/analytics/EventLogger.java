package analytics;

import android.os.Bundle;

/** Logs the app-exception analytics event and waits until analytics has received it. */
public interface EventLogger {
    void awaitAnalyticsEvent(Bundle params);
}
