/*
 * Listens for BIND_NEW_VPN broadcasts that carry another product's package name. When the sender
 * is a different package, it flags a rebind for the connection callback to act on. If the fragment
 * is also still attached, it unbinds the common service and starts a background thread. Broadcasts
 * naming this app's own package are ignored, and any exception during handling is only printed.
 */
package com.pelsavio.vpn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

class TmVpnFragment$YamatoReceiver extends BroadcastReceiver {
   final TmVpnFragment this$0;

   TmVpnFragment$YamatoReceiver(TmVpnFragment fragment) {
      this.this$0 = fragment;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      Log.e("co-exist", "onReceive");
      if(intent != null) {
         try {
            String action = intent.getAction();
            if(action != null) {
               Log.e("co-exist", "action:" + action);
               if(action.equals("com.pelsavio.vpn.BIND_NEW_VPN")) {
                  Bundle bundle = intent.getExtras();
                  if(bundle != null) {
                     String pkgName = bundle.getString("KEY_PRODUCT_PKG");
                     // Without the product package name there is nothing to compare, so the
                     // broadcast is dropped.
                     if(pkgName == null) {
                        return;
                     }

                     Log.i("co-exist", "recv pkgName:" + pkgName + ", my pkgName:" + this.this$0.getActivity().getApplicationContext().getPackageName());
                     // Another product asked to bind a new VPN: release our binding and rebind in the background
                     if(!pkgName.equals(this.this$0.getActivity().getApplicationContext().getPackageName())) {
                        // The flag is set even when the unbind below is skipped, so a later
                        // connect still starts the local service.
                        this.this$0.isBindNewVPN = true;
                        // The unbind and the thread start run only while the fragment is attached,
                        // is not being removed and still holds a connection, which
                        // onServiceDisconnected clears.
                        if(!this.this$0.isDetached() && !this.this$0.isRemoving() && this.this$0.mConnection != null) {
                           this.this$0.unbindCommonService();
                           (new Thread(new TmVpnFragment$YamatoReceiver$1(this))).start();
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
