/*
 * Registers an EventRelayListener with the measurement SDK at construction and keeps the sink that
 * the listener forwards each accepted event to.
 */
package app.analytics;

import app.receiver.DispatchWrapper;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

public final class EventRelay {
    public final DispatchWrapper eventSink;

    public EventRelay(AppMeasurementSdk appMeasurementSdk, DispatchWrapper dispatchWrapper) {
        this.eventSink = dispatchWrapper;
        EventRelayListener eventRelayListener = new EventRelayListener(this);
        appMeasurementSdk.registerOnMeasurementEventListener(eventRelayListener);
    }
}
