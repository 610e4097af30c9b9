/*
 * Carries a loaded stream and its timestamp. The constructor also takes an int, a Bridge and a
 * RequestConfig but keeps none of them. ContextAwareLoader passes the timestamp to its completion
 * callback.
 */
package image.loader;

import app.net.frame.SslEngineInput;

import bridge.Bridge;

import request.RequestConfig;

public final class LoadResult {
    public final long timestamp;
    public final SslEngineInput stream;

    public LoadResult(SslEngineInput sslEngineInput, long timestamp, int i, Bridge bridge, RequestConfig requestConfig) {
        this.timestamp = timestamp;
        this.stream = sslEngineInput;
    }
}
