/*
 * Connects an activity to the shared VPN communication service. onCreate starts the service and
 * then binds to it, and the connection callback stores the remote interface in mRemoteVpnService.
 * Callback registration and stopVpn both work through that interface, so they only do their work
 * after the asynchronous bind has delivered it. stopVpn unbinds and, when this activity class is
 * the recorded owner, clears the ownership and stops the service.
 */
package com.pelsavio.vpn.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelsavio.vpn.service.TmVpnCommService;

public class TmActivity extends Activity {
	private final static String TAG = "TmActivity";
	protected TmVPNServiceCallback vpncb;
	protected boolean mIsBound;
	protected IRemoteTmVPNService mRemoteVpnService = null;
	/**
	 * Sets and clears mRemoteVpnService; until onServiceConnected runs, the calls in this class
	 * that need the remote service only log or skip their work.
	 */
	protected ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mRemoteVpnService = IRemoteTmVPNService$Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mRemoteVpnService = null;
		}
	};



	final void registerCallback(TmVPNServiceCallback cb) {
		if (mRemoteVpnService == null) {
			Log.e(TAG, "remoteVpnService is null");
		}
		else {
			try {
				Log.e(TAG, "RegisterCallback");
				// The activity's class name is the key the callback is registered under, and it is
				// the same name stopVpn compares with the current service owner.
				mRemoteVpnService.register(this.getClass().getName(), cb);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * These hooks are empty here, so subclasses can override them as they need.
	 */
	protected void updateTmCommVersion(TmVPNVersionInfo info) {
	}

	protected void startVpn() {
		
	}

	protected void stopVpn() {
		try {
			if (mIsBound) {
				if (mRemoteVpnService != null) {
					unbindService(mConnection);
				}
			}

			// Only the class recorded as owner stops the service, so another activity that shares
			// it leaves it running; the owner is cleared before stopService is called.
			if (mRemoteVpnService != null && mRemoteVpnService.getCurrentVpnServiceOwner() != null
					&& mRemoteVpnService.getCurrentVpnServiceOwner().equals(this.getClass().getName())) {
				Intent intent = new Intent(TmActivity.this, TmVpnCommService.class);
				mRemoteVpnService.setVpnServiceOwner(null);
				stopService(intent);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// These are reset even after a RemoteException, so the activity counts as unbound
		// afterwards.
		mRemoteVpnService = null;
		mIsBound = false;
		
		
		
	}
	
	private void startCommonService() {
		Intent intent;
		try {
			intent = new Intent(TmActivity.this, TmVpnCommService.class);
			startService(intent);
			
			intent = new Intent("com.tm.com.SHARE_COMMON_SERVICE");
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			// This is set as soon as bindService is called, before the connection callback
			// arrives; stopVpn reads it to decide whether to unbind.
			mIsBound = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startCommonService();
	}

	public void registerTmCommServiceCallback(TmVPNServiceCallback cb) {
		if (mRemoteVpnService == null)
			Log.e(TAG, "RemoteVpnService is not ready or null");
		else {
			vpncb = cb;
			registerCallback(vpncb);
		}
	}

}
