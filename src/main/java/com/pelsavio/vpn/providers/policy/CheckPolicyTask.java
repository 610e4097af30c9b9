/*
 * Fetches the policy whitelist from the policy URL, checks it against a signature header and
 * applies it. A single HandlerThread runs all of this: START initializes the policy manager, then
 * CONTINUE_CHECK fetches the list and reschedules itself every six hours. FORCE_UPDATE re-applies
 * the last accepted list without fetching, and STOP quits the thread and uninitializes the
 * manager. The raw JSON accepted by updatePolicyList is kept in whitelistResult, which
 * parseResultAndUpdatePolicy parses. It uses PolicyParser, applies the result only if its version
 * is not lexically older than the saved one, and records the new version.
 */
package com.pelsavio.vpn.providers.policy;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.pelsavio.vpn.common.TmVpnPolicyManager;
import com.pelsavio.vpn.common.data.PolicyItem;
import com.pelsavio.vpn.global.YamatoGlobal;
import com.pelsavio.vpn.providers.policy.helper.PolicyHelper;
import com.pelsavio.vpn.utils.PreferenceUtils;
import com.pelsavio.vpn.utils.TMHttpClient;
import com.pelsavio.vpn.utils.TMHttpClient.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckPolicyTask {
    /**
     * Message codes handled by the worker handler built in startCheck; forceUpdate sends
     * FORCE_UPDATE as the literal 3.
     */
    static final int START = 0;
    static final int CONTINUE_CHECK = 1;
    static final int STOP = 2;
    static final int FORCE_UPDATE = 3;
    private static final String TAG = "CheckPolicyTask";
    /**
     * Recreated by every startCheck, then quit and nulled when STOP is handled.
     */
    HandlerThread handlerThread;
    private Context context;
    /**
     * Shared instance; it keeps the context passed on the first getInstance call.
     */
    private static CheckPolicyTask task;
    private Handler handler;
    /**
     * Holds the last Last-Modified response value, sent back as If-Modified-Since on the next
     * fetch; empty before the first response.
     */
    private String httpReqHeaderifModifySince = "";
    private TmVpnPolicyManager mPolicyManager;
    /**
     * Resolved once in the constructor; an empty value makes PolicyParser skip appending the
     * browser entry.
     */
    private String systemBrowserPackageName = "";
    /**
     * Last accepted policy JSON (server body or built-in default); empty means
     * parseResultAndUpdatePolicy does nothing.
     */
    private String whitelistResult = "";

    public CheckPolicyTask(Context c) {
        // Must be assigned before getSystemBrowserPackageName runs, since that method reads the
        // package manager from it.
        context = c;
        mPolicyManager = new TmVpnPolicyManager(context);
        systemBrowserPackageName = getSystemBrowserPackageName();
    }

    /**
     * Runs on STOP; with handler null, regularUpdate stops rescheduling and forceUpdate and
     * stopCheck do nothing until startCheck runs again.
     */
    final void clean() {
        Log.d(TAG, "clean the ht and handler");
        handlerThread = null;
        handler = null;
        whitelistResult = "";
    }

    public static CheckPolicyTask getInstance(Context c) {
        if (task == null)
            task = new CheckPolicyTask(c);
        return task;
    }

    /**
     * Any exception, including a null response when reading its headers, is caught and yields
     * null, which updatePolicyList treats as "no update this round".
     */
    private ResponseData getPolicyResult(String src) {
        ResponseData res = null;
        try {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("If-Modified-Since", httpReqHeaderifModifySince);
            res = TMHttpClient.httpGet(src, map, 30000);
            httpReqHeaderifModifySince = (String) res.responseHeaders.get("Last-Modified");
            Log.i(TAG, "Http Response Header [Last-Modified:" + httpReqHeaderifModifySince + "]");
        } catch (Exception e) {
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    final void initPolicyReceiver() {
        mPolicyManager.initialize();
    }

    private boolean isValidResult(String result, String sign) {
        return mPolicyManager.validateList(result, sign);
    }

    /**
     * Runs on the handler thread, from either a fetch or a forced update, and re-parses the whole
     * stored JSON each time.
     */
    final void parseResultAndUpdatePolicy() {
        if (whitelistResult.length() == 0) {
            Log.d(TAG, "[parseResultAndUpdatePolicy] white list is empty");
            return;
        }
        PolicyParser pParser = new PolicyParser();
        pParser.setSysteBrowserPackageName(systemBrowserPackageName);
        ArrayList<PolicyItem> policyList = pParser.parsePolicyList(context, whitelistResult, false);
        String version = pParser.parsePolicyVersion(whitelistResult);
        String oldVersion = PreferenceUtils.getPolicyVersion(context);
        // Versions are compared as strings: saved "1000002" against new "1000001" gives a positive
        // result, so the list is ignored; an equal version is re-applied. An unparsable version
        // yields "", which any non-empty saved version beats.
        if (oldVersion != null && oldVersion.compareTo(version) > 0) {
            Log.w(TAG, "[parseResultAndUpdatePolicy] this version: " + version
                    + ", is older than the version we have saved: " + oldVersion
                    + ". Ignore this policy list!");
        } else {
            Log.d(TAG, "[parseResultAndUpdatePolicy] policy version:" + version + ", policyList:"
                    + policyList);
            // update preference
            PreferenceUtils.setPolicyVersion(context, version);
            YamatoGlobal.writePolicyListVersion(context, version);
            // A non-empty parsed list replaces the manager's list directly.
            if (policyList != null && policyList.size() > 0) {
                mPolicyManager.updateList(policyList);
            } else { // policy list is empty, fall back to the persisted policy list
                PolicyPersistanceHelper helper = PolicyPersistanceHelper.getInstance(context);
                if (helper != null && helper.getPolicy() != null && helper.getPolicy().size() > 0) {
                    mPolicyManager.updateList(helper.getPolicy());
                    PolicyPersistanceHelper.savePolicy(policyList);
                }
            }
            // Reached after either branch, so defaults are refreshed whenever a version is
            // accepted.
            PolicyHelper pHelper = PolicyHelper.getInstance(context);
            pHelper.updateDefalut();
        }
    }

    /**
     * Fetches synchronously on the handler thread, then queues the next run after 21600000 ms (6
     * hours); once clean has nulled the handler, the cycle ends.
     */
    final void regularUpdate() {
        updatePolicyList(YamatoGlobal.getPolicyUrl());
        if (handler != null) {
            handler.sendEmptyMessageDelayed(CONTINUE_CHECK, 21600000L);
            Log.d(TAG, "do regular update - delay : 21600000");
        }
    }

    final void uninitPolicyReceiver() {
        mPolicyManager.uninitialize();
    }

    /**
     * A null response leaves whitelistResult as it was and skips parsing; otherwise
     * whitelistResult is always set, to the server body or to the built-in default.
     */
    private void updatePolicyList(String url) {
        ResponseData resData = getPolicyResult(url);
        if (resData != null) {
            Log.d(TAG, "result:" + resData.message);
            if (resData.message == null || resData.message.length() == 0) {
                Log.e(TAG, "whitelist get from server failed, use default");
                // An empty body is replaced by the built-in policy JSON, which still goes through
                // the signature check below.
                resData.message = "{\"Domain\": {},"
                        + "\"AppPolicy\": {\"Global\": {\"com.whatsapp\": {\"action\": \"bypass\"}, \"com.google.android.youtube\": {\"action\": \"bypass\"}, \"com.facebook.orca\": {\"action\": \"bypass\"}, \"jp.naver.line.android\": {\"action\": \"bypass\"}},"
                        + " \"DirectPass\": {\"com.android.chrome\" : { \"action\": \"proxy\" },"
                        + "\"com.android.browser\" : { \"action\": \"proxy\" }}," +
                        "\"TMMS\": {\"com.android.vending\" : { \"action\": \"proxy\" },"
                        + "\"com.android.providers.media\" : { \"action\": \"proxy\" }},"
                        + "\"Ehime\": {\"tv.abema\" : { \"action\": \"bypass\" },"
                        + "\"jp.nicovideo.android\" : { \"action\": \"bypass\" }, "
                        + "\"jp.co.granks.clipbox4Gp\" : { \"action\": \"bypass\" },"
                        + "\"jp.co.nttdocomo.videostoresc\" : { \"action\": \"bypass\" },"
                        + "\"jp.co.yahoo.gyao.android.app\" : { \"action\": \"bypass\" },"
                        + "\"com.linecorp.linelive\" : { \"action\": \"bypass\" },"
                        + "\"jp.hamitv.hamiand1\" : { \"action\": \"bypass\" },"
                        + "\"jp.linecorp.linemusic.android\" : { \"action\": \"bypass\" },"
                        + "\"com.mobirocket.musictubee2\" : { \"action\": \"bypass\" }"
                        + "}"
                        + "},\"NextCheck\": 86400,\"Version\": 1000001}";
            }
            // The signature comes from the x-amz-meta-sign response header and is checked by the
            // policy manager against the body.
            String sign = (String) resData.responseHeaders.get("x-amz-meta-sign");
            if (isValidResult(resData.message, sign)) {
                whitelistResult = resData.message;
            } else {
                // When validation fails, the same built-in policy JSON is used in place of the
                // server body.
                whitelistResult = "{\"Domain\": {},"
                        + "\"AppPolicy\": {\"Global\": {\"com.whatsapp\": {\"action\": \"bypass\"}, \"com.google.android.youtube\": {\"action\": \"bypass\"}, \"com.facebook.orca\": {\"action\": \"bypass\"}, \"jp.naver.line.android\": {\"action\": \"bypass\"}},"
                        + " \"DirectPass\": {\"com.android.chrome\" : { \"action\": \"proxy\" },"
                        + "\"com.android.browser\" : { \"action\": \"proxy\" }}," +
                        "\"TMMS\": {\"com.android.vending\" : { \"action\": \"proxy\" },"
                        + "\"com.android.providers.media\" : { \"action\": \"proxy\" }},"
                        + "\"Ehime\": {\"tv.abema\" : { \"action\": \"bypass\" },"
                        + "\"jp.nicovideo.android\" : { \"action\": \"bypass\" }, "
                        + "\"jp.co.granks.clipbox4Gp\" : { \"action\": \"bypass\" },"
                        + "\"jp.co.nttdocomo.videostoresc\" : { \"action\": \"bypass\" },"
                        + "\"jp.co.yahoo.gyao.android.app\" : { \"action\": \"bypass\" },"
                        + "\"com.linecorp.linelive\" : { \"action\": \"bypass\" },"
                        + "\"jp.hamitv.hamiand1\" : { \"action\": \"bypass\" },"
                        + "\"jp.linecorp.linemusic.android\" : { \"action\": \"bypass\" },"
                        + "\"com.mobirocket.musictubee2\" : { \"action\": \"bypass\" }"
                        + "}"
                        + "},\"NextCheck\": 86400,\"Version\": 1000001}";
            }

            parseResultAndUpdatePolicy();
        }
    }

    /**
     * Only queues work; the stored whitelistResult is re-parsed on the handler thread without a
     * network fetch.
     */
    public void forceUpdate() {
        if (handler != null) {
            Log.d(TAG, "do force update");
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Resolves which apps can open the policy URL and returns the first system app whose package
     * name contains "browser". It returns "" if none matches or the query throws.
     */
    public String getSystemBrowserPackageName() {
        String sysBrowserPackageName = "";
        try {
            Intent tmpIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(YamatoGlobal.getPolicyUrl());
            tmpIntent.setData(uri);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> applications = pm.queryIntentActivities(tmpIntent, 0);
            for (int i = 0; i < applications.size(); i++) {
                ApplicationInfo appInfo = applications.get(i).activityInfo.applicationInfo;
                // FLAG_SYSTEM is bit value 1, so masking leaves exactly 1 for system apps.
                if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    if (appInfo.packageName.contains("browser")) {
                        sysBrowserPackageName = appInfo.packageName;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "get system browser package name " + sysBrowserPackageName);
        return sysBrowserPackageName;
    }

    /**
     * Flow on the new thread: START initializes the receiver, then immediately queues
     * CONTINUE_CHECK, which fetches and reschedules itself.
     */
    public void startCheck() {
        Log.d(TAG, "[startCheck] startCheck!");
        if (handlerThread != null) {
            // Quitting the old looper drops its pending messages, so a restart does not leave a
            // second periodic cycle running.
            handlerThread.quit();
            handlerThread = null;
        }
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "[startCheck] msg.what:" + msg.what);
                switch (msg.what) {
                    case START:
                        initPolicyReceiver();
                        sendEmptyMessage(CONTINUE_CHECK);
                        break;
                    case CONTINUE_CHECK:
                        regularUpdate();
                        break;
                    case STOP:
                        // Quit is called first, so messages still queued behind STOP are dropped;
                        // clean then nulls the fields, and the manager is uninitialized last.
                        handlerThread.quit();
                        clean();
                        uninitPolicyReceiver();
                        break;

                    case FORCE_UPDATE:
                        parseResultAndUpdatePolicy();
                        break;
                }
            }
        };
        handler.sendEmptyMessage(START);

    }

    public void stopCheck() {
        if (handler != null) {
            // Removing the pending periodic fetch first means no fetch is queued ahead of STOP.
            handler.removeMessages(CONTINUE_CHECK);
            handler.sendEmptyMessage(STOP);
        }
    }

}
