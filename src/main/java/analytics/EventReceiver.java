package analytics;

import android.os.Bundle;

/** Receives the analytics events that the app logs, by name, with their parameters. */
public interface EventReceiver {
    void onEvent(String name, Bundle params);
}
