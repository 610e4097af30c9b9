package com.pelsavio.tmmssuite.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.log.Logger2;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.service.NetworkJobManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsReceiver extends BroadcastReceiver {

	public static final String logTag = Logger2.tagOf(AnalyticsReceiver.class);
	public static String campaignName=null;
	public final static String[] utmKeys = new String[] {
			"utm_source",
			"utm_medium",
			"utm_term",
			"utm_content",
			"utm_campaign"
	};

	public static final MMKV referralStore = MMKV.mmkvWithID("ReferralParamsFile");

	@Override
	public void onReceive(Context context, Intent intent) {
		if(context == null || intent == null || intent.getAction() == null)
			return;

		Logger2.verbose(logTag, "onReceive = " + intent.getAction());

		try{
			Bundle extras = intent.getExtras();
			if(extras!=null){
				if(extras.containsKey(null)){
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}

		if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
			String referrer = intent.getStringExtra("referrer");

			if (referrer == null || referrer.length() == 0) {
				Logger2.verbose(logTag, "referrer == null" );
				return;
			}
			Logger2.trace(logTag, "referrer=" + referrer);
			Map<String, String> params = parseURLParameters(referrer);

			for(String key : utmKeys) {
				String value = params.get(key);
				Logger2.trace(logTag, "value = " + value);
				if (value != null) {
					if (key.equals(utmKeys[4])) {
						// parse VID with FC ending
						if (value.endsWith("|FC")) {
							Logger2.debug(logTag, "Receive VID with FC flag");
							String vid = value.substring(0, value.indexOf("|FC"));
							referralStore.putString(key, vid);
						} else {
							referralStore.putString(key, value);
						}

						// save the raw data of utm_campaign
						String campaignTag = CampaignRecorder.TAG;
						String[] trackerKeys = TrackerKeys.keys;
						MMKV trackerStore = TrackerPrefs.getPrefs();
						trackerStore.putString("original_utm_campaignoriginal", value);
						trackerStore.commit();
					} else {
						referralStore.putString(key, value);
					}
				}
			}

			Logger2.log(params.toString());
			campaignName = params.get("utm_campaign");
			String label = "";
			String content = params.get("utm_content");
			String source = params.get("utm_source");
			String medium = params.get("utm_medium");
			String term = params.get("utm_term");
			String account = params.get("account");
			if (source!=null) label = (label + "#" + "Source" +"-"+ source);
			if (medium!=null) label = (label + "#" + "Medium"+"-"+ medium);
			if (term!=null) label = (label + "#" + "Term"+"-"+ term);
			if (content!=null) label = (label + "#" + "Content"+"-"+ content);
			if (account != null && !account.equals("") && account.contains("@")) {
				NetworkJobManager.getInstance(context).setPrefillEmail(account);
			}
			Logger2.verbose(logTag, "Campaign_Name = " + campaignName + ", label = " + label);
		}

	}


	private Map<String, String> parseURLParameters(String s){
		final String charSet = "UTF-8";
		if (s.contains("%")) {
			try {
				s = URLDecoder.decode(s, charSet);
			} catch (UnsupportedEncodingException e) {
				return null;
			} catch (IllegalArgumentException iae) {
				Logger2.debug(logTag, "string just contains %, no need decode");
			}
		}
		Logger2.trace(logTag, "In parseURLParameters, s = " + s);
		HashMap<String, String> map = new HashMap<String, String>();
			String[] as = s.split("&");
			String[] as2;
			int length = as.length;
			Logger2.trace(logTag, "length = " + length);

			for (int i = 0; i < length; i++) {
				as2 = as[i].split("=");
				if (as2.length > 1) {
					map.put(as2[0], as2[1]);
					Logger2.trace(logTag, "as2[0] = " + as2[0] + ", as2[1] = " + as2[1]);
				} else if (as2.length == 1) {
					map.put(as2[0], null);
				}
			}
		return map;
	}
}
