/*
 * Creates a new account from the details given to the constructor. On success it stores the
 * returned credentials and license, reports them to the job's success path, and chains a
 * GenerateAccessTokenRequest with the same email and password. Unlike the other requests here, it
 * extends HTTPPostJob and checks for no stored auth key first, since this is the call whose reply
 * supplies one. Any non-zero response code is thrown as a ServiceErrorException, with no exempt
 * code.
 */
package com.pelsavio.tmmssuite.service;

import app.billing.BillingManager;
import app.browserhistory.MpaNetworkUtils;
import app.log.Logger2;

import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;

public class ExtRegisterWithNewAccountRequest extends HTTPPostJob {
    public static final String TAG = ServiceConfig.makeLogTag(ExtRegisterWithNewAccountRequest.class);
    private String mClientID;
    private String mClientToken;
    private String mEmail;
    private String mPassword;
    private String mFirstName;
    private String mLastName;
    private String mPhone;
    private String mCountryId;
    private String mSubscribeFlag;

    /**
     * Every value is stored as given, including nulls. genRequestString decides which of them
     * reach the request.
     */
    public ExtRegisterWithNewAccountRequest(Boolean synchronous, String clientId, String clientToken,
                                            String email, String password, String firstName, String lastName, String phone,
                                            String countryId, String subscribeFlag, String parentId) {
        super(synchronous, !synchronous, Boolean.TRUE,
                "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest",
                "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.succ",
                "com.pelsavio.tmmssuite.start.ExtRegisterWithNewAccountRequest.erro",
                ServiceConfig.HTTP_UNI_URL + "ExtRegisterWithNewAccount", parentId);

        this.mClientID = clientId;
        this.mClientToken = clientToken;
        this.mEmail = email;
        this.mPassword = password;
        this.mFirstName = firstName;
        this.mLastName = lastName;
        this.mPhone = phone;
        this.mCountryId = countryId;
        this.mSubscribeFlag = subscribeFlag;
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        HashMap<String, String> jsonList = new HashMap<String, String>();
        jsonList.put("ClientID", mClientID);
        jsonList.put("ClientToken", mClientToken);
        // The activation code is the manager's default serial, not a value supplied by the caller.
        jsonList.put("ActivateCode",
                NetworkJobManager.getInstance(this.serviceDelegate.getApplicationContext())
                        .getDefaultSn());
        jsonList.put("PID", serviceDelegate.prefHelper.pid());
        jsonList.put("VID", ServiceConfig.getVID(serviceDelegate));
        jsonList.put("UniqueID", serviceDelegate.prefHelper.uid());
        jsonList.put("Locale", serviceDelegate.prefHelper.locale());
        jsonList.put("Model", serviceDelegate.prefHelper.model());
        jsonList.put("APPVER", MpaNetworkUtils.getVersionName());
        jsonList.put("IAPAccount", getGoogleAccount());
        // Email, password and name fields are always put, even when null or empty.
        jsonList.put("Email", mEmail);
        jsonList.put("Password", mPassword);
        jsonList.put("FirstName", mFirstName);
        jsonList.put("LastName", mLastName);

        // Phone and country ID are optional and are left out when null or empty. The subscribe
        // flag below is always sent.
        if (!TextUtils.isEmpty(mPhone)) {
            jsonList.put("AdditionalData_Phone", mPhone);
        }
        if (!TextUtils.isEmpty(mCountryId)) {
            jsonList.put("AdditionalData_CountryID", mCountryId);
        }

        jsonList.put("AdditionalData_SubscribeFlag", mSubscribeFlag);

        jsonList.put("ProjectCode", getProjectCode());

        String jsonStr = ProtocolJsonParser.genRequest(getClass(), jsonList);

        return jsonStr;
    }

    @Override
    public String processResponseBody(String body) throws JSONException,
            ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException,
            IOException {
        final ProtocolJsonParser.ExtRegisterWithNewAccountResponse response;
        response = ProtocolJsonParser.parseResponse(
                        ProtocolJsonParser.ExtRegisterWithNewAccountResponse.class, body);
        String responseCode = response.responseCode;
        Logger2.info(TAG, response.toString());

        // The new account's license starts with status "0" plus the business type, expiry and
        // auto-renew values from the reply.
        if (responseCode.equals("0")) {
            NetworkJobManager.LicenseInformation licenseInfo =
                    new NetworkJobManager.LicenseInformation("0", response.BizType,
                            response.ExpireDate, response.AutoRenew);
            // Credentials and license are written to preferences before onSuccess, so anything
            // reacting to success can already read them through prefHelper.
            this.serviceDelegate.prefHelper.setLicenseStatus(licenseInfo);
            this.serviceDelegate.prefHelper.setAuthKey(response.AuthKey);
            this.serviceDelegate.prefHelper.setHashedAccount(response.AccountID);
            this.serviceDelegate.prefHelper.setAccount(response.Account);
            this.serviceDelegate.prefHelper.setHashedPassword(response.Password);
            this.serviceDelegate.prefHelper.setSuperKey(response.SuperKey);
            this.serviceDelegate.prefHelper.setupAccountCompeted(true);

            Logger2.info(TAG, "After create account success, call set license request");

            // The string argument is a label passed to queryPurchases identifying this caller.
            BillingManager.INSTANCE.queryPurchases("ext-reg-with-new-acc");

            NetworkJobManager.NewAccountInformation accountInfo;
            accountInfo = new NetworkJobManager.NewAccountInformation(
                    response.AuthKey, response.AccountID, response.Account, response.Password,
                    response.SuperKey, response.BizType, response.ExpireDate, response.AutoRenew);
            JobResult<NetworkJobManager.NewAccountInformation> serialResult;
            serialResult = new JobResult<NetworkJobManager.NewAccountInformation>();
            serialResult.result = accountInfo;
            // The result carries this job's ID along with the new account details.
            serialResult.jobID = jobID;
            this.onSuccess(serialResult);
            GenerateAccessTokenRequest job;
            // The follow-up job gets the first flag FALSE, the email and password this account was
            // created with, and this job's ID as its last argument.
            job = new GenerateAccessTokenRequest(Boolean.FALSE,
                    "com.pelsavio.tmmssuite.start.CreateCredentialRequest", mEmail,
                    mPassword, Boolean.FALSE, jobID);

            // The chained job's error action is cleared, and it is given this job's delegate
            // before execute(). It is run from inside this response handler.
            job.onErrorIntentAction = null;
            job.serviceDelegate = this.serviceDelegate;
            job.execute();

        } else {
            // codeOf receives a log prefix, the server's error text, the tag and the raw code, and
            // returns the int code that is thrown.
            int ecode = ServiceErrorException.codeOf(
                    new StringBuilder("Check account Command error! ").append(responseCode).append(" "),
                    response.responseError, TAG, responseCode);
            throw new ServiceErrorException(ecode);
        }
        // A successful reply returns null rather than the response code.
        return null;
    }
}
