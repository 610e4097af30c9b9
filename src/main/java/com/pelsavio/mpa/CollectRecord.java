/*
 * Holds one collection record: a package name and a timestamp, tagged with version code 6.
 * toString and the string constructor convert it to and from JSON under the keys mpa_versionCode,
 * product_packageName and collect_timeStamp.
 */
package com.pelsavio.mpa;

import org.json.JSONException;
import org.json.JSONObject;

public final class CollectRecord {
	public int versionCode;
	public String packageName = null;
	public long timeStamp;

	public CollectRecord(String packageName, long timeStamp) {
		this.versionCode = 6;
		this.packageName = packageName;
		this.timeStamp = timeStamp;
	}

	@Override
	public final String toString() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("mpa_versionCode", versionCode);
			jObj.put("product_packageName", packageName);
			jObj.put("collect_timeStamp", timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}

	/**
	 * Reads the same keys toString writes. On malformed JSON or a missing key, the error is
	 * printed and any field not yet read keeps its default: 0 for the numbers, null for the name.
	 */
	public CollectRecord(String jsonStr) {
		try {
			JSONObject jObj = new JSONObject(jsonStr);
			this.versionCode = jObj.getInt("mpa_versionCode");
			this.timeStamp = jObj.getLong("collect_timeStamp");
			this.packageName = jObj.getString("product_packageName");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
