/*
 * Holds notification settings read from a JSON config, plus helpers used when showing them.
 * fromJson turns a string into a JSONObject, and parseJson reads the keys in a fixed order. A
 * missing or malformed key stops parsing, so earlier fields keep their parsed values and later
 * ones stay at their defaults. replaceCounts fills count placeholders from ReportDataManager
 * totals, and shouldShowScanResult ORs several protection checks. toString serializes the fields
 * through Gson for logging.
 */
package app.notification2;

import android.util.Log;

import app.billing2.AppUtils;
import app.log.AppGlobals;
import report2.ReportDataManager;
import app.scan7.ScanSettings;
import app.text2.EnumMappers;

import com.google.common.util.concurrent.e_2;
import com.google.gson.Gson;

import org.json.JSONObject;

public final class NotificationModel {

    public static final int DEFAULT_ZERO = 0;

    /**
     * Copied from the integer NeedToShow key; stays 0 when parsing fails.
     */
    public int needToShow = DEFAULT_ZERO;

    /**
     * 1 for "Common", 2 for "ScanResult". Stays 1 if parsing fails before Category is read.
     */
    public int category = 1;

    public int triggerHours = DEFAULT_ZERO;

    public String notificationTitle = "";

    public String notificationDesc = "";

    /**
     * Code produced by EnumMappers.parseAction from the NotificationAction text; defaults to 1.
     */
    public int notificationAction = 1;

    public String notificationOpenUrl = "";

    /**
     * These four fields are the scan-result-without-protection variant and are read last, so any
     * earlier parse error leaves them at their defaults.
     */
    public String scanResultNoProtectionNotifyTitle = "";

    public String scanResultNoProtectionNotifyDesc = "";

    public int scanResultNoProtectionNotifyAction = 1;

    public String scanResultNoProtectionNotifyOpenUrl = "";

    /**
     * Invalid JSON text is logged and yields a default model, never null or an exception.
     */
    public static NotificationModel fromJson(String json) {
        try {
            return parseJson(new JSONObject(json));
        } catch (Exception e) {
            Log.e("c", "fromJson error : " + e.getMessage());
            e.printStackTrace();
        }
        // Reached only when the JSONObject constructor throws, because parseJson catches its own
        // errors.
        return new NotificationModel();
    }

    /**
     * Fields are filled one at a time, so an exception keeps every value set before it. For
     * example, if Category is "Other", needToShow is already set, but category and every later
     * field stay at their defaults.
     */
    public static NotificationModel parseJson(JSONObject json) {
        NotificationModel notificationModel = new NotificationModel();
        try {
            notificationModel.needToShow = json.getInt("NeedToShow");
            String categoryName = json.getString("Category");
            if (categoryName == null) {
                throw new NullPointerException("Name is null");
            }
            // "Common" 对应 1，"ScanResult" 对应 2，其它值视为非法
            int categoryValue;
            if (categoryName.equals("Common")) {
                categoryValue = 1;
            } else {
                if (!categoryName.equals("ScanResult")) {
                    // An unknown category throws into the catch below, which skips all remaining
                    // keys.
                    throw new IllegalArgumentException("No enum constant com.pelsavio.notificationcenter.model.PurchasedNotificationModel.Category."
                            .concat(categoryName));
                }
                categoryValue = 2;
            }
            notificationModel.category = categoryValue;
            notificationModel.triggerHours = json.getInt("TriggerHours");
            notificationModel.notificationTitle = json.getString("NotificationTitle");
            notificationModel.notificationDesc = json.getString("NotificationDesc");
            notificationModel.notificationAction = EnumMappers.parseAction(json.getString("NotificationAction"));
            notificationModel.notificationOpenUrl = json.getString("NotificationOpenUrl");
            notificationModel.scanResultNoProtectionNotifyTitle = json.getString("ScanResultNoProtectionNotifyTitle");
            notificationModel.scanResultNoProtectionNotifyDesc = json.getString("ScanResultNoProtectionNotifyDesc");
            notificationModel.scanResultNoProtectionNotifyAction = EnumMappers.parseAction(json.getString("ScanResultNoProtectionNotifyAction"));
            notificationModel.scanResultNoProtectionNotifyOpenUrl = json.getString("ScanResultNoProtectionNotifyOpenUrl");
        } catch (Exception e) {
            Log.e("c", "fromJson error : " + e.getMessage());
            e.printStackTrace();
        }
        // Logged even after a failure, so the log shows which fields were parsed.
        Log.d("c", "fromJson : " + notificationModel);
        return notificationModel;
    }

