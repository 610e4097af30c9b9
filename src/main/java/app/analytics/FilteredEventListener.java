/*
 * Forwards measurement SDK events whose name is in EventFilter.allowedEvents to the filter's sink
 * as message 2, carrying a single "events" string.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzjb;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.measurement.internal.zzhc;

public final class FilteredEventListener implements AppMeasurementSdk.OnEventListener {
    public final EventFilter filter;

    public FilteredEventListener(EventFilter eventFilter) {
        this.filter = eventFilter;
    }

    @Override
    public final void onEvent(String str, String str2, Bundle bundle, long j) {
        EventFilter eventFilter = this.filter;
        // Names not in the set are ignored, so an empty set forwards nothing.
        if (eventFilter.allowedEvents.contains(str2)) {
            Bundle bundle2 = new Bundle();
            // Reading the field makes sure EventValidator is initialized.
            zzjb excludedEvents = EventValidator.excludedEvents;
            // zzhc.zza's result is sent when it is non-null; otherwise the raw event name is sent.
            String eventName = zzhc.zza(str2);
            bundle2.putString("events", eventName != null ? eventName : str2);
            eventFilter.eventSink.onMessageTriggered(2, bundle2);
        }
    }
}
