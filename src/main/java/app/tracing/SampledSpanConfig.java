/*
 * Holds a set in spanSet. When the class loads, it builds unmodifiable copies of an empty map for
 * the latency and error sample counts and checks each one for null.
 */
package app.tracing;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import app.util3.TypefaceCompatUtil;

import app.hub2.DeviceUtils;

public final class SampledSpanConfig extends DeviceUtils {
    public final HashSet spanSet = new HashSet<>();

    static {
        // validates the empty sample-count maps
        Map map = Collections.EMPTY_MAP;
        // The label passed to checkNotNull names the latency map being checked.
        TypefaceCompatUtil.checkNotNull(map, "numbersOfLatencySampledSpans");
        // Each copy goes through a new HashMap first, so the unmodifiable view does not wrap the
        // source map itself.
        Map latencySampledSpans = Collections.unmodifiableMap(new HashMap<>(map));
        Map errorSampledSpans = Collections.unmodifiableMap(new HashMap<>(map));
        if (latencySampledSpans == null) {
            throw new NullPointerException("Null numbersOfLatencySampledSpans");
        }
        if (errorSampledSpans == null) {
            throw new NullPointerException("Null numbersOfErrorSampledSpans");
        }
    }
}
