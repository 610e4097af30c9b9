/*
 * Holds a set of allowed event names and a sink for matching events; the constructor registers a
 * FilteredEventListener with the measurement SDK, which checks the set and forwards matches to the
 * sink.
 */
package app.analytics;

import app.receiver.DispatchWrapper;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.HashSet;

public final class EventFilter {
    public final HashSet allowedEvents;
    public final DispatchWrapper eventSink;

    public EventFilter(AppMeasurementSdk appMeasurementSdk, DispatchWrapper dispatchWrapper) {
        this.eventSink = dispatchWrapper;
        FilteredEventListener filteredEventListener = new FilteredEventListener(this);
        appMeasurementSdk.registerOnMeasurementEventListener(filteredEventListener);
        allowedEvents = new HashSet();
    }
}
