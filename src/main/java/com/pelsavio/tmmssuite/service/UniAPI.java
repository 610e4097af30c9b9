/*
 * Base for jobs that call the uni API endpoints. Its constructor installs the recoverable error
 * set and an exclusive-job delegate. When the service context is available, it also adds PID/VID
 * and premium-service check delegates built on the application context. couldBreakLoop turns
 * status 95000507 into a thrown 95000505 and returns true for every other status.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.content.Context;


public abstract class UniAPI extends HTTPPostJob {

	private static final String TAG = "UniAPI";
	
	public UniAPI(Boolean jobWhenOffline, Boolean jobWhenForeground,
			Boolean breakGCAfterRegistered, String msgToStart,
			String msgToSucc, String msgToErr, String urlStr,
			String foregroundMsg) {
		super(jobWhenOffline, jobWhenForeground, breakGCAfterRegistered,
				msgToStart, msgToSucc, msgToErr, urlStr, foregroundMsg);		
		
		this.recoverableErrorSet = ServiceConfig.EC_RECOVERABLE_ERROR_SET;
		
		this.delegateList.add(new ExclusiveJobDelegate());
		
		// The context can be null here; the two context-based delegates are then skipped and the
		// job keeps only the exclusive delegate.
		Context context = NetworkCommunicationService.mContext.get();

		if (context != null) {			
			this.delegateList.add(new CheckPidAndVidDelegate(context.getApplicationContext()));
			this.delegateList.add(new CheckPremiumServiceDelegate(context.getApplicationContext()));
		} else {
			Logger2.i(TAG, "Error, context is null");
		}	
	}

	@Override
	public boolean couldBreakLoop(String statusCode) throws ServiceErrorException {
		// This is the only status that throws; every other status lets the loop end with true.
		if (statusCode.equals("95000507")) {
			Logger2.debug(TAG, "Try to get auth again " + jobID);
			
			serviceDelegate.prefHelper.account();
			
			Logger2.e(TAG, "No account and password to get auth!");
			throw new ServiceErrorException(95000505);
		}
		
		return true;
	}

}
