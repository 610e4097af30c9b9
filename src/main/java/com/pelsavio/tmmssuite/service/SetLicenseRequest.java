/*
 * Reports a completed purchase to the SetLicense endpoint and applies the returned license.
 * genRequestString reads the account and device values from preferences and adds the transaction
 * and receipt data given to the constructor. processResponseBody has three outcomes: on success it
 * stores the license and refreshed IDs, on the listed duplicate-order codes it reports success
 * with an empty license, and otherwise it posts a failure event and throws. Every path that
 * returns posts a billing event on the EventBus and refreshes the license. The jobs it finishes
 * are removed from the job store.
 */
package com.pelsavio.tmmssuite.service;

import app.coroutine.EventBus;
import app.coroutine.EventBusHolder;

import app.log.Logger2;

import app.log.AppGlobals;

import app.billing.IntroPricePopChecker;

import app.browserhistory.MpaNetworkUtils;

import strings.StringUtils2;

import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.VidTracker;

import java.util.HashMap;
import java.util.Map;

import app.license.LicenseUtils;
import app.license.ValidDateTracker;

import org.json.JSONException;

public class SetLicenseRequest extends UniAPI {

    public static final String TAG = ServiceConfig.makeLogTag(SetLicenseRequest.class);
    private int transactionCategory;
    private String transactionID;
    private String subkey;
    private String productID = "";
    private String transactionType = "";
    private String receiptData = "";

    public SetLicenseRequest(Boolean mustbeRealAccount, String key, String transactionID,
            Integer transactionCategory, String productID, String transactionType,
            String vaultToken, String jobID) {
        super(mustbeRealAccount,
                !mustbeRealAccount,
                true,
                "com.pelsavio.tmmssuite.start.SetLicenseRequest",
                "com.pelsavio.tmmssuite.SetLicenseRequest.succ",
                "com.pelsavio.tmmssuite.SetLicenseRequest.erro",
                StringUtils2.appendUrl(new StringBuilder(), ServiceConfig.HTTP_UNI_URL, "SetLicense"),
                jobID);

        this.transactionID = transactionID;
        this.transactionCategory = transactionCategory;
        this.subkey = key;
        this.productID = productID;
        this.transactionType = transactionType;
        // The vault token given to the constructor is sent as the receipt data and repeated in
        // every failure event.
        this.receiptData = vaultToken;

    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = serviceDelegate.prefHelper.authKey();
        String accId = serviceDelegate.prefHelper.hashedAccount();
        // Missing auth key, account ID or subscription key aborts with error 1010 before any
        // request is built.
        if (authKey.equals("") || accId.equals("") || (this.subkey == null || "".equals(this.subkey))) {
            Logger2.warn(TAG, "No authKey or accountID or sub equeals -1 to set license!");
            throw new ServiceErrorException(1010);
        }
        ensureRealAccountMode(false);
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("AccountID", accId);
        paramMap.put("AuthKey", authKey);
        paramMap.put("PID", serviceDelegate.prefHelper.pid());
        paramMap.put("VID", ServiceConfig.getVID(serviceDelegate));
        paramMap.put("SUB", String.valueOf(subkey));
        paramMap.put("UniqueID", serviceDelegate.prefHelper.uid());
        paramMap.put("Locale", serviceDelegate.prefHelper.locale());
        paramMap.put("APPVER", MpaNetworkUtils.getVersionName());
        paramMap.put("TransactionID", transactionID);
        paramMap.put("TransactionCategory", String.valueOf(transactionCategory));

        // The IAP account, package name, product, transaction type, platform and receipt travel as
        // AdditionalData_ entries; the user ID entry is always sent empty.
        paramMap.put("IAPAccount", getGoogleAccount());
        paramMap.put("AdditionalData_PackageName", serviceDelegate.getApplicationContext().getPackageName());
        paramMap.put("AdditionalData_ProductID", productID);
        paramMap.put("AdditionalData_TransactionType", transactionType);
        paramMap.put("AdditionalData_Platform", "Android");
        paramMap.put("AdditionalData_ReceiptData", receiptData);
        paramMap.put("AdditionalData_UserID", "");
        paramMap.put("ProjectCode", getProjectCode());

        String requestString = ProtocolJsonParser.genRequest(getClass(), paramMap);
        Logger2.info(TAG, "Set license request is send!");
        return requestString;
    }

    @Override
    public void handleRecoverableError(int ec) {
        Logger2.error(TAG, "handling unrecoverable error for job " + jobID + ", code:" + ec);
        super.handleRecoverableError(ec);
        EventBus eventBus = EventBusHolder.getEventBus();
        EventBus.post(eventBus, new BillingSetLicenseFailedEvent(transactionID, String.valueOf(ec), null, jobID, receiptData));
    }

