/*
 * Fetches a PMAC message over GET and turns it into a notification. genPmacURL builds the path
 * from host, VID and type. processResponseBody parses the reply, replaces any earlier notification
 * with the new message and URL, then deletes the job.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.content.Context;

import debug.DebugLog;

import org.json.JSONException;

public class PmacUpgrade extends HTTPGetJob {

    public static final String TAG = ServiceConfig.makeLogTag(PmacUpgrade.class);

    public PmacUpgrade(Boolean allowCache, String path, String exclusiveUUID) {
        super(allowCache, !allowCache, true, "com.pelsavio.tmmssuite.start.PmacUpgrade", null, null, path, exclusiveUUID);
    }
    
    public static String genPmacURL(Context context, String pmacType, String host) {

        String vid = ServiceConfig.getVID(context);
        // An empty VID becomes "DEFAULT" before formatting, so an empty VID is never formatted
        // into the URL.
        if (vid.equals("")) {
            vid = "DEFAULT";
        }
        return String.format(ServiceConfig.PMAC_URL_FORMAT, host, vid, pmacType);
    }

    @Override
    public String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
        DebugLog.logWithTag("Pmac response ", responseBody, TAG);

        ProtocolJsonParser.PmacUpgrateResponse response;
        try {
            response = ProtocolJsonParser.fillParameters(ProtocolJsonParser.PmacUpgrateResponse.class, responseBody, null);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is rethrown before deleteJob, so the job stays in the store.
            throw new ResponseDecodingException(e);
        }

        Notification4PMAC.clearNotification(serviceDelegate);
        Notification4PMAC.setNoGoogleAccountNotification(serviceDelegate, response.Notification, response.URL);

        Logger2.logDebug(TAG, "finished pmac upgrade");

        serviceDelegate.jobStore.deleteJob(this.jobID);

        return null;
    }

}
