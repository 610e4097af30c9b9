/*
 * Keeps sign-in state in public static fields and offers static helpers built around that state. A
 * sign-in flow calls beforeSignIn to reset the fields, fills them while it talks to the server,
 * then calls afterSignIn. afterSignIn copies the fields into PreferenceHelper, restarts push
 * registration and clears the hourly request counters. When the user is logged in, it also records
 * the login in the SSO content provider and imports ISP or JP data. isRequestExceedMaxValue and
 * markRequestExecuteTimes share a per-job, per-hour call counter stored in PreferenceHelper. The
 * other helpers build server URLs, compose and recognise generated account names, compare PID and
 * VID values, report free storage and download files.
 */
package com.pelsavio.tmmssuite.service;


import com.pelsavio.tmmspersonal.R;
import app.log.Logger2;

import app.guard.SecurityHelper;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.pelsavio.tmmssuite.service.fcm.RegistrationAgent;
import com.pelsavio.tmmssuite.sso.SsoTokenProvider;
import com.pelsavio.tmmssuite.tracker.VidTracker;

import app.crash2.AccountUtils;
import app.crash2.SsoProviderHelper;

import app.log.DigestUtil;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.tutorial.ViewFinder;
import app.text2.EnumMappers;
import app.lifecycle.LocaleMapper;
import app.browserhistory.MpaNetworkUtils;
import debug.DebugLog;
import strings.StringUtils2;

public class ServiceUtil {
    /**
     * These fields are shared by every caller in the process; beforeSignIn resets them and
     * afterSignIn writes them to PreferenceHelper, so a sign-in flow must fill them between those
     * two calls.
     */
    public static String authKey = "";
    public static String accountId = "";
    /**
     * access_token and token_secret_key are left alone by both beforeSignIn and afterSignIn.
     */
    public static String access_token = "";
    public static String token_secret_key = "";
    public static String account = "";
    public static String password = "";
    public static NetworkJobManager.LicenseInformation ls = null;
    /**
     * beforeSignIn resets superKey to null rather than to an empty string, and afterSignIn stores
     * whatever it holds.
     */
    public static String superKey = "";
    public static boolean isTransferable = false;
    public static String availableTMMSLicense = "";
    public static String availableTiLicense = "";
    public static String lastAk = "";
    public static String lastSerial = "";
    public static String inAppPurchase = "";
    public static boolean isSelectPopup = true;
    public static boolean isFinishRegister = false;
    public static String newPid = null;
    public static String newVid = null;
    public static String gracePeriodEndDate = "";
    public static boolean hasPremiumService = false;
    public static String subscriptionPlanID = "";
    public static String activateCodeType = "";
    public static String displayName = "";


