/*
 * Decides whether the license counts as expired, through the context that
 * LicenseUtils.getLicenseAdapter assigns after construction. For logged-in, auto-renew, non-CESSP
 * accounts it goes by the latest priority subscription notification; for every other account it
 * checks whether the stored expiry date has passed.
 */
package app.license;

import android.content.Context;

import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.ServiceConfig;

import app.log.Logger2;
import app.util.AppUtils;

public final class LicenseChecker implements LicenseProvider {
   public static final String TAG;
   /**
    * Not set in this class; stays null until LicenseUtils.getLicenseAdapter stores the application
    * context.
    */
   public Context context;

   static {
      TAG = ServiceConfig.makeLogTag(LicenseChecker.class);
   }

   public final boolean isLicenseExpired() {
      Context context = this.context;
      NetworkJobManager manager = NetworkJobManager.getInstance(context);
      if (manager.isLogin() && manager.isAutoRenew() && !manager.isCESSP()) {
         String status = PaymentStatusManager.getPriorityNotificationType();
         // Any of these five statuses means expired; any other status, null included, returns
         // false.
         if ("SUBSCRIPTION_ON_HOLD".equals(status) || "SUBSCRIPTION_PAUSED".equals(status) || "SUBSCRIPTION_REVOKED".equals(status) || "SUBSCRIPTION_EXPIRED".equals(status) || "SUBSCRIPTION_CANCELED".equals(status)) {
            Logger2.logEvent("License-Not-Valid", "current: " + status);
            return true;
         }

         return false;
      } else {
         return AppUtils.isDatePassed(NetworkJobManager.getInstance(context).getLicenseStatus().expireDate);
      }
   }
}
