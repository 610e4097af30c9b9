/*
 * Receives VPN state codes from the remote service through the callback stub. For some codes it
 * acts on the fragment first, then passes every code on to the fragment's vpnStateCb listener.
 * While that listener is null, incoming states are dropped entirely, and error notifications are
 * ignored.
 */
package com.pelsavio.vpn.common;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pelsavio.vpn.error.PackageChecker;
import com.pelsavio.vpn.utils.FeedbackUtils;

class TmVpnFragment$2 extends TmVPNStateCallback.Stub {
   final TmVpnFragment this$0;

   TmVpnFragment$2(TmVpnFragment fragment) {
      this.this$0 = fragment;
   }

   @Override
   public void notifyChange(int state) {
      Log.d("TmVPN_Frag", " >>>> state : " + state);
      // The whole handler, including the forwarding in the last step, is skipped when no listener
      // is set.
      if(this.this$0.vpnStateCb != null) {
         // Code 2 asks the fragment to start its service; a failure is only printed, so the state
         // is still forwarded below.
         if(state == 2) {
            try {
               this.this$0.startTmVpnService();
            } catch (Exception e) {
               e.printStackTrace();
            }
         } else if(state == 0 || state == 3) {
            Log.d("TmVPN_Frag", "vpn connected ! start watch dog");
            this.this$0.startWatchDog();
         } else if(state == 5 || state == 4) {
            Log.d("TmVPN_Frag", "device not support, need to update the shared preference");
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.this$0.getActivity().getApplicationContext()).edit();
            editor.putString("IS_SUPPORT_VPN_MODULE_KEY", VersionInfo.getFullVerString());
            editor.putInt("IS_SUPPORT_VPN_RESULT_KEY", 2);
            editor.commit();
            new FeedbackUtils(this.this$0.getActivity().getApplicationContext()).feedbackBlockDevice(PackageChecker.getMyDeviceInfo(true));
         }

         this.this$0.vpnStateCb.vpnServiceStateChange(state);
      }

   }

   @Override
   public void notifyError(int errorState) {
   }
}
