/*
 * Trades the stored AppAuth access token for the service's auth key and account ID, then continues
 * the sign-in. genRequestString reads the access token from AppAuthManager and sends it with the
 * project code. On a "0" reply, processResponseBody reports success and stores the auth key and
 * account ID. It also stores a ConsumerAccountID claim if the ID token has one. Unless the job was
 * cancelled, it then chains a RegisterWithExistAccountRequest under the same jobID. In both cases
 * it starts GCM registration. Any other reply throws its numeric code.
 */
package com.pelsavio.tmmssuite.service;

import net.openid.appauth.AuthState;
import app.appauth.webview.SignatureInfo;
import app.crash2.AppAuthManager;
import app.log.Logger2;

import com.pelsavio.tmmssuite.service.ProtocolJsonParser.GetAuthKeyByAccessTokenResponse;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

public class GetAuthKeyByAccessTokenRequest extends UniAPI {

    /**
     * A fixed string, where the other requests build their tags with ServiceConfig.makeLogTag.
     */
    private final static String TAG = "GetAuthKeyByAccessTokenRequest";

    public GetAuthKeyByAccessTokenRequest(Boolean is_auto_creden, String jobID) {
        // These intent actions use the "com.pelsavio." prefix, unlike the
        // "com.pelsavio.tmmssuite." actions of the other requests.
        super(is_auto_creden, !is_auto_creden, true,
                "com.pelsavio.start.GetAuthKeyByAccessTokenRequest",
                "com.pelsavio.GetAuthKeyByAccessTokenRequest.succ",
                "com.pelsavio.GetAuthKeyByAccessTokenRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "GetAuthKeyByAccessToken", jobID
        );
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        // No stored credentials are checked here. loadAuthState must return a state, because its
        // access token is read directly and sent as AccessToken.
        AuthState authState = AppAuthManager.loadAuthState();
        HashMap<String, String> genRequestMap = new HashMap<>();
        genRequestMap.put("AccessToken", authState.getAccessToken());
        genRequestMap.put("ProjectCode", getProjectCode());
        return ProtocolJsonParser.genRequest(this.getClass(), genRequestMap);
    }

    @Override
    public String processResponseBody(String responseBody) throws JSONException, ResponseDecodingException, ServiceErrorException, IOException {
        GetAuthKeyByAccessTokenResponse response = ProtocolJsonParser
                .parseResponse(GetAuthKeyByAccessTokenResponse.class, responseBody);
        String respCode = response.responseCode;

        if (respCode.equals("0")) {
            JobResult<GetAuthKeyByAccessTokenResponse> result = new JobResult<>();
            result.jobID = jobID;
            result.result = response;
            // Success is reported before AuthKey and AccountID are stored and before the follow-up
            // request starts.
            onSuccess(result);

            storeAuthKey(
                    true,
                    response.AuthKey);

            storeAccountId(
                    true,
                    response.AccountID);

            // Only the length of the auth key is logged, while the account ID is logged in full.
            if (response.AuthKey != null) {
                Logger2.info(TAG, "AuthKey Size: " + response.AuthKey.length());
            }

            Logger2.info(TAG, "AccountID: " + response.AccountID);

            // The auth state is loaded a second time to read the ID token. A null token skips the
            // claim lookup.
            String idToken = AppAuthManager.loadAuthState().getIdToken();
            SignatureInfo signatureInfo = idToken == null ? null : SignatureInfo.parse(idToken);
            if(signatureInfo != null) {
                HashMap<String, Object> nonStandardResponses = signatureInfo.additionalValues;
                if(!nonStandardResponses.isEmpty()) {
                    try {
                        // A missing claim passes null to storeConsumerAccountId. A claim that is
                        // not a String throws ClassCastException, which is caught, so nothing is
                        // stored.
                        String consumerAccountID = (String) nonStandardResponses.get("ConsumerAccountID");
                        Logger2.info(TAG, "ConsumerAccountID: " + consumerAccountID);
                        storeConsumerAccountId(consumerAccountID);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The registration request shares this jobID and these intent actions. A cancelled job
            // is deleted instead, but the key and account are already stored.
            if (!serviceDelegate.jobStore.isCancelJob(jobID)) {
                RegisterWithExistAccountRequest nextRequest = new RegisterWithExistAccountRequest(
                        Boolean.FALSE,
                        Boolean.TRUE,
                        jobID);
                nextRequest.onSuccessIntentAction = onSuccessIntentAction;
                nextRequest.onErrorIntentAction = onErrorIntentAction;
                nextRequest.serviceDelegate = this.serviceDelegate;
                nextRequest.internalExecute();
                Logger2.info(TAG, "Invoke register with exist account");
            } else {
                // Remove from job store
                serviceDelegate.jobStore.deleteJob(jobID);
            }

            // GCM registration starts whether or not the job was cancelled.
            NetworkJobManager.getInstance(serviceDelegate.getApplicationContext())
                    .startRegisterToGCM(false);

        } else {
            Logger2.info(TAG, "Err: " + respCode);
            // A code that is not numeric is thrown as -1, for example "E1" gives
            // ServiceErrorException(-1).
            int errCode = -1;
            try{
                errCode = Integer.parseInt(respCode);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            throw new ServiceErrorException(errCode);
        }
        return respCode;
    }

}