    @Override
    public void handleUnRecoverableError(int ec) {

        Logger2.error(TAG, "handling unrecoverable error for job " + jobID + ", code:" + ec);

        JobResult result = new JobResult();
        result.result = ec;
        result.jobID = jobID;

        sendErrorBroadCast(result);

        EventBus eventBus = EventBusHolder.getEventBus();
        EventBus.post(eventBus, new BillingSetLicenseFailedEvent(transactionID, String.valueOf(ec), null, jobID, receiptData));
        serviceDelegate.jobStore.deleteJob(jobID);
    }

    @Override
    public String processResponseBody(String responseBody) throws ResponseDecodingException,
            ServiceErrorException {

        ProtocolJsonParser.SetLicenseResponse response = ProtocolJsonParser
                .parseResponse(ProtocolJsonParser.SetLicenseResponse.class, responseBody);

        String ari = response.responseCode;
        Logger2.info(TAG, response.toString());
        int rec = -1;

        try {
            // A non-numeric response code leaves rec at -1, which falls to the error branch and is
            // thrown as error -1.
            rec = Integer.parseInt(ari);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rec == 0) {

            // The transaction ID is stored with the license so the license can be matched to this
            // purchase.
            NetworkJobManager.LicenseInformation licInfo = new NetworkJobManager.LicenseInformation(response.LicenseStatus,
                    response.BizType, response.ExpireDate, response.AutoRenew, transactionID);
            serviceDelegate.prefHelper.setLicenseStatus(licInfo);
            JobResult result = new JobResult();
            result.result = licInfo;
            result.jobID = jobID;

            // A successful set clears both the EOL and EOS flags.
            serviceDelegate.prefHelper.setEOL(false);
            serviceDelegate.prefHelper.setEOS(false);
            serviceDelegate.prefHelper.setIsTranserable(response.IsTransferable);

            // The auth key, PID and VID from the response replace the stored ones before the
            // license refetch below runs.
            serviceDelegate.prefHelper.updateAuthKey(response.UpdatedAuthKey);
            serviceDelegate.prefHelper.setPID(response.UpdatedPID);
            serviceDelegate.getApplicationContext();
            VidTracker.track(response.UpdatedVID);
            serviceDelegate.prefHelper.setGracePeriodEndDate(response.GracePeriodEndDate);
            serviceDelegate.prefHelper.setHaveLDPPremiumService(response.PremiumService);
            serviceDelegate.prefHelper.setSubscriptionPlanID(response.SubscriptionPlanID);

            NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startGetLicense(true, false);

            onSuccess(result);

            EventBus eventBus = EventBusHolder.getEventBus();
            EventBus.post(eventBus, new BillingSetLicenseSuccessEvent(transactionID));

            Logger2.info(TAG, "finished setlicense");

            serviceDelegate.jobStore.deleteJob(jobID);

            // Telemetry for the in-app activation is recorded only on this full-success path.
            TelemetryCollectionManager.activationIAP();

        } else if (rec == 98000009 || rec == 98000023 || rec == 95000626) {
            // a duplicate order is treated as a success with an empty license
            Logger2.warn(TAG, "Set license failed due to duplicate google order: "+transactionID);

            // The empty license is passed to listeners but not saved; the GetLicense request
            // started next fetches the real status.
            NetworkJobManager.LicenseInformation licInfo = new NetworkJobManager.LicenseInformation("", "", "", "", transactionID);

            JobResult result = new JobResult();
            result.result = licInfo;
            result.jobID = jobID;
            NetworkJobManager.getInstance(serviceDelegate.getApplicationContext()).startGetLicense(true, false);

            onSuccess(result);

            EventBus eventBus = EventBusHolder.getEventBus();
            EventBus.post(eventBus, new BillingSetLicenseSuccessEvent(transactionID));
            serviceDelegate.jobStore.deleteJob(jobID);

        } else {

            Logger2.warn(TAG, StringUtils2.concatToBuilder("Set license error! "
                    , ari, " ").append(response.responseError).toString());

            EventBus eventBus = EventBusHolder.getEventBus();
            EventBus.post(eventBus, new BillingSetLicenseFailedEvent(transactionID, response.responseCode, response.responseError, jobID, receiptData));

            // Code 95000507 is not thrown: processing goes on to record the timestamp and return
            // the code, and the job is left in the store.
            if (rec == 95000507)
            {

            }
            else
            {
                throw new ServiceErrorException(rec);
            }

        }

        // Reached only after success, a duplicate order, or code 95000507, because every other
        // code has already thrown.
        ValidDateTracker.recordValidTimestamp();

        // The intro-price notification is cancelled only when the license is not expired.
        if (!LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
            IntroPricePopChecker.cancelIntroPriceNotification();
        }

        return ari;
    }

}
