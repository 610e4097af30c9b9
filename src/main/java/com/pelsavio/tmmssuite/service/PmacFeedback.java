/*
 * GET job that sends a feedback request to a caller-supplied path with no success or error
 * intents; its response is only logged, after which the job is removed from the job store.
 */
package com.pelsavio.tmmssuite.service;

import debug.DebugLog;

public class PmacFeedback extends HTTPGetJob {

    public static final String TAG = ServiceConfig.makeLogTag(PmacFeedback.class);

    public PmacFeedback(Boolean allowCache, String path, String exclusiveUUID) {
        super(allowCache, false, false, "com.pelsavio.tmmssuite.start.PmacFeedback", null, null, path, exclusiveUUID);
    }

    @Override
    public String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
        DebugLog.logWithTag("Pmac feedback response ", responseBody, TAG);

        serviceDelegate.jobStore.deleteJob(this.jobID);

        return null;
    }

}
