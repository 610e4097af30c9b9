/*
 * Sends device-registration and product-type-update POST requests to a gateway using the .p12
 * client certificate file. A caller first gets the shared instance through getInstance, which
 * stores the Android context. Both request methods later use that context to locate the
 * certificate file and read the device id. register and updateProductType each resolve the
 * endpoint from the gateway argument and build a list of parameter maps. They pass that list, with
 * the certificate path and password, to a new base SSL request object.
 */
package com.pelsavio.vpn.demo.interfaces.impl;

import android.content.Context;
import android.util.Log;

import com.pelsavio.vpn.cloud.utils.YamatoCertManager;
import com.pelsavio.vpn.cloud.utils.YamatoCertManager.CERT_TYPE;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YamatoSSLClientAuthRequest {

    /**
     * Lazily created single instance; the context below is static too, so every caller shares it.
     */
    private static YamatoSSLClientAuthRequest authRequest;
    private final static String TAG = YamatoSSLClientAuthRequest.class.getSimpleName();
    private static Context context;

    /**
     * Each call replaces the stored context even when the instance already exists, so later
     * requests use the most recent context passed in.
     */
    public static YamatoSSLClientAuthRequest getInstance(Context c) {
        context = c;
        if (authRequest == null) {
            authRequest = new YamatoSSLClientAuthRequest();
        }
        return authRequest;
    }

    /**
     * Wraps each product type in its own map under the key "productType" and keeps input order, so
     * ["a","b"] returns [{productType=a},{productType=b}]; an empty list gives an empty result.
     */
    public ArrayList getProductTypesParsmList(ArrayList<String> productTypes) {
        ArrayList paramList = new ArrayList();
        for (String productType : productTypes) {
            Map productTypeMap = new HashMap();
            productTypeMap.put("productType", productType);
            Log.d(TAG, "productType:" + productType);
            paramList.add(productTypeMap);
        }

        return paramList;
    }


    /**
     * The token is URL-encoded as UTF-8 before it is added; if encoding throws, the stack trace is
     * printed and no request is sent.
     */
    public void register(String token, String p12Pwd, String gw, String productType) {
        String p12Path = YamatoCertManager.getShareFileName(context, CERT_TYPE.P12_FILE);
        Log.d(TAG, "p12 path:" + p12Path);
        YamatoBaseSSLRequest sslRequest = new YamatoBaseSSLRequest();
        String endPoint = YamatoCertManager.getCurrentUseVpnDomain(gw) + "/1.0/product/register";
        ArrayList paramList = new ArrayList();
        Map params = new HashMap();
        params.put("deviceId", DrYamatoTaskImpl.getDeviceID(context));
        params.put("productType", productType);
        try {
            params.put("token", URLEncoder.encode(token, "utf-8"));
            paramList.add(params);
            Log.d(TAG, "register-->endpoint:" + endPoint + " params:" + params.toString());
            sslRequest.doPostRequest(endPoint, paramList, p12Path, p12Pwd);
        } catch (UnsupportedEncodingException ue) {
            ue.printStackTrace();
        }

    }

    public void updateProductType(ArrayList<String> productTypes, String gw, String p12Pwd) {
        Log.d(TAG, "updateProductType");
        String p12Path = YamatoCertManager.getShareFileName(context, CERT_TYPE.P12_FILE);
        Log.d(TAG, "p12 path:" + p12Path);
        YamatoBaseSSLRequest sslRequest = new YamatoBaseSSLRequest();
        String endPoint = YamatoCertManager.getCurrentUseVpnDomain(gw) + "/1.0/product/update";
        // The device id map is appended after the product type maps, so ["a"] yields
        // [{productType=a},{deviceId=...}].
        ArrayList paramList = getProductTypesParsmList(productTypes);
        Log.d(TAG, "updateProductType endPoint: " + endPoint);
        Map params = new HashMap();
        params.put("deviceId", DrYamatoTaskImpl.getDeviceID(context));
        paramList.add(params);
        Log.d(TAG, "update-->endpoint:" + endPoint + " params:" + params.toString());
        sslRequest.doPostRequest(endPoint, paramList, p12Path, p12Pwd);
    }

}
