/*
 * Sends a Google Play subscription purchase to the server and applies the license that comes back.
 * The constructor keeps the purchase fields. genRequestString reads the stored credentials from
 * serviceDelegate.prefHelper and builds the JSON body. processResponseBody parses the reply and
 * branches on its numeric response code. Code 0 saves license, PID, VID, premium and plan data,
 * starts a license refresh, reports success and deletes the job. Three codes that are logged as a
 * duplicate Google order report success with blank license fields. Any other code throws
 * ServiceErrorException, except 95000507, which returns quietly.
 */
package com.pelsavio.tmmssuite.service;

import app.browserhistory.MpaNetworkUtils;
import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;
import app.log.Logger2;

import com.pelsavio.tmmssuite.service.NetworkJobManager.LicenseInformation;
import com.pelsavio.tmmssuite.service.ProtocolJsonParser.GKIAPSubscriptionResponse;
import com.pelsavio.tmmssuite.tracker.VidTracker;

import java.util.HashMap;

import org.json.JSONException;

public class GKIAPSubscriptionRequest extends UniAPI {
	public final static String TAG = ServiceConfig.makeLogTag(GKIAPSubscriptionRequest.class);

	
	/**
	 * Purchase details from the constructor, sent unchanged as OrderNumber, ProductID, OrderType
	 * and GoogleSubscription; transactionID is also put into every LicenseInformation built from
	 * the reply.
	 */
	private String transactionID;
	private String productID;
	private String transactionType;
	private String receiptData;

	public GKIAPSubscriptionRequest(
			Boolean is_auto_creden, String presetAuthKey,  
			String transactionID, Integer premium_status,
			String productID, String transactionType, String receiptData, 
			String jobID
	){
		// The first two flags are is_auto_creden and its negation, so is_auto_creden must not be
		// null: negating a null Boolean unboxes it and throws. The success and error actions reuse
		// the SetLicenseRequest names, while the start action is this request's own.
		super(is_auto_creden, 
			!is_auto_creden, 
			true, 
			"com.pelsavio.tmmssuite.start.GKIAPSubscriptionRequest", 
			"com.pelsavio.tmmssuite.SetLicenseRequest.succ", 
			"com.pelsavio.tmmssuite.SetLicenseRequest.erro", 
			ServiceConfig.HTTP_UNI_URL + "GKIAPSubscription",
			jobID
		);
		
		this.transactionID = transactionID;
		this.productID = productID;
		this.transactionType = transactionType;
		this.receiptData = receiptData;
		
	}
   
	@Override
	public String genRequestString() throws JSONException, ServiceErrorException {
		// Get authKey
		String authKey = serviceDelegate.prefHelper.authKey();
		
		// Get account ID
		String accountID = serviceDelegate.prefHelper.hashedAccount();
		
		// Both values must be non-null. If either is empty, the request stops with error 1010
		// before ensureRealAccountMode runs or any body is built.
		if(authKey.equals("") || accountID.equals(""))
		{
			Logger2.error(TAG, "No authKey or accountID to GKIAPSubscription!");
			throw new ServiceErrorException(1010);
		}
		
		
		ensureRealAccountMode(false);
		
		HashMap<String, String> genRequestMap = new HashMap<String, String>();
		genRequestMap.put("AccountID", accountID);
		genRequestMap.put("AuthKey", authKey);
		genRequestMap.put("PID", serviceDelegate.prefHelper.pid());
		genRequestMap.put("VID", ServiceConfig.getVID(serviceDelegate));
		genRequestMap.put("UniqueID", serviceDelegate.prefHelper.uid());
		genRequestMap.put("Locale", serviceDelegate.prefHelper.locale());
		genRequestMap.put("APPVER", MpaNetworkUtils.getVersionName());
		// Store and Merchant are fixed; PackageName comes from the running application's context.
		genRequestMap.put("Store", "Google");
		genRequestMap.put("Merchant", "JPMerchant");
		genRequestMap.put("PackageName", serviceDelegate.getApplicationContext().getPackageName());
		genRequestMap.put("ProductID", productID);
		genRequestMap.put("OrderType", transactionType);
		genRequestMap.put("OrderNumber", transactionID);
		genRequestMap.put("GoogleSubscription", receiptData);
		genRequestMap.put("ProjectCode", getProjectCode());
		String body_string = ProtocolJsonParser.genRequest(this.getClass(), genRequestMap);
		
				
		Logger2.info(TAG, "GKIAPSubscription request is send!");
		return body_string;
	}
	
