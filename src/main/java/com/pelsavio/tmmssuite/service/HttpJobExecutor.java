/*
 * Runs blocking HTTP calls through OkHttp, building a fresh client for each call with one timeout
 * in seconds used for connect, read and write. internalExecute registers each call in a shared
 * list before running it through the Firebase performance wrapper, and removes it in a finally
 * block. This lets abortRunningRequests cancel whatever is in flight from another thread. Only 200
 * and 201 count as success; any other status becomes a ServiceErrorException carrying that status,
 * and execute reads a successful body into a string.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpJobExecutor {
    public static final int SC_OK = 200;
    // 201 means request fulfilled and new resource created
    public static final int SC_CREATED = 201;
    private static final String TAG = ServiceConfig.makeLogTag(HttpJobExecutor.class);
    /**
     * Shared by every thread; each access synchronizes on the list itself.
     */
    private static final List<Call> runningRequests = new LinkedList<Call>();

    /**
     * Cancels each tracked call not yet cancelled, then empties the list. An exception from one
     * cancel is printed so the remaining calls are still cancelled. The later removeRequest from
     * internalExecute's finally then finds nothing to remove.
     */
    public static void abortRunningRequests() {
        synchronized (runningRequests) {
            for (Call call : runningRequests) {
                try {
                    if (call != null && !call.isCanceled()) {
                        call.cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            runningRequests.clear();
        }
    }

    public static void addRequest(Call call) {
        if (call == null) {
            return;
        }

        synchronized (runningRequests) {
            runningRequests.add(call);
        }
    }

    public static String execute(Request request, String taskName) throws IOException, ServiceErrorException {
        // Defaults to a 20-second timeout.
        return execute(20, request, taskName);
    }

    public static OkHttpClient getHttpClient() {
        return getHttpClient(20);
    }

    public static Response internalExecute(
            long timeout, Request request, String taskName)
            throws IOException, ServiceErrorException {
        Call call = null;

        try {
            OkHttpClient httpClient = getHttpClient(timeout);
            Logger2.debug(TAG, "http client timeout: " + httpClient.connectTimeoutMillis() + " ms");

            call = httpClient.newCall(request);
            addRequest(call);
            Response response = FirebasePerfOkHttpClient.execute(call);
            Logger2.debug(TAG, "response: " + response);

            int statusCode = response.code();
            Logger2.info(TAG, "http job response status code: " +
                    statusCode + " # " + request.url() + " # " + "jobID " + taskName);
            if (statusCode == SC_OK || statusCode == SC_CREATED) {
                return response;
            }

            String msg = "http code error in " + taskName + ", statusCode: " + statusCode;

            // For a failed status the body text only goes into the logged message, not into the
            // exception.
            ResponseBody body = response.body();
            if (body != null) {
                msg += ", " + body.string();
            }
            Logger2.debug(TAG, msg);

            throw new ServiceErrorException(1009, statusCode);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            removeRequest(call);
        }
    }

    public static void removeRequest(Call call) {
        if (call == null) {
            return;
        }

        synchronized (runningRequests) {
            runningRequests.remove(call);
        }
    }

    /**
     * Writes each char's code unit in binary without leading zeros, separated by spaces with a
     * trailing space. For example, "AB" gives "1000001 1000010 ", and null or empty input gives
     * "".
     */
    public static String toBinary(String str) {
        if (str != null) {
            char[] chars = str.toCharArray();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < chars.length; i++) {
                sb.append(Integer.toBinaryString(chars[i])).append(" ");
            }
            return sb.toString();
        }
        return "";
    }
    
    public static String execute(long timeout, Request request, String taskName)
            throws IOException, ServiceErrorException {
        Response response = internalExecute(timeout, request, taskName);

        if (response != null) {
            ResponseBody body = response.body();
            if (body == null) {
                Logger2.error(TAG, "http response body is null in " + taskName);
                throw new ServiceErrorException(1009);
            }

            // The body is read fully before the response is closed, so the returned string does
            // not depend on the connection.
            String res = body.string();
            response.close();
            return res;
        }

        return null;
    }

    /**
     * A new builder is used on every call, so each request gets its own client and default
     * connection pool.
     */
    public static OkHttpClient getHttpClient(long timeoutInSeconds) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(timeoutInSeconds, TimeUnit.SECONDS);
        builder.readTimeout(timeoutInSeconds, TimeUnit.SECONDS);
        builder.writeTimeout(timeoutInSeconds, TimeUnit.SECONDS);

        return builder.build();
    }
}
