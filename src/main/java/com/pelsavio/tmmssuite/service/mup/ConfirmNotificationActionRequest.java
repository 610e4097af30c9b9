/*
 * Network job that reports a status for one server-side notification, carrying the device id,
 * notification id and status in the URL with an empty request body, and removes itself from the
 * job store once a response body is processed.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.util.Log;

import com.pelsavio.tmmssuite.consumer.mup.MupLicenseStore;
import com.pelsavio.tmmssuite.service.HTTPPostJob;
import com.pelsavio.tmmssuite.service.ServiceConfig;

public class ConfirmNotificationActionRequest extends HTTPPostJob {
    String mNotifiID = "";
    String mStatus = "";
    /**
     * For id "n1" and status "done" the URL ends in "/api/notes/<deviceId>/n1?status=done";
     * String.format inserts the values without URL-encoding them.
     */
    public ConfirmNotificationActionRequest(Boolean jobIsForeground, String id, String status, String requesterId) {
        super(jobIsForeground,
                false,
                false,
                "com.pelsavio.mup.tellus.ConfirmNotificationActionRequest",
                null,
                null,
                String.format(ServiceConfig.HTTP_TELLUS_SERVER+"/api/notes/%s/%s?status=%s", MupLicenseStore.getDeviceId(),id,status),
                requesterId);

        mNotifiID = id;
        mStatus = status;
    }
    
    
    @Override
    public String genRequestString() {
        return "";
    }

    @Override
    public String processResponseBody(String body) {
        Log.d(TAG,"confirm notification " + mNotifiID + " status " +mStatus + " succcess");
        // The response body is ignored, and deleting the stored job keeps it from being sent
        // again.
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
        return null;
    }

}
