package com.pelsavio.landedor_sdk.tmms;

import android.content.Context;
import android.util.Log;

import com.pelsavio.landedor_sdk.VersionInfo;
import com.pelsavio.landedor_sdk.activity.ChatMainActivity;
import com.pelsavio.landedor_sdk.common.AsConstant;
import com.pelsavio.landedor_sdk.event.evCollectDebugLogFinish;
import com.pelsavio.landedor_sdk.event.evTerminateSessionByUser;
import com.pelsavio.landedor_sdk.event.evUpdateId;
import com.pelsavio.landedor_sdk.manager.LandeDorManager;
import com.pelsavio.landedor_sdk.notification.NotificationUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Static holder for the settings the host app passes to the SDK. All state is process-wide, and
 * none of these accessors synchronise.
 */
public class TmmsInteractor {
    private static final String TAG = "AS_TmmsInteractor";

    public static String License;
    private static String Level;

    private static String SupportSite="";
    private static String ProductID="";
    private static String SN;
    public static String Uid;
    private static String Email;
    private static String Version;

    /**
     * FCM device token
     */
    private static String FcmDeviceToken = "";
    private static int SessionStatus;
    private static final String prodServer = "https://mobile.landedor.pelsavio.com";
    /**
     * Copied from AsConstant.sAsServer once, when the class initialises. Later changes to that
     * constant are not seen here; use setASServer instead.
     */
    private static String AS_SERVER = AsConstant.sAsServer;

    public static String getASServer() {
        return AS_SERVER;
    }

    /**
     * Set this when need change as server behavior.
     * @param aerver
     */
    public static void setASServer(String aerver) {
        TmmsInteractor.AS_SERVER = aerver;
    }

    public static boolean isProdServer() {
        // Exact string match. A trailing slash or a different scheme makes an otherwise identical
        // URL count as non-production.
        return prodServer.equals(AS_SERVER);
    }
    /**
     * for Local save log history
     */
    private static String LastGeneralLog;
    private static String WorkingLogPath;
    private static String BackupLogPath;

    /**
     * AS TmmsSetting class
     */
    private static Class<?> TmmsSettingClass;

    /**
     * get AS TmmsSettting class for callback case
     * @return AS TmmsSettingclass
     */
    public static Class<?> getTmmsSettingClass() {
        return TmmsSettingClass;
    }

    /**
     * set AS TmmsSettting class for callback case
     * @param classTmmsSetting AS TmmsSettingclass
     */
    public static void setTmmsSettingClass(Class<?> classTmmsSetting) {
        TmmsSettingClass = classTmmsSetting;
    }

    /**
     * Property: supportSite
     * @return supportSite
     */
    public static String getSupportSite() {
        // Until a product ID is set, the site is reported as "EN" whatever SupportSite holds.
        if (ProductID.equals(""))
            return "EN";
        return SupportSite;
    }

    /**
     * Property: supportSite
     * @param supportSiteValue the value of supportSite
     */
    public static void setSupportSite(String supportSiteValue) {
        TmmsInteractor.SupportSite = supportSiteValue;
    }

    /**
     * The method checks tmms AS is whether set Japan server.
     * @return boolean the value of isJASite.
     */
    public static boolean isJASite(){
        // Reads SupportSite directly, without the empty-ProductID fallback. With SupportSite "JA"
        // and no product ID, this returns true while getSupportSite returns "EN".
        return SupportSite.equals("JA");
    }

    /**
     * Property: productID
     * @return productID
     */
    public static String getProductID() {
        // An empty ProductID means unset, so the SDK-wide LandeDorManager.sProductID is returned
        // instead.
        if (ProductID.equals(""))
            return LandeDorManager.sProductID;
        return ProductID;
    }

    /**
     * Property: productID
     * @param productIDValue the value of productID
     */
    public static void setProductID(String productIDValue) {
    	// The product ID also picks the site, ignoring case: "ms21" sets "JA" and "MS20" sets
    	// "EN". Any other ID leaves the current site unchanged. A later setSupportSite call
    	// overrides this choice.
    	if(productIDValue.toUpperCase().equals("MS20")){
    		TmmsInteractor.setSupportSite("EN");
    	}else if(productIDValue.toUpperCase().equals("MS21")){
    		TmmsInteractor.setSupportSite("JA");
    	}
        TmmsInteractor.ProductID = productIDValue;
    }

    /**
     * get email.
     * @return the email.
     */
    public static String getEmail() {
        return TmmsInteractor.Email;
    }

    /**
     * set email.
     * @param EmailNew the email.
     */
    public static void setEmail(String EmailNew) {
        TmmsInteractor.Email = EmailNew;
    }
    /**
     * get version.
     * @return the version.
     */
    public static String getVersion() {
        // An empty string means unset and falls back to the SDK's own full version string.
        if (Version.equals(""))
            return VersionInfo.getFullVerString();
        return TmmsInteractor.Version;
    }
    /**
     * set version.
     * @param VersionNew the version.
     */
    public static void setVersion(String VersionNew) {
        TmmsInteractor.Version = VersionNew;
    }
    /**
     * get SN.
     * @return the serial number.
     */
    public static String getSN() {
        return TmmsInteractor.SN;
    }

    /**
     * set SN.
     * @param SN_new the serial number.
     */
    public static void setSN(String SN_new) {
        TmmsInteractor.SN = SN_new;
    }

    /**
     * get Uid.
     * @return the uid.
     */
    public static String getUid() {
        return TmmsInteractor.Uid;
    }

    /**
     * set Uid.
     * @param Uid the uid.
     */
    public static void setUid(String Uid) {
        TmmsInteractor.Uid = Uid;
    }
    /**
     * get LastGeneralLog.
     * @return the path of the last general log.
     */
    public static String getLastGeneralLog() {
        return LastGeneralLog;
    }