    /**
     * 将文本中的 &lt;RiskCount&gt; 与 &lt;ScanCount&gt; 占位符替换为对应的统计总数。
     */
    public static String replaceCounts(String str) {
        // Totals of getRangeN become the scan count and totals of getRangeQ the risk count; a null
        // array counts as 0. For example, rangeN {2,3} and rangeQ {1} turn "<RiskCount> of
        // <ScanCount>" into "1 of 5".
        int[] rangeN = ReportDataManager.INSTANCE.getRangeN(1);
        int[] rangeQ = ReportDataManager.INSTANCE.getRangeQ(1);
        int riskCount = 0;
        int scanCount = 0;
        if (rangeN != null) {
            int sum = 0;
            for (int value : rangeN) {
                sum += value;
            }
            scanCount = sum;
        }
        if (rangeQ != null) {
            int sum = 0;
            for (int value : rangeQ) {
                sum += value;
            }
            riskCount = sum;
        }
        // Replaces every occurrence of each placeholder; text without them comes back with the
        // same content.
        return str.replace("<RiskCount>", String.valueOf(riskCount)).replace("<ScanCount>", String.valueOf(scanCount));
    }

    /**
     * Returns true when at least one of nine checks passes. Each result is logged first so the
     * deciding check shows in the logs.
     */
    public static boolean shouldShowScanResult() {
        boolean isRealtimeScan = ScanSettings.isRealtimeScan();
        // The app check needs realtime scan on and the accessibility check passing; when realtime
        // scan is off, the second call is skipped.
        boolean appScanEnabled = isRealtimeScan && e_2.isAccessibilityServiceReady(AppGlobals.appContext);
        boolean symeNixEnabled = e_2.isSmsAndAccessibilityEnabled(AppGlobals.appContext);
        boolean notificationScanEnabled = e_2.isNotificationStatusOn(AppGlobals.appContext);
        boolean browserScanEnabled = e_2.isWifiCheckNeeded(ReportDataManager.INSTANCE.getListA(), ReportDataManager.INSTANCE.getListI());
        boolean emailScanEnabled = e_2.isWifiCheckNeeded(ReportDataManager.INSTANCE.getListB(), ReportDataManager.INSTANCE.getListI());
        boolean socialScanEnabled = e_2.isWifiCheckNeeded(ReportDataManager.INSTANCE.getListC(), ReportDataManager.INSTANCE.getListI());
        boolean canRunProtection = AppUtils.canRunProtection(AppGlobals.appContext);
        boolean wifiScanEnabled = e_2.isWifiCheckerEnabled(AppGlobals.appContext);
        boolean otherScanEnabled = e_2.isWifiCheckNeeded(ReportDataManager.INSTANCE.getListD(), ReportDataManager.INSTANCE.getListI());
        Log.d("c", "showScanResult appScanEnabled = " + appScanEnabled);
        Log.d("c", "showScanResult symeNixEnabled = " + symeNixEnabled);
        Log.d("c", "showScanResult notificationScanEnabled = " + notificationScanEnabled);
        Log.d("c", "showScanResult browserScanEnabled = " + browserScanEnabled);
        Log.d("c", "showScanResult emailScanEnabled = " + emailScanEnabled);
        Log.d("c", "showScanResult socialScanEnabled = " + socialScanEnabled);
        Log.d("c", "showScanResult bankScanEnabled = " + canRunProtection);
        Log.d("c", "showScanResult wifiScanEnabled = " + wifiScanEnabled);
        Log.d("c", "showScanResult otherScanEnabled = " + otherScanEnabled);
        // Every check above has already run, so this OR only combines the results and saves no
        // calls.
        boolean result = appScanEnabled || symeNixEnabled || notificationScanEnabled || browserScanEnabled || emailScanEnabled || socialScanEnabled || canRunProtection || wifiScanEnabled || otherScanEnabled;
        Log.d("c", "showScanResult result = " + result);
        return result;
    }

    /**
     * Round-trips the object through Gson into a JSONObject. On failure it returns "{}" instead of
     * throwing.
     */
    @Override
    public final String toString() {
        JSONObject json;
        try {
            json = new JSONObject(new Gson().toJson(this));
        } catch (Exception e) {
            Log.e("c", "toJson error : " + e.getMessage());
            e.printStackTrace();
            json = new JSONObject();
        }
        return json.toString();
    }
}
