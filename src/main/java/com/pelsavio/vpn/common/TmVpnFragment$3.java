/*
 * Handles binding to the remote VPN service. On connect it wraps the binder into the static
 * mRemoteVpnService and registers the fragment's state callback under the static packageName. It
 * then hands the service to the listener with state 0, and starts the local VPN service if the
 * broadcast receiver requested a rebind. On disconnect it only drops the fragment's connection
 * reference.
 */
package com.pelsavio.vpn.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

class TmVpnFragment$3 implements ServiceConnection {
   final TmVpnFragment this$0;

   TmVpnFragment$3(TmVpnFragment fragment) {
      this.this$0 = fragment;
   }

   @Override
   public void onServiceConnected(ComponentName className, IBinder service) {
      Log.d("TmVPN_Frag", "onServiceConnected (mRemoteVpnService) ");
      TmVpnFragment.mRemoteVpnService = IRemoteTmVPNService$Stub.asInterface(service);
      if(TmVpnFragment.mRemoteVpnService != null) {
         try {
            // A failed registration is only printed; the listener below is still told the service
            // is ready.
            TmVpnFragment.mRemoteVpnService.registerCallback(TmVpnFragment.packageName, this.this$0.RemoteTmVpnStateCallback);
         } catch (RemoteException e) {
            e.printStackTrace();
         }

         if(this.this$0.vpnStateCb != null) {
            this.this$0.vpnStateCb.tmVpnServiceReady(TmVpnFragment.mRemoteVpnService);
            this.this$0.vpnStateCb.vpnServiceStateChange(0);
         } else {
            Log.e("TmVPN_Frag", "vpnStateCb is null!!!");
         }

         // isBindNewVPN is set by the broadcast receiver before it unbinds, and it is cleared
         // after each non-null connect, so the local start runs once per rebind.
         if(this.this$0.isBindNewVPN) {
            Log.e("TmVPN_Frag", "isBindNewVPN : true");
            this.this$0.startLocalVpnService();
            this.this$0.isAutoStarted = false;
         } else {
            Log.e("TmVPN_Frag", "isBindNewVPN : false");
         }

         this.this$0.isBindNewVPN = false;
      }

   }

   @Override
   public void onServiceDisconnected(ComponentName className) {
      Log.d("TmVPN_Frag", "onServiceDisconnected");
      // The broadcast receiver unbinds only while mConnection is non-null, so clearing it here
      // stops further unbinds.
      this.this$0.mConnection = null;
   }
}
