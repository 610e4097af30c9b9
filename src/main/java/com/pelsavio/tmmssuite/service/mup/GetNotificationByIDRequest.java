/*
 * Fetches a single notification by id and, only when the job was created for an action, re-enables
 * a protection setting according to its type. Unlike the list request, it starts no confirmation
 * job. It deletes itself from the job store after parsing succeeds.
 */
package com.pelsavio.tmmssuite.service.mup;

import com.pelsavio.tmmssuite.antimalware.setting.ScanSettings;
import debug.DebugLog;
import com.pelsavio.tmmssuite.service.HTTPGetJob;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.wtp.setting.WipeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationByIDRequest extends HTTPGetJob {
    String mNotiID = null;
    boolean mForAction = false;
    public GetNotificationByIDRequest(Boolean jobIsForeground, String deviceId, String notificationID,
                                      Boolean forAction, String requesterId) {
        // For notification id "n1" the URL ends in "/api/notes/<deviceId>/n1", with the id
        // inserted as given.
        super(jobIsForeground, !jobIsForeground, false, "com.pelsavio.mup.tellus.GetNotificationByIDRequest", null, null, String.format(ServiceConfig.HTTP_TELLUS_SERVER+"/api/notes/%s/%s", deviceId, notificationID), requesterId);
        mForAction = forAction;
        mNotiID = notificationID;
    }

    /**
     * Uses the same three type rules as the list request: a setting is turned on only if it is
     * currently false, and parental control also requires login.
     */
    private void handleNotificationAction(String type, String status) {
        WipeManager wipe = WipeManager.getInstance();

        if ("TMMS_PARENTALCNTRL_DISABLEPARENTALCNTRL".equals(type)) {
            Boolean pcDisabled =  (Boolean) wipe.get(WipeManager.PARENTAL_CONTROL_ENABLED);
            if(pcDisabled == false && NetworkJobManager.getInstance(this.serviceDelegate).isLogin()){
                wipe.set(WipeManager.PARENTAL_CONTROL_ENABLED, true);
                DebugLog.debug( "PC changed to enable as pushed notification action");
            }
        } else if ("TMMS_THREATRISK_DISABLEWTP".equals(type)) {
            Boolean ssDisabled = (Boolean) wipe.get(WipeManager.SAFE_SURFING_ENABLED);
            if(ssDisabled == false){
                wipe.set(WipeManager.SAFE_SURFING_ENABLED, true);
                DebugLog.debug( "SS changed to enable as pushed notification action");
            }
        } else if("TMMS_THREATRISK_DISABLEVIRUS".equals(type)) {
			Boolean virusReadtimeScanDisabled =  (Boolean) ScanSettings.getInstance().get(ScanSettings.REALTIME_SCAN_ENABLED);
			if(virusReadtimeScanDisabled == false) {
				ScanSettings.getInstance().set(ScanSettings.REALTIME_SCAN_ENABLED, true);
                DebugLog.debug( "Virus RT scan changed to enable as pushed notification action");
			}
		}
    }

   @Override
   public String processResponseBody(String body) throws ResponseDecodingException {
       DebugLog.debug( "GetNotificationByIDRequest response is " + body);
       try{
           JSONObject oneAction = new JSONObject(body);
           // Both fields are required even when mForAction is false, so a body missing either one
           // fails decoding.
           String type = oneAction.getString("type");
           String status = oneAction.getString("status");
           if(mForAction) {
               // only action notification will do action
               handleNotificationAction(type,status);
           }
       } catch(JSONException exp) {
           exp.printStackTrace();
           // Malformed JSON becomes a ResponseDecodingException before deleteJob runs, so the job
           // stays in the store.
           throw new ResponseDecodingException();
       }
       this.serviceDelegate.jobStore.deleteJob(this.jobID);
       return null;
   }
}
