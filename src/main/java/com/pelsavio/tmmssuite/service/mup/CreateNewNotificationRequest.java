/*
 * Network job that posts a new notification to the server as JSON. The JSON holds the device id,
 * the pid from the service's preference helper, the type, the payload and a category taken from
 * the type. Once a response is processed, the job deletes itself from the job store.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.tmmssuite.consumer.mup.MupLicenseStore;
import com.pelsavio.tmmssuite.service.HTTPPostJob;
import com.pelsavio.tmmssuite.service.ServiceConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateNewNotificationRequest extends HTTPPostJob {
    String mNotiType = "";
    String mPayload = "";
    public CreateNewNotificationRequest(Boolean jobIsForeground, String notificationType, String notificationPayload, String requesterId) {
        super(jobIsForeground,
                false,
                false,
                "com.pelsavio.mup.tellus.CreateNewNotificationRequest",
                null,
                null,
                ServiceConfig.HTTP_TELLUS_SERVER+"/api/notes/new",
                requesterId);
        mNotiType = notificationType;
        mPayload = notificationPayload;
    }
    
    /**
     * Takes the second underscore-separated token of the type; for example
     * "TMMS_THREATRISK_DISABLEWTP" splits into three tokens and yields "THREATRISK". A null or
     * empty type, or one with no underscore, yields "".
     */
    private String getCategory() {
        String category = "";
        
        if(!TextUtils.isEmpty(mNotiType)) {
            String[] typeArr = mNotiType.split("_");
            if(typeArr !=null && typeArr.length>1) {
                category = typeArr[1];
            }
        }

        return category;
    }
    
    @Override
    public String genRequestString() throws JSONException {
        JSONObject contentMap = new JSONObject();
        contentMap.put("device_id", MupLicenseStore.getDeviceId());
        // pid is read when the request is built, not when the job is constructed, so it reflects
        // the preference value at send time.
        contentMap.put("pid",this.serviceDelegate.prefHelper.pid());
        contentMap.put("type", mNotiType);
        contentMap.put("payload", mPayload);
        contentMap.put("category", getCategory());

        String result = contentMap.toString();
        Log.d(TAG,"create notification request is " + result);
        return result;
    }

    @Override
    public String processResponseBody(String body) {
        Log.d(TAG,"create notification " + mNotiType + " success " + body);

        // The response is only logged; deleting the job stops it from being retried.
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
        return null;
    }

}
