/*
 * Runs HTTP requests for service jobs through one shared, thread-safe Apache HttpClient built once
 * in the static initializer, and returns the response body as a string. execute calls
 * internalExecute, which registers the request in a shared list while the client call runs, so
 * abortRunningRequsts can cancel in-flight requests from another thread. internalExecute then
 * rejects any status other than 200 or 201 after logging the error body. Checked IOExceptions from
 * the client or from reading are rethrown unchecked, so callers can receive them even though only
 * ServiceErrorException is declared.
 */
package com.pelsavio.tmmssuite.service;

import com.pelsavio.tmmssuite.core.sys.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpJobExcuter {

    public final static String TAG = ServiceConfig.makeLogTag(HttpJobExcuter.class);

    /**
     * Shared client created by init. It is public and mutable, so a later init call or assignment
     * replaces it for every caller.
     */
    public static DefaultHttpClient sClient = null;
    /**
     * Holds requests currently inside sClient.execute. Add, remove and abort all synchronize on
     * the list itself.
     */
    private static List<HttpUriRequest> runningRequests;

    static {
        // init reads and writes only sClient, so running it before the list is assigned does not
        // matter.
        init();
        runningRequests = new LinkedList<HttpUriRequest>();
    }

    /**
     * Aborts each in-flight request and ignores any exception an abort throws, then empties the
     * list. An aborted call's IOException reaches its caller unchecked through internalExecute.
     */
    public static void abortRunningRequsts() {
        synchronized (runningRequests) {
            for (HttpUriRequest request : runningRequests) {
                try {
                    request.abort();
                } catch (Exception exception) {
                }
            }
            runningRequests.clear();
        }
    }

    public static void addRequest(HttpUriRequest request) {
        synchronized (runningRequests) {
            runningRequests.add(request);
        }
    }

    /**
     * Reads the whole stream in 512-char chunks, always decoding it as UTF-8 whatever charset the
     * response declares. On a read failure it logs the job id and rethrows. The reader is closed
     * in every case, and a failure to close is only printed.
     */
    private static String convertStreamToString(InputStream is, String jobID) throws IOException {
        /*
         * To convert the InputStream to String we use the
         * Reader.read(char[] buffer) method. We iterate until the
         * Reader return -1 which means there's no more data to
         * read. We use the StringBuilder class to produce the string.
         */

        StringBuilder sb = new StringBuilder(1024);
        BufferedReader reader = null;
        try
        {
            final char[] buffer = new char[512];
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), buffer.length);
            int read;

            while ((read=reader.read(buffer)) != -1) {
                sb.append(buffer, 0, read);
            }
        } catch (IOException e) {
            Logger.error(TAG, "stream2String exception in " + jobID
                                + " exception " + e.toString());
            throw e;
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns the body of a 200 or 201 response. A response with no entity becomes
     * ServiceErrorException(1009), the same code used for null responses and rejected statuses.
     */
    public static String execute(HttpUriRequest reqeust, String jobID) throws ServiceErrorException {
        HttpResponse response = internalExecute(reqeust, jobID);
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            Logger.error(TAG, "http resonse entity is null in " + jobID);
            throw new ServiceErrorException(1009);
        }

        String content;
        try {
            content = convertStreamToString(entity.getContent(), jobID);
        } catch (IOException e) {
            // The IOException leaves this method unchecked, although the method does not declare
            // it.
            throw HttpJobExcuter.<RuntimeException>sneakyThrow(e);
        }

        return content;

    }

    public static DefaultHttpClient getHttpClient() {
        return sClient;
    }

    public static void init() {
        HttpParams params = new BasicHttpParams();

        // Default connection and socket timeout of 20 seconds.
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // This is the default charset for content that declares none. convertStreamToString does
        // not use it and reads bodies as UTF-8.
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // Request bodies are sent without first waiting for a 100-continue reply.
        HttpProtocolParams.setUseExpectContinue(params, false);

        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);

        // Register standard protocols.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http",
                PlainSocketFactory.getSocketFactory(), 80));
        final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        // Strict verification rejects certificates whose name does not match the host, including
        // wildcards that would cover more than one label.
        final X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
        sslSocketFactory.setHostnameVerifier((X509HostnameVerifier)hostnameVerifier);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        // At most 10 pooled connections are allowed per route. An 11th concurrent request to the
        // same route waits for a free connection.
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));
        final ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        // The thread-safe manager lets many threads share this one client. The subclass only swaps
        // in the capped keep-alive strategy.
        sClient =new DefaultHttpClient (manager, params){
            // Use a custom keep-alive strategy
            @Override
            protected ConnectionKeepAliveStrategy createConnectionKeepAliveStrategy() {
                return new KeepAliveDurationStrategy();
            }
        };
    }

    /**
     * Callers who use this method directly get the response with its entity still unread. They
     * must consume the entity to release the pooled connection.
     */
    public static HttpResponse internalExecute(HttpUriRequest reqeust, String jobID) throws ServiceErrorException {
        HttpResponse response;

        try {
            // The request is registered before the call and removed in finally, so the list holds
            // only in-flight requests whether execute returns or throws.
            addRequest(reqeust);
            response = sClient.execute(reqeust);
        } catch (IOException e) {
            throw HttpJobExcuter.<RuntimeException>sneakyThrow(e);
        } finally {
            removeRequest(reqeust);
        }

        if (response == null) {
            Logger.error(TAG, "http response is null in " + jobID);
            throw new ServiceErrorException(1009);
        }

        int iStatusCode = response.getStatusLine().getStatusCode();
        Logger.debug(TAG, "http job response status code: " + iStatusCode + " # " + reqeust.getURI() + " # jobID " + jobID);
        // Only 200 and 201 pass. For example, a 204 or a 302 is reported as ServiceErrorException
        // carrying that status code.
        if (iStatusCode != HttpStatus.SC_OK && iStatusCode != HttpStatus.SC_CREATED) {
            Logger.error(TAG, "http code error in " + jobID);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String errcontent;
                try {
                    // The error body is read here only so it can be logged.
                    errcontent = convertStreamToString(entity.getContent(), jobID);
                } catch (IOException e) {
                    throw HttpJobExcuter.<RuntimeException>sneakyThrow(e);
                }
                Logger.error(TAG, "http error response " + errcontent);
            }
            throw new ServiceErrorException(1009, iStatusCode);
        }

        return response;
    }

    public static void removeRequest(HttpUriRequest request) {
        synchronized (runningRequests) {
            runningRequests.remove(request);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Keeps connections alive for the timeout the server sends in its
     * Keep-Alive header, but never longer than 10 seconds.
     */
    private static class KeepAliveDurationStrategy implements ConnectionKeepAliveStrategy {

        // Keep-alive duration, in milliseconds
        private static final long KEEP_ALIVE_DURATION_IN_MS = 10000;

        /**
         * Starts at 10000 ms and lowers it to any numeric timeout in the Keep-Alive header,
         * converted from seconds. For example, timeout=5 gives 5000 and timeout=30 stays at 10000.
         * A missing or non-numeric timeout leaves 10000.
         */
        public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
            long keepAlive = KEEP_ALIVE_DURATION_IN_MS;
            HeaderElementIterator it = new BasicHeaderElementIterator(
                    response.headerIterator(HTTP.CONN_KEEP_ALIVE));

            while (it.hasNext()) {
                HeaderElement element = it.nextElement();
                String param = element.getName();
                String value = element.getValue();
                if (value != null && param.equalsIgnoreCase("timeout")) {
                    try {
                        keepAlive = Math.min(keepAlive, Long.parseLong(value) * 1000);
                    } catch (NumberFormatException e) { /* ignore */ }
                }
            }

            return keepAlive;
        }
    }
}
