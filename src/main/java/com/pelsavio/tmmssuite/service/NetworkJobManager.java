/*
 * Builds network jobs and answers license and account questions from stored preferences. Each job
 * method makes a job id with genJobID, packs its parameters into a JobArguments array and hands it
 * to runJob. runJob records the job in the JobStore as "status_initial", either in memory only or
 * through storeJob, and then sends an Intent named by the action to NetworkCommunicationService.
 * Instance methods read the static jobStore and prefs, which getInstance sets on its first call,
 * so it must run before any of them. License checks combine PreferenceHelper values with
 * LicenseUtils expiry and feature flags, and many of them hold the prefs lock while they read. The
 * retry backoff is static state shared across threads and guarded by the TAG string.
 */
package com.pelsavio.tmmssuite.service;

import debug.DebugLog;
import app.util.AppUtils;
import app.log.AppGlobals;
import app.log.Logger2;
import app.license.LicenseUtils;
import app.nss.NssStatus;
import app.sss.FeatureFlags;
import strings.StringBuilders;
import strings.StringUtils2;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import hub.config.HubFeatureFlags;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The class declares no constructor, so it has the default public one, but only getInstance
 * assigns the static jobStore and prefs that the instance methods use.
 */
public class NetworkJobManager {
    /**
     * These 62 characters are the alphabet for genJobID, whose nextInt(62) bound must stay equal
     * to this string's length.
     */
    private static final String RANDOM_STRINGS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Besides tagging log lines, this string is the lock object for every read and write of
     * backoffMs.
     */
    private static final String TAG = ServiceConfig.makeLogTag(NetworkJobManager.class);
    private static NetworkJobManager mInstance = null;
    /**
     * Shared by all job methods and assigned once in getInstance from the application context.
     */
    private static JobStore jobStore = null;
    private static PreferenceHelper prefs = null;
    /**
     * Zero means no retry has been scheduled yet; getBackoffMs advances the value and
     * resetBackoffMs returns it to zero.
     */
    private static long backoffMs = 0;

    /**
     * Time in milliseconds of the last accepted startRegisterToGCM call, used for its 60 second
     * throttle; reRegisterGCM sets it back to 0 so the next call passes.
     */
    private Long lastCallTime = Long.valueOf(0);

    /**
     * Only the exact string "Y" yields true; null, empty, "y" or "N" all yield false.
     */
    static public boolean convertAutoRenew(String autpRenew) {
        boolean bAutoRenew = false;

        if (!TextUtils.isEmpty(autpRenew)) {
            bAutoRenew = autpRenew.equals("Y");
        }

        return bAutoRenew;
    }
    
    /**
     * Turns null into "" so that the transfer-license jobs never carry null for these string
     * fields.
     */
    private String convertNullStringToEmpty(String src) {
    	
    	return ((src == null) ? "" : src);
    }

    /**
     * Plan "3" maps to MONTHLY and "4" to YEARLY; null, empty and any other id, such as "5", stay
     * NONE.
     */
    static public SubscriptionType convertSubscriptionType(String planID) {
        SubscriptionType type = SubscriptionType.NONE;

        if (!TextUtils.isEmpty(planID)) {
            if ("3".equals(planID)) {
                type = SubscriptionType.MONTHLY;
            } else if ("4".equals(planID)) {
                type = SubscriptionType.YEARLY;
            }
        }

        return type;
    }
    
    /**
     * Draws six characters from RANDOM_STRINGS, giving 62^6 possible prefixes, with no check
     * against ids already in use. PUSH adds "_PUSH" and UI adds "_UI", for example "aB3x9Q_PUSH",
     * while BACKGROUND returns the bare six characters. type must be non-null because equals is
     * called on it.
     */
    static public String genJobID(JobTrigType type) {
        String id;
        StringBuilder sb;
        Random rand;
        
        rand = new Random();
        sb = new StringBuilder(6);
        
        for (int i = 0; i < 6; i++) {
            sb.append(RANDOM_STRINGS.charAt(rand.nextInt(62)));
        }
        
        id = sb.toString();
        
        if (type.equals(JobTrigType.PUSH)) {
            return StringUtils2.concat2(id, "_PUSH");
        }
        if (type.equals(JobTrigType.UI)) {
            return StringUtils2.concat2(id, "_UI");
        }
        
        return (id);
    }

    /**
     * Every call moves the backoff forward, so it should be called once per retry. Starting from 0
     * the calls return 120000, 240000, 480000, 960000 and 1920000, and then 3600000, because
     * 3840000 is over the cap. After that it stays at 3600000 until resetBackoffMs.
     */
    static public long getBackoffMs() {
        synchronized (TAG) {
            if (backoffMs == 0) {
                backoffMs = 120000L;
            } else {
                backoffMs = Math.min(backoffMs * 2, 3600000L);
            }
            
            return backoffMs;
        }
    }

