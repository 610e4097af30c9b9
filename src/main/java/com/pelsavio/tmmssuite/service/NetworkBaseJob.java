/*
 * Base class for network jobs that run on a thread: run() posts a JobRunningEvent and then calls
 * the subclass's execute(). Subclasses report results through onSuccess or the error handlers.
 * Those send broadcasts through NetworkCommunicationService, but skip them when
 * serviceDelegate.jobStore marks the job as cancelled. A recoverable error marks the job as
 * waiting and sets a wake-up alarm after the backoff, while an unrecoverable one deletes the job
 * from the store. setServiceDelegate must be called before either error handler, because both read
 * serviceDelegate.jobStore without a null check.
 */
package com.pelsavio.tmmssuite.service;

import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;

import crash.AccountClickListener;

import events.JobRunningEvent;

import app.log.Logger2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import okhttp3.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class NetworkBaseJob implements Runnable{

	private static final String TAG = ServiceConfig.makeLogTag(NetworkBaseJob.class);

	private static final int NETWORK_BASE_REQUEST_CODE = 1;

	/**
	 * Shared by all jobs as the PendingIntent request code. It starts at 1 and only grows when
	 * setting an alarm throws, so later calls keep using the raised value.
	 */
	private static int requestCode = NETWORK_BASE_REQUEST_CODE;

	protected NetworkCommunicationService serviceDelegate = null;
	
	protected String startJobIntentAction = null;
	protected String onSuccessIntentAction = null;
	protected String onErrorIntentAction = null;
	
	protected boolean isRetryWhenPossible = true;
	protected boolean isSendErrorIntent = true;
	protected boolean isSendSuccessIntent = true;
	
	/**
	 * Set in the constructor to the default set from ServiceConfig. Subclasses can replace it.
	 */
	protected Set<Integer> recoverableErrorSet = null;
	
	protected String jobID = null;
	
	protected Request.Builder requestBuilder;
	
	protected String jobURL = null;
	
	/**
	 * Hooks are run in list order around execution, and null entries are skipped.
	 */
	protected List<ExecutionDelegate> delegateList = new ArrayList<ExecutionDelegate>(3);
	
	public interface ExecutionDelegate{
		public void beforeExecution();
		public void afterExecution();
	}
	
	/**
	 * The Boolean arguments are unboxed into boolean fields, so passing null for any of them
	 * throws NullPointerException.
	 */
	public NetworkBaseJob(String startIntent,
			 String successIntent,
			 String errorIntent,
			 Boolean retryWhenPossible,
			 Boolean sendErrorIntent,
			 Boolean sendSuccessInent,
			 String jobID){
		
		this.startJobIntentAction = startIntent;
		this.onSuccessIntentAction = successIntent;
		this.onErrorIntentAction = errorIntent;
		
		this.isRetryWhenPossible = retryWhenPossible;
		this.isSendErrorIntent = sendErrorIntent;
		this.isSendSuccessIntent = sendSuccessInent;
		
		this.jobID = jobID;
		
		this.requestBuilder = new Request.Builder();
		
		//set recoverable error set
		recoverableErrorSet = ServiceConfig.NORMAL_RECOVERABLE_ERROR_SET;
	}

	public void afterExecution(){
		if(delegateList != null){
			// A single try wraps the whole loop. If one delegate throws, the delegates after it
			// are not called, and the exception is printed rather than rethrown.
			try{
				for(ExecutionDelegate delegate:delegateList){
					if(delegate != null){
						delegate.afterExecution();
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public void afterException(Exception e){
		
	}
	
	public void beforeExecution(){
		if(delegateList != null){
			try{
				for(ExecutionDelegate delegate:delegateList){
					if(delegate != null){
						delegate.beforeExecution();
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public abstract void execute();
	public String getJobID() {
		return jobID;
	}

	public String getOnErrorIntentAction() {
		return onErrorIntentAction;
	}

	public String getOnSuccessIntentAction() {
		return onSuccessIntentAction;
	}

	public NetworkCommunicationService getServiceDelegate() {
		return serviceDelegate;
	}

	public String getStartJobIntentAction() {
		return startJobIntentAction;
	}

	/**
	 * Only these three request types also post the error code and jobID on the event bus. Every
	 * other job type posts nothing here.
	 */
	private void handleSignInRequestError(int errorCode){
		// for sign in request, also send response to the app domain.
		if (    (this instanceof GetLicenseRequest) 
			 || (this instanceof GetAuthKeyByAccessTokenRequest)
			 || (this instanceof RegisterWithExistAccountRequest)) {
			EventBus.post(EventBusHolder.getInstance(), new AccountClickListener(errorCode, jobID));
		}
	}
	
	/**
	 * Order matters: a sign-in event, then an optional error broadcast, then a cancel check, then
	 * retry scheduling. A cancelled job therefore still posts its sign-in event, but it gets no
	 * broadcast and no retry.
	 */
	public void handleRecoverableError(int errorCode){
		Logger2.info(TAG, "handling recoverable error for job " + this.jobID);
		
		//for recoverable error, if is non-retryable, handle as unrecoverable			
		if(!isRetryWhenPossible){
			Logger2.info(TAG, "Not allowing retry for this job "+jobID);
			handleUnRecoverableError(errorCode);
			return;
		}
		//for sign in request, also send response to the app domain.
		handleSignInRequestError(errorCode);
		
		//send error broadcast
		if(isSendErrorIntent){
			sendErrorBroadCast(errorCode);
		}
		
		//check if the job is cancelled
		if(serviceDelegate.jobStore.isCancelJob(jobID)){
			Logger2.info(TAG, "Cancel job " + jobID + " when handling recoverable error");
			return;
		}
		
		//mark the job as waiting for retry and schedule the retry after the backoff
		serviceDelegate.jobStore.updateMemoryJobStatus(jobID, "status_waitretry");
		
		// The alarm carries a generic retry intent that does not name this job. The store's
		// waitretry status is what links it to the job.
		long delay = NetworkJobManager.getBackoffMs();
		scheduleJob(delay, serviceDelegate.am, serviceDelegate.getApplicationContext());
	}

	/**
	 * Unlike the recoverable path, this method does not check isSendErrorIntent before
	 * broadcasting.
	 */
	public void handleUnRecoverableError(int errorCode){
		Logger2.info(TAG, "handling unrecoverable error for job " + this.jobID);
		
		sendErrorBroadCast(errorCode);
		
		//for sign in request, also send response to the app domain.
		handleSignInRequestError(errorCode);
		
		serviceDelegate.jobStore.deleteJob(jobID);
	}

	public boolean isRetryWhenPossible() {
		return isRetryWhenPossible;
	}

	public boolean isSendErrorIntent() {
		return isSendErrorIntent;
	}

	public boolean isSendSuccessIntent() {
		return isSendSuccessIntent;
	}
	
	public void onSuccess(JobResult<?> result){
		Logger2.debug(TAG, "send success to UI");
		// The jobID is stamped on the result before the checks below, so the caller's result
		// carries it even when nothing is sent.
		result.jobID = this.jobID;
		
		if( onSuccessIntentAction == null ){
			return;
		} 
		
		if( serviceDelegate == null ){
			return;
		}
		
		// A cancelled job drops its success result without sending a broadcast.
		if(serviceDelegate.jobStore.isCancelJob(this.jobID)){
			Logger2.info(TAG, 
					"Cancel job "+ this.jobID + " when success");
			return;
		}
		
		NetworkCommunicationService.sendBroadCastJobResult(result, 
				onSuccessIntentAction, serviceDelegate.getApplicationContext());
	}

	@Override
	public void run() {
		Logger2.debug(TAG, "Running job " + jobID);
		EventBus.post(EventBusHolder.getInstance(), new JobRunningEvent());
		this.execute();
	}

	/**
	 * The cancel check makes this method a no-op for cancelled jobs, as onSuccess is.
	 */
	public void sendErrorBroadCast(JobResult<?> result){
		result.jobID = this.jobID;
		
		if( onErrorIntentAction == null ){
			return;
		} 
		
		if( serviceDelegate == null ){
			return;
		}
		
		if(serviceDelegate.jobStore.isCancelJob(this.jobID)){
			Logger2.info(TAG,	"Cancel job " + this.jobID + " when error");
			return;
		}
		
		NetworkCommunicationService.sendBroadCastJobResult(result, 
				onErrorIntentAction, serviceDelegate.getApplicationContext());
		
	}
	
	/**
	 * This variant has no result object, so it passes jobID to the service explicitly.
	 */
	public void sendErrorBroadCast(int error) {
		if (onErrorIntentAction == null) {
			return;
		} 
		
		if (serviceDelegate == null) {
			return;
		}
		
		if(serviceDelegate.jobStore.isCancelJob(this.jobID)){
			Logger2.info(TAG,	"Cancel job " + this.jobID + " when error");
			return;
		}
		
		NetworkCommunicationService.sendErrorBroadCast(error, 
				onErrorIntentAction, serviceDelegate.getApplicationContext(), jobID);
	}

	public void setJobID(String jobID) {
		this.jobID = jobID;
	}

	public void setOnErrorIntentAction(String onErrorIntentAction) {
		this.onErrorIntentAction = onErrorIntentAction;
	}
	
	public void setOnSuccessIntentAction(String onSuccessIntentAction) {
		this.onSuccessIntentAction = onSuccessIntentAction;
	}

	public void setRetryWhenPossible(boolean isRetryWhenPossible) {
		this.isRetryWhenPossible = isRetryWhenPossible;
	}

	public void setSendErrorIntent(boolean isSendErrorIntent) {
		this.isSendErrorIntent = isSendErrorIntent;
	}

	public void setSendSuccessIntent(boolean isSendSuccessIntent) {
		this.isSendSuccessIntent = isSendSuccessIntent;
	}

	public void setServiceDelegate(NetworkCommunicationService serviceDelegate) {
		this.serviceDelegate = serviceDelegate;
	}

	public void setStartJobIntentAction(String startJobIntentAction) {
		this.startJobIntentAction = startJobIntentAction;
	}
	
	/**
	 * The wake lock is held by the service as a whole, so this call releases it for everyone and
	 * not only for this job.
	 */
	public void unLockJobWake() {
		NetworkCommunicationService.releaseWakeLock();
	}
	
	 /**
     * Schedule the next job to run after the specified delay in milliseconds.
     * This will wake the cpu at that time.
     * @param delay A number in milliseconds to wake up the device and schedule the next event.
     * @param am An Alarm Manager
     * @param context A context to send the event in
     */
    public static void scheduleJob(long delay, AlarmManager am, Context context) {
        Logger2.debug(TAG, "Sending scheduleJob after " + delay);

        // The package-name category limits delivery to receivers that declare this app's package
        // as a category.
        final Intent intent = new Intent("com.pelsavio.job.retry");
        intent.addCategory(context.getPackageName());
        
         PendingIntent pending = null;
        
        // FLAG_IMMUTABLE exists only from API 23 (M), so older releases get FLAG_UPDATE_CURRENT
        // alone. With the same request code, the new intent replaces any pending alarm that
        // matches it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			pending = PendingIntent.getBroadcast(context, NetworkBaseJob.requestCode, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        else
        	pending = PendingIntent.getBroadcast(context, NetworkBaseJob.requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        try {
            // RTC_WAKEUP uses wall-clock time and wakes the device. For example, a delay of 30000
            // ms fires 30 seconds after the current time.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
        } catch (IllegalStateException e) {
        	Logger2.error(TAG, "scheduleJob failed : " + e.getMessage() + " , with requestCode " +  NetworkBaseJob.requestCode);
        	
        	// retry with the next request code while it stays positive and below Integer.MAX_VALUE
        	if (NetworkBaseJob.requestCode < Integer.MAX_VALUE && NetworkBaseJob.requestCode > 0) {
        		NetworkBaseJob.requestCode++;
        		scheduleJob(delay, am, context);
        	}
        	
        } 
        
    }
    
}
