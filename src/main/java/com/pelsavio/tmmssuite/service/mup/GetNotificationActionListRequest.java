/*
 * Fetches the notification actions recorded since a given time and stores the current time as the
 * last fetch time. For each action it turns a protection setting back on according to the action
 * type. It then starts a confirmation job for that action id, and the job deletes itself once the
 * whole list has been handled.
 */
package com.pelsavio.tmmssuite.service.mup;

import com.pelsavio.tmmssuite.antimalware.setting.ScanSettings;
import debug.DebugLog;
import com.pelsavio.tmmssuite.service.HTTPGetJob;
import com.pelsavio.tmmssuite.service.MUPPreferenceHelper;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.wtp.setting.WipeManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationActionListRequest  extends HTTPGetJob {
    public GetNotificationActionListRequest(Boolean jobIsForeground, String deviceId, String time, String requesterId) {
        // The time is placed in the actions_since query parameter as given; for example time
        // "1234" gives "/api/notes/<deviceId>?actions_since=1234".
        super(jobIsForeground, !jobIsForeground, false, "com.pelsavio.mup.tellus.GetNotificationActionListRequest", null, null, String.format(ServiceConfig.HTTP_TELLUS_SERVER+"/api/notes/%s?actions_since=%s", deviceId,time), requesterId);
    }

    /**
     * Each of the three known types enables its setting only when it is currently false. Parental
     * control also requires a logged-in account. An unknown type changes nothing but is still
     * confirmed.
     */
    private void handleNotificationAction(String id,String type, String status) {
		DebugLog.debug( "Handle action for " + id+ "  type is " + type + "  status is " + status);

        WipeManager wipe = WipeManager.getInstance();

        if ("TMMS_PARENTALCNTRL_DISABLEPARENTALCNTRL".equals(type)) {
            Boolean pcDisabled =  (Boolean) wipe.get(WipeManager.PARENTAL_CONTROL_ENABLED);
            if(pcDisabled == false && NetworkJobManager.getInstance(this.serviceDelegate).isLogin()){
                wipe.set(WipeManager.PARENTAL_CONTROL_ENABLED, true);
				DebugLog.debug("PC changed to enable as pushed notification action");
            }
        } else if ("TMMS_THREATRISK_DISABLEWTP".equals(type)) {
            Boolean ssDisabled = (Boolean) wipe.get(WipeManager.SAFE_SURFING_ENABLED);
            if(ssDisabled == false){
                wipe.set(WipeManager.SAFE_SURFING_ENABLED, true);
				DebugLog.debug("SS changed to enable as pushed notification action");
            }
        } else if("TMMS_THREATRISK_DISABLEVIRUS".equals(type)) {
			Boolean virusReadtimeScanDisabled =  (Boolean) ScanSettings.getInstance().get(ScanSettings.REALTIME_SCAN_ENABLED);
			if(virusReadtimeScanDisabled == false) {
				ScanSettings.getInstance().set(ScanSettings.REALTIME_SCAN_ENABLED, true);
				DebugLog.debug("Virus RT scan changed to enable as pushed notification action");
			}
		}

        // Confirms every action, whether or not a setting was changed.
        NetworkJobManager.getInstance(serviceDelegate).startConfirmActionCompleted(id);
    }

    @Override
    public String processResponseBody(String body) throws ResponseDecodingException {
		DebugLog.debug( "GetNotificationActionListRequest response is " + body);
        try{
            JSONObject jsontemp = new JSONObject(body);
            JSONArray jsonNotifications = jsontemp.getJSONArray("list");
            // record last action time as we get the action list and write it into preference
            // the time is UTC time in seconds
            long now = System.currentTimeMillis()/1000L;
            MUPPreferenceHelper.getInstance(this.serviceDelegate).setLastActionTime(String.valueOf(now));

            if(jsonNotifications!=null) {
                // parse the notification and decide the action
                for(int i = 0 ; i < jsonNotifications.length(); i ++) {
                    JSONObject oneAction = jsonNotifications.getJSONObject(i);
                    handleNotificationAction(oneAction.getString("id"),oneAction.getString("type"),oneAction.getString("status"));
                }
            }
        } catch(JSONException exp) {
            exp.printStackTrace();
            // Any JSON error becomes a ResponseDecodingException, which skips the deleteJob call
            // below and leaves the job stored.
            throw new ResponseDecodingException();
        }
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
        return null;
    }

}
