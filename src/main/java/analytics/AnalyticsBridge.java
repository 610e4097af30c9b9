/*
 * Forwards analytics events to a measurement SDK after validation, and keeps one listener per
 * origin. logEventSafely checks origin, event name and bundle through EventValidator before
 * logging. registerListener builds an EventFilter or EventRelay for the origins "fiam" and "clx"
 * and stores it in the concurrent listeners map, keyed by origin. Both paths use the SDK passed to
 * the constructor.
 */
package analytics;

import app.analytics.EventFilter;
import app.analytics.EventRelay;
import app.analytics.EventValidator;
import app.receiver.DispatchWrapper;

import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.concurrent.ConcurrentHashMap;

public final class AnalyticsBridge implements AnalyticsApi {
    public static volatile AnalyticsBridge instance;
    public final ConcurrentHashMap listeners;
    public final AppMeasurementSdk measurementSdk;

    public AnalyticsBridge(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.measurementSdk = appMeasurementSdk;
        this.listeners = new ConcurrentHashMap();
    }

    public final void logEventSafely(String str, String str2, Bundle bundle) {
        // A null bundle is replaced with an empty one, so the validators and the SDK get a bundle
        // on this path.
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (EventValidator.isOriginValid(str) && EventValidator.isEventValid(bundle, str2) && EventValidator.isEventAllowed(str, str2, bundle)) {
            // Only origin "clx" with event "_ae" gets the long "_r" set to 1. The caller's bundle
            // is changed in place.
            if ("clx".equals(str) && "_ae".equals(str2)) {
                bundle.putLong("_r", 1L);
            }
            this.measurementSdk.logEvent(str, str2, bundle);
        }
    }

    public final EmptyListener registerListener(String str, DispatchWrapper dispatchWrapper) {
        Object obj;
        Preconditions.checkNotNull(dispatchWrapper);
        // Registration goes on only for a valid origin that is empty or has no non-null listener
        // yet. A repeat for a registered origin, an empty origin, or any other origin returns
        // null.
        if (EventValidator.isOriginValid(str) && (str.isEmpty() || !this.listeners.containsKey(str) || this.listeners.get(str) == null)) {
            if ("fiam".equals(str)) {
                obj = new EventFilter(this.measurementSdk, dispatchWrapper);
            } else {
                if ("clx".equals(str)) {
                    obj = new EventRelay(this.measurementSdk, dispatchWrapper);
                } else {
                    obj = null;
                }
            }
            if (obj != null) {
                this.listeners.put(str, obj);
                return new EmptyListener();
            }
        }
        return null;
    }
}
