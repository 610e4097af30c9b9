/*
 * Posts a DeviceUnlock request carrying the stored unique id, PID and the transaction id given at
 * construction. Only response code "200" counts as success: the job is then deleted and "200" is
 * returned. Any other code becomes a ServiceErrorException. No success or error broadcast names
 * are passed to the base job.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import strings.StringUtils2;

import debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class DeviceUnlockRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(DeviceUnlockRequest.class);

    private String transactionID = null;

    public DeviceUnlockRequest(Boolean isHigh,  String transactionID, String reqid) {
    	  super(
    		        isHigh,
                    !isHigh, //defFlagIsLowPriority
    		        true, //defFlagMustNetwork
    		        "com.pelsavio.tmmssuite.start.DeviceUnlockRequest",
    		        null,
    		        null,
    		        StringUtils2.buildUrl(new StringBuilder(), ServiceConfig.HTTP_TMMS_URL, "DeviceUnlock"),
    		        reqid
    		);
    	  Logger2.debug(TAG, "Url for device unlock " + ServiceConfig.HTTP_TMMS_URL + "DeviceUnlock");
         this.transactionID = transactionID;
    }
    
    @Override    
    public String genRequestString() throws JSONException, ServiceErrorException {
    	ensureRealAccountMode(false);
    	  Map<String, String> reqData = new HashMap<String, String>();
          reqData.put("UniqueID", this.serviceDelegate.prefHelper.uid());
          reqData.put("PID", this.serviceDelegate.prefHelper.pid());
          reqData.put("TransactionID", this.transactionID);

          String jsonReq = ProtocolJsonParser.genRequest(this.getClass(), reqData);
          DebugLog.log("Device unlock request is ", jsonReq, TAG);
          return jsonReq;  
    }
    
    @Override
    public String processResponseBody(String responseBodyString) throws ResponseDecodingException, ServiceErrorException {
    	ProtocolJsonParser.DeviceUnlockResponse resp = ProtocolJsonParser.parseResponse(ProtocolJsonParser.DeviceUnlockResponse.class, responseBodyString);
        String responseCode = resp.responseCode;
        Logger2.debug(TAG, resp.toString());
        // A code such as "401" is mapped through codeOf and thrown, so the job stays in jobStore,
        // since deletion happens only on the success path.
        if (!responseCode.equals("200")) {
            int status = ServiceErrorException.codeOf(
                    StringUtils2.concat("Device Unlock error! ", responseCode, " "), resp.responseError, TAG, responseCode);
            throw new ServiceErrorException(status);
        }
        Logger2.debug(TAG, "finished DeviceUnlock");
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
        return responseCode;
    }
}
