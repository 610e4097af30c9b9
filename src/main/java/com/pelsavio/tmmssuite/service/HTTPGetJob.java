/*
 * Base for jobs that GET jobURL and pass the reply body to a subclass's processResponseBody.
 * execute runs beforeExecution, parses the stored URL, builds a GET from the shared requestBuilder
 * and runs it through HttpJobExecutor with TIMEOUT. Each exception type is mapped to an errno and
 * routed to handleRecoverableError or handleUnRecoverableError. afterExecution, afterException and
 * unLockJobWake run in a finally block, so they also run on the early return for a bad URL.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import okhttp3.HttpUrl;
import okhttp3.Request;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class HTTPGetJob extends NetworkBaseJob {

    public static final String TAG = ServiceConfig.makeLogTag(HTTPGetJob.class);

    /**
     * Passed unchanged to HttpJobExecutor.execute; subclasses may change it before execute runs.
     */
    protected long TIMEOUT = 20;

    public HTTPGetJob(
        Boolean awaitWhenLostSignal,
        Boolean allowPersonalExecute,
        Boolean periodicalExecution,
        String startAction,
        String succIntentAction,
        String errIntentAction,
        String jobURL,
        String toAsync
    )
    {
        this(awaitWhenLostSignal, allowPersonalExecute, periodicalExecution, startAction,
                succIntentAction, errIntentAction, toAsync);
        // setRequest is overridable, so a subclass's version runs here during construction, before
        // that subclass's own instance fields are initialised.
        this.setRequest(jobURL);
    }

    public HTTPGetJob(
        Boolean awaitWhenLostSignal,
        Boolean allowPersonalExecute,
        Boolean periodicExecution,
        String startAction,
        String succIntentAction,
        String errIntentAction,
        String toAsync
    )
    {
        super(
            startAction,
            succIntentAction,
            errIntentAction,
            awaitWhenLostSignal,
            allowPersonalExecute,
            periodicExecution,
            toAsync
        );
    }

    public abstract String
    processResponseBody(String responseBody)
        throws ResponseDecodingException, ServiceErrorException;

    /**
     * Only stores the URL; it is parsed later, in execute.
     */
    public void setRequest(String jobURL) {
        this.jobURL = jobURL;
    }

    /**
     * When true, the request time is recorded after success, after a timeout, and after a service
     * error with errno above 1099.
     */
    private boolean markRequestExecuteTimes = true;

    public void setMarkRequestExecuteTimes(boolean mark) {
        this.markRequestExecuteTimes = mark;
    }

    @Override
    public void execute() {
        Exception ex = null;
        try {
            beforeExecution();
            HttpUrl url = HttpUrl.parse(jobURL);
            // An unparseable URL is reported as recoverable error 98000004 and no request is sent;
            // the finally block still runs.
            if (url == null) {
                handleRecoverableError(98000004);
                return;
            }
            requestBuilder.method("GET", null);
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            // The body is handed to processResponseBody, and its return value is ignored.
            processResponseBody(HttpJobExecutor.execute(TIMEOUT, request, jobID));
            // The backoff is reset only when processResponseBody finished without throwing.
            NetworkJobManager.resetBackoffMs();
            if (markRequestExecuteTimes)
                ServiceUtil.markRequestExecuteTimes(
                    serviceDelegate.getApplicationContext(),
                    startJobIntentAction
                );
        } catch (ResponseDecodingException e) {
            e.printStackTrace();
            ex = e;
            Logger2.error(TAG, "parameter decoding error for " + jobID);
            handleRecoverableError(1009);
        } catch (UnknownHostException e) {
            // UnknownHostException and the timeouts are IOExceptions, so they must be caught
            // before the IOException clause to get their own handling.
            ex = e;
            e.printStackTrace();
            handleRecoverableError(1001);
        } catch (SocketTimeoutException | ConnectTimeoutException e) {
            ex = e;
            e.printStackTrace();
            // A timeout still records the request time, and then it is treated like any other
            // recoverable error 1009.
            if (markRequestExecuteTimes)
                ServiceUtil.markRequestExecuteTimes(
                    serviceDelegate.getApplicationContext(),
                    startJobIntentAction
                );
            handleRecoverableError(1009);
        } catch (IOException | IllegalArgumentException e) {
            ex = e;
            //explicitly handle all the IO exception to print some information
            e.printStackTrace();
            handleRecoverableError(1009);
        } catch (ServiceErrorException e) {
            ex = e;
            e.printStackTrace();
            int errno = e.errno();
            // This if has no braces and guards only the nested marking if: with errno 1200 the
            // time is recorded, with 1010 it is not, and the recoverable check below runs in both
            // cases.
            if (errno > 1099)
            if (markRequestExecuteTimes)
                ServiceUtil.markRequestExecuteTimes(
                    serviceDelegate.getApplicationContext(),
                    startJobIntentAction
                );
            // Recoverable errnos are those in recoverableErrorSet; every other errno is
            // unrecoverable.
            if (recoverableErrorSet.contains(errno)) {
                handleRecoverableError(errno);
            } else {
                handleUnRecoverableError(errno);
            }
        } catch (Exception e) {
            ex = e;
            Logger2.error(
                TAG,
                "!!Unknown exception happen in job " + jobID + " url " + jobURL +
                    " exception " + e.toString()
            );
            e.printStackTrace();
            // Any exception not matched above is unrecoverable with errno 1008.
            handleUnRecoverableError(1008);
        } finally {
            // Order matters: afterExecution runs first, then afterException only when an exception
            // was caught, and the job's wake lock is released last.
            Logger2.debug(TAG, "Job finally for " + jobID);
            afterExecution();
            if (ex != null) afterException(ex);
            unLockJobWake();
        }

    }
}
