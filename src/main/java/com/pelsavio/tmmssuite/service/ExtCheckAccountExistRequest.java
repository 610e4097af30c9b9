/*
 * Asks the UNI service, by POST, whether an account exists for an email. The client id, client
 * token and email captured at construction are sent, plus the project code. Response code "0" is
 * success, and anything else is thrown as a ServiceErrorException. On success, IsAccountExist is
 * wrapped in a JobResult and delivered through onSuccess.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import strings.StringUtils2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ExtCheckAccountExistRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(ExtCheckAccountExistRequest.class);

    /**
     * The three fields are set once in the constructor and read only in genRequestString.
     */
    private String mEmail;
    private String mClientID;
    private String mClientToken;

    public ExtCheckAccountExistRequest(Boolean isHigh, String id, String token, String email,
                                       String reqid) {
        super(
                isHigh,
                !isHigh, //defFlagIsLowPriority
                true, //defFlagMustNetwork
                "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest",
                "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.succ",
                "com.pelsavio.tmmssuite.start.ExtCheckAccountExistRequest.erro",
                StringUtils2.buildUrl(new StringBuilder(), ServiceConfig.HTTP_UNI_URL, "ExtCheckAccountExist"),
                reqid
        );

        mClientID = id;
        mClientToken = token;
        mEmail = email;
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        Map<String, String> reqData = new HashMap<>();
        reqData.put("ClientID", mClientID);
        reqData.put("ClientToken", mClientToken);
        reqData.put("Email", mEmail);
        // ProjectCode comes from getProjectCode, not from the constructor arguments.
        reqData.put("ProjectCode", getProjectCode());

        String jsonReq = ProtocolJsonParser.genRequest(this.getClass(), reqData);

        return jsonReq;
    }

    @Override
    public String processResponseBody(String responseBodyString)
            throws JSONException, ResponseDecodingException, ServiceErrorException,
            UnsupportedEncodingException, IOException {
        ProtocolJsonParser.ExtCheckAccountExistResponse resp =
                ProtocolJsonParser.parseResponse(ProtocolJsonParser.ExtCheckAccountExistResponse.class,
                        responseBodyString);
        String responseCode = resp.responseCode;
        Logger2.debug(TAG, resp.toString());
        // Success here is "0", not "200" as in DeviceUnlockRequest. Any other code, for example
        // "5", is mapped through codeOf and thrown before onSuccess can run.
        if (!responseCode.equals("0")) {
            int staus = ServiceErrorException.codeOf(
                    StringUtils2.concat("Check account Command error! ", responseCode, " "), resp.responseError, TAG, responseCode);

            throw new ServiceErrorException(staus);
        }

        Logger2.debug(TAG, "is account exists:" + resp.IsAccountExist);

        // The JobResult carries only IsAccountExist, and this method does not remove the job from
        // jobStore.
        JobResult result = new JobResult();
        result.result = resp.IsAccountExist;
        this.onSuccess(result);
        return null;
    }
}