    /**
     * Static and synchronized, so only one instance is created even with concurrent callers. Only
     * the first caller's context is used, and it is converted to the application context before
     * the store and preference helpers are built.
     */
    static public synchronized NetworkJobManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NetworkJobManager();
            jobStore = JobStore.getInstance(context.getApplicationContext());
            prefs = PreferenceHelper.getInstance(context.getApplicationContext());
        }
        
        return mInstance;
    }

    /**
     * Waits 300 ms, then broadcasts error code 1009 with err as the payload; startQueryAccountInfo
     * passes its job name here. An interrupt only prints the stack trace, and the broadcast is
     * still sent.
     */
    static private void sendAccountInfoErrorDelayed(final String err) {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        NetworkCommunicationService.sendErrorBroadCast(1009,
                "com.pelsavio.tmmssuite.QueryAccountInfo.erro", AppGlobals.appContext, err);
    }
        
    /**
     * After this, the next getBackoffMs call returns 120000 again.
     */
    static public void resetBackoffMs() {
        synchronized (TAG) {
            backoffMs = 0;
        }
    }    
    
    /**
     * Plain holder for account details. It declares no serialVersionUID, so Java computes one from
     * the class shape.
     */
    public static class NewAccountInformation implements Serializable {
        public NewAccountInformation(String authKey, String accountID, String account,
                String password, String superkey, String bizType, String expireData,
                String autoRenew) {
            super();
            this.authKey = authKey;
            this.accountId = accountID;
            this.account = account;
            this.password = password;
            this.superkey = superkey;
            this.bizType = bizType;
            this.expireData = expireData;
            this.autoRenew = autoRenew;
        }

        public String authKey;
        public String accountId;
        public String account;
        public String password;
        public String superkey;
        public String bizType;
        public String expireData;
        public String autoRenew;
    }

    /**
     * License snapshot that setLicenseInfo writes and getLicenseStatus reads through prefs. The
     * status, bizType and autoRenew strings drive isTrial, isAutoRenew and isInGracePeriod.
     */
    public static class LicenseInformation implements Serializable {

        private static final long serialVersionUID = 3020722752255365945L;

        /**
         * This form sets iapOrderID to "" rather than leaving it null.
         */
        public LicenseInformation(String LicenseStatus, String BizType, String ExpireDate,
                String AutoRenew) {
            super();
            this.licenseStatus = LicenseStatus;
            this.bizType = BizType;
            this.expireDate = ExpireDate;
            this.autoRenew = AutoRenew;
            this.iapOrderID = "";
        }
        
        public LicenseInformation(String LicenseStatus, String BizType, String ExpireDate,
                String AutoRenew, String IapOrderID) {
            super();
            this.licenseStatus = LicenseStatus;
            this.bizType = BizType;
            this.expireDate = ExpireDate;
            this.autoRenew = AutoRenew;
            this.iapOrderID = IapOrderID;
        }

        public String licenseStatus;
        public String bizType;
        public String expireDate;
        public String autoRenew;
        public String iapOrderID;
        /**
         * Neither constructor sets this flag, so it is false unless a caller assigns it.
         */
        public boolean isNeedFurtherSign = false;

        /**
         * Compares licenseStatus, bizType, expireDate and autoRenew, and ignores iapOrderID and
         * isNeedFurtherSign. The four fields on this object and compare itself must be non-null; a
         * null field in compare only makes the result false.
         */
        public boolean isEquals4Key(LicenseInformation compare) {
            return (this.licenseStatus.equals(compare.licenseStatus)
                    && this.bizType.equals(compare.bizType)
                    && this.expireDate.equals(compare.expireDate)
                    && this.autoRenew.equals(compare.autoRenew));
        }
    }

    /** Logs the new job and gives it an empty argument list. */
    private static JobArguments newJobArguments(String message, String jobName) {
        // Callers pass messages ending in "job id is " so the log reads as one line. The returned
        // arguments array is null until the caller fills it.
        Logger2.debug(TAG, message + jobName);
        return new JobArguments();
    }

    /**
     * Carried as the "job_run" extra of the job intent. In every job built here the first element
     * is a Boolean and the last is the job name, with job-specific values in between.
     */
    static public class JobArguments implements Serializable {

        private static final long serialVersionUID = -3463773357121802853L;
        public Object[] arguments;

    }
    
    /**
     * Result holder for an activation code lookup. The CHANNEL_ constants are the channel values
     * that isChannelCessp compares, ignoring case.
     */
    static public class ActivateCodeInfo implements Serializable {

        private static final long serialVersionUID = -9205454367362250058L;
        public boolean IsUsed;
        public boolean IsOverSeat;
        public String ActivateCodeAccount;
        public String ActivateCodeType;
        public String ActivateCodeChannel;
                
        // type channel
        public final static String CHANNEL_BBYGK = "BBYGK";
        public final static String CHANNEL_TiGK = "TiGK";
        public final static String CHANNEL_CESSPAK = "CESSPAK";
        public final static String CHANNEL_CESSPGK = "CESSPGK";
        public final static String CHANNEL_TMMSAK = "TMMSAK";
        public final static String CHANNEL_VBMAK = "VBMAK";
        public final static String CHANNEL_VBGK = "VBGK";
        public final static String CHANNEL_VBSEGK = "VBSEGK";
        public final static String CHANNEL_VBMPSS = "VBMPSS";
        public final static String CHANNEL_VBInCommGK = "VBInCommGK";
        public final static String CHANNEL_VBMInCommAK = "VBMInCommAK";
        public final static String CHANNEL_TMPWPJPAK = "TMPWPJPAK";
        
        public ActivateCodeInfo(boolean isUsed, boolean isOverSeat,
                String activateCodeAccount, String activateCodeType, String activateCodeChannel) {
            super();
            this.IsUsed = isUsed;
            this.IsOverSeat = isOverSeat;
            this.ActivateCodeAccount = activateCodeAccount;
            this.ActivateCodeType = activateCodeType;
            this.ActivateCodeChannel = activateCodeChannel;
        }

        /**
         * True when the channel is CESSPAK, CESSPGK or VBSEGK in any letter case, so "cesspak"
         * counts; a null or empty channel gives false.
         */
        public boolean isChannelCessp() {
            if (!TextUtils.isEmpty(this.ActivateCodeChannel)) {
                return (this.ActivateCodeChannel.equalsIgnoreCase(CHANNEL_CESSPAK) ||
                        this.ActivateCodeChannel.equalsIgnoreCase(CHANNEL_CESSPGK) ||
                        this.ActivateCodeChannel.equalsIgnoreCase(CHANNEL_VBSEGK));
            } else {
                return false;
            }
        }
    }
    
    /**
     * Built from the stored type string by getActivateCodeType.
     */
    static public enum ActivateCodeType { NONE, AK, GK, IAP };
    
    /**
     * Chooses the suffix genJobID appends: "_PUSH", "_UI" or none for BACKGROUND.
     */
    static public enum JobTrigType { PUSH, UI, BACKGROUND };

    /**
     * Produced by convertSubscriptionType from the stored plan id.
     */
    static public enum SubscriptionType { NONE, MONTHLY, YEARLY };

    public String availableTMMSLicense() {
        return prefs.availableTMMSLicense();
    }

    /**
     * Returns the same stored value that hasSerial tests for emptiness.
     */
    public String aviableTiLicense() {
        return prefs.availableTiLicense();
    }
    
    /**
     * Only cancels the job in the JobStore; no intent is sent to the service from here.
     */
    public void cancelLogin(String jobId) {
        DebugLog.log("Cancel login for ", jobId, TAG);
        
        jobStore.cancelJob(jobId);
    }

    /**
     * Stored only in memory through runJob's true flag. phoneList is placed in the arguments as
     * given, so later changes to the list by the caller would show in the job.
     */
    public String checkPhone(ArrayList<String> phoneList, String noYbCache) {
        String jobName;
        JobArguments jobData;

        jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("checkPhone job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE,
                phoneList,
                noYbCache,
                jobName};
       this.runJob(jobData, "com.pelsavio.tmmssuite.start.CheckPhoneRequest", jobName, true);

        return jobName;
    }
    
    /**
     * Clears the stored jobs and preferences first, then sends a "job_clear" intent so the service
     * hears of it only after local state is empty.
     */
    public void clearAll() {
        jobStore.clearJobs();
        prefs.clearAll();
        
        Intent intent = new Intent("job_clear");
        
        NetworkCommunicationService.runIntentInService(AppGlobals.appContext,
                intent);
    }

    /**
     * Memory-only job that passes the current version and fingerprint through to the request.
     */
    public String downloadPhonePattern(String currentVersion,
             String fileFingerprint) {
        String jobName;
        JobArguments jobData;
        
        jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("downloadScamPhonePattern job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE,
                currentVersion,
                fileFingerprint,
                jobName };

        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetPhonePatternInfoRequest", jobName, true);
        return jobName;
    }
    
    /**
     * Memory-only job whose arguments are just TRUE and the job name.
     */
    public String downloadYellowBook() {
        String jobName;
        JobArguments jobData;
        
        jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("downloadYellowBook job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE,
                jobName};
        
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetYellowBookInfoRequest", jobName, true);
        return jobName;
    }

    public String getAccount() {
        return prefs.account();
    }

    public String getAccountID() {
        return prefs.hashedAccount();
    }
    
    /**
     * An empty or null string gives NONE, and only exact "AK" or "IAP" match those types. Any
     * other non-empty value, including lowercase "ak", falls through to GK.
     */
    public ActivateCodeType getActivateCodeType() {
        
        String typeStr = prefs.activateCodeType();
        
        if (TextUtils.isEmpty(typeStr))
            return ActivateCodeType.NONE;
        
        if ("AK".equals(typeStr))
            return ActivateCodeType.AK;
        
        if ("IAP".equals(typeStr))
            return ActivateCodeType.IAP;
        
        return ActivateCodeType.GK;
    }

    public String getCredential() {
        return prefs.credential();
    }

     /**
      * Builds JobArguments directly instead of through newJobArguments, so no debug line is
      * logged. The id has no suffix because the trigger is BACKGROUND.
      */
     public String getDarkWebMonitorCrossResource(String credential){
         String jobName;
         JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
         jobData = new JobArguments();
         jobData.arguments = new Object[] {
                 Boolean.FALSE,
                 credential,
                 jobName};

         this.runJob(jobData, "com.pelsavio.tmmssuite.start.DarkWebMonitorCrossResRequest", jobName, true);

        return jobName;
     }

    /**
     * Same argument layout as getDarkWebMonitorCrossResource but sent under a different action,
     * and this one logs its id.
     */
    public String getDarkWebMonitorResource(String credential){
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("getDarkWebMonitorResource job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.FALSE,
                credential,
                jobName};

        this.runJob(jobData, "com.pelsavio.tmmssuite.start.DarkWebMonitorRequest", jobName, true);

        return jobName;
    }

    /**
     * When the product id is exactly "MS27" the serial comes from a string resource; otherwise the
     * fixed placeholder serial is returned. isCESSP also writes an info log on each call.
     */
    public String getDefaultSn() {
        String tmpSerial;
        
        if (this.isCESSP()) {
            tmpSerial = AppGlobals.appContext.getResources().getString(2131886768);
        } else {
            tmpSerial = "ZZMJ-0000-0000-0000-0000";
        }
        
        return tmpSerial;
    }

    public String getDeviceName() {
        return prefs.displayName();
    }
    
    /**
     * Parses the stored grace-period end as a long while holding the prefs lock. Empty or
     * non-numeric text gives 0, and isInGracePeriod reads this value as seconds.
     */
    public long getGracePeriod() {
        synchronized (prefs) {
            long gracePeriod = 0;
            String strGracePeriod = prefs.gracePeriodEndDate();
            if(!TextUtils.isEmpty(strGracePeriod)) {
                try {
                    gracePeriod = Long.parseLong(strGracePeriod);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return gracePeriod;
        }
    }
    
     public String getHashedPassword() {
                return prefs.hashedPassword();
            }

    public String getInAppPurchaseValue(){
		return prefs.inAppPurchase();
	}

    public long getLastRemoteLocateTime() {
        return prefs.lastRemoteLocateTime();
    }

    public String getLatestAK() { return prefs.latestAK(); }

    public String getLatestSerial() {
        return prefs.latestSerial();
    }

    /**
     * isAutoRenew, isFullLicense, isTrial and isTrialOrExpire read fields of this result without a
     * null check, so they depend on prefs always returning an object.
     */
    public LicenseInformation getLicenseStatus() {
        return prefs.licenseStatus();
    }

    /**
     * Builds a tag from trial or full, expired or valid, then plan and feature suffixes. A valid
     * trial with no flags gives "Trial_Valid". A valid full IAP license with auto-renew on a
     * monthly plan gives "Full_Valid_IAP_AR_Monthly". The platform suffixes added at the end apply
     * to trial and full alike.
     */
    public String getLicenseType(){
        String licenseType = (isTrial() ? "Trial" : "Full")
                + (LicenseUtils.isLicenseExpired(AppGlobals.appContext)
                ? "_Expired" : "_Valid");
        MMKV mmkv = HubFeatureFlags.store;
        // Both MMKV booleans must be true, and each defaults to false when missing.
        boolean isIncludingPwmAndPwp =
                mmkv.getBoolean("is_including_pwm", false) && mmkv.getBoolean("is_including_pwp", false);
        if (!isTrial()) {
            if (isIncludingPwmAndPwp) {
                licenseType = StringUtils2.concat2(licenseType, "_SU");
                // With 5 seats and the premium flag the tag becomes "Full_Valid_SU_5PS". A missing
                // seat count appends -1, giving "_SU_-1S".
                licenseType = StringBuilders.newBuilder(licenseType, "_").append(mmkv.getInt("pwp_max_seats", -1)).toString();
                if (mmkv.getBoolean("is_including_premium_service", false)) {
                    licenseType = StringUtils2.concat2(licenseType, "P");
                }
                licenseType = StringUtils2.concat2(licenseType, "S");
            } else if (this.isGKUser()) {// GK
                licenseType = StringUtils2.concat2(licenseType, "_GK");
            } else if (this.isAKUser()) {// AK
                licenseType = StringUtils2.concat2(licenseType, "_AK");
            } else {// IAP
                licenseType = StringUtils2.concat2(licenseType, "_IAP");
                if (this.isAutoRenew()) {// AR
                    licenseType = StringUtils2.concat2(licenseType, "_AR");
                } else {// NAR
                    licenseType = StringUtils2.concat2(licenseType, "_NAR");
                }
                // A plan of NONE adds no period suffix after the renewal suffix.
                if (this.getSubscription() == SubscriptionType.MONTHLY){
                    licenseType = StringUtils2.concat2(licenseType, "_Monthly");
                }else if (this.getSubscription() == SubscriptionType.YEARLY){
                    licenseType = StringUtils2.concat2(licenseType, "_Yearly");
                }
            }
        }
        // These checks run independently, so several suffixes can stack, for example
        // "_CESSP_NSS_SSS_SAGA", always in this order.
        if (this.isCESSP()) {
            licenseType =StringUtils2.concat2(licenseType, "_CESSP");
        }
        
        if (NssStatus.isNss()) {
            licenseType = StringUtils2.concat2(licenseType,"_NSS");
        }

        if (FeatureFlags.isSssEnabled()) {
            licenseType = StringUtils2.concat2(licenseType,"_SSS");
        }
        
        //SAGA Feature Control.
        if (HubFeatureFlags.isIncludingCallBlock()) {
            licenseType = StringUtils2.concat2(licenseType,"_SAGA");
        }
        
        Logger2.info("LicenseType: " + licenseType);
        return licenseType ;

    }

	/**
	 * Memory-only job with a PUSH id carrying only TRUE and the job name.
	 */
	public String getSagaContacts() {
	    String jobName;
	    JobArguments jobData;
	
	    jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
	    jobData = newJobArguments("getSagaContacts job id is ", jobName);
	    jobData.arguments = new Object[] {
	            Boolean.TRUE,
	            jobName };
	    
	    this.runJob(jobData, "com.pelsavio.tmmssuite.start.SagaGetContactsRequest", jobName, true);
	
	    return jobName;
	}

    public String getSku(){
        return prefs.getSku();
    }

    /**
     * Maps the stored plan id through convertSubscriptionType, so an unknown id reads as NONE.
     */
    public SubscriptionType getSubscription() {
        return NetworkJobManager.convertSubscriptionType(this.prefs.subscriptionPlanID());
    }
    
    public String getSuperKey() {
        return prefs.superKey();
    }

    /**
     * Shares the GetClientAuthenticationRequest action with startCheckAccountExists,
     * startRegisterWithNewAccount and startRetriveSuperKey, which differ only in argument count
     * and contents. Unlike those three, this job is stored in memory only.
     */
    public String getVersionControlInfo(String platform, String sversion,
            String countryCode, String language, String productCode,
            boolean ui) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("getVersionControlInfo job id is ", jobName);
        jobData.arguments = new Object[] {
                false,
                platform,
                sversion,
                countryCode,
                language,
                productCode,
                ui,
                jobName };
		this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest", jobName, true);
        return jobName;
    }
    
    public boolean hasPreEmail() {
        return this.prefs.hasPreEmail();
    }
    
    /**
     * Checks only that the Ti license string is non-empty; its contents are not validated.
     */
    public boolean hasSerial() {
        // return true if there is an TI serial
        return !TextUtils.isEmpty(this.prefs.availableTiLicense());
    }
    
    /**
     * The stored code must have at least four characters when the type is GK, because charAt(3) is
     * read. For example a code whose fourth character is 'X' counts.
     */
    public boolean is2YearGKUser() {
        return (!TextUtils.isEmpty(this.getLatestAK())
                && this.getActivateCodeType() == ActivateCodeType.GK &&
                this.getLatestAK().charAt(3) == 'X');
    }

    /**
     * Requires both a stored latest code and the type exactly "AK".
     */
    public boolean isAKUser() {
        return (!TextUtils.isEmpty(this.getLatestAK())
                && this.getActivateCodeType() == ActivateCodeType.AK);
    }

    /**
     * True for a confirmed sign-in with either a real account or a generated one.
     */
    public boolean isActivated() {
        return (this.isLogin() || this.isLoginWithFakeAccount());
    }

    /**
     * True only when the stored autoRenew is exactly "Y".
     */
    public boolean isAutoRenew() {
        return NetworkJobManager.convertAutoRenew(this.getLicenseStatus().autoRenew);
    }

    /**
     * Exact, case-sensitive match on the stored product id.
     */
    public boolean isBBY() {
        return "MS31".equals(prefs.pid());
    }

    public boolean isBuyNowPageIncludePurchaseOptions(){
    	return prefs.isHaveIAPInBuyPage();
    }
    
    /**
     * Case-sensitive "MS27" test, whereas startSetLicense compares the same id ignoring case;
     * every call writes an info log.
     */
    public boolean isCESSP() {
        boolean matchTMMS = "MS27".equals(prefs.pid());
        Logger2.info("[AiChatbot] isCESSP = " + matchTMMS);
        return matchTMMS;
    }
    
    public boolean isDontAskFindSeatAgain() {
        return prefs.isDontAskFindSeatAgain();
    }
    
    public boolean isEOL() {
        return prefs.isEOL();
    }    
        
    public boolean isEOS() {
        return prefs.isEOS();
    }
       
    /**
     * Reads expiry and bizType under the prefs lock. Here a trial is only a bizType of exactly
     * "T", and bizType must be non-null.
     */
    public boolean isFullLicense() {
        synchronized (prefs) {
            boolean isExpired = LicenseUtils.isLicenseExpired(AppGlobals.appContext);
            boolean isTrial = this.getLicenseStatus().bizType.equals("T");
            
            return (!isExpired && !isTrial);
        }
    }

    /**
     * Uses isTrial, which counts a null, empty or "T" bizType as trial.
     */
    public boolean isFullLicenseExpired() {     
        return (!this.isTrial() && LicenseUtils.isLicenseExpired(AppGlobals.appContext));
    }

    /**
     * Same as isAKUser but requires the type to resolve to GK, which getActivateCodeType returns
     * for any unrecognised type string.
     */
    public boolean isGKUser() {
        return (!TextUtils.isEmpty(this.getLatestAK())
                && this.getActivateCodeType() == ActivateCodeType.GK);   
    }  

    public boolean isHaveLDPPremiumService() {
        return prefs.isHaveLDPPremiumService();
    }

    public boolean isEnableLDP() {
        return prefs.isEnableLDP();
    }

    /** Tells the Tellus server that the action of notification {@code id} has been carried out. */
    public String startConfirmActionCompleted(String id) {
        // The PUSH id gets a "_PUSH" suffix, and the job goes through storeJob because runJob is
        // called with false.
        String jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
        JobArguments jobData = newJobArguments("confirm notification action job id is ", jobName);
        // The state string "completed" sits between the notification id and the job name.
        jobData.arguments = new Object[] {Boolean.FALSE, id, "completed", jobName};
        this.runJob(jobData, "com.pelsavio.mup.tellus.ConfirmNotificationActionRequest", jobName, false);
        return jobName;
    }
    
    /**
     * @return true if it is license expired and in grace period.
     */
    public boolean isInGracePeriod() {
        // An unexpired license returns false straight away, so the grace check below only runs
        // after expiry.
        if(!LicenseUtils.isLicenseExpired(AppGlobals.appContext))
            return false;
        String status = getLicenseStatus().licenseStatus;
        // The status must be exactly the string "95000516". The end time must also not be in the
        // past: stored seconds are multiplied by 1000 and compared with the current milliseconds.
        // A missing grace value gives 0, which is always in the past, so the result is false.
        if(!TextUtils.isEmpty(status) && status.equals(String.valueOf(95000516)) && 
                getGracePeriod() * 1000 - System.currentTimeMillis() >= 0 ) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * @return True if account and auth key existed and confirmed.
     */
    public boolean isLogin() {
        // Requires the earlier sign-in check, a finished registration and an account that
        // ServiceUtil does not mark as generated.
        synchronized (this.prefs) {
            return (isLogin4Eariler() && this.prefs.isFinishRegister()
                && !ServiceUtil.isFakeAccount(this.prefs.account()));
        }
    }

    /**
     * @return True if account and auth key existed.
     */
    public boolean isLogin4Eariler() {
        // Needs a non-empty stored license status and auth key; both values must be non-null
        // because equals is called on them.
        synchronized (this.prefs) {
            return (!(this.prefs.licenseStatus().licenseStatus).equals("")
                && !this.prefs.authKey().equals(""));
        }
    }

    /**
     * @return True if fake account and auth key existed and confirmed.
     */
    public boolean isLoginWithFakeAccount() {
        // Mirror of isLogin for a generated account; the two are mutually exclusive for one stored
        // account.
        synchronized (this.prefs) {
            return (isLogin4Eariler() && this.prefs.isFinishRegister()
                && ServiceUtil.isFakeAccount(this.prefs.account()));
        }
    }
    
    /**
     * True only when no C2DM id is stored yet and the device is signed in in either way.
     */
    public boolean isNeedToRegisterC2DM() {
         synchronized (this.prefs) {
             return (this.prefs.registrationID().equals("")
                     && (this.isLogin() || this.isLoginWithFakeAccount()));          
         }
    }
    
    /**
     * Same rule as isNeedToRegisterGCM's C2DM twin, but reads the GCM registration id.
     */
    public boolean isNeedToRegisterGCM() {
        synchronized (this.prefs) {
            return (this.prefs.gcmRegistrationID().equals("")
                    && (this.isLogin() || this.isLoginWithFakeAccount()));          
        }
   }
    
    public boolean isNoLicenseSelectPopup() {
        return prefs.isNoLicenseSelectPopup();
    }
    
    /**
     * @return true if help and upgrade open in webview, otherwise, open in browser.
     */
    public boolean isOpenHelpInWebview() {
        return prefs.isOpenHelpInWebview();
    }
    
    public boolean isPidAndVidFactoryMode() {
        return prefs.isPidAndVidFactoryMode();
    }
    
    /**
     * All three must hold under one prefs lock: the stored transferable flag, a real-account
     * sign-in, and a trial or expired license.
     */
    public boolean isTranserable() {
        boolean isTransferable;
        
        synchronized(this.prefs) {
            isTransferable = this.prefs.isTranserable() &&
                    this.isLogin() && this.isTrialOrExpire();
        }
        
        return isTransferable;
    }
    
    /**
     * A null, empty or "T" bizType all count as trial.
     */
    public boolean isTrial() {
        synchronized(this.prefs) {
            String bizType = this.getLicenseStatus().bizType;
            return (bizType == null || bizType.equals("")
                    || bizType.equals("T"));
        }
    }
    
    public boolean isTrialLicenseExpired() {
        return (this.isTrial() && LicenseUtils.isLicenseExpired(AppGlobals.appContext));
    }
    
    /**
     * True when expired or when bizType is exactly "T"; bizType must be non-null here.
     */
    public boolean isTrialOrExpire() {
        synchronized(this.prefs) {
            boolean isExpired = LicenseUtils.isLicenseExpired(AppGlobals.appContext);
            boolean isTrial = this.getLicenseStatus().bizType.equals("T");
            
            return (isExpired || isTrial);
        }
    }
    
    public String pid() {
        return prefs.pid();
    }

    /** 
     * @return the email prepared for the user
     */
    public String prefillEmail() {
        return this.prefs.preEmail();
    }

    /**
     * Clears the stored id first and resets lastCallTime, so that the following startRegisterToGCM
     * passes its 60 second throttle.
     */
    public void reRegisterGCM() {
        prefs.setGcmRegistrationID("");
        synchronized (lastCallTime) {
            lastCallTime = Long.valueOf(0);
            this.startRegisterToGCM(false);
        }
    }

    /**
     * Memory-only job that carries only TRUE and the job name.
     */
    public String registerSaga() {
        String jobName;
        JobArguments jobData;
    
    		jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("registerSaga job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE,
                jobName };
        
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.SagaRegisterRequest", jobName, true);
    
        return jobName;
    }


    /**
     * Skips newJobArguments, so nothing is logged, and the job goes through storeJob rather than
     * memory only.
     */
    public String registerWithExistDevice4SignOut() {
        String jobName;
        JobArguments jobData;
        
        jobName = NetworkJobManager.genJobID(JobTrigType.BACKGROUND);
        jobData = new JobArguments();
        jobData.arguments = new Object[] {
                Boolean.FALSE,
                jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.RegisterWithExistDeviceRequestForSignOut", jobName, false);
        
        return jobName;
    }
    
    /**
     * Memory-only job that passes phone number, reason and detail in that order.
     */
    public String reportPhone(String phoneNumber, String reason, String detail) {
        String jobName;
        JobArguments jobData;
        
        jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("reportPhone job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE,
                phoneNumber,
                reason,
                detail,
                jobName };

        this.runJob(jobData, "com.pelsavio.tmmssuite.start.ReportPhoneRequest", jobName, true);
        return jobName;
    }
    
    /**
     * The reportData list is put into the arguments as given, and the job is stored in memory
     * only.
     */
    public String reportSms(String tempSmsID, String msgContentType, List<String> reportData) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("reportSms job id is ", jobName);
        jobData.arguments = new Object[] {
                false,
                tempSmsID,
                msgContentType,
                reportData,
                jobName };

        this.runJob(jobData, "com.pelsavio.tmmssuite.start.ReportSmsRequest", jobName, true);
        return jobName;
    }

    /**
     * Stores the job and hands it to the network service.
     */
    public void runJob(JobArguments jobData, String action, String jobName, boolean justStoreInMem) {
        Intent mIntent = new Intent(action);
        mIntent.putExtra("job_run", jobData);

        // Called before any filtering or storing so the store is open for the calls that follow.
        jobStore.sureOpen(AppGlobals.appContext);
        
        // For actions in SINGLE_JOB_SET, filterJobs runs before the new job is added, so it only
        // sees jobs that already exist.
        if (ServiceConfig.SINGLE_JOB_SET.contains(action)) {
            jobStore.filterJobs(action);
        }
        
        // Every new job starts as "status_initial"; the flag only chooses between
        // storeJobJustToMem and storeJob.
        if (justStoreInMem) {
            jobStore.storeJobJustToMem(jobName, action, "status_initial", jobData);
        } else {
            jobStore.storeJob(jobName, action, "status_initial", jobData);
        }
        
        // The intent is sent last, so the job is already recorded when the service receives it.
        NetworkCommunicationService.runIntentInService(AppGlobals.appContext,
                mIntent);
    }
    
    /**
     * andClean travels as a boxed Boolean in the fifth slot, and the job is stored in memory only.
     */
    public String scanSms(String cotentType, String source, String content,
            boolean andClean) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("scanSms job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.FALSE,
                cotentType,
                source,
                content,
                andClean,
                jobName };

        this.runJob(jobData, "com.pelsavio.tmmssuite.start.ScanSmsRequest", jobName, true);
        return jobName;
    }

    public void setAccount(String account) {
        prefs.setAccount(account);
    }

    public void setAccountID(String accountID) {
        prefs.setHashedAccount(accountID);
    }

    public void setDeviceName(String name) {
        prefs.setDisplayName(name);
    }

    public void setDontAskFindSeatAgain(boolean isDontAskAgain) {
        prefs.setDontAskFindSeatAgain(isDontAskAgain);
    }

    public void setFinishRegister(boolean isFinish) {
        prefs.setFinishRegister(isFinish);
    }
            
    public void setHashedPassword(String password) {
        prefs.setHashedPassword(password);
    }

    public void setHaveLDPPremiumService(boolean isHave) {
        prefs.setHaveLDPPremiumService(isHave);
    }
    
    public void setIsTranserable(boolean isTransferable) {
        prefs.setIsTranserable(isTransferable);
    }

    public void setLicenseInfo(LicenseInformation licenseInfo) {
        prefs.setLicenseStatus(licenseInfo);
    }

    /**
     * ExclusiveJobDelegate brackets the writes. The three values are set under the prefs lock, so
     * methods that read under that lock, such as isLogin, see either all old or all new values.
     */
    public void setLoginInfo(String authkey, String accountID, String password) {
        ExclusiveJobDelegate jobLocker;
        
        jobLocker = new ExclusiveJobDelegate();
        jobLocker.beforeExecution();
        
        synchronized (this.prefs) {
            this.prefs.setAuthKey(authkey);
            this.prefs.setHashedAccount(accountID);
            this.prefs.setHashedPassword(password);           
        }
       
        jobLocker.afterExecution();
    }

    public void setNoLicenseSelectPopup(boolean isNoLicenseSelectPopup) {
        prefs.setNoLicenseSelectPopup(isNoLicenseSelectPopup);
    }
    
    public void setPrefillEmail(String email) {
        this.prefs.setPreEmail(email);
    }

    public void setSuperKey(String superKey) {
        prefs.setSuperKey(superKey);
    }

    /**
     * Carries only the ui flag and the job name, and the job goes through storeJob.
     */
    public String startChangeSuperKey(boolean ui) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("change superKey job id is ", jobName);
        jobData.arguments = new Object[] { ui, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.ChangeSuperKeyRequest", jobName, false);

        return jobName;
    }
    
    /**
     * Uses the same action as getVersionControlInfo but with three arguments: ui, email and the
     * job name.
     */
    public String startCheckAccountExists(boolean ui, String email) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("Check account exists job id is ", jobName);
        jobData.arguments = new Object[] { ui, email, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest", jobName, false);
        
        return jobName;
    }
        
    /**
     * The intent action is GenerateAccessTokenRequest, while the CreateCredentialRequest name
     * rides as the second argument, followed by country, language and a constant true.
     */
    public String startCreateCredential(boolean ui, String countryCode, String language) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("Create Credential job id is ", jobName);
        jobData.arguments = new Object[] {
                ui,
                "com.pelsavio.tmmssuite.start.CreateCredentialRequest",
                countryCode,
                language,
                true,
                jobName};
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest", jobName, false);

        return jobName;
    }
    
    /**
     * The first argument is TRUE, unlike most BACKGROUND jobs here.
     */
    public String startDRSGetToken() {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("startDRSGetToken job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE,
                jobName };
        
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.DRSTokenRequest", jobName, false);
        return jobName;
    }
    
    /**
     * Passes the event name and its parameter between the TRUE flag and the job name.
     */
    public String startDRSReport(String eventName, String eventParameter) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("startDRSReport job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE,
                eventName,
                eventParameter,
                jobName };
        
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.DRSReportRequest", jobName, false);
        return jobName;    
    }

    /**
     * Passes the group id as the only payload and stores the job through storeJob.
     */
    public String startDeleteAccountCredentials(String groupID) {
        String jobName;
        JobArguments jobData;

        jobName = NetworkJobManager.genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("get delete credential job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.FALSE,
                groupID,
                jobName };
		this.runJob(jobData, "com.pelsavio.tmmssuite.start.DeleteAccountCredentials", jobName, false);
        return jobName;
    }
        
    /**
     * The PUSH id gets "_PUSH" even though ui is passed separately as the first argument.
     */
    public String startDeviceUnlock(boolean ui, String accessToken) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("device unlock job id is ", jobName);
        jobData.arguments = new Object[] { ui, accessToken, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.DeviceUnlockRequest", jobName, false);
        
        return jobName;
    }
    
    /**
     * Carries ui, the activation code and the job name under the ExtendLicenseByACRequest action.
     */
    public String startExtendLicenseByAK(boolean ui, String ak) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("extend license by AK job id is ", jobName);
        jobData.arguments = new Object[] { ui, ak, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.ExtendLicenseByACRequest", jobName, false);
        
        return jobName;
    }
    
    /**
     * A null credential is sent as "".
     */
    public String startExtGetTransferLicenseList(boolean ui,String crdential){
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("ExtGetTransferLicenseList job id is ", jobName);
        jobData.arguments = new Object[] {
                ui, convertNullStringToEmpty(crdential), jobName };
        
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.ExtGetTransferLicenseListRequest", jobName, false);
        return jobName;
    }
    
    /**
     * device must be non-null, but each of its seven string fields may be null and is sent as "".
     */
    public String startExtTransferLicense(boolean ui,TransferableDeviceInfo device){
        String jobName;
        JobArguments jobData;
        
        jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("extend license by AK job id is ", jobName);
        jobData.arguments = new Object[] { 
                ui,
                convertNullStringToEmpty(device.UniqueID),
                convertNullStringToEmpty(device.Serial),
                convertNullStringToEmpty(device.LicenseGUID),
                convertNullStringToEmpty(device.PID),
                convertNullStringToEmpty(device.VID),
                convertNullStringToEmpty(device.TransferType),
                convertNullStringToEmpty(device.SalesItemSubID),
                jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.ExtTransferLicenseRequest", jobName, false);
        
        return jobName;
    }
    
    /**
     * The account and password are generated from the stored uid and pid, so repeated calls on one
     * device produce the same pair given unchanged stored values. This action and the ones in
     * startGetAuthKeyByAccessToken and startLoginByCrendential use a prefix without "tmmssuite"
     * and must be kept exactly as written.
     */
    public String startFakeSignIn(boolean ui) {
        String jobName;
        JobArguments jobData;
        
        Logger2.debug(TAG, "startFakeSignIn");
        
        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("sign in without account job id is ", jobName);
        jobData.arguments = new Object[] {
                ui, ServiceUtil.genFakeAccount(prefs.uid(), prefs.pid()),
                ServiceUtil.genFakePassword(prefs.uid()),
                true,
                jobName };
        this.runJob(jobData, "com.pelsavio.start.GetAuthKeyForDeviceTrialRequest", jobName, false);
        
        return jobName;
    }
    
    /**
     * Carries ui, the activation code and the job name, and goes through storeJob.
     */
    public String startGetActivateCodeInfo(boolean ui, String ak) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("get activate code info job id is ", jobName);
        jobData.arguments = new Object[] { ui, ak, jobName };
        
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetActivateCodeInfoRequest", jobName, false);
        return jobName;
    }
    
    /**
     * isForce is passed as a boxed Boolean in the fourth slot, after the credential and the BPKSN
     * value.
     */
    public String startGetAuthKey(boolean ui, String credential, String BPKSN, boolean isForce) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("get Auth key job id is ", jobName);
        jobData.arguments = new Object[] {
                ui,
                credential,
                BPKSN,
                isForce,
                jobName };
		this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetAuthKeyRequest", jobName, false);
        return jobName;
    }
    
    /**
     * The first argument is the constant true, not a ui flag.
     */
    public String startGetAuthKeyByAccessToken() {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("get authKey by AccessToken job id is ", jobName);
        jobData.arguments = new Object[] { true, jobName };
        this.runJob(jobData, "com.pelsavio.start.GetAuthKeyByAccessTokenRequest", jobName, false);
        
        return jobName;
    }
    
    /**
     * A memory-only BACKGROUND job, so its id has no suffix.
     */
    public String startGetFmaToken() {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("startGetFmaToken job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.FALSE,
                jobName };
        
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetFmaAccessTokenRequest", jobName, true);

        return jobName;
	}
	
	/**
	 * The argument order is isFromRegister, then ui, unlike most jobs, which put ui first.
	 */
	public String startGetLicense(boolean isFromRegister, boolean ui) {       
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("get License job id is ", jobName);
        jobData.arguments = new Object[] {
                isFromRegister, ui, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetLicenseRequest", jobName, false);

        return jobName;
    }
    
    /**
     * Carries only ui and the job name.
     */
    public String startGetProductInfoList(boolean ui) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("get product info list job id is ", jobName);
        jobData.arguments = new Object[] { ui, jobName };       
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetProductInfoListRequest", jobName, false);
        
        return jobName;
    }
        
    /**
     * Carries only ui and the job name, under a BACKGROUND id.
     */
    public String startGetVendorLicense(boolean ui) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("get Vendor License job id is ", jobName);
        jobData.arguments = new Object[] { ui, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetVendorLicenseRequest", jobName, false);
        
        return jobName;
    }
            
    /**
     * The fourth argument is a constant true that sits between needDoubleAuth and the job name.
     */
    public String startLoginByCrendential(boolean ui, String credential, boolean needDoubleAuth){
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("start Login By Crendential job id is ", jobName);
        jobData.arguments = new Object[] {
                ui,
                credential,
                needDoubleAuth,
                true,
                jobName };
        this.runJob(jobData, "com.pelsavio.start.GetAuthKeyByCredentialRequest", jobName, false);

        return jobName;
    }
    
    /**
     * Passes the report text between the TRUE flag and the job name.
     */
    public String startPUMReport(String reportData) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("startPUMReport job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE,
                reportData,
                jobName };
        
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.PUMReportRequest", jobName, false);
        return jobName;
    }
    
    /**
     * Passes the feedback content between the TRUE flag and the job name.
     */
    public String startPmacFeedback(String content) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("pmac feedback job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.TRUE, content, jobName};

        this.runJob(jobData, "com.pelsavio.tmmssuite.start.PmacFeedback", jobName, false);
        return jobName;
    }

    /**
     * ABTest decides the path. One path runs the query job. The other starts a thread that
     * broadcasts an error 300 ms later with the job name as its payload. Either way the same job
     * name is returned at once.
     */
    public String startQueryAccountInfo(String country) {
        String jobName;

        jobName = genJobID(JobTrigType.BACKGROUND);
        if(ABTest.useAccountServiceAPI()) {
            Logger2.debug("SsoLogin", "use account service api = " + ABTest.useAccountServiceAPI());
            JobArguments jobData;
            jobData = new JobArguments();
            jobData.arguments = new Object[] { false, country, jobName };
            this.runJob(jobData, "com.pelsavio.tmmssuite.start.QueryAccountInfo", jobName, false);
        } else {
            new Thread(() -> sendAccountInfoErrorDelayed(jobName)).start();
        }
        
        return jobName;
    }

    /**
     * Sent under GenerateAccessTokenRequest with the QueryCredentialWithClientToken name as the
     * second argument. Note that credential comes before the constant true and the client token
     * comes after it.
     */
    public String startQueryCredentialWithClientToken(String clientToken, String credential) {
        String jobName;
		JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
		jobData = newJobArguments("feature set control job id is ", jobName);
        jobData.arguments = new Object[] {
                false,
                "com.pelsavio.tmmssuite.start.QueryCredentialWithClientToken",
                credential,
                true,
                clientToken,
                jobName};
		this.runJob(jobData, "com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest", jobName, false);

        return jobName;
    }

    
    public String startRegisterToGCM(boolean ui) {
        // Accepts a call only when more than 60000 ms lie between now and the last accepted call,
        // and takes the absolute value so a clock moved backwards also counts. For example, a call
        // 30 s after an accepted one returns "" and sends nothing.
        synchronized (lastCallTime) {
            if(Math.abs(System.currentTimeMillis() - lastCallTime) > 60000L) {
                lastCallTime = System.currentTimeMillis();
            }else {
                return "";
            }
    	}
    	
        String jobName;
        String senderID;
        JobArguments jobData;
        
        // Initialised before the sender id is read from prefs.
        ServiceConfig.initString(AppGlobals.appContext);
        // A fixed name instead of genJobID, so every registration job shares this id.
        jobName = "registration_id_job_UI";
        senderID = prefs.senderID();
        // Logs the sender id rather than the job id.
        jobData = newJobArguments("registerToGCM to ", senderID);
        // Sends ui and its negation as the first two flags, then a constant true and the sender
        // id.
        jobData.arguments = new Object[] {
                ui, !ui, true, senderID, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.C2DMRegistrationJob", jobName, false);
        return jobName;
    }
    
    /**
     * Carries ui, the vault-password flag and the job name, and goes through storeJob.
     */
    public String startRegisterWithExistAccount(boolean ui,
            boolean needIdentifyKeywordVaultPassword) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("register with exist account job id is ", jobName);
        jobData.arguments = new Object[] {
                ui,
                needIdentifyKeywordVaultPassword,
                jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.RegisterWithExistAccountRequest", jobName, false);

        return jobName;
    }
    
    /**
     * The parameter order puts needIdentifyKeywordVaultPassword before ui, and the arguments keep
     * that same order.
     */
    public String startRegisterWithExistLicense(boolean needIdentifyKeywordVaultPassword,
            boolean ui, boolean isDoubleSign) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("register with exist license job id is ", jobName);
        jobData.arguments = new Object[] {
                needIdentifyKeywordVaultPassword,
                ui, isDoubleSign, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.RegisterWithExistLicenseRequest", jobName, false);

        return jobName;
    }
        
    /**
     * Nine arguments under the shared GetClientAuthenticationRequest action, with ui first and the
     * job name last.
     */
    public String startRegisterWithNewAccount(boolean ui, String oldAccount,
            String pid, String vid, String newAccount, String password,
            String countryCode, String language) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("Register new account job id is ", jobName);
        jobData.arguments = new Object[] {
                ui,
                oldAccount,
                pid,
                vid,
                newAccount,
                password,
                countryCode,
                language,
                jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest", jobName, false);

        return jobName;
    }

    /**
     * Shares the GetClientAuthenticationRequest action but carries only ui and the job name.
     */
    public String startRetriveSuperKey(boolean ui) {
        String jobName;
        JobArguments jobData;        
        
        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("retrive super key job id is ", jobName);
        jobData.arguments = new Object[] { ui, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GetClientAuthenticationRequest", jobName, false);
        
        return jobName;
    }

    /**
     * Passes the seven caller values in parameter order, then the job name.
     */
    public String startSendEmailOfSnoopCamera(boolean ui, String pid, String os,
            String country, String lang, String userName, String userMail) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("get Secret Snap job id is ", jobName);
        jobData.arguments = new Object[] {
                ui,
                pid,
                os,
                country,
                lang,
                userName,
                userMail,
                jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.SendEmailOfSnoopCameraRequest", jobName, false);

        return jobName;
    }    
    
    /**
     * Sent under GenerateAccessTokenRequest with the SetCredentialByApplicationID name as the
     * second argument.
     */
    public String startSetCredentialByApplicationID(boolean ui, String applicationID) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("startSetCredentialByApplicationID job id is ", jobName);
        jobData.arguments = new Object[] {
                ui,
                "com.pelsavio.tmmssuite.start.SetCredentialByApplicationID",
                applicationID,
                jobName};
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.GenerateAccessTokenRequest", jobName, false);

        return jobName;
    }
    
    /**
     * If the PID is MS27, no set license request is triggered.
     * @return the job id.
     */
    public String startSetLicense(boolean ui, String serial, String autoRenew,
            int subscriptionID, String subscriptionPlanID,
            String subscriptionSource, String cryptGSN) {
        String jobName;

        jobName = genJobID(JobTrigType.PUSH);
        // The job name is returned even when pid is "MS27" in any case and no job is sent.
        if (!"MS27".equalsIgnoreCase(pid())) {
            JobArguments jobData;
            jobData = newJobArguments("set license job id is ", jobName);
            jobData.arguments = new Object[] {
                    ui,
                    serial,
                    autoRenew,
                    subscriptionID,
                    subscriptionPlanID,
                    subscriptionSource,
                    cryptGSN,
                    jobName };
            // The plan id is saved as the SKU before the job is dispatched.
            this.prefs.setSku(subscriptionPlanID);
            // subscriptionPlanID must be non-null. A case-sensitive "gk" anywhere in it picks the
            // GK subscription action, so "yearly_gk" goes there while "YEARLY_GK" goes to
            // SetLicenseRequest.
            if (subscriptionPlanID.contains("gk")) {
                this.runJob(jobData, "com.pelsavio.tmmssuite.start.GKIAPSubscriptionRequest", jobName, false);
            } else {
                this.runJob(jobData, "com.pelsavio.tmmssuite.start.SetLicenseRequest", jobName, false);
            }
        }

        return jobName;
    }

    /**
     * Carries only ui and the job name under a BACKGROUND id.
     */
    public String startSyncPasword(boolean ui) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("active sync password job id is ", jobName);
        jobData.arguments = new Object[] { ui, jobName };      
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.SyncPasswordRequest", jobName, false);
        
        return jobName;
    }

    /**
     * Returns "" and sends nothing when telemetry is disabled.
     */
    public String startTelemetryFeatureLog() {
        String jobName = "";

        if(AppUtils.isTelemetryEnabled(AppGlobals.appContext)) {
            jobName = genJobID(JobTrigType.BACKGROUND);
            JobArguments jobData = newJobArguments("startTelemetryFeatureLog job id is ", jobName);
            jobData.arguments = new Object[]{Boolean.FALSE, jobName};
            this.runJob(jobData, "com.pelsavio.tmmssuite.start.TelemetryFeatureLogRequest", jobName, true);
        }

        return jobName;
    }

    /**
     * bootIndicator may be null and is passed through unchanged.
     */
    public String startTelemetryReport(Integer bootIndicator) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("startTelemetryReport job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.FALSE,
                bootIndicator,
                jobName};

        this.runJob(jobData, "com.pelsavio.tmmssuite.start.TelemetryCollectionRequest", jobName, true);
        return jobName;
    }
    
    /**
     * Memory-only job with only FALSE and the job name.
     */
    public String startTrackingInstall() {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.BACKGROUND);
        jobData = newJobArguments("startTrackingInstall job id is ", jobName);
        jobData.arguments = new Object[] {
                Boolean.FALSE,
                jobName};

        this.runJob(jobData, "com.pelsavio.tmmssuite.start.TrackingInstallRequest", jobName, true);
        return jobName;    
    }
            
    /**
     * Carries ui, the activation code and the job name, and goes through storeJob.
     */
    public String startTransferLicenseByAK(boolean ui, String ak) {
        String jobName;
        JobArguments jobData;
        
        jobName = genJobID(JobTrigType.PUSH);
        jobData = newJobArguments("Transfer License By AK job id is ", jobName);
        jobData.arguments = new Object[] {
                ui,
                ak,
                jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.TransferLicenseByAKRequest", jobName, false);
        
        return jobName;
    }
    
    public String startUpdateDeviceInfo(boolean isSetDisplayName, boolean ui) {
        String jobName;
        JobArguments jobData;
        int appVersion = AppUtils.appVersion;
        
        // Runs only when the stored platform version differs from the OS release, ignoring case;
        // otherwise it returns null, so callers must handle a null id.
        if (!Build.VERSION.RELEASE.equalsIgnoreCase(prefs.platformVer())) {
            jobName = genJobID(ui ? JobTrigType.UI : JobTrigType.BACKGROUND);
            jobData = newJobArguments("update device info job id is ", jobName);
            jobData.arguments = new Object[] { isSetDisplayName, jobName };
            this.runJob(jobData, "com.pelsavio.tmmssuite.start.UpdateDeviceInfoRequest", jobName, false);
            
            return jobName;
        }
        
        return null;
    }

    /**
     * Uses a separate action name from startUpdateDeviceInfo and always gets a UI id.
     */
    public String startUpdateDisplayName(boolean ui, String displayName) {
        String jobName;
        JobArguments jobData;

        jobName = genJobID(JobTrigType.UI);
        jobData = newJobArguments("update display name job id is ", jobName);
        jobData.arguments = new Object[] { ui, displayName, jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start4displayname.UpdateDeviceInfoRequest", jobName, false);

        return jobName;
    }

    public String startUpdateLocation(boolean sendCmdToWipe, String cmdName,
            String cmdID, String urgentTime, String gpsTime, String time,
            String valid, String lat, String lon) {
        String jobName;
        JobArguments jobData;

        // A non-empty command name marks the update as pushed and gives a "_PUSH" id; otherwise it
        // is BACKGROUND.
        if (!TextUtils.isEmpty(cmdName))
            jobName = genJobID(JobTrigType.PUSH);
        else
            jobName = genJobID(JobTrigType.BACKGROUND);

        jobData = newJobArguments("update location job id is ", jobName);
        jobData.arguments = new Object[] {
                sendCmdToWipe,
                cmdName,
                cmdID,
                urgentTime,
                gpsTime,
                time,
                valid,
                lat,
                lon,
                jobName };
        this.runJob(jobData, "com.pelsavio.tmmssuite.start.UpdateLocationRequest", jobName, false);

        return jobName;
    }
    
    
    /**
     * Gated on the same platform-version difference as startUpdateDeviceInfo, and returns null
     * when the stored version already matches the OS release.
     */
    public String startUpgradeApp(boolean isForceUpdate, boolean ui) {
        String jobName;
        JobArguments jobData;
        int appVersion = AppUtils.appVersion;
        
        if (!Build.VERSION.RELEASE.equalsIgnoreCase(prefs.platformVer())) {
            jobName = genJobID(ui ? JobTrigType.UI : JobTrigType.BACKGROUND);
            jobData = newJobArguments("update device info job id is ", jobName);
            jobData.arguments = new Object[] { isForceUpdate, jobName };
            this.runJob(jobData, "com.pelsavio.tmmssuite.start.UpgradeAppRequest", jobName, false);
            
            return jobName;
        }
        
        return null;
    }
    
    /**
     * Reads license status, auth key, registration flag and prefilled email separately, without
     * the prefs lock.
     */
    public void trackSignStatus() {
        FireBaseTracker.getInstance(AppGlobals.appContext).trackSignStatus(prefs.licenseStatus(),
                		prefs.authKey(), prefs.isFinishRegister(), this.prefillEmail());
    }
    
    /**
     * A null or empty key is ignored, so this never clears a stored auth key.
     */
    public void updateAuthKey(String authKey) {
        if (TextUtils.isEmpty(authKey))
            return;
        
        prefs.setAuthKey(authKey);
    }

    /**
     * Changes the value read by pid, isCESSP, isBBY and startSetLicense.
     */
    public void updatePid(String PID) {
        prefs.setPID(PID);
    }

    /**
     * Memory-only job with a PUSH id, the same layout as getSagaContacts but a different action.
     */
    public String updateSagaContacts() {
	    String jobName;
	    JobArguments jobData;
	
	    jobName = NetworkJobManager.genJobID(JobTrigType.PUSH);
	    jobData = newJobArguments("updateSagaContacts job id is ", jobName);
	    jobData.arguments = new Object[] {
	            Boolean.TRUE,
	            jobName };
	    this.runJob(jobData, "com.pelsavio.tmmssuite.start.SagaUpdateContactsRequest", jobName, true);
	    return jobName;
	}

    
}
