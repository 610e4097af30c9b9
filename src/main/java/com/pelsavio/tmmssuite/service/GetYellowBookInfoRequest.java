/*
 * Runs a signed GET against HTTPS_GET_LOCATION_URL and publishes each state ISO code in the reply
 * as a StateInfo event on the default EventBus. setRequest, which the HTTPGetJob constructor
 * calls, stores the URL and adds Authorization, uuid, timestamp and signature headers built from
 * the access token, the current time and a SHA-256 digest that is then AES-encrypted. A static
 * queue holds GetYellowBookInfoEvent objects, and afterTokenFetched drains it by posting each one
 * to the EventBus.
 */
package com.pelsavio.tmmssuite.service;

import app.log.AppGlobals;
import app.log.DigestUtil;
import app.log.Logger2;

import app.callblock.event.GetYellowBookInfoEvent;
import app.callblock.event.StateInfo;
import org.greenrobot.eventbus.EventBus;
import app.crash2.AppAuthManager;
import app.util.AesCrypto;

import debug.DebugLog;

import java.util.Date;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetYellowBookInfoRequest extends HTTPGetJob {

    private static final int TOKEN_INVALID_ERROR = 401;

    /**
     * A PriorityQueue without a comparator returns elements in their natural ordering rather than
     * insertion order, and elements must be Comparable to be added.
     */
    private static Queue<GetYellowBookInfoEvent> awaitToProcessQueue = new PriorityQueue<>();

    public GetYellowBookInfoRequest(Boolean persist, String toAsync) {
        super(
                persist,
                !persist,
                true,
                "com.pelsavio.tmmssuite.start.GetYellowBookInfoRequest",
                "com.pelsavio.tmmssuite.start.GetYellowBookInfoRequest.succ",
                "com.pelsavio.tmmssuite.start.GetYellowBookInfoRequest.erro",
                ServiceConfig.HTTPS_GET_LOCATION_URL,
                toAsync
        );
    }

    /**
     * Empties the queue completely, posting each polled event, so a second call right after posts
     * nothing.
     */
    public static void afterTokenFetched() {
        while(!awaitToProcessQueue.isEmpty()){
            GetYellowBookInfoEvent e = awaitToProcessQueue.poll();
            EventBus.getDefault().post(e);
        }
    }
    private static void getAwait(GetYellowBookInfoEvent e){
        awaitToProcessQueue.add(e);
    }

    @Override
    public void afterException(Exception ex) {
        Logger2.error("_Callblock", "get yellow book pattern exception");
    }



    @Override
    public String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
        // Parsing stops at the first missing field or bad value, and the JSONException is
        // swallowed, so execute still counts the run as a success and resets the backoff.
        DebugLog.log("processResponseBody : ", responseBody, "_Callblock");

        try{
            JSONObject jo = new JSONObject(responseBody);
            // req_id, country and city must all be present before the array is read; if one is
            // missing, no StateInfo is posted.
            String requestId = jo.getString("req_id");
            String countryIsoCode = jo.getString("country");
            String city = jo.getString("city");
            JSONArray jsonArray = jo.getJSONArray("state_iso_code");
            // One StateInfo with "allow" is posted per array entry, in array order; if a later
            // entry fails, the events already posted stay posted.
            for (int i = 0; i < jsonArray.length(); i++) {
                String stateIsoCode = jsonArray.getString(i);
                EventBus.getDefault().post(new StateInfo(stateIsoCode, "allow"));
            }
        } catch (JSONException e) {
        }

        // The return value is not used by HTTPGetJob.execute.
        return null;

    }

    @Override
    public void setRequest(String url) {
        // The URL is stored first, so it is set even if building the headers below fails.
        super.setRequest(url);

        // This override runs from inside the HTTPGetJob constructor, so it may only use state the
        // superclasses have already set up.
        DebugLog.log("setRequest : ", url, "_Callblock");

        try {
            // The same millisecond timestamp goes into the signed text and the x-mob-timestamp
            // header, so both always match.
            long timestamp = new Date().getTime();

            // The "Bearer " prefix is part of both the signed text and the Authorization header.
            String token = "Bearer " + AppAuthManager.loadAuthState().getAccessToken();

            String secretString = AppGlobals.appContext.getString(2131888218);

            // The signed text is the token, then the decimal timestamp, then the resource string,
            // joined with no separators.
            String tempString = String.format(token + Long.toString(timestamp) + secretString);

            Logger2.debug("_Callblock", "signStr built");
            String hashString = DigestUtil.digestBytes("SHA-256",  tempString.getBytes());
            Logger2.debug("_Callblock", "sha256 : " + hashString);
            // The hex digest, not the raw text, is what gets encrypted into the signature header.
            String encValue = AesCrypto.INSTANCE.encrypt(hashString,
                    "!CRYPT!5235399ACE0D4EA8B1058FF04779C7AD7771E4A846103B3C3FFCE087F8DDD5F31004E8951EC1A375AE3406E2C32",
                    "!CRYPT!52398EB5601C3841DBAFB048DF0C86DD41EC117DA32CF278C895A3A2443E5A4AE4B48FA694B5730C2CF1B677362");

            Logger2.debug("_Callblock", "encStr : " + encValue);

            // All headers are added only after signing succeeds, so any earlier exception leaves
            // the request with no auth headers at all; addHeader appends, so each call of
            // setRequest adds another set.
            requestBuilder.addHeader("Authorization", token);
            requestBuilder.addHeader("x-mob-uuid",
                    PreferenceHelper.getInstance(AppGlobals.appContext).uid());
            requestBuilder.addHeader("x-mob-timestamp", "" + Long.toString(timestamp));
            requestBuilder.addHeader("x-mob-signature", encValue);
        } catch (Exception e) {
        }
    }
}
