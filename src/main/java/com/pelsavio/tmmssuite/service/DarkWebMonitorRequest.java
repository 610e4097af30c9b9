/*
 * Fetches dark web monitoring status by GET with a bearer token. It totals alert_count across the
 * email and telephone entries of the response's data object and writes enabled flags and totals to
 * HubPreferences.store. After success or failure it posts a DwmStatusEvent, so listeners can read
 * the updated store. Any parse or network failure leaves both statuses disabled with a count of 0.
 */
package com.pelsavio.tmmssuite.service;

import app.coroutine.EventBus;

import app.coroutine.EventBusHolder;

import debug.DebugLog;

import app.log.Logger2;

import com.tencent.mmkv.MMKV;

import hub.HubPreferences;

import app.dwm.DwmStatusEvent;

import org.json.JSONArray;
import org.json.JSONObject;

public class DarkWebMonitorRequest extends HTTPGetJob {
    private static final String DWM_TMMS_PID = "T0PXGR";
    private static final String DWM_WSE_PID = "T0EMFZ";

    public DarkWebMonitorRequest(Boolean isHigh, String token, String reqid){
        super(
                isHigh,
                !isHigh, //defFlagIsLowPriority
                true, //defFlagMustNetwork
                "com.pelsavio.tmmssuite.start.DarkWebMonitorRequest",
                "com.pelsavio.tmmssuite.start.DarkWebMonitorRequest.succ",
                "com.pelsavio.tmmssuite.start.DarkWebMonitorRequest.erro",
                String.format(ServiceConfig.HTTPS_DWM_RESOURCE_URL, DWM_WSE_PID),
                reqid
        );

        requestBuilder.header("Content-Type", "application/json");
        requestBuilder.header("dk-product", DWM_TMMS_PID);
        requestBuilder.header("Authorization", "Bearer " +token);
    }

    /**
     * For example, an email array of [{alert_count:2},{alert_count:3}] and an empty telephone
     * array store email_monitoring true with 5, and phone_monitoring false with 0.
     */
    private void decodeDwmResponse(String response) {
        try {
            JSONObject result = new JSONObject(response);
            JSONObject data = result.getJSONObject("data");
            if (data == null) {
                syncDwmEmailStatus(false , 0);
                syncDwmPhoneStatus(false , 0);
            }

            // getJSONArray throws when a key is missing, so a response lacking email or telephone
            // ends in the catch with both statuses cleared.
            JSONArray email = data.getJSONArray("email");
            JSONArray phone = data.getJSONArray("telephone");

            if (email != null && email.length() != 0) {
                int emailCount = 0;
                for (int i =0; i< email.length() ; i++) {
                    // A missing alert_count throws here. If that happens in the telephone loop,
                    // the email status already written is reset to false by the catch.
                    JSONObject e = email.getJSONObject(i);
                    emailCount += e.getInt("alert_count");
                }
                syncDwmEmailStatus(true , emailCount);
            } else {
                syncDwmEmailStatus(false , 0);
            }

            if (phone != null && phone.length() != 0) {
                int phoneCount = 0;
                for (int i =0; i< phone.length() ; i++) {
                    JSONObject p = phone.getJSONObject(i);
                    phoneCount += p.getInt("alert_count");
                }
                syncDwmPhoneStatus(true , phoneCount);
            } else {
                syncDwmPhoneStatus(false , 0);
            }
        } catch (Exception e) {
            Logger2.debug("hub", "decode dwm response fail");
            syncDwmEmailStatus(false , 0);
            syncDwmPhoneStatus(false , 0);
            e.printStackTrace();
        }
    }

    /**
     * Writes the flag and the count together, so the two keys stay consistent for readers of the
     * store.
     */
    private void syncDwmEmailStatus(boolean enabled, int count) {
        MMKV v = HubPreferences.store;
        v.putBoolean("email_monitoring", enabled);
        v.putInt("email_alert_count", count);
    }

    private void syncDwmPhoneStatus(boolean enabled, int count) {
        MMKV v = HubPreferences.store;
        v.putBoolean("phone_monitoring", enabled);
        v.putInt("phone_alert_count", count);
    }

    @Override
    public void afterException(Exception ex) {
        // Clears both statuses and still posts DwmStatusEvent; this override does not call
        // super.afterException.
        Logger2.debug("hub", "dark web monitor service exception");
        syncDwmEmailStatus(false , 0);
        syncDwmPhoneStatus(false , 0);
        EventBus bus = EventBusHolder.getBus();
        EventBus.post(bus, new DwmStatusEvent());
    }

    @Override
    public String processResponseBody(String responseBodyString) throws ResponseDecodingException, ServiceErrorException {
        // Always returns null; results reach callers only through the store and the event.
        DebugLog.log("response = ", responseBodyString, "hub");
        decodeDwmResponse(responseBodyString);
        EventBus bus = EventBusHolder.getBus();
        EventBus.post(bus, new DwmStatusEvent());
        return null;
    }
}
