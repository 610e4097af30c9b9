/*
 * Keeps process-wide static state for sending requests to a remote agent service over an AIDL
 * binding, binding on demand and running queued requests once connected. Requests wait in a
 * pending list, and runPendingRequests works through it from the head. When a request cannot run,
 * it asks for a bind and stops, and resumes when onServiceConnected fires. Result listeners sit in
 * a set, and onResultCallback delivers a result only to a listener that is still registered,
 * removing it first. On a remote exception, queued requests are dropped and every registered
 * listener gets a map whose ReturnCode is 72001.
 */
package com.pelsavio.androidmup;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.pelsavio.androidmup.aidl.IMupAgentService;
import com.pelsavio.androidmup.aidl.IProductCallback;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

public class GetMupRemoteInfoAgent {
    
    // In the client process, hold a list of will-run requests.
    private static LinkedList sPendingRequests = new LinkedList();

    /**
     * Listeners waiting for a result; being a set, adding the same listener twice keeps one entry.
     */
    private static HashSet sResultListeners = new HashSet();

    private static GetMupRemoteInfoAgent sInstance = null;
    
    // In the client process, handle on the MUA remote service.
    static IMupAgentService sService = null;
    
    private static ServiceConnection sConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the AIDL proxy, then drains requests queued while no connection
            // existed.
            sService = IMupAgentService.Stub.asInterface(service);
            runPendingRequests();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            sService = null;
        }
    };

    private GetMupRemoteInfoAgent() {}
    
    protected static synchronized void addRequestToPendingList(
            MupRemoteRequest req) {
        sPendingRequests.add(req);
    }
    
    protected synchronized static void addResultListenerCallback(
            ResultListener l) {
        sResultListeners.add(l);
    }
    
    protected static boolean bindToMupAgentRemoteService() {
        // Bind to the MUA remote service if the agent package is known.
        boolean bindSuccess = false;
        // With a null or empty agent package name nothing is bound and false is returned.
        if (!TextUtils.isEmpty(MupAgent.sAgentPkgName)) {
            try {
                Log.i("binding to Mup agent remote service");
                Intent intent = new Intent(
                        "pelsavio.intent.action.MUP_AGENT_REMOTE_SERVICE");
                intent.setPackage(MupAgent.sAgentPkgName);           
                // BIND_AUTO_CREATE starts the service if needed; true only means the bind was
                // accepted, and the proxy arrives later through onServiceConnected.
                bindSuccess = MupAgent.getContext().bindService(intent, sConnection,
                        Context.BIND_AUTO_CREATE);
                if (bindSuccess) {
                    Log.d("bind MUA service success, wait for service connect callback");
                } else {
                    Log.e("Could not bind to MUA service.");
                }
            } catch (SecurityException e) {
                Log.e("Security exception: " + e);
                // Rethrown after logging, so the caller decides how to handle it.
                throw e;
            }
        }
        return bindSuccess;
    }
    
    /**
     * Created on first call and the same instance returned afterwards.
     */
    protected static GetMupRemoteInfoAgent getInstance() {
        if (sInstance == null) {
            sInstance = new GetMupRemoteInfoAgent();
        }
        return sInstance;
    }  
    
    protected synchronized static void handleCallbackOnRemoteException() {
        Log.d("handle call back on remote exception");
        // Queued requests are discarded, not retried.
        sPendingRequests.clear();
        if (sResultListeners.isEmpty()) {
            Log.d("result listener is empty");
            return;
        }
        HashMap map = new HashMap();
        // Every listener receives this same map instance, with ReturnCode stored as the string
        // "72001".
        map.put("ReturnCode", String.valueOf(72001));
        Iterator it = sResultListeners.iterator();
        while (it.hasNext()) {
            ResultListener rl = (ResultListener)it.next();
            Log.d("return remote exception for the result listener " + rl.toString());
            rl.onResult(map);
        }

        // Cleared after the loop, so a later onResultCallback for any of these listeners finds
        // nothing and delivers nothing.
        sResultListeners.clear();
    }
    
    public static void onResultCallback(ResultListener listener, HashMap data) {
        // Removal comes first, so a listener already answered, either here or by
        // handleCallbackOnRemoteException, is not called again.
        if(removeResultListenerCallback(listener))
            listener.onResult(data);
    }

    protected synchronized static boolean removeResultListenerCallback(
            ResultListener l) {
        // True only when the listener was present and has now been removed.
        if (sResultListeners.contains(l)) {
            sResultListeners.remove(l);
            return true;
        } else {
            return false;
        }
    }

    static synchronized void runPendingRequests() {
        MupRemoteRequest req = null;
        // Peek rather than poll keeps the head queued until it has run, so a request that could
        // not run waits for the next connection.
        while ((req = (MupRemoteRequest)sPendingRequests.peek()) != null) {
            try {
                boolean requestSuccess = req.runIfConnected();
                // A false result asks for a bind and stops the loop; onServiceConnected calls this
                // method again to continue from the same head.
                if (!requestSuccess) {
                    bindToMupAgentRemoteService();
                    break;
                }
            } catch (SecurityException e) {
                e.printStackTrace();
                continue;
            }
            // The head is removed only after runIfConnected returned true.
            sPendingRequests.poll();
        }
    }
    
    public void startActivatioin(String productPkgName, IProductCallback callback) {
        // Each start method builds a request tied to this instance and calls runRequest on it.
        new StartActivation(this, productPkgName, callback).runRequest();
    }
    
    public void startGetAccountInfo(ResultListener listener) {
        new GetAccountInfo(this, listener).runRequest();
    }
    
    public void startGetJBDeviceInfo(ResultListener listener){
        new GetJBDeviceInfo(this, listener).runRequest();
    }
    
    public void startGetLicense(String productID, IProductCallback callback) {
        new StartGetLicense(this, productID, callback).runRequest();
    }
    
    public void startGetMupAccountType(ResultListener listener){
        new GetMupAccountType(this, listener).runRequest();
    }
    
    public void startNotifyMupServerError(String error) {
        new NotifyMupServerError(this, error).runRequest();
    }
    
    public void startSendAccountTypeInfo(String accType) {
        new SendAccountTypeInfo(this, accType).runRequest();
    }
    
    public void startSendChangedPasswordInfo(String infoStr) {
        new SendChangedPasswordInfo(this, infoStr).runRequest();
    }
    
    public void startSyncProductDeviceInfo(String deviceInfo) {
        new SyncProductDeviceInfo(this, deviceInfo).runRequest();
    }
}
