/*
 * Asks the SyncPassword endpoint for the account's hashed password and stores it. genRequestString
 * sends the auth key, account ID, PID and project code. processResponseBody handles a "0" reply by
 * saving the password, reporting success and, when NetworkCommunicationService holds an
 * InfoSyncHelper, broadcasting the password for other apps. Any other reply is turned into an
 * error code and thrown, except code 95000507.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import strings.StringUtils2;


import org.json.JSONException;

public class SyncPasswordRequest extends UniAPI{
	
	public static final String TAG = ServiceConfig.makeLogTag(SyncPasswordRequest.class);
	
	
	public SyncPasswordRequest(Boolean mustbeRealAccount, String jobID){
		super(mustbeRealAccount, 
                !mustbeRealAccount,
                true, 
                "com.pelsavio.tmmssuite.start.SyncPasswordRequest", 
                "com.pelsavio.tmmssuite.SyncPasswordRequest.succ", 
                "com.pelsavio.tmmssuite.SyncPasswordRequest.erro", 
				StringUtils2.appendUrl(new StringBuilder(), 
                        ServiceConfig.HTTP_UNI_URL, "SyncPassword"),
                jobID);
    }
	
	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {
		
     	String authKey = serviceDelegate.prefHelper.authKey();
    	String accId   = serviceDelegate.prefHelper.hashedAccount();
    	// Either value missing aborts with error 1010 before a request is built.
    	if(authKey.equals("") || accId.equals("")){
    		Logger2.warn(TAG, "No authKey or accountID to sync password!");
    		throw new ServiceErrorException(1010);
    	}
    	
    	this.ensureRealAccountMode(false);
    	
        Map<String, String> paramMap = new HashMap<String, String>();
        
        paramMap.put("AuthKey", authKey);
        paramMap.put("AccountID", accId);
        paramMap.put("PID", this.serviceDelegate.prefHelper.pid());
        paramMap.put("ProjectCode", getProjectCode());

        String requestString = ProtocolJsonParser.genRequest(getClass(), paramMap);
        Logger2.info(TAG, "Sync password request is sending!");
        return requestString;
        
	}
	
	@Override
	public String processResponseBody(String responseBody) throws ResponseDecodingException,
																	 ServiceErrorException{
		
		
		ProtocolJsonParser.SyncPasswordResponse response = 
            ProtocolJsonParser.parseResponse(ProtocolJsonParser.SyncPasswordResponse.class,responseBody);

		String ari = response.responseCode;
		// The response code is compared as text, so only the exact string "0" is treated as
		// success.
		if(ari.equals("0")){
			Logger2.info(TAG, "update hashed password");
			this.serviceDelegate.prefHelper.setHashedPassword(response.Password);
			JobResult result = new JobResult();
	    	result.result = response.Password;
			onSuccess(result);
			
			InfoSyncHelper infoSyncHelper = NetworkCommunicationService.infoSyncHelper; 
			
			// Without an InfoSyncHelper the password is saved locally and no sync broadcast is
			// sent.
			if(infoSyncHelper != null){
				Logger2.info(TAG, "Will Sync Password between app");
			
				// The sync payload is built from the package name, the new password, null and the
				// stored hashed account, and is sent as a Serializable extra.
				Serializable infoSync = infoSyncHelper.infoSyncFactory(serviceDelegate.getPackageName(), 
					response.Password, null, this.serviceDelegate.prefHelper.hashedAccount());
				Intent infoSyncIntent = new Intent("com.pelsavio.tmms.syncInfo");		
				infoSyncIntent.putExtra("sync_info", infoSync);
				Logger2.sendBroadcast(serviceDelegate, infoSyncIntent);
			}	
			Logger2.info(TAG, "finished syncPassword");
			this.serviceDelegate.jobStore.deleteJob(jobID);
		} else {

			 // codeOf gets the log message, the server error, the tag and the raw code, and
			 // produces the numeric code thrown below.
			 int errorCode = ServiceErrorException.codeOf(StringUtils2.concatToBuilder("Sync password error! ",
					 ari, " "), response.responseError, TAG, ari);

			// Code 95000507 is swallowed: the raw code is returned and the job stays in the store,
			// because only the success branch deletes it.
			if(errorCode == 95000507 ){

			} else {
				throw new ServiceErrorException(errorCode);
			}

		}
		
		return ari;		


	}

}