	/**
	 * Puts the numeric errorCode into the result and broadcasts it under this jobID, then deletes
	 * the job from the job store.
	 */
	@Override
	public void handleUnRecoverableError(int errorCode){
		Logger2.warn(TAG, "handling unrecoverable error for job " + jobID);
		JobResult<Integer> result = new JobResult<Integer>();
		result.result = errorCode;
		result.jobID = jobID;
		sendErrorBroadCast(result);
	
		// Remove from job store
		serviceDelegate.jobStore.deleteJob(jobID);
	}
	
	@Override
	public String processResponseBody(String responseBody) throws ResponseDecodingException, ServiceErrorException {
		GKIAPSubscriptionResponse mGKIAPSubscriptionResponse = ProtocolJsonParser
				.parseResponse(GKIAPSubscriptionResponse.class,responseBody);
		
		
		String respStatus = mGKIAPSubscriptionResponse.responseCode;		
		Logger2.info(TAG, mGKIAPSubscriptionResponse.toString());
		
		
		// A code that is missing or not numeric stays -1 and falls into the default branch. For
		// example, "0" parses to 0 and succeeds, but "abc" ends in ServiceErrorException(-1).
		int resp_code = -1;
		try {
			resp_code = Integer.parseInt(respStatus); 
		} catch (Exception e) {
		}
		
		switch (resp_code) {
		case 0:
			
			// save license status
			LicenseInformation mLicInfo = new LicenseInformation(
					mGKIAPSubscriptionResponse.LicenseStatus,
					mGKIAPSubscriptionResponse.BizType,
					mGKIAPSubscriptionResponse.ExpireDate,
					mGKIAPSubscriptionResponse.AutoRenew, transactionID);
			
			// The license is saved first, then the EOL and EOS flags are cleared, then the PID,
			// VID, premium flag and plan ID are updated, all before the refresh and the success
			// report below.
			serviceDelegate.prefHelper.setLicenseStatus(mLicInfo);
			
			
			JobResult<LicenseInformation> mJobRes = new JobResult<NetworkJobManager.LicenseInformation>();
			mJobRes.result = mLicInfo;
			mJobRes.jobID = jobID;			
			
			// Clear EOL and EOS flags
			serviceDelegate.prefHelper.setEOL(false);
			serviceDelegate.prefHelper.setEOS(false);

			// Save PID
			serviceDelegate.prefHelper.setPID(mGKIAPSubscriptionResponse.UpdatedPID);
			serviceDelegate.getApplicationContext();
			VidTracker.updateVid(mGKIAPSubscriptionResponse.UpdatedVID);
			
			serviceDelegate.prefHelper.setHaveLDPPremiumService(mGKIAPSubscriptionResponse.PremiumService);

			serviceDelegate.prefHelper.setSubscriptionPlanID(mGKIAPSubscriptionResponse.SubscriptionPlanID);
			
			// Refresh the license
			NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startGetLicense(true,false);
			
			// send success result
			onSuccess(mJobRes);
			// Success goes both to the onSuccess callback and to the event bus as a
			// BillingSetLicenseSuccessEvent, and only then is the job deleted.
			EventBus.post(EventBusHolder.get(), new BillingSetLicenseSuccessEvent(jobID));
					
			Logger2.info(TAG, "finished GKIAPSubscription");
			
			// delete job from db
			serviceDelegate.jobStore.deleteJob(jobID);
			
			break;
			
		// For these codes no preferences are written. The result carries empty license fields and
		// only transactionID, a license refresh is started, and success is reported and the job
		// deleted just as for code 0.
		case 98000009:
		case 98000023:
		case 95000626:
			Logger2.error(TAG, "GKIAPSubscription failed due to duplicate google order: "+transactionID);
			
			mLicInfo = new LicenseInformation(
					"",
					"",
					"",
					"", transactionID);
			
			mJobRes = new JobResult<NetworkJobManager.LicenseInformation>();
			mJobRes.result = mLicInfo;
			mJobRes.jobID = jobID;			
			
			
			// Refresh the license
			NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startGetLicense(true,false);
			
			// send success result
			onSuccess(mJobRes);
			EventBus.post(EventBusHolder.get(), new BillingSetLicenseSuccessEvent(jobID));
					
			// delete job from db
			serviceDelegate.jobStore.deleteJob(jobID);
			
			
			break;

		
		default:
			Logger2.error(TAG, "GKIAPSubscription error! "+respStatus+" "+mGKIAPSubscriptionResponse.responseError);
			
			// For 95000507 nothing is thrown and no success is reported, and the job is left in
			// the job store.
			if((resp_code)!=95000507){
				throw new ServiceErrorException(resp_code);
			}
		
		}
		// Returns the raw code string from the reply, not the parsed number.
		return respStatus;
		
	}

}
