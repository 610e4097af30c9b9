/*
 * Base for POST jobs: the constructor stores the URL and selects POST, and execute delegates to
 * NetworkBodyJob's execute with TIMEOUT and true. Most methods are get/store pairs that read or
 * write account, licence and ID state. When fromMemory is true they use static ServiceUtil fields,
 * and when it is false they use the preference helper or VidTracker. storeClientToken,
 * storeConsumerAccountId, storeOriConsumerAccountId and storeCredential take no flag and always
 * persist. isRealAccountMode and ensureRealAccountMode build on getAccount to gate work on a
 * non-fake account.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.content.Context;
import android.text.TextUtils;

import app.crash2.AccountUtils;

import app.util.AppUtils;

import com.pelsavio.tmmssuite.tracker.VidTracker;

public abstract class HTTPPostJob extends NetworkBodyJob {

    protected static final String TAG = ServiceConfig.makeLogTag(HTTPPostJob.class);

    /**
     * Passed to execute(TIMEOUT, true); subclasses may change it before execute runs.
     */
    protected long TIMEOUT = 20;

    public HTTPPostJob(
        Boolean awaitWhenLostSignal,
        Boolean allowPersonalExecute,
        Boolean periodicalExecution,
        String startAction,
        String succIntentAction,
        String errIntentAction,
        String jobURL,
        String toAsync
    )
    {
        super(
            startAction,
            succIntentAction,
            errIntentAction,
            awaitWhenLostSignal,
            allowPersonalExecute,
            periodicalExecution,
            toAsync
        );
        // Assigned directly rather than through setRequest, so no subclass override runs during
        // construction.
        this.jobURL = jobURL;
        this.setHttpMethod(HttpMethod.POST);
        Logger2.info(TAG, "Job " + toAsync + " URL is " + jobURL);
    }

    @Override
    public boolean couldBreakLoop(String response) throws ServiceErrorException {
        return true;
    }

    /**
     * PID "MS31" and "MS27" each map to a string resource, and any other PID, including null,
     * gives "TMMS12"; for example, "MS99" gives "TMMS12".
     */
    public String getProjectCode() {
        if ("MS31".equals(serviceDelegate.prefHelper.pid())) {
            return serviceDelegate.getApplicationContext().getString(2131888005);
        }
        if ("MS27".equals(serviceDelegate.prefHelper.pid())) {
            return serviceDelegate.getApplicationContext().getString(2131888006);
        }
        return "TMMS12";
    }

    @Override
    public void execute() {
        execute(TIMEOUT, true);
    }

    public String getPid(boolean fromMemory) {
        final String newPid = ServiceUtil.newPid;
        // The in-memory PID is used only when fromMemory is true and it is non-empty; for example,
        // fromMemory true with newPid "" still reads the preferences.
        return (!fromMemory || TextUtils.isEmpty(newPid))?
            serviceDelegate.prefHelper.pid() :
            newPid;
    }

    public String getVid(boolean fromMemory) {
        final String newVid = ServiceUtil.newVid;
        final Context context = serviceDelegate.getApplicationContext();
        // Same fallback rule as getPid, but the persisted value comes from ServiceConfig.getVID.
        return (!fromMemory || TextUtils.isEmpty(newVid))?
            ServiceConfig.getVID(context) :
            newVid;
    }

    public String getSerial(boolean fromMemory, boolean getServerSerial) {
        // Unlike getPid, there is no fallback here: fromMemory picks the store, and
        // getServerSerial picks the Ti licence over the TMMS licence.
        return fromMemory ?
            (
                getServerSerial ?
                    ServiceUtil.availableTiLicense :
                    ServiceUtil.availableTMMSLicense
            ) : (
                getServerSerial ?
                    serviceDelegate.prefHelper.availableTiLicense() :
                    serviceDelegate.prefHelper.availableTMMSLicense()
            );
    }

    public String getAccount(boolean fromMemory) {
        return fromMemory ? ServiceUtil.account : serviceDelegate.prefHelper.account();
    }

    public String getAuthKey(boolean fromMemory) {
        return fromMemory ? ServiceUtil.authKey : serviceDelegate.prefHelper.authKey();
    }

    public String getAccountId(boolean fromMemory) {
        return fromMemory ? ServiceUtil.accountId : serviceDelegate.prefHelper.hashedAccount();
    }

    public NetworkJobManager.LicenseInformation getLicenseInfo(boolean fromMemory) {
        return fromMemory ? ServiceUtil.ls : serviceDelegate.prefHelper.licenseStatus();
    }

    public boolean getIsTransferable(boolean fromMemory) {
        return fromMemory ?
            ServiceUtil.isTransferable :
            serviceDelegate.prefHelper.isTranserable();
    }

    public boolean isTrialOrExpire(boolean fromMemory) {
        if(fromMemory) {
            // ServiceUtil.ls must be set; a null, empty or past expiry date counts as trial or
            // expired, and bizType is read only when the date is valid and in the future.
            final String endDate = ServiceUtil.ls.expireDate;
            return endDate == null
                || endDate.equals("")
                || AppUtils.isDatePassed(endDate)
                || ServiceUtil.ls.bizType.equals("T");
        } else {
            // The persisted path delegates the whole decision to NetworkJobManager.
            return NetworkJobManager.getInstance(
                serviceDelegate.getApplicationContext()
            ).isTrialOrExpire();
        }
    }

    public void storePid(boolean fromMemory, String newPid) {
        // An empty PID or the text "null" in any case is ignored, so the stored PID keeps its
        // previous value.
        if(TextUtils.isEmpty(newPid) || newPid.equalsIgnoreCase("null")){
            return;
        }
        if(fromMemory) {
            ServiceUtil.newPid = newPid;
        } else {
            serviceDelegate.prefHelper.setPID(newPid);
        }
    }

    public void storeVid(boolean fromMemory, String newVid) {
        // Unlike storePid, there is no empty check here, so an empty VID can be written; getVid
        // then falls back to the persisted value.
        if(fromMemory) {
            ServiceUtil.newVid = newVid;
        } else {
            serviceDelegate.getApplicationContext();
            // The persisted VID goes through VidTracker, not the preference helper.
            VidTracker.saveVid(newVid);
        }
    }

    public void storeAuthKey(boolean fromMemory, String newAuthKey) {
        if(fromMemory) {
            ServiceUtil.authKey = newAuthKey;
        } else {
            serviceDelegate.prefHelper.setAuthKey(newAuthKey);
        }
    }

    public void updateAuthKey(boolean fromMemory, String newAuthKey) {
        // Skips empty keys, whereas storeAuthKey writes whatever it is given.
        if(TextUtils.isEmpty(newAuthKey)) return;
        storeAuthKey(fromMemory, newAuthKey);
    }

    public void storeAccount(boolean fromMemory, String newAccount) {
        if(fromMemory) {
            ServiceUtil.account = newAccount;
        } else {
            serviceDelegate.prefHelper.setAccount(newAccount);
        }
    }

    public void storeAccountId(boolean fromMemory, String accountId) {
        if(fromMemory) {
            ServiceUtil.accountId = accountId;
        } else {
            serviceDelegate.prefHelper.setHashedAccount(accountId);
        }
    }

    public void storeLicenseInfo(
        boolean fromMemory,
        NetworkJobManager.LicenseInformation newLicense
    )
    {
        if(fromMemory) {
            ServiceUtil.ls = newLicense;
        } else {
            serviceDelegate.prefHelper.setLicenseStatus(newLicense);
        }
    }

    public void storeSerial(boolean fromMemory, String trial, String pro) {
        if(fromMemory) {
            // The trial argument goes to the TMMS slot and the pro argument to the Ti slot,
            // matching getSerial with getServerSerial false and true.
            ServiceUtil.availableTMMSLicense = trial;
            ServiceUtil.availableTiLicense = pro;
        } else {
            serviceDelegate.prefHelper.setAvailableTMMSLicense(trial);
            serviceDelegate.prefHelper.setAvailableTiLicense(pro);
        }
    }

    public void storeInAppPurchase(boolean fromMemory, String inAppPurchase) {
        if(fromMemory) {
            ServiceUtil.inAppPurchase = inAppPurchase;
        } else {
            serviceDelegate.prefHelper.setInAppPurchase(inAppPurchase);
        }
    }

    public void storeSuperKey(boolean fromMemory, String superKey) {
        if(fromMemory) {
            ServiceUtil.superKey = superKey;
        } else {
            serviceDelegate.prefHelper.setSuperKey(superKey);
        }
    }

    public void storeIsFinishRegister(boolean fromMemory, boolean tmmsRegR) {
        if(fromMemory) {
            ServiceUtil.isFinishRegister = tmmsRegR;
        } else {
            serviceDelegate.prefHelper.setFinishRegister(tmmsRegR);
        }
    }

    public void storeIsTransferable(boolean fromMemory, boolean transfer) {
        if(fromMemory) {
            ServiceUtil.isTransferable = transfer;
        } else {
            serviceDelegate.prefHelper.setIsTranserable(transfer);
        }
    }

    public void
    storeGracePeriodEndDate(boolean fromMemory, String gracePeriodEndDate)
    {
        if(fromMemory) {
            ServiceUtil.gracePeriodEndDate = gracePeriodEndDate;
        } else {
            serviceDelegate.prefHelper.setGracePeriodEndDate(gracePeriodEndDate);
        }
    }

    public void storeClientToken(String token) {
        // Always persisted through AccountUtils; there is no in-memory variant.
        AccountUtils.saveClientToken(serviceDelegate.getApplicationContext(), token);
    }

    public void storeActivateCodeType(boolean fromMemory, String codeType) {
        if(fromMemory) {
            ServiceUtil.activateCodeType = codeType;
        } else {
            serviceDelegate.prefHelper.setActivateCodeType(codeType);
        }
    }

    public void storeIsHaveLDPPremiumService(boolean fromMemory, boolean isHaveService) {
        if(fromMemory) {
            ServiceUtil.hasPremiumService = isHaveService;
        } else {
            serviceDelegate.prefHelper.setHaveLDPPremiumService(isHaveService);
        }
    }

    public void storeIsSelectPopup(boolean fromMemory, boolean isSelectLimitedPopup) {
        if(fromMemory) {
            ServiceUtil.isSelectPopup = isSelectLimitedPopup;
        } else {
            serviceDelegate.prefHelper.setNoLicenseSelectPopup(isSelectLimitedPopup);
        }
    }

    public void storeLastSerial(boolean fromMemory, String lastSerial) {
        if(fromMemory) {
            ServiceUtil.lastSerial = lastSerial;
        } else {
            serviceDelegate.prefHelper.setLatestSerial(lastSerial);
        }
    }

    public void storeLastAk(boolean fromMemory, String lastAk) {
        if(fromMemory) {
            ServiceUtil.lastAk = lastAk;
        } else {
            serviceDelegate.prefHelper.setLatestAK(lastAk);
        }
    }

    public void storeDisplayName(boolean fromMemory, String displayName) {
        if(fromMemory) {
            ServiceUtil.displayName = displayName;
        } else {
            serviceDelegate.prefHelper.setDisplayName(displayName);
        }
    }

    public void storeSubscriptionPlanID(boolean fromMemory, String planID) {
        if(fromMemory) {
            ServiceUtil.subscriptionPlanID = planID;
        } else {
            serviceDelegate.prefHelper.setSubscriptionPlanID(planID);
        }
    }

    public void storeConsumerAccountId(String value) {
        // The next three stores always write preferences, with no fromMemory choice.
        serviceDelegate.prefHelper.setConsumerAccountId(value);
    }

    public void storeOriConsumerAccountId(String value) {
        serviceDelegate.prefHelper.setOriConsumerAccountId(value);
    }

    public void storeCredential(String value) {
        serviceDelegate.prefHelper.setCredential(value);
    }

    public String getGoogleAccount() {
        // Returns "" unless a subclass overrides it; GetProductInfoListRequest sends this value as
        // IAPAccount.
        return "";
    }

    public void ensureRealAccountMode(boolean fromMemory) throws ServiceErrorException {
        // Throws ServiceErrorException 1010 when the account is empty or fake, so callers stop
        // before doing work.
        if(!isRealAccountMode(fromMemory)) {
            Logger2.error(TAG, "Not execute if not in real account license! " + startJobIntentAction);
            throw new ServiceErrorException(1010);
        }
    }

    /**
     * @param fromMemory whether to read the account from memory instead of preferences
     * @return is in real account mode
     */
    public boolean isRealAccountMode(boolean fromMemory) {
        String account = getAccount(fromMemory);
        // Real means a non-empty account that ServiceUtil.isFakeAccount rejects as fake.
        return !TextUtils.isEmpty(account) && !ServiceUtil.isFakeAccount(account);
    }

    public void setRequest(String jobURL) {
        // Only stores the URL; unlike in HTTPGetJob, the constructor does not call it.
        this.jobURL = jobURL;
    }

}
