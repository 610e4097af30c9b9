/*
 * Builds the product-info-list request for the UniAPI endpoint and turns the reply into a filtered
 * ProductInfoItem array that is handed to onSuccess. genRequestString reads the auth key and
 * device and app identifiers, mostly from the preference helper, into a flat map that
 * ProtocolJsonParser serialises. processResponseBody parses the reply and raises a
 * ServiceErrorException for a non-zero code, except one error code that it lets through with no
 * result. On code "0" it drops AU/NZ-only items outside those countries and keeps only the items
 * that match the current opt-out trial mode. It then reports success and deletes the job from the
 * job store.
 */
package com.pelsavio.tmmssuite.service;

import app.log.Logger2;

import android.content.Context;
import android.text.TextUtils;

import app.browserhistory.MpaNetworkUtils;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.tracker.ABTest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class GetProductInfoListRequest extends UniAPI {

    /**
     * Log tag shared by every message from this request.
     */
    public static final String TAG = ServiceConfig.makeLogTag(GetProductInfoListRequest.class);

    /**
     * Items only offered in the AU and NZ markets;
     * they are hidden for other countries and regions
     */
    private final static String[] sAuNzItems = {
        "ms_moan_1_year",
        "ms_moan_renew_1year",
        "ms_moan_2_year",
        "ms_moan_renew_2year"
    };

    /**
     * The flag is passed as given and negated as the second argument, so those two are never both
     * true, and it must not be null because the comparison unboxes it; the target URL is
     * HTTP_UNI_URL with "GetProductInfoList" appended.
     */
    public GetProductInfoListRequest(Boolean awaitWhenLostSignal, String toAsync) {
        super(
            awaitWhenLostSignal,
            awaitWhenLostSignal == false,
            true,
            "com.pelsavio.tmmssuite.start.GetProductInfoListRequest",
            "com.pelsavio.tmmssuite.GetProductInfoListRequest.succ",
            "com.pelsavio.tmmssuite.GetProductInfoListRequest.erro",
            ServiceConfig.HTTP_UNI_URL + "GetProductInfoList",
            toAsync
        );
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        String authKey = serviceDelegate.prefHelper.authKey();
        // An empty auth key stops the job with error 1010 before any parameter is read or any
        // request is built.
        if (authKey.equals("")) {
            Logger2.error(TAG, "No authKey to get product info list!");
            throw new ServiceErrorException(1010);
        }
        // HashMap gives no key order, so nothing may depend on the order of fields in the
        // generated request.
        Map<String, String> params = new HashMap<>();
        params.put("AuthKey", authKey);
        params.put("PID", serviceDelegate.prefHelper.pid());
        params.put("VID", ServiceConfig.getVID(serviceDelegate));
        params.put("Locale", serviceDelegate.prefHelper.locale());
        params.put("UniqueID", serviceDelegate.prefHelper.uid());
        params.put("Model", serviceDelegate.prefHelper.model());
        params.put("APPVER", MpaNetworkUtils.getVersionName());
        params.put("Store", serviceDelegate.getString(2131888438));
        params.put("Merchant", "GlobalMerchant");
        params.put("DeviceCountryIso", AppUtils.getDeviceCountryIso(serviceDelegate.getApplicationContext()));
        params.put("CID", "InAppGL");
        // getGoogleAccount returns "" unless a subclass overrides it, so IAPAccount is sent empty
        // by default.
        params.put("IAPAccount", getGoogleAccount());
        // getProjectCode picks the code from the stored PID, falling back to "TMMS12".
        params.put("ProjectCode", getProjectCode());
        String request = ProtocolJsonParser.genRequest(getClass(), params);
        Logger2.debug(
            TAG,
            "Get product info list request is send!"
        );
        return request;
    }

    @Override
    public String processResponseBody(String responseBody)
        throws JSONException, ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException, IOException {

        Logger2.debug(TAG, "Get product info list response is " + responseBody);

        ProtocolJsonParser.GetProductInfoListResponse response = ProtocolJsonParser.parseResponse(
            ProtocolJsonParser.GetProductInfoListResponse.class,
            responseBody
        );
        String responseCode = response.responseCode;
        Logger2.debug(TAG, response.toString());
        // Any code other than the exact string "0" is an error; codeOf turns the code and error
        // text into a numeric errno.
        if (!responseCode.equals("0")) {
            int sErrNo = ServiceErrorException.codeOf(
                "Get product info list error! " + responseCode + " ",
                response.responseError,
                TAG,
                responseCode
            );
            // For errno 95000507 nothing is thrown, onSuccess is not called and the job stays in
            // the store; only the code is returned.
            if (sErrNo != 95000507) throw new ServiceErrorException(sErrNo);
        } else {
            JobResult<ProductInfoItem[]> jr = new JobResult<>();
            jr.result = new ProductInfoItem[1];
            ArrayList<ProductInfoItem> infoList = new ArrayList<>();

            //country filter
            Context mContext = serviceDelegate.getApplicationContext();
            // The device country is preferred; when it is empty, the locale country is used,
            // upper-cased with Locale.ENGLISH so the result does not depend on the default locale.
            String countryIso2 = AppUtils.getDeviceCountryIso(mContext);
            if(TextUtils.isEmpty(countryIso2)) {
                countryIso2 = AppUtils.getLocaleCountry(mContext).toUpperCase(Locale.ENGLISH);
            }
            List<String> auNzItems = Arrays.asList(sAuNzItems);

            //opt-out trial filter
            //1$in opt-out trial mode: ProductID contains "optouttrial"
            //2$otherwise: ProductID does not contain "optouttrial"
            for(ProductInfoItem item : response.ProductInfoList) {
                // The check uses contains, not equals, so any country string holding "AU" or "NZ"
                // keeps these items; for "US", "ms_moan_1_year" is skipped, and for "NZ" it
                // continues to the trial filter.
                if(!countryIso2.contains("AU") &&
                   !countryIso2.contains("NZ") &&
                   auNzItems.contains(item.ProductID)) {
                    continue;
                }

                // The trial mode is read again for each item, and exactly one branch adds the
                // item, so each item kept after the country filter lands in the list at most once.
                if(ABTest.isOptTrialMode(serviceDelegate.getApplicationContext())) {
                    if(item.ProductID.contains("optouttrial")) {
                        infoList.add(item);
                    }
                } else {
                    if(!item.ProductID.contains("optouttrial")) {
                        infoList.add(item);
                    }
                }
            }

            // Only this filtered array reaches onSuccess, and it may be empty if every item was
            // filtered out.
            jr.result = infoList.toArray(new ProductInfoItem[infoList.size()]);

            onSuccess(jr);
            // The job is deleted only after onSuccess has run, and only on the success path.
            serviceDelegate.jobStore.deleteJob(jobID);
            Logger2.debug(TAG, "finished get product info list");
        }
        // Returns the raw response code, which is "0" on success.
        return responseCode;
    }
}