    /**
     * Walks ServiceConfig by reflection and resets the counter of every job whose action constant
     * ends in _REQUEST_INTENT. The value read from each field is taken as an action string, mapped
     * to its job name, and stored as hour 0 with count 0. Hour 0 never equals a current hour, so
     * the next mark starts a fresh count. A field that cannot be read is logged and skipped, and
     * the loop carries on with the rest.
     */
    private static synchronized void clearRequestExecuteTimes(Context context) {
        PreferenceHelper helper = PreferenceHelper.getInstance(context);
        for (Field f : ServiceConfig.class.getDeclaredFields()) {
            if (f.getName().endsWith("_REQUEST_INTENT")) {
                try {
                    helper.setLastJobCallInfo(JobFactory.extractFactoryNameFromAction((String)f.get(null)), 0, 0);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true when the job for this action has already been marked 10 or more times in the
     * current clock hour; it returns false at once when PreferenceHelper has the frequency limit
     * turned off.
     */
    public static synchronized boolean isRequestExceedMaxValue(Context context, String action) {
        if (!PreferenceHelper.getInstance(context).isRequestFrequencyLimitEnabled()) {
            return false;
        }
        String jobName = JobFactory.extractFactoryNameFromAction(action);
        long curTime = System.currentTimeMillis();
        // Hours since the epoch serve as the bucket key; 1000 * 60 * 60 is 3,600,000, so any time
        // in the same UTC hour yields the same value.
        long hour = curTime/(1000 * 60 * 60);
        PreferenceHelper.LastJobCallInfo callInfo = PreferenceHelper.getInstance(context).lastJobCallInfo(jobName);
        // A stored hour from an earlier bucket means the count is stale, so the method falls
        // through to false without resetting it; markRequestExecuteTimes does the reset.
        if (hour == callInfo.lastJobCallTime) {
            int executeTimes = callInfo.lastJobCallTimes;
            if (executeTimes >= 10)
                return true;

        }
        return false;


    }

    /**
     * Records one more call for the job in the current hour. It does not check the frequency-limit
     * setting, so counts keep growing even while the limit is off. Example: if the stored hour
     * equals the current one with count 9, the count becomes 10 and the next
     * isRequestExceedMaxValue returns true. If the stored hour is older, the count restarts at 1.
     */
    public static synchronized void markRequestExecuteTimes(Context context, String action) {
        String jobName = JobFactory.extractFactoryNameFromAction(action);
        long curTime = System.currentTimeMillis();
        long hour = curTime/(1000 * 60 * 60);
        PreferenceHelper pref = PreferenceHelper.getInstance(context);
        PreferenceHelper.LastJobCallInfo callInfo = pref.lastJobCallInfo(jobName);

        if (hour == callInfo.lastJobCallTime) {
            int executeTimes = callInfo.lastJobCallTimes;
            pref.setLastJobCallInfo(jobName, hour, ++executeTimes);
        } else {
            pref.setLastJobCallInfo(jobName, hour, 1);
        }
    }


    /**
     * Resets the staging fields before a new sign-in so values from an earlier account cannot leak
     * into afterSignIn; ls becomes a LicenseInformation of four empty strings instead of null.
     */
    public static void beforeSignIn() {
        authKey = "";
        accountId = "";
        account = "";
        password = "";
        ls = new NetworkJobManager.LicenseInformation("", "", "", "");
        superKey = null;
        isTransferable = false;
        availableTMMSLicense = "";
        availableTiLicense = "";
        lastAk = "";
        lastSerial = "";
        inAppPurchase = "";
        isSelectPopup = true;
        isFinishRegister = false;
        newPid = null;
        newVid = null;
        gracePeriodEndDate = "";
        hasPremiumService = false;
        subscriptionPlanID = "";
        activateCodeType = "";
        displayName  = "";
    }

    /**
     * Persists the staging fields filled since beforeSignIn; call it only after the sign-in
     * response has been applied to them.
     */
    public static void afterSignIn(PreferenceHelper helper, Context context) {
        helper.setAuthKey(authKey);
        helper.setHashedAccount(accountId);
        helper.setAccount(account);
        helper.setLicenseStatus(ls);
        helper.setSuperKey(superKey);
        helper.setIsTranserable(isTransferable);
        helper.setAvailableTMMSLicense(availableTMMSLicense);
        helper.setAvailableTiLicense(availableTiLicense);
        helper.setLatestAK(lastAk);
        helper.setLatestSerial(lastSerial);
        helper.setInAppPurchase(inAppPurchase);
        helper.setNoLicenseSelectPopup(isSelectPopup);
        helper.setFinishRegister(isFinishRegister);
        helper.setPID(newPid);
        // The VID is handed to VidTracker rather than written through the helper like the PID.
        VidTracker.track(newVid);
        helper.setGracePeriodEndDate(gracePeriodEndDate);
        helper.setHaveLDPPremiumService(hasPremiumService);
        helper.setSubscriptionPlanID(subscriptionPlanID);
        helper.setActivateCodeType(activateCodeType);
        helper.setDisplayName(displayName);
        // The stored push registration ID is blanked before RegistrationAgent starts, so
        // registration begins without a leftover ID from the previous account.
        helper.setGcmRegistrationID("");

        RegistrationAgent.start(context);
        // Counters are cleared so the new session is not blocked by calls counted before sign-in.
        clearRequestExecuteTimes(context);
        if ( NetworkJobManager.getInstance(context).isLogin()){
            // record the login state in the shared SSO provider
            String tag = AccountUtils.TAG;
            Logger2.warn(tag, "inputLoginToLocalPorvider");
            ContentValues values = new ContentValues();
            values.put("islogin", "1");
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = SsoTokenProvider.loginUri;
            // The provider is queried first so an existing islogin row is updated and a second row
            // is not inserted; the cursor is closed after either branch.
            Cursor cursor = contentResolver.query(uri, new String[]{"islogin"}, null, null, null);
            Logger2.warn(tag, String.valueOf(cursor.getCount()));
            if (cursor.moveToNext()) {
                context.getContentResolver().update(uri, values, null, null);
            } else {
                context.getContentResolver().insert(uri, values);
            }
            cursor.close();
            // Only runs on the logged-in path, after the login flag has been written.
            checkCESSPJPMigration(context);
        }
    }

    public static String getDashboardUrl() {
        return "https://gr.vendor.example/GREntry/NonPayment?Target=dashboard";
    }

    /**
     * Fills the A10 string resource with the mapped UI language and the account, then appends the
     * result as the query string of the base URL.
     */
    public static String getForgetPwdUrl(Context con, CharSequence account) {
        return "https://gr.vendor.example/GREntry/NonPayment?" +
                String.format(con.getResources().getString(R.string.A10),
                        LocaleMapper.mapLanguage(con.getResources().getConfiguration().locale.toString()),
                        account.toString());
    }

    /**
     * Picks the suffix template by SecurityHelper.isCesspEnabled, puts the vid into its %s slot
     * after the pipe, and passes pid and that suffix to EnumMappers.concat2.
     */
    public static String genFakeAccount(String pid, String vid){
        String postfix;
        if(SecurityHelper.isCesspEnabled()){
            postfix = ACCOUNT_SUFFIX_CESSP;
        } else {
            postfix = ACCOUNT_SUFFIX;
        }
        String tmp = String.format(postfix, vid);
        return EnumMappers.concat2(pid, tmp);
    }

    /**
     * Uses find, so a match anywhere in the string is enough; case is ignored.
     */
    public static boolean isFakeAccount(String account) {
        Matcher matcher = FAKE_EMAIL_PATTERN.matcher(account);
        return matcher.find();
    }

    /**
     * The digest is lowercased without a locale argument, which is why the lint check is
     * suppressed; a null digest is returned as null.
     */
    @SuppressLint("DefaultLocale")
    public static String genFakePassword(String vid){
        String res = DigestUtil.digestString(vid, "SHA-256");

        return res != null ? res.toLowerCase() : null;
    }

    private static final String ACCOUNT_SUFFIX = "|%s@tmms.com";
    private static final String ACCOUNT_SUFFIX_CESSP = "|%s@xsp.com";
    private static final String ACCOUNT_SUFFIX_JP = "|%s@vbm.com";

    /**
     * Requires word characters, a pipe, exactly four word characters, an @ and one of three host
     * labels that may be followed by lowercase letters or digits, ending in .com.
     */
    private static final Pattern FAKE_EMAIL_PATTERN = Pattern.compile("\\w+\\|\\w{4}@(tmms|vbm|xsp)[a-z0-9]*\\.com", Pattern.CASE_INSENSITIVE);

    /**
     * True only when gcmPid is present, is not the text "null" in any case, and differs from
     * curPid. The comparison with curPid is case-sensitive, so "a" against "A" counts as a change.
     */
    public static boolean pidChange(String curPid, String gcmPid) {
        if (gcmPid != null && !gcmPid.equalsIgnoreCase("null") && !gcmPid.equals(curPid)) {

            return true;
        }
        return false;
    }

    /**
     * The VID side has no "null" text check: any non-null regVid that differs from curVid counts
     * as a change.
     */
    public static boolean pidOrVidChange(String curPid, String curVid, String regPid, String regVid) {
        boolean idChanged = pidChange(curPid, regPid);
        if (regVid != null && !regVid.equals(curVid))
            idChanged = true;
        return idChanged;
    }

    /**
     * PID update and push re-registration happen only when pidChanged is true. The VID is tracked,
     * the license refetched and the pidchanged broadcast sent on every call.
     */
    public static void onPidOrVidChange(String pid, String vid, NetworkJobManager jobManager, Context context, boolean pidChanged) {
        if (pidChanged) {
            jobManager.updatePid(pid);
            jobManager.reRegisterGCM();
        }
        VidTracker.track(vid);
        jobManager.startGetLicense(true, false);
        Intent intent = new Intent("com.tmmssuite.consumer.login.pidchanged");
        Logger2.sendBroadcast(context, intent);
    }

    /**
     * Rebroadcasts the license status already held by the job manager under the GetLicense success
     * action, so listeners refresh as if a license request had succeeded.
     */
    public static void onPremiumServiceStatusChange(Context context){
        NetworkJobManager jobManager = NetworkJobManager.getInstance(context);

        JobResult result = new JobResult();
        result.result = jobManager.getLicenseStatus();

        NetworkCommunicationService.sendBroadCastJobResult(result, "com.pelsavio.tmmssuite.GetLicenseRequest.succ", context);
    }


    public static String genFeatureSetControlURL(Context context,
                                                 String mappedLang,
                                                 String pid) {

        // Only the major version is sent; for example "5.2.1" splits to ["5","2","1"] and gives
        // "5". A name without dots is sent whole.
        String[] versionParts = MpaNetworkUtils.versionName.split("\\.");

        String version = versionParts[0];

        String vid = ServiceConfig.getVID(context);

        // The OS and FunID parameters are sent empty.
        return "https://gr.vendor.example/GREntry/NonPayment?Target=FeatureSet&OS=&SP=" + version
                + "&PID=" + pid + "&FunID=&VID=" + vid
                + "&Locale=" + mappedLang;
    }

    /**
     * With caCgi set and either the isTelstra flag or a non-empty channel, the URL comes from
     * ViewFinder using the application context, the mapped locale and the stored auth key.
     * Otherwise the A10_5 resource is formatted with the mapped locale and appended to the base
     * URL.
     */
    public static String getMyAccountUrl(Context context, boolean caCgi) {
        String myAccountUrl;

        if (caCgi) {

            boolean isTelstra = PreferenceHelper.getInstance(context).isTelstra();
            String channel = PreferenceHelper.getInstance(context).getChannel();
            if (isTelstra || !TextUtils.isEmpty(channel)) {
                Context context1 = context.getApplicationContext();
                PreferenceHelper helper = PreferenceHelper.getInstance(context1);

                String authkey = helper.authKey();
                String account = helper.account();
                String locale = context1.getApplicationContext().getResources().getConfiguration().locale.toString();
                String mappedLocale = LocaleMapper.mapLanguage(locale);
                return ViewFinder.getAccountUrl(context1, mappedLocale, authkey);
            }
        }

        String locale = context.getResources().getConfiguration().locale.toString();
        String mappedLocale = LocaleMapper.mapLanguage(locale);
        myAccountUrl = "https://gr.vendor.example/GREntry/NonPayment?" + String.format(context.getResources().getString(R.string.A10_5), mappedLocale);
        return myAccountUrl;
    }

    /**
     * Joins pid and vid through EnumMappers.concat3 with a pipe separator.
     */
    public static String combinePidAndVid(String pid, String vid) {

        return EnumMappers.concat3(pid, "|", vid);

    }

    /*
     * get free memory
     * return: MB
     */
    public static long freeMemory() {
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Bytes available to the app on the data partition, converted to whole megabytes with
        // truncation; for example 4096-byte blocks × 262,144 free blocks = 1,073,741,824 bytes →
        // 1024 MB.
        long freeMemory = (blockSize * availableBlocks) / 1024 / 1024;

        return freeMemory;
    }

    /*
     * download the file at url into the app's files dir, named after the url's last path segment
     * return: the local path, or null when the download fails
     */
    public static String downloadFile(String url, Context context) {
        String name = Uri.parse(url).getLastPathSegment();
        // A fixed file name is used when the URL has no last path segment; an existing file of the
        // same name is overwritten.
        java.io.File file = new java.io.File(context.getFilesDir(), TextUtils.isEmpty(name) ? "cobranding" : name);
        java.net.HttpURLConnection conn = null;
        try {
            conn = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            // A non-200 response returns null before the output stream is opened, so no file is
            // created on that path.
            if (conn.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (java.io.InputStream in = conn.getInputStream();
                 java.io.OutputStream out = new java.io.FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (java.io.IOException e) {
            Logger2.error("ServiceUtil", "downloadFile failed: " + e);
            // A partly written file is removed so callers never find a truncated download under
            // the expected name.
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                // The connection is released on every path, including the early null return.
                conn.disconnect();
            }
        }
    }

    /**
     * An ISP token takes precedence: JP data is imported only when no ISP token is present. Each
     * branch imports a virus whitelist and two URL lists from its provider, then shows the
     * launcher notification. With neither token, nothing happens.
     */
    private static void checkCESSPJPMigration(Context context) {
        String ispToken = SsoProviderHelper.getIspToken(context);
        if (!TextUtils.isEmpty(ispToken)) {
            SsoProviderHelper.importRiskItems(context, SsoProviderHelper.ispVirusWhitelistUri);
            SsoProviderHelper.importUrlList(context, SsoProviderHelper.ispWrsBlackListUri, 2);
            SsoProviderHelper.importUrlList(context, SsoProviderHelper.ispPcBlackListUri, 3);
            SsoProviderHelper.showLauncherNotification(context);
        } else {
            String jpToken = SsoProviderHelper.getJpToken(context);
            if (!TextUtils.isEmpty(jpToken)) {
                SsoProviderHelper.importRiskItems(context, SsoProviderHelper.jpVirusWhitelistUri);
                SsoProviderHelper.importUrlList(context, SsoProviderHelper.jpWrsBlackListUri, 2);
                SsoProviderHelper.importUrlList(context, SsoProviderHelper.jpPcBlackListUri, 3);
                SsoProviderHelper.showLauncherNotification(context);
            }
        }
    }
}
