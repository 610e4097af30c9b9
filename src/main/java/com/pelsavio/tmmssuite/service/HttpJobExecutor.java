package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import ha.D_2;
import ha.G_2;
import ha.e_2;
import ha.v_2;
import ha.w_2;
import ha.z_2;

import app.transport.c_2;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import la.i_2;

public class HttpJobExecutor {
    public static final int SC_OK = 200;
    // 201 means request fulfilled and new resource created
    public static final int SC_CREATED = 201;
    private static final String TAG = ServiceConfig.makeLogTag(HttpJobExecutor.class);
    /**
     * Shared by all threads. Every access synchronizes on the list itself.
     */
    private static final List<e_2> runningRequests = new LinkedList<e_2>();

    public static void abortRunningRequests() {
        synchronized (runningRequests) {
            for (e_2 call : runningRequests) {
                try {
                    // The try is per call, so one failing cast or cancel is printed and the loop
                    // still reaches the remaining calls.
                    if (call != null && !((i_2) call).q) {
                        ((i_2) call).cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Emptied under the same lock, so a later removeRequest from a finally block finds
            // nothing and does nothing.
            runningRequests.clear();
        }
    }

    public static void addRequest(e_2 call) {
        if (call == null) {
            return;
        }

        synchronized (runningRequests) {
            runningRequests.add(call);
        }
    }

    public static String execute(z_2 request, String taskName) throws IOException, ServiceErrorException {
        return execute(20, request, taskName);
    }

    public static w_2 getHttpClient() {
        return getHttpClient(20);
    }

    public static D_2 internalExecute(
            long timeout, z_2 request, String taskName)
            throws IOException, ServiceErrorException {
        e_2 call = null;

        try {
            w_2 httpClient = getHttpClient(timeout);
            Logger2.debug(TAG, "http client timeout: " + httpClient.A);

            call = httpClient.b(request);
            addRequest(call);
            D_2 response = FirebasePerfOkHttpClient.execute(call);
            Logger2.debug(TAG, "response: " + response);

            int statusCode = response.d;
            Logger2.info(TAG, "http job response status code: " +
                    statusCode + " # " + request.a + " # " + "jobID " + taskName);
            // Only 200 and 201 count as success. Any other code, even another 2xx such as 204,
            // throws error 1009 carrying the status code.
            if (statusCode == SC_OK || statusCode == SC_CREATED) {
                return response;
            }

            String msg = "http code error in " + taskName + ", statusCode: " + statusCode;

            G_2 body = response.i;
            if (body != null) {
                msg += ", " + body.q();
            }
            Logger2.debug(TAG, msg);

            throw new ServiceErrorException(1009, statusCode);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Runs on success and on every exception, so a finished call never stays listed. If
            // the client or the call could not be created, call is still null and removeRequest
            // ignores it.
            removeRequest(call);
        }
    }

    public static void removeRequest(e_2 call) {
        if (call == null) {
            return;
        }

        synchronized (runningRequests) {
            runningRequests.remove(call);
        }
    }

    /**
     * Each char becomes its binary code without leading zeros, followed by a space. For example,
     * "AB" gives "1000001 1000010 ", and null gives "".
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
    
    public static String execute(long timeout, z_2 request, String taskName)
            throws IOException, ServiceErrorException {
        D_2 response = internalExecute(timeout, request, taskName);

        if (response != null) {
            G_2 body = response.i;
            // A missing body throws 1009 without a status code, unlike the status failure.
            if (body == null) {
                Logger2.error(TAG, "http response body is null in " + taskName);
                throw new ServiceErrorException(1009);
            }

            String res = body.q();
            response.close();
            return res;
        }

        return null;
    }

    /**
     * One value, in seconds, feeds all three timeouts; the default of 20 gives 20 seconds each.
     */
    public static w_2 getHttpClient(long timeoutInSeconds) {
        v_2 builder = new v_2();

        builder.f = true;
        builder.a(timeoutInSeconds, TimeUnit.SECONDS);
        builder.b(timeoutInSeconds, TimeUnit.SECONDS);
        builder.x = c_2.b(timeoutInSeconds, TimeUnit.SECONDS);

        return new w_2(builder);
    }
}
