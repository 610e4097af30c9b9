/*
 * Holds a scan task result as a map of string keys to string values, with accessors for an error
 * message, an error number and a JSON form of the whole map.
 */
package com.pelsavio.mars.marssdk.scan;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Defines Task result of scan.
 */
public class PTaskResult {
    private HashMap<String, String> result;

    public PTaskResult() {
        result = new HashMap<String, String>();
    }

    /**
     * Missing keys read as an empty string here and in getKey, and as 0 in getErrno.
     */
    public String getErrmsg() {
        if (result.containsKey("keyErrorMsg")) {
            return result.get("keyErrorMsg");
        }
        return "";
    }

    public int getErrno() {
        if (result.containsKey("keyErrorNo")) {
            // The stored value must be a decimal integer string, or Integer.parseInt throws
            // NumberFormatException.
            return Integer.parseInt(result.get("keyErrorNo"));
        }
        return 0;
    }

    public String getKey(String key) {
        if (result.containsKey(key)) {
            return result.get(key);
        }
        return "";
    }

    /**
     * Returns the live map, so changes made through it show in the getters and in toJson.
     */
    public HashMap<String, String> getResult() {
        return result;
    }

    public void setKey(String key, String val) {
        result.put(key, val);
    }

    public void setResult(HashMap<String, String> result) {
        this.result = result;
    }

    /**
     * Each entry becomes a string member of a single JSON object.
     */
    public String toJson() {
        JSONObject jobj = new JSONObject(result);
        return jobj.toString();
    }
}
