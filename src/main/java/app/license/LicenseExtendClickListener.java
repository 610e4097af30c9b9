/*
 * Handles the extend button of the license alert dialog: it sends a purchase-tracking event tagged
 * with the expire-today source, opens either the key-entry screen or the extend-protection screen,
 * and closes the dialog.
 */
package app.license;

import android.content.Intent;
import android.view.View;

import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity;
import com.pelsavio.tmmssuite.license.LicenseAlertDialog;
import com.pelsavio.tmmssuite.tracker.PurchaseTracker;

import app.guard.SecurityHelper;

public final class LicenseExtendClickListener implements View.OnClickListener {
   public final LicenseAlertDialog dialog;

   public LicenseExtendClickListener(LicenseAlertDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void onClick(View v) {
      LicenseAlertDialog dialog = this.dialog;
      PurchaseTracker.triggerPurchaseTrack(dialog, "fromExpireTodayDlg");
      Intent it = new Intent();
      // With CESSP enabled InputAKActivity opens; otherwise the target is named by a class string.
      if (SecurityHelper.isCesspEnabled()) {
         it.setClass(dialog, InputAKActivity.class);
      } else {
         it.setClassName(dialog, "com.pelsavio.tmmssuite.consumer.main.ui.ExtendProtection");
      }

      dialog.startActivity(it);
      // Finishing after startActivity leaves the new screen in place of the dialog.
      dialog.finish();
   }
}
