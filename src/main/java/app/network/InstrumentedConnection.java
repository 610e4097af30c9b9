/*
 * Wraps an HttpURLConnection so that each step of a request is timed and described in a
 * RequestMetricBuilder. The request start time is stamped once, by whichever of connect() or
 * prepareRequestMethod() runs first. Most read paths call prepareRequestMethod(), so the HTTP
 * method is recorded as well. getResponseCode() and getResponseMessage() stamp when the response
 * was first asked for. Body streams are returned wrapped in InstrumentedInputStream or
 * InstrumentedOutputStream with the same metrics and timer, and an IOException inside a guarded
 * call goes to DebugLog.logError before it is rethrown.
 */
package app.network;

import app.alert.handler.PerfLogger;
import app.task3.RequestMetricBuilder;
import com.google.firebase.perf.util.Timer;
import debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class InstrumentedConnection {
    public static final PerfLogger logger = PerfLogger.getInstance();
    public final HttpURLConnection connection;
    public final RequestMetricBuilder metrics;
    public final Timer timer;
    /**
     * -1 means not yet recorded; once connect() or prepareRequestMethod() sets it, neither touches
     * it again, so a later call cannot move the start.
     */
    public long requestStartTimeUs = -1;
    /**
     * Stays -1 until the first getResponseCode() or getResponseMessage() call, which sets it once.
     */
    public long responseStartTimeUs = -1;

    public InstrumentedConnection(HttpURLConnection conn, Timer timer, RequestMetricBuilder metrics) {
        this.connection = conn;
        this.metrics = metrics;
        this.timer = timer;
        // The URL is recorded at construction, so conn must already carry its URL; a null conn
        // fails here.
        metrics.setUrl(conn.getURL().toString());
    }

    public final void connect() throws IOException {
        // This is the same one-time stamp as in prepareRequestMethod(): after c() runs, the
        // timer's field a becomes the start time for both this object and the metrics.
        if (this.requestStartTimeUs == -1) {
            Timer tmr = this.timer;
            tmr.c();
            long startTime = tmr.a;
            this.requestStartTimeUs = startTime;
            this.metrics.setRequestStartTimeMicros(startTime);
        }
        try {
            this.connection.connect();
        } catch (IOException e) {
            // The failure goes to DebugLog.logError with the timer and metrics and is then
            // rethrown unchanged, so callers still see it.
            DebugLog.logError(this.timer, this.metrics, this.metrics);
            throw e;
        }
    }

    public final Object getContent() throws IOException {
        Timer tmr = this.timer;
        prepareRequestMethod();
        HttpURLConnection connection = this.connection;
        // The response code is read before the try, so an IOException here propagates without
        // reaching DebugLog.logError.
        int responseCode = connection.getResponseCode();
        RequestMetricBuilder metrics = this.metrics;
        metrics.setHttpResponseCode(responseCode);
        try {
            Object content = connection.getContent();
            // A stream body is not finished yet, so completing the metrics is left to the
            // InstrumentedInputStream that receives them. Any other content object is complete
            // already, so the metrics are closed right here.
            if (content instanceof InputStream) {
                metrics.setResponseContentType(connection.getContentType());
                return new InstrumentedInputStream((InputStream) content, metrics, tmr);
            } else {
                metrics.setResponseContentType(connection.getContentType());
                // The payload size comes from the content length, which is -1 when the server sent
                // none.
                metrics.setResponsePayloadBytes(connection.getContentLength());
                metrics.setTimeToResponseCompletedMicros(tmr.a());
                // build() is called only on this non-stream path.
                metrics.build();
                return content;
            }
        } catch (IOException e) {
            DebugLog.logError(tmr, metrics, metrics);
            throw e;
        }
    }

    /**
     * Same flow as getContent(), except the content handler is asked for the first of the given
     * classes it can produce.
     */
    public final Object getContentForTypes(Class[] clsArr) throws IOException {
        Timer tmr = this.timer;
        prepareRequestMethod();
        HttpURLConnection connection = this.connection;
        int responseCode = connection.getResponseCode();
        RequestMetricBuilder metrics = this.metrics;
        metrics.setHttpResponseCode(responseCode);
        try {
            Object content = connection.getContent(clsArr);
            if (content instanceof InputStream) {
                metrics.setResponseContentType(connection.getContentType());
                return new InstrumentedInputStream((InputStream) content, metrics, tmr);
            } else {
                metrics.setResponseContentType(connection.getContentType());
                metrics.setResponsePayloadBytes(connection.getContentLength());
                metrics.setTimeToResponseCompletedMicros(tmr.a());
                metrics.build();
                return content;
            }
        } catch (IOException e) {
            DebugLog.logError(tmr, metrics, metrics);
            throw e;
        }
    }

    public final InputStream getErrorStream() {
        HttpURLConnection connection = this.connection;
        RequestMetricBuilder metrics = this.metrics;
        prepareRequestMethod();
        // Unlike the other read paths, a failure to read the response code is only logged through
        // the static logger, and the error stream is still fetched.
        try {
            metrics.setHttpResponseCode(connection.getResponseCode());
        } catch (IOException unused) {
            logger.debug("IOException thrown trying to obtain the response code");
        }
        InputStream errorStream = connection.getErrorStream();
        // A null error stream is returned as is, without a wrapper.
        if (errorStream != null) {
            return new InstrumentedInputStream(errorStream, metrics, timer);
        }
        return errorStream;
    }

    public final InputStream getInputStream() throws IOException {
        Timer tmr = this.timer;
        prepareRequestMethod();
        HttpURLConnection connection = this.connection;
        int responseCode = connection.getResponseCode();
        RequestMetricBuilder metrics = this.metrics;
        metrics.setHttpResponseCode(responseCode);
        // The content type is recorded before the body is opened, so it is present even if
        // getInputStream() then throws.
        metrics.setResponseContentType(connection.getContentType());
        try {
            InputStream inputStream = connection.getInputStream();
            if (inputStream != null) {
                return new InstrumentedInputStream(inputStream, metrics, tmr);
            }
            return inputStream;
        } catch (IOException e) {
            DebugLog.logError(tmr, metrics, metrics);
            throw e;
        }
    }

    /**
     * This method does not call prepareRequestMethod(), so opening the output stream first stamps
     * neither the request start nor the method.
     */
    public final OutputStream getOutputStream() throws IOException {
        Timer tmr = this.timer;
        RequestMetricBuilder metrics = this.metrics;
        try {
            OutputStream outputStream = this.connection.getOutputStream();
            if (outputStream != null) {
                return new InstrumentedOutputStream(outputStream, metrics, tmr);
            }
            return outputStream;
        } catch (IOException e) {
            DebugLog.logError(tmr, metrics, metrics);
            throw e;
        }
    }

    public final int getResponseCode() throws IOException {
        prepareRequestMethod();
        long responseStart = this.responseStartTimeUs;
        Timer tmr = this.timer;
        RequestMetricBuilder metrics = this.metrics;
        // Only the first call stores the value from tmr.a() as the time-to-response-initiated;
        // repeated calls leave it alone.
        if (responseStart == -1) {
            long elapsed = tmr.a();
            this.responseStartTimeUs = elapsed;
            metrics.metricBuilder.setTimeToResponseInitiatedUs(elapsed);
        }
        try {
            int i = this.connection.getResponseCode();
            metrics.setHttpResponseCode(i);
            return i;
        } catch (IOException e) {
            DebugLog.logError(tmr, metrics, metrics);
            throw e;
        }
    }

    public final String getResponseMessage() throws IOException {
        HttpURLConnection conn = this.connection;
        prepareRequestMethod();
        long responseStart = this.responseStartTimeUs;
        Timer tmr = this.timer;
        RequestMetricBuilder metrics = this.metrics;
        if (responseStart == -1) {
            long elapsed = tmr.a();
            this.responseStartTimeUs = elapsed;
            metrics.metricBuilder.setTimeToResponseInitiatedUs(elapsed);
        }
        try {
            // The message is read first, then the code is fetched again so it can be recorded.
            String respMsg = conn.getResponseMessage();
            metrics.setHttpResponseCode(conn.getResponseCode());
            return respMsg;
        } catch (IOException e) {
            DebugLog.logError(tmr, metrics, metrics);
            throw e;
        }
    }

    public final void prepareRequestMethod() {
        if (this.requestStartTimeUs == -1) {
            Timer tmr = this.timer;
            tmr.c();
            long startTime = tmr.a;
            this.requestStartTimeUs = startTime;
            this.metrics.setRequestStartTimeMicros(startTime);
        }
        HttpURLConnection connection = this.connection;
        String requestMethod = connection.getRequestMethod();
        // When the connection reports no method, the output flag decides: output enabled means
        // POST, otherwise GET.
        if (requestMethod != null) {
            this.metrics.setHttpMethod(requestMethod);
        } else if (connection.getDoOutput()) {
            this.metrics.setHttpMethod("POST");
        } else {
            this.metrics.setHttpMethod("GET");
        }
    }

    /**
     * Equality, hash and text all delegate to the wrapped connection, so obj is compared against
     * the connection itself, not against another wrapper's connection.
     */
    public final boolean equals(Object obj) {
        return this.connection.equals(obj);
    }

    public final int hashCode() {
        return this.connection.hashCode();
    }

    public final String toString() {
        return this.connection.toString();
    }
}
