/*
 * Requests license data for an account and stores the entry matching this install's PID.
 * genRequestString builds the JSON request from inherited account credentials, checked parameters,
 * a GUID and a VID, and it saves the PID in a field. processResponseBody then uses that field to
 * pick the matching license item, so it must run after genRequestString. On a match it saves the
 * license, reports a LicenseInformation through onSuccess and deletes the job. With no match, or
 * with a non-zero result code, it raises or hands off an error.
 */
package com.pelsavio.tmmssuite.service.mup;

import android.util.Log;

import com.pelsavio.tmmssuite.consumer.mup.MupLicenseStore;
import com.pelsavio.tmmssuite.service.JobResult;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser;
import com.pelsavio.tmmssuite.service.ResponseDecodingException;
import com.pelsavio.tmmssuite.service.ServiceConfig;
import com.pelsavio.tmmssuite.service.ServiceErrorException;
import com.pelsavio.tmmssuite.util.GuidUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetLicenseRequest extends OmegaAPI {
    public static final String TAG = ServiceConfig
            .makeLogTag(GetLicenseRequest.class);

    private String pid = "";

    public GetLicenseRequest(Boolean jobIsForeground, String requesterId) {
        super(jobIsForeground,
                !jobIsForeground,
                true,
                "com.pelsavio.mup.GetLicenseRequest",
                "com.pelsavio.tmmssuite.GetLicenseRequest.succ",
                "com.pelsavio.tmmssuite.GetLicenseRequest.erro",
                ServiceConfig.HTTP_OMEGA_SERVER + "GetLicense",
                requesterId);
    }

    @Override
    public String genRequestString() throws ServiceErrorException,
            JSONException {
        HashMap parameters = getAndCheckParameters();
        // Kept in a field because the response is matched against the PID sent in this request.
        pid = (String) parameters.get("PID");

        Map<String, Object> contentMap = new HashMap<String, Object>();
        contentMap.put("AccountID", accountId);
        contentMap.put("AuthKey", authKey);
        contentMap.put("ProjectCode", parameters.get("ProjectCode"));
        contentMap.put("PackageKey", parameters.get("PackageKey"));
        contentMap.put("HiddenSN", parameters.get("HiddenSN"));
        contentMap.put("GUID", GuidUtil.getGuid(this.serviceDelegate.getApplicationContext()));
        contentMap.put("PID", pid);
        contentMap.put("VID", ServiceConfig.getVID(this.serviceDelegate.getApplicationContext()));

        String result = ProtocolJsonParser.genRequest(this.getClass(), contentMap);
        Log.d(TAG,"Get mup license request is " + result);
        return result;
    }

    @Override
    public String processResponseBody(String body) throws ResponseDecodingException,
            ServiceErrorException {
        ProtocolJson.GetLicenseResponse response = (ProtocolJson.GetLicenseResponse) ProtocolJsonParser.parseResponse(ProtocolJson.GetLicenseResponse.class, body);
        String resultCode = response.responseCode;
        Log.d(TAG,"mup get license response " + response.toString());

        // Only a response code of "0" is processed; any other code goes to handleOmegaError.
        if (resultCode.equals("0")) {
            LicenseInfoItem[] licenseInfos = response.LicenseInfoList;
            NetworkJobManager.LicenseInformation info = null;
            // Scans in order and stops at the first item whose PID equals the sent one, so later
            // duplicates are ignored.
            for(LicenseInfoItem item:licenseInfos) {
                if(item.PID.equals(pid)) {
                    // Saves the license for this account before reporting success, so the stored
                    // values are in place by the time onSuccess runs.
                    MupLicenseStore.saveLicense(this.accountId, item.HiddenSN, item.ExpirationDate, item.RemainingDays, item.NextGetLicenseCountDown, item.AutoRenew, item.AutoRenewType, item.PackageType);
                    info = new NetworkJobManager.LicenseInformation(
                            "0",
                            "F",
                            item.ExpirationDate,
                            item.AutoRenew
                            );
                    break;
                } 
            }
            
            // if found info, response the result
            if(info!=null) {
                JobResult result = new JobResult();
                result.result = info;
                result.jobID = jobID;
                this.onSuccess(result);
                // The job is deleted only after onSuccess returns, so an exception thrown from
                // onSuccess leaves the job stored.
                this.serviceDelegate.jobStore.deleteJob(this.jobID);
                Log.d(TAG,"finished getmuplicense");
            } else {
                Log.e(TAG, "Omega doesn't return match license for TMMS!");
                // A successful response that lists no license for this PID is treated as service
                // error 1008, and the job is kept.
                throw new ServiceErrorException(1008);
            }
            
        } else {
            Log.e(TAG, "Get mup license error! " + resultCode + " " + response.responseError);
            handleOmegaError(resultCode);
        }
        
        // Returns the raw code, so "0" is returned on success, and a non-zero code is returned if
        // handleOmegaError does not throw.
        return resultCode;
    }
}
