/*
 * Repackages measurement SDK events for EventRelay's sink as message 3, with the event name, the
 * timestamp and the original params bundle nested under "params".
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class EventRelayListener implements AppMeasurementSdk.OnEventListener {
    public final EventRelay relay;

    public EventRelayListener(EventRelay eventRelay) {
        this.relay = eventRelay;
    }

    @Override
    public final void onEvent(String str, String str2, Bundle bundle, long j) {
        // A null origin, or a name listed in EventValidator.excludedEvents, drops the event
        // without notifying the sink.
        if (str != null && !EventValidator.excludedEvents.contains(str2)) {
            Bundle bundle2 = new Bundle();
            bundle2.putString("name", str2);
            bundle2.putLong("timestampInMillis", j);
            bundle2.putBundle("params", bundle);
            this.relay.eventSink.onMessageTriggered(3, bundle2);
        }
    }
}
