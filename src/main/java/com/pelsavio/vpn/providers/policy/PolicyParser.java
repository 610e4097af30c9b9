/*
 * Turns a policy JSON string into PolicyItem entries and extracts its version string.
 * parsePolicyList walks the top-level types AppPolicy, Domain and Device, then groups, then items.
 * checkIfNeedApplyByProduct filters groups against the NginxConfigureTask product flags. Each
 * item's action text is mapped to an ENUM_POLICY ordinal. For full lists, appendSystemBrowser adds
 * a DirectPass proxy entry for the system browser set via setSysteBrowserPackageName.
 */
package com.pelsavio.vpn.providers.policy;

import android.content.Context;
import android.util.Log;

import com.pelsavio.proxy.nginx.NginxConfigureTask;
import com.pelsavio.vpn.common.data.PolicyItem;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyParser {
    private static final String TAG = "PolicyParser";
    private String systeBrowserPackageName = "";

    /**
     * Only the ordinals are stored in PolicyItem: bypass 0, proxy 1, block 2; the parser never
     * produces default_policy (3).
     */
    public enum ENUM_POLICY {
        bypass, proxy, block, default_policy,
    }

    /**
     * With DirectPass enabled and no existing entry whose item name equals the browser package, it
     * appends ("AppPolicy", "DirectPass", 1, package). Otherwise the list comes back unchanged.
     */
    private ArrayList<PolicyItem> appendSystemBrowser(ArrayList<PolicyItem> policyList) {
        if (systeBrowserPackageName.length() <= 0) {
            return policyList;
        }
        // No copy is made; the caller's list itself is extended and returned.
        ArrayList<PolicyItem> newList = policyList;
        boolean isExist = false;
        if (NginxConfigureTask.enableDP) {
            Iterator<PolicyItem> iter = newList.iterator();
            while (iter.hasNext()) {
                PolicyItem item = iter.next();
                if (item.getItem().equals(systeBrowserPackageName)) {
                    isExist = true;
                    break;
                }
            }
        }
        if (!isExist && NginxConfigureTask.enableDP) {
            Log.d(TAG, "need to append system browser : " + systeBrowserPackageName);
            newList.add(new PolicyItem("AppPolicy",
                    "DirectPass", ENUM_POLICY.proxy.ordinal(),
                    systeBrowserPackageName));
        }
        return newList;
    }

    /**
     * Under AppPolicy only the TMMS and DirectPass groups can be excluded, following enableTMMS
     * and enableDP. Global, Ehime, any other group, and every Domain or Device group are applied.
     */
    private boolean checkIfNeedApplyByProduct(Context context, String type, String kind) {
        boolean ifNeedToApply = false;
        if (type.equals("AppPolicy")) {
            if (kind.equals("TMMS")) {
                if (NginxConfigureTask.enableTMMS) {
                    ifNeedToApply = true;
                } else {
                    ifNeedToApply = false;
                }
            } else if (kind.equals("DirectPass")) {
                if (NginxConfigureTask.enableDP) {
                    ifNeedToApply = true;
                } else {
                    ifNeedToApply = false;
                }
            } else if (kind.equals("Global")) {
                ifNeedToApply = true;
            } else if (kind.equals("Ehime")) {
                if (context.getApplicationContext().getPackageName().contains("ehime")) {
                    ifNeedToApply = true;
                } else {
                    ifNeedToApply = true;
                }
            } else {
                ifNeedToApply = true;
            }
            Log.d(TAG, kind + " ifNeedToApply : " + ifNeedToApply);
        } else {
            ifNeedToApply = true;
        }
        return ifNeedToApply;
    }

    /**
     * Items are added in JSON iteration order. A JSON error stops parsing, but the items collected
     * so far are still returned, and the browser entry is then not appended.
     */
    public ArrayList<PolicyItem> parsePolicyList(Context ctx, String jsonObj,
            boolean isOnlyDeviceList) {
        Log.d("PolicyManager", "parsePolicyList: jsonObj:" + jsonObj + " isOnlyDeviceList: "
                + isOnlyDeviceList);
        Log.d(TAG, "is only update device list : " + isOnlyDeviceList);
        ArrayList<PolicyItem> policyList = new ArrayList<PolicyItem>();
        try {
            JSONObject json = new JSONObject(jsonObj);
            Iterator<String> it = json.keys();
            if (!isOnlyDeviceList)
                Log.d(TAG, "enable TMMS : " + NginxConfigureTask.enableTMMS +
                        " enable DP : " + NginxConfigureTask.enableDP);
            while (it.hasNext()) {
                String type = it.next();
                Log.d(TAG, "typeKey : " + type);
                if (type.equals("AppPolicy")
                        || type.equals("Domain") ||
                        type.equals("Device")) {
                    // Device-only mode keeps just the Device type and also skips the browser
                    // append below.
                    if (isOnlyDeviceList && !type.equals("Device"))
                        continue;

                    JSONObject typeObj = json.getJSONObject(type);
                    Iterator<String> keyIt = typeObj.keys();
                    // reset per type; an unknown action keeps the last value
                    int actionInt = -1;
                    while (keyIt.hasNext()) {
                        String key = keyIt.next();
                        Log.d(TAG, "groupkey : " + key);

                        if (checkIfNeedApplyByProduct(ctx, type, key)) {
                            JSONObject itemObject = typeObj.getJSONObject(key);
                            Iterator<String> itemIt = itemObject.keys();
                            while (itemIt.hasNext()) {
                                String item = itemIt.next();
                                Log.d(TAG, "itemKey:" + item);
                                JSONObject statObj = itemObject.getJSONObject(item);
                                // getString throws if an item lacks "action", which ends parsing
                                // at that point.
                                String action = statObj.getString("action");
                                if (action.equals(ENUM_POLICY.bypass.toString())) {
                                    actionInt = ENUM_POLICY.bypass.ordinal();
                                } else if (action.equals(ENUM_POLICY.proxy.toString())) {
                                    actionInt = ENUM_POLICY.proxy.ordinal();
                                } else if (action.equals(ENUM_POLICY.block.toString())) {
                                    actionInt = ENUM_POLICY.block.ordinal();
                                }
                                // For {"AppPolicy":{"Global":{"com.x":{"action":"proxy"}}}} this
                                // adds PolicyItem("AppPolicy", "Global", 1, "com.x").
                                policyList.add(new PolicyItem(type, key, actionInt, item));
                            }
                        }
                    }
                }
            }

            if (!isOnlyDeviceList) {
                policyList = appendSystemBrowser(policyList);
                Log.d(TAG, "parsePolicyList : " + policyList.size());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policyList;
    }

    /**
     * getString converts a numeric Version to text, so 1000001 becomes "1000001". A missing key or
     * bad JSON returns "".
     */
    public String parsePolicyVersion(String jsonObj) {
        JSONObject json;
        String version = "";
        try {
            json = new JSONObject(jsonObj);
            version = json.getString("Version");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Must be called before parsePolicyList for the browser entry to be appended; an empty name
     * disables it.
     */
    public void setSysteBrowserPackageName(String packageName) {
        this.systeBrowserPackageName = packageName;
    }
}
