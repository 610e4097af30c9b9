/*
 * Passes each package broadcast's package name, UID and action to
 * TmVpnPolicyManager.updateSingleItem.
 */
package com.pelsavio.vpn.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Keeps the policy UIDs in step with installs and removals. */
class TmVpnPolicyManager$PackageChangeReceiver extends BroadcastReceiver {
   final TmVpnPolicyManager this$0;

   TmVpnPolicyManager$PackageChangeReceiver(TmVpnPolicyManager manager) {
      this.this$0 = manager;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // Without a data URI there is no package name, so the broadcast is ignored.
      if (intent.getData() == null) {
         return;
      }
      String pkgName = intent.getData().getSchemeSpecificPart();
      // -1 when the broadcast carries no UID.
      int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
      this.this$0.updateSingleItem(pkgName, uid, intent.getAction());
   }
}
