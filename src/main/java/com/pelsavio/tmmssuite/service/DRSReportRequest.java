/*
 * Builds and handles the device-recognition report POST. genRequestString reads license, account
 * and device identifiers and signs a composite device id with the token secret. It also encrypts a
 * detailed device payload and serializes both into the JSON body. processResponseBody then records
 * when the report was accepted and for how long. The access token and secret are passed in the
 * constructor; DRSTokenRequest hands a freshly fetched pair to NetworkJobManager.startDRSReport.
 */
package com.pelsavio.tmmssuite.service;

import app.log.AppGlobals;
import app.log.DigestUtil;
import app.log.Logger2;

import app.tutorial.ViewFinder;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import app.license.LicenseUtils;
import app.browserhistory.MpaNetworkUtils;
import app.util.AppUtils;
import debug.DebugLog;

import com.tencent.mmkv.MMKV;

import drs.DrsHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class DRSReportRequest extends HTTPPostJob {

    private static final String LOG_TAG = "DRSReportRequest";
    /**
     * Sent as access_token in the body, and replaced by "***" when the final request is logged.
     */
    private String token_access;
    /**
     * Used only as the HMAC key for hashed_recognition_device_id; it is never placed in the body
     * or payload.
     */
    private String secret_key;

    private void setToken_access(String token_access) {
        this.token_access = token_access;
    }

    private void setSecret_key(String secret_key) {
        this.secret_key = secret_key;
    }

    /**
     * isHigh must not be null, because !isHigh unboxes it; a high-priority job is therefore never
     * flagged low priority, and the job always requires network.
     */
    public DRSReportRequest(Boolean isHigh, String token_access, String secret_key, String reqid) {
        super(
                isHigh,
                !isHigh, //defFlagIsLowPriority
                true, //defFlagMustNetwork
                "com.pelsavio.tmmssuite.start.DRSReportRequest",
                "com.pelsavio.tmmssuite.DRSReportRequest.succ",
                "com.pelsavio.tmmssuite.DRSReportRequest.erro",
                ServiceConfig.HTTPS_DRS_REPORT_URL,
                reqid
        );
        setSecret_key(secret_key);
        setToken_access(token_access);

    }

    // Replaces every occurrence of a secret value in text that is written to the log.
    private static String maskSecret(String text, String secret) {
        // Returns text unchanged when it is null or the secret is empty. For example,
        // maskSecret("key ABC1", "ABC1") gives "key ***".
        if (text == null || TextUtils.isEmpty(secret)) {
            return text;
        }
        return text.replace(secret, "***");
    }

    @Override
    public String genRequestString() throws JSONException, ServiceErrorException {
        Context context = AppGlobals.appContext;
        NetworkJobManager manager = NetworkJobManager.getInstance(context);
        PreferenceHelper preferenceHelper = this.serviceDelegate.prefHelper;
        // 最终提交请求的Map.
        Map<String, Object> body = new HashMap<>();
        // 用于加密处理的数据Map.
        Map<String, Object> payload = new HashMap<>();

        // Whole seconds; the same value goes into the recognition id, the body and the payload, so
        // all three agree.
        long timestamp = System.currentTimeMillis() / 1000;
        String pid = manager.pid();
        String vendorId = ServiceConfig.getVID(context);
        String caid = preferenceHelper.consumerAccountId();
        String sn = manager.getLatestAK();
        String license_guid = preferenceHelper.uid();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Stays "" when there is no key, so an empty key is never digested.
        String hashedSN = "";
        if (!TextUtils.isEmpty(sn)) {
            hashedSN = DigestUtil.digestString(sn, "SHA-1");
        }
        String guid = preferenceHelper.uid();

        // Fields joined with "&", with null parts as empty strings. For example, caid null,
        // hashedSN "h", guid "g" and timestamp 100 give "&h&g&100".
        String recognitionDeviceID = (caid == null ? "" : caid) + "&"
                + (hashedSN == null ? "" : hashedSN) + "&"
                + (guid == null ? "" : guid) + "&"
                + timestamp;
        Logger2.debug(LOG_TAG, "caid: " + caid);
        Logger2.debug(LOG_TAG, "guid: " + guid);
        Logger2.debug(LOG_TAG, "recognition_device_id: " + recognitionDeviceID);
        // Passing sn as its own secret means any non-empty key is logged as "***".
        Logger2.debug(LOG_TAG, "sn: " + maskSecret(sn, sn));
        Logger2.debug(LOG_TAG, "pid: " + pid);
        Logger2.debug(LOG_TAG, "vid: " + vendorId);
        // -------------构造请求body参数-------------
        body.put("version", "1.1");
        // The hashed_caid field carries caid exactly as read from preferences; nothing here
        // digests it.
        body.put("hashed_caid", caid == null ? "" : caid);
        body.put("hashed_sn", hashedSN == null ? "" : hashedSN);
        body.put("guid", guid == null ? "" : guid);
        body.put("timestamp", "" + timestamp);
        body.put("product_version", MpaNetworkUtils.getVersionName());
        body.put("product_id", pid == null ? "" : pid);
        body.put("vendor_id", vendorId == null ? "" : vendorId);
        body.put("access_token", token_access);

        // HMAC-SHA256 of the recognition device id, keyed with the token secret
        String signature;
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(new SecretKeySpec(secret_key.getBytes(), "HmacSHA256"));
            byte[] hash = hmac.doFinal(recognitionDeviceID.getBytes());
            signature = new String(Base64.encode(hash, Base64.NO_WRAP));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            signature = null;
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            signature = null;
        }
        // If the algorithm or key is rejected, the field is still put, with a null value.
        body.put("hashed_recognition_device_id", signature);

        // -------------构造payload参数-------------
        payload.put("recognition_device_id", recognitionDeviceID);
        payload.put("timestamp", "" + timestamp);
        payload.put("device_uuid", com.google.common.util.concurrent.e_2.getHashedDeviceId(context));
        payload.put("product", "TMMS");
        payload.put("product_version", MpaNetworkUtils.getVersionName());
        payload.put("product_id", pid == null ? "" : pid);
        payload.put("vendor_id", vendorId == null ? "" : vendorId);
        payload.put("hashed_caid", caid == null ? "" : caid);
        // The raw, undigested key goes into the payload; it is masked only when the payload is
        // logged.
        payload.put("sn",sn);
        payload.put("hashed_sn", hashedSN == null ? "" : hashedSN);
        payload.put("license_guid", license_guid == null ? "" : license_guid);
        String hashedSpn = null;
        String spn = ViewFinder.isSmsAndAccessibilityEnabled(context);
        // spn_guid is the MD5 of the string returned by ViewFinder.isSmsAndAccessibilityEnabled,
        // or null when that call returns null.
        if (spn != null) hashedSpn = DigestUtil.digestBytes("MD5", spn.getBytes());
        payload.put("spn_guid", hashedSpn);
        payload.put("license_type", NetworkJobManager.getInstance(context).isTrial() ? "trial" : "full");
        payload.put("license_status", LicenseUtils.isLicenseExpired(context) ? "expired" : "valid");
        payload.put("protected", "true");
        payload.put("brand", Build.BRAND);
        String model = Build.MODEL;
        payload.put("model", model);
        String hostname = Build.HOST;
        payload.put("hostname", hostname);
        String os_version = Build.VERSION.RELEASE;
        payload.put("os", "Android " + os_version);
        // firmware is the text of /proc/version, read by AppUtils.readFileText.
        String firmware = AppUtils.readFileText("/proc/version", false);
        payload.put("firmware", firmware);
        payload.put("android_id", DigestUtil.digestString(androidId, "SHA-1"));

        // Describes the current Wi-Fi connection as a single adapter entry of type "1".
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        HashMap<String, String> adapterHashMap = new HashMap<>();
        adapterHashMap.put("type", "1");
        String mac = AppUtils.getWifiMacAddress(context);
        adapterHashMap.put("mac", DigestUtil.digestString(mac, "SHA-1"));
        adapterHashMap.put("ipv4", AppUtils.formatIpv4(wifiInfo.getIpAddress()));
        String bssid = wifiInfo.getBSSID();
        // A null BSSID becomes "" and is still hashed. Upper-casing first makes lowercase and
        // uppercase forms give the same digest.
        bssid = bssid == null ? "" : bssid.toUpperCase();
        adapterHashMap.put("gateway_bssid", DigestUtil.digestString(bssid, "SHA-1"));
        // Takes the first 11 characters of the MAC, so "aa:bb:cc:dd:ee:ff" gives "aa:bb:cc:dd". It
        // is null when the MAC is empty or shorter than 11 characters.
        String oui = (TextUtils.isEmpty(mac) || mac.length() < 11) ? null : mac.substring(0, 11);
        adapterHashMap.put("oui", oui);
        adapterHashMap.put("ipv6", "");
        adapterHashMap.put("gateway_mac", "");
        adapterHashMap.put("gateway_oui", "");
        ArrayList<HashMap<String, String>> adapter = new ArrayList<>(1);
        adapter.add(adapterHashMap);
        Logger2.debug(LOG_TAG, "ip: " + AppUtils.formatIpv4(wifiInfo.getIpAddress()));
        Logger2.debug(LOG_TAG, "mac: " + mac);
        Logger2.debug(LOG_TAG, "bssid: " + bssid);
        // The one-element list is turned into a typed array, so adapter is stored as an array
        // holding the single map.
        @SuppressWarnings("unchecked")
        HashMap<String, String>[] adapterArray = (HashMap<String, String>[]) adapter.toArray(new HashMap[adapter.size()]);
        payload.put("adapter", adapterArray);

        // The bluetooth fields are sent as empty strings.
        HashMap<String, String> bluetooth = new HashMap<>();
        bluetooth.put("name", "");
        bluetooth.put("addr", "");
        bluetooth.put("oui", "");
        payload.put("bluetooth", bluetooth);

        HashMap<String, String> extra_info = new HashMap<>();
        extra_info.put("device_id", com.google.common.util.concurrent.e_2.getHashedDeviceId(context));
        extra_info.put("product_name", "TMMS");
        extra_info.put("product_version", MpaNetworkUtils.getVersionName());
        extra_info.put("hostname", hostname);
        extra_info.put("model", model);
        extra_info.put("os", "Android");
        extra_info.put("os_version", os_version);
        payload.put("extra_info", extra_info);

        // The logged payload has the key masked. If serializing or encrypting fails, payload is
        // sent as "" and the request still goes out.
        try {
            Logger2.debug(LOG_TAG, "payload: \n" + maskSecret(DrsHelper.toJson(payload), sn));
            body.put("payload", DrsHelper.encrypt(DrsHelper.toJson(payload)));
        } catch (Exception e) {
            body.put("payload", "");
            Logger2.logException(LOG_TAG, "payload encrypt error!", e);
        }



        // Headers are set on requestBuilder here, while the body is generated, rather than in the
        // constructor.
        requestBuilder.header("Content-Type", "application/json");
        requestBuilder.header("X-DRS-Product", "TMMS");

        String requestString = DrsHelper.toJson(body);
        // The logged request has the access token masked.
        DebugLog.log("request: \n", maskSecret(requestString, token_access), LOG_TAG);
        return requestString;
    }

    @Override
    public String processResponseBody(String responseBodyString) throws JSONException, ResponseDecodingException, ServiceErrorException, UnsupportedEncodingException, IOException {
        // The job is deleted before parsing, so a malformed body that makes JSONObject throw still
        // leaves the job removed.
        this.serviceDelegate.jobStore.deleteJob(this.jobID);
        JSONObject jsonObject = new JSONObject(responseBodyString);
        // expiration defaults to 1 when absent. A negative value skips the store update, but
        // onSuccess still runs.
        int expiration = jsonObject.optInt("expiration", 1);
        if (expiration >= 0) {
            // Locks on the interned literal "last_report", so any code that synchronizes on the
            // same literal shares this monitor.
            synchronized ("last_report") {
                Context context = AppGlobals.appContext;
                MMKV store = DrsHelper.preferences;
                // The store is initialized under "drs_preference" before the time of this report
                // and the expiration are written.
                Logger2.initStore(context, "drs_preference", store);
                store.putLong("last_report", System.currentTimeMillis());
                store.putInt("expire", expiration);
            }
        }
        this.onSuccess(null);
        return null;
    }
}
