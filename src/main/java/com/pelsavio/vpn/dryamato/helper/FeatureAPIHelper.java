/*
 * Sends a feature update for the current device to the backend and reports whether the server
 * accepted it. updateFeatures joins the product types into a comma list and merges them with the
 * device id and the caller's feature map into one parameter map. It wraps that map in a list and
 * posts it with the shared P12 file and the given password. parseFeatureResponse returns true only
 * when the response's ReturnCode is UPDATE200.
 */
package com.pelsavio.vpn.dryamato.helper;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.cloud.utils.YamatoCertManager.CERT_TYPE;
import com.pelsavio.vpn.demo.interfaces.impl.YamatoBaseSSLRequest;
import com.pelsavio.vpn.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureAPIHelper extends YamatoBackendHelper {
    private static final String TAG = FeatureAPIHelper.class.getSimpleName();
    public FeatureAPIHelper(Context context) {
        super(context);
    }

    // Key of the return code in the response
    private static final String RETURN_CODE_TAG = "ReturnCode";
    private static final String UPDATE_SUCCESS = "UPDATE200";
    /**
     * Returns false when the JSON is invalid, the ReturnCode key is absent, or the code is
     * anything other than UPDATE200.
     */
    private boolean parseFeatureResponse(String response) {
        boolean isFeatureUpdateSuccess = false;
        try {
            JSONObject json = new JSONObject(response);
            String returnCode = null;
            if (json.has(RETURN_CODE_TAG)) {
                returnCode = json.getString(RETURN_CODE_TAG);
            }

            if (returnCode!=null && returnCode.equals(UPDATE_SUCCESS)) {
                isFeatureUpdateSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isFeatureUpdateSuccess;
    }

    public boolean updateFeatures(ArrayList productList, HashMap featureMap , String p12Password , String countryCode) {
        // The password is masked in the log; only the country code is printed.
        Log.d(TAG,"updateFeatures( obj, ***, " + countryCode + ")");
        boolean ret = false;
        try {
            StringBuilder productTypes = new StringBuilder();
            if (productList!=null && productList.size()>0) {
                 for (Object a: productList) {
                     // An element that is not a String throws ClassCastException, which the outer
                     // catch turns into a false result.
                     String ptype  = (String) a;
                     Log.d(TAG, "type:" + ptype);
                     productTypes.append(ptype + ",");
                 }
                // Drops the trailing comma; for example, ["A", "B"] becomes "A,B,", then "A,B".
                // This runs only for a non-empty list, so the builder is never empty here.
                productTypes.replace(productTypes.length() - 1, productTypes.length(), "");
             } else {
                // With no product types, productTypes is sent as an empty string.
                Log.d(TAG, "productList is null or size < 0  ");
            }


            String mainpvtkeyfile = YamatoCertManager.getShareFileName(context,CERT_TYPE.P12_FILE);
            YamatoBaseSSLRequest api = new YamatoBaseSSLRequest();
            String url = YamatoCertManager.getCurrentUseVpnDomain(countryCode) + "/1.0/feature/update";
            ArrayList<Map<String, String>> deviceList = new ArrayList<>();
            Map<String, String> params = new HashMap<>();
            params.put("deviceId", PreferenceUtils.getCurrentDeviceId(context));
            params.put("productTypes", productTypes.toString().trim());
            // Added last, so any featureMap keys named deviceId or productTypes override the
            // values above. A null featureMap throws and the method returns false.
            params.putAll(featureMap);
            deviceList.add(params);

            String data = api.doPostRequest(url,
                    deviceList,
                    mainpvtkeyfile,
                    p12Password);
            // Any failure during the request or parsing leaves ret false.
            ret = parseFeatureResponse(data);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }
}
