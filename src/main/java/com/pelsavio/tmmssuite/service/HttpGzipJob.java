/*
 * A POST job base that passes its constructor arguments unchanged to HTTPPostJob and adds one
 * method, which appends a JSON Content-Type header to the shared requestBuilder.
 */
package com.pelsavio.tmmssuite.service;

public abstract class HttpGzipJob extends HTTPPostJob {

    public HttpGzipJob(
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
        super(
            awaitWhenLostSignal,
            allowPersonalExecute,
            periodicalExecution,
            startAction,
            succIntentAction,
            errIntentAction,
            jobURL,
            toAsync
        );
    }

    /**
     * addHeader appends, so each call adds another Content-Type header, and it affects only
     * requests built from requestBuilder after the call.
     */
    public void setSendEmailHeader() {
        requestBuilder.addHeader("Content-Type", "application/json");
    }
}
