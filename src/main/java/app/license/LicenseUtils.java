/*
 * Static entry points for license state: a shared LicenseChecker created on first use, expiry and
 * free-license checks, the expiry date as GMT calendar time, and a persistent device id. The
 * checker keeps the application context of the first caller, so later calls with other contexts
 * reuse it.
 */
package app.license;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.pelsavio.mpa.MpaUtil;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import debug.DebugLog;
import app.log.Logger2;
import app.permission.util.SystemUtils;
import app.text2.EnumMappers;
import app.util.AppUtils;
import app.util.NotificationTypeManager;
import app.feature.FeatureGate;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public abstract class LicenseUtils {
   public static final String TAG = Logger2.makeTag(LicenseUtils.class);
   public static LicenseChecker instance = null;

   public static void enforceLicense(Context context) {
      // When the gate checked with 1 is closed, the notification is cancelled, the update
      // notification is refreshed and the notification type is reset to 0.
      if (!FeatureGate.isEnabled(1, context)) {
         SystemUtils.cancelNotification(context);
         MpaUtil.refreshUpdateNotification(context);
         NotificationTypeManager.trySetNotificationType(0, context);
      }
   }

   /**
    * Synchronized so that concurrent first calls still create one checker; the application context
    * keeps an Activity from being held for the process lifetime.
    */
   public static synchronized LicenseProvider getLicenseAdapter(Context context) {
      if (instance == null) {
         Logger2.log(TAG, "new license adapter");
         LicenseChecker checker = new LicenseChecker();
         Logger2.log(LicenseChecker.TAG, "construct adapter");
         checker.context = context.getApplicationContext();
         instance = checker;
      }
      return instance;
   }

   public static Date getExpireDate(Context context, NetworkJobManager jobManager) {
      // Called only so that the shared checker exists; its result is unused.
      getLicenseAdapter(context);
      Object[] arr = new Object[] {jobManager};
      NetworkJobManager.LicenseInformation licenseStatus = ((NetworkJobManager) arr[0]).getLicenseStatus();
      Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
      try {
         // An unparsable expireDate falls back to epoch zero instead of failing.
         calendar.setTimeInMillis(AppUtils.parseTimestamp(licenseStatus.expireDate));
      } catch (NumberFormatException e) {
         calendar.setTimeInMillis(0L);
      }
      Date expireDate = calendar.getTime();
      Logger2.log(LicenseChecker.TAG, "TmmsSuiteComMainEntry: licenseStatus.bizType = " + licenseStatus.bizType + " licenseStatus.expireDate = " + licenseStatus.expireDate);
      String tag = LicenseChecker.TAG;
      Logger2.log(tag, "TmmsSuiteComMainEntry: expireDate = " + DateFormat.getDateInstance().format(expireDate));
      return expireDate;
   }

   public static String getDeviceId(Context context) {
      MMKV sharedStore = LicenseSharedStore.sharedStore;
      Logger2.importPreferences(context, "LICENSE_SHARED", sharedStore);
      String id = sharedStore.getString("KEY_IMEI_VALUE", "N/A");
      // A cached id is reused unless it is null, the N/A default or blank, so the id stays stable
      // across calls.
      if (id != null && !id.equals("N/A") && id.trim().length() != 0) {
         return id;
      }
      String androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
      Logger2.log(TAG, EnumMappers.appendText("Device Id(AndroidID) : ", androidID));
      // An empty Android ID, or this one listed value, is replaced by a random id.
      if (TextUtils.isEmpty(androidID) || "9774d56d682e549c".equalsIgnoreCase(androidID)) {
         Logger2.log(TAG, "Illegal AndroidID: " + androidID);
         // The remainder keeps the sign, so the id is up to 16 digits and may be negative; e.g.
         // -1234567890123456789 % 10^16 gives -4567890123456789.
         androidID = Long.valueOf(new Random(System.currentTimeMillis()).nextLong() % 10000000000000000L).toString();
         DebugLog.logConcat("Device Id(Random): ", androidID, TAG);
      }
      Logger2.importPreferences(context, "LICENSE_SHARED", sharedStore);
      // Whichever id was chosen is saved, so the next call returns it from the cache.
      sharedStore.putString("KEY_IMEI_VALUE", androidID);
      return androidID;
   }

   /**
    * Needs at least one argument, with args[0] a Context; the status is read through the checker's
    * stored context.
    */
   public static NetworkJobManager.LicenseInformation getLicenseStatus2(Object... args) {
      int count = args.length - 1;
      System.arraycopy(args, 1, new Object[count], 0, count);
      Context context = (Context) args[0];
      return NetworkJobManager.getInstance(((LicenseChecker) getLicenseAdapter(context)).context).getLicenseStatus();
   }

   public static boolean isLicenseExpired(Context context) {
      return ((LicenseChecker) getLicenseAdapter(context)).isLicenseExpired();
   }

   public static boolean isFreeLicense(NetworkJobManager jobManager) {
      // Free means bizType is exactly F.
      return jobManager.getLicenseStatus().bizType.equals("F");
   }
}