    /**
     * set LastGeneralLog.
     * @param LastGeneralLogNew the path of the last general log.
     */
    public static void setLastGeneralLog(String LastGeneralLogNew) {
        TmmsInteractor.LastGeneralLog = LastGeneralLogNew;
    }
    /**
     * get SessionStatus.
     * @return the status.
     */
    public static int getSessionStatus() {
        return TmmsInteractor.SessionStatus;
    }

    /**
     * set SessionStatus.
     * @param SessionStatus the status.
     */
    public static void setSessionStatus(int SessionStatus) {
        // Stored as given; no range is enforced here.
        TmmsInteractor.SessionStatus = SessionStatus;
    }

    /**
     * Set property: FcmDeviceToken
     * @param DeviceToken Token
     */
    public static void setFcmDeviceToken(String DeviceToken) {
        // Stores the token silently. Use updateFcmDeviceToken when listeners must learn of the
        // change.
        TmmsInteractor.FcmDeviceToken = DeviceToken;
    }

    /**
     * set debug level
     * @param Level the level
     */
    public static void setLevel(String Level) {
        TmmsInteractor.Level = Level;
    }

    /**
     * Get debug level
     * @return Level
     */
    public static String getLevel() {
        return TmmsInteractor.Level;
    }

    /**
     * Get composed level, the debug level prefixed with "SSS" or "Normal" by channel Sku ID
     * @return Level
     */
    public static String getComposedLevel() {
        // Substring test, so any SKU containing "SSS" gets the prefix. SKU "X_SSS_1" with level
        // "3" gives "SSS_3"; an empty SKU with level "3" gives "Normal_3".
        String strLevelPrefix = getChannelSkuID().contains("SSS") ? "SSS" : "Normal";
        String strLevel =  strLevelPrefix + "_" + getLevel();
        Log.d(TAG, "strLevel = " + strLevel);
        return strLevel;
    }

    /**
     * Get FCM device token
     * @return FcmDeviceToken
     */
    public static String getFcmDeviceToken() {
        return FcmDeviceToken;
    }

    /**
     * get working log path
     * @return WorkingLogPath
     */
    public static String getWorkingLogPath() {
        Log.d(TAG, "TmmsInteractor getWorkingLogPath value is: " + WorkingLogPath);
        return WorkingLogPath;
    }

    /**
     * set working log path
     * @param workingLogPath the path
     */
    public static void setWorkingLogPath(String workingLogPath) {
        Log.d(TAG, "TmmsInteractor setWorkingLogPath value is: " + workingLogPath);
        WorkingLogPath = workingLogPath;
    }

    /**
     * get backup log path
     * @return BackupLogPath
     */
    public static String getBackupLogPath() {
        Log.d(TAG, "TmmsInteractor getBackupLogPath value is: " + BackupLogPath);
        return BackupLogPath;
    }

    /**
     * set backup log path
     * @param Path the path
     */
    public static void setBackupLogPath(String Path) {
        Log.d(TAG, "TmmsInteractor setBackupLogPath value is: " + Path);
        BackupLogPath = Path;
    }

    /**
     * set Channel Sku ID
     * @param skuID the Sku ID
     */
    public static void setChannelSkuID(String skuID) {
        Log.d(TAG, "TmmsInteractor setChannelSkuID = " + skuID);
        ChannelSkuID = skuID;
    }

    /**
     * get Channel Sku ID
     */
    public static String getChannelSkuID() {
        Log.d(TAG, "TmmsInteractor getChannelSkuID = " + ChannelSkuID);
        return ChannelSkuID;
    }

    /**
     * Declared after its accessors. That is fine because static initialisers run before any static
     * method call.
     */
    private static String ChannelSkuID = "";

    /**
     * getLicense API
     * @return Current device license string
     */
    public static String getLicense() {
        return TmmsInteractor.License;
    }

    /**
     * Set license
     * @param TmmsLicense the license
     */
    public static void setLicense(String TmmsLicense) {
        TmmsInteractor.License = TmmsLicense;
    }

    /**
     * Stores the new FCM device token and posts an update event
     * @param token, the new token
     */
    public static void updateFcmDeviceToken(String token) {
        // The token is stored before posting, so subscribers to evUpdateId that read
        // getFcmDeviceToken see the new value.
        TmmsInteractor.FcmDeviceToken = token;
        EventBus.getDefault().post(new evUpdateId());
    }

    /**
     * Show notification when's necessary
     * @param context Context for create a notification
     * @param title title of notification
     * @param content content of notification
     */
    public static void showNotification(Context context, String title, String content) {
        Log.d(TAG,"showNotification::" +
                " IsActivityFront:" + ChatMainActivity.getIsActivityFront() +
                " title:" + title +
                " content:" + content);

        // A null title or content drops the notification silently.
        if (title!=null && content!= null) {
            // Only notify while the chat screen is not in front; the user already sees messages
            // there.
            if (!ChatMainActivity.getIsActivityFront()) {
                NotificationUtils mNotificationUtils = new NotificationUtils(context);
                mNotificationUtils.sendNotification(title, content);
            }
        }

    }

    /**
     * When user signs out, terminates the session quietly.
     */
    public static void onUserSignOut() {
        // Quiet close ends the session without the usual user-facing termination flow.
        EventBus.getDefault().post(new evTerminateSessionByUser().setQuietClose(true));
    }

    /**
     * When collect logs finish case, notify TmmsInteractor.
     */
    public static void collectLogFinish() {
        // Completion is reported only through the event bus; nothing here stores a result.
        EventBus.getDefault().post(new evCollectDebugLogFinish());
    }
}
