/*
 * Fetches cross-resource monitoring data by GET with a bearer token and a product header. The
 * outcome is published as a DwmCrossResponseEvent on the shared EventBus. On success the parsed
 * response is posted and also passed to onSuccess. On failure a placeholder response is posted, so
 * subscribers get an event either way.
 */
package com.pelsavio.tmmssuite.service;

import app.coroutine.EventBus;

import app.coroutine.EventBusHolder;

import app.log.Logger2;

import com.google.gson.Gson;

import app.sss.DwmCrossResponseEvent;

public class DarkWebMonitorCrossResRequest extends HTTPGetJob {

    public static final String TAG = ServiceConfig.makeLogTag(DarkWebMonitorCrossResRequest .class);
    /**
     * dk-product header value; the URL is filled with DWM_WSE_PID instead.
     */
    private static final String DWM_TMMS_PID = "T0PXGR";
    private static final String DWM_WSE_PID = "T0Q9BY";

    public DarkWebMonitorCrossResRequest(Boolean isHigh, String token, String reqid){
        super(
                isHigh,
                !isHigh, //defFlagIsLowPriority
                true, //defFlagMustNetwork
                "com.pelsavio.tmmssuite.start.DarkWebMonitorCrossResRequest",
                "com.pelsavio.tmmssuite.start.DarkWebMonitorCrossResRequest.succ",
                "com.pelsavio.tmmssuite.start.DarkWebMonitorCrossResRequest.erro",
                String.format(ServiceConfig.HTTPS_DWM_CROSS_RES_URL, DWM_WSE_PID),
                reqid
        );

        // Overrides the inherited TIMEOUT for this job only.
        TIMEOUT = 15;

        requestBuilder.header("Content-Type", "application/json");
        requestBuilder.header("dk-product", DWM_TMMS_PID);
        requestBuilder.header("Authorization", "Bearer " +token);
    }

    @Override
    public void afterException(Exception ex) {
        Logger2.debug(TAG, "DarkWebMonitorCrossResp afterException");
        Logger2.logError(TAG, "Job failed: " + ex.getClass().getSimpleName(), ex);

        // The failure event carries a response whose create_time is set to 0; after posting it,
        // normal base-class failure handling runs.
        ProtocolJsonParser.DwmCrossMonitorResponse response = new ProtocolJsonParser.DwmCrossMonitorResponse();
        response.create_time = 0;
        EventBus bus = EventBusHolder.getBus();
        EventBus.post(bus, new DwmCrossResponseEvent(response));

        super.afterException(ex);
    }

    @Override
    public String processResponseBody(String responseBodyString) throws ResponseDecodingException, ServiceErrorException {
        Logger2.info(TAG, "DarkWebMonitorCrossResp processResponseBody");
        Logger2.debug(TAG, "DarkWebMonitorCrossResp is "+responseBodyString);
        Gson gson = new Gson();
        // The event is posted before onSuccess and before the job is deleted. The raw body is
        // returned unchanged.
        ProtocolJsonParser.DwmCrossMonitorResponse response = gson.fromJson(responseBodyString, ProtocolJsonParser.DwmCrossMonitorResponse.class);
        EventBus bus = EventBusHolder.getBus();
        EventBus.post(bus, new DwmCrossResponseEvent(response));


        JobResult result = new JobResult();
        result.result = response;
        result.jobID = this.jobID;
        this.onSuccess(result);
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
        return responseBodyString;
    }
}
