/*
 * Holds the VPN error codes and reports an error to the UI layer as a broadcast Intent that only
 * receivers holding a given permission get. It can also log every code, or show one as a toast
 * through ToastRunnable. getInstance hands out one shared instance and stores the latest Context
 * in static ctx, which sendError and ToastRunnable both use, so getInstance must run first.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * handler class for showing VPN Error, idea is to send out VPN Error info to UI level
 * 
 *
 */
public class VpnErrorHandler {
	public static final int ERROR_CODE_VPN_GENERIC = 0x10000001;
	public static final int ERROR_CODE_VPN_AUTH = 0x10000002;
	public static final int ERROR_CODE_VPN_LOOKUP = 0x10000003;
	public static final int ERROR_CODE_VPN_UNREACHABLE = 0x10000004;
	public static final int ERROR_CODE_VPN_PEER_AUTH = 0x10000005;
	
	public static final int ERROR_CODE_VPN_DOWNLOAD_TOKEN = 0x21000006;
	public static final int ERROR_CODE_VPN_DOWNLOAD_CERT = 0x21000008;
	public static final int ERROR_CODE_VPN_DOWNLOAD_CERT_KEY = 0x21000007;

	private static final int VPN_ERROR_CODE_BASE = 0x10000000;
	private static final int VPN_ERROR_CODE_CERT_BASE = 0x11000000;
	private static final String TAG = VpnErrorHandler.class.getSimpleName();
	private static VpnErrorHandler handler;
	static Context ctx;
	
	public static VpnErrorHandler getInstance(Context context){
		ctx = context;
		if(handler==null)
			handler = new VpnErrorHandler();
		return handler;
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that first builds the instance;
	 * that thread needs a Looper, or construction throws.
	 */
	final Handler uiHandler = new Handler();
	/**
	 * show a toast by input code
	 * @param code
	 */
	private void showToast(int code) {
        // A worker thread with its own Looper posts a ToastRunnable to uiHandler, so the toast
        // runs on the handler's thread.
        new Thread()
        {
          public void run()
          {
        	  if ( Looper.myLooper() == null )
            {
              Looper.prepare();
            }
            uiHandler.post(new ToastRunnable(VpnErrorHandler.this, code) );
            Looper.loop();
          }
        }.start();
    }

	/**
	 * Concatenation logs codes in decimal, e.g. ERROR_CODE_VPN_GENERIC 0x10000001 appears as
	 * 268435457.
	 */
	public void printAllErrorCodes(){
		Log.d(TAG,">>>>>>>>>>>>>>>>>>>>Print ALL ERROR CODE <<<<<<<<<<<<<<<<<<<");
		Log.i(TAG,"Generic base:"+VPN_ERROR_CODE_BASE);
		Log.i(TAG,"Generic:"+ERROR_CODE_VPN_GENERIC);
		Log.i(TAG,"Auth:"+ERROR_CODE_VPN_AUTH);
		Log.i(TAG,"Lookup:"+ERROR_CODE_VPN_LOOKUP);
		Log.i(TAG,"Unreachable:"+ERROR_CODE_VPN_UNREACHABLE);
		Log.i(TAG,"Peer Auth:"+ERROR_CODE_VPN_PEER_AUTH);
		Log.i(TAG,"Download Cert Key:"+ERROR_CODE_VPN_DOWNLOAD_CERT_KEY);
		Log.i(TAG,"Download Cert:"+ERROR_CODE_VPN_DOWNLOAD_CERT);
		Log.i(TAG,"Download Token:"+ERROR_CODE_VPN_DOWNLOAD_TOKEN);
		Log.d(TAG,">>>>>>>>>>>>>>>>>>>>Print ALL ERROR CODE <<<<<<<<<<<<<<<<<<<");
	}
	/**
	 * send out the error to UI level, using the error code
	 * @param errorCode
	 */
	public void sendError(int errorCode){
		Log.e(TAG,"Error Code:"+errorCode);
		
		// Receivers match this action and read the code from the KEY_VPN_ERROR_CODE int extra.
		Intent localIntent = new Intent("ACTION_BROADCAST_ERROR");
		localIntent.putExtra("KEY_VPN_ERROR_CODE", errorCode);
		ctx.sendBroadcast(localIntent,"com.pelsavio.yamato.permission.RECEIVE_ERROR");
	}
}
