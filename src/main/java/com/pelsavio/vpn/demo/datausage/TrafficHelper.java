/*
 * Keeps a running byte count of network traffic per package name, in two shared maps: one for
 * Wi-Fi and one for mobile data. Each map is saved with Java serialization to its own private app
 * file. The getters and forceUpdate read a map from its file only when the in-memory map is empty.
 * The update methods add bytes and rewrite the file only after enough unsaved growth. getInstance
 * must run first, because the file methods use the Context it stores. All state is static, so
 * every instance and caller shares the same counts.
 */
package com.pelsavio.vpn.demo.datausage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class TrafficHelper {
	/**
	 * File names in the app's private storage, one per network type. readDeserializeObj and
	 * writeSerialzieObj pick between them with isWifi.
	 */
	private static final String USED_USED_INFO_WIFI_FILE = "traffic_used_wifi";
	private static final String USED_USED_INFO_MOBIILE_FILE = "traffic_used_mobile";
	
	/**
	 * Replaced on every getInstance call. Before the first call, file access inside the try blocks
	 * fails and is only logged.
	 */
	private static Context context = null;
	private static PackageManager pm = null;
	private static TrafficHelper helper = null;
	/**
	 * Maps a key to a uid. Filled by updateNotify and handed out live by getNotifyMapper.
	 */
	private static HashMap notifyMapper = new HashMap();
	private static HashMap appInfo = new HashMap();

	
	/**
	 * Package name to TrafficData. Keys are cast to String when aggregating.
	 */
	static ConcurrentHashMap mapperWifiObj = new ConcurrentHashMap();
	private static ConcurrentHashMap mapperMobileObj = new ConcurrentHashMap();
	
	/**
	 * Creates the single instance on the first call. Every call also replaces the shared context
	 * and package manager with those of ctx.
	 */
	public static TrafficHelper getInstance(Context ctx) {
		if (helper == null) {
			helper = new TrafficHelper();
		}
		context = ctx;
		pm = context.getPackageManager();
		return helper;
	}

	@SuppressWarnings("unchecked")
	private ConcurrentHashMap readDeserializeObj(boolean isWifi) {
		ConcurrentHashMap obj = null;
		String file = isWifi ? USED_USED_INFO_WIFI_FILE : USED_USED_INFO_MOBIILE_FILE;
		try {
			
			FileInputStream fis = context.openFileInput(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			obj = (ConcurrentHashMap) ois.readObject();
			fis.close();
			ois.close();
		} catch (Exception e) {
			e.printStackTrace();
			obj = new ConcurrentHashMap();
			Log.d("MAPPER", e.toString());
			return obj;
		}
		return obj;
	}

	/**
	 * Overwrites the whole file with the full map each time. Errors are only logged, so the
	 * in-memory counts can be ahead of the file.
	 */
	final void writeSerialzieObj(ConcurrentHashMap obj, boolean isWifi) {
		String file = isWifi ? USED_USED_INFO_WIFI_FILE : USED_USED_INFO_MOBIILE_FILE;
		try {
			FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("MAPPER", ">>>> " + e.toString());
		}
	}

	/**
	 * Builds a new map and does not read the files. Wi-Fi entries are copied by reference. For a
	 * package in both maps, a new TrafficData gets the summed currentTotal and the mobile entry's
	 * type, uid and appName. For example, Wi-Fi 300 plus mobile 200 gives 500. Packages found only
	 * in the mobile map are copied as they are.
	 */
	public ConcurrentHashMap getAggreateMapper() {
		ConcurrentHashMap newMapper = new ConcurrentHashMap();
		if (mapperWifiObj != null && mapperWifiObj.size() >0) {
				for(Iterator iterator = mapperWifiObj.keySet().iterator(); iterator.hasNext();) {
					String k = (String)iterator.next();
					newMapper.put(k, mapperWifiObj.get(k));
				}
		}
		Log.d("MAPPER", "wifiMapper size:"+mapperWifiObj.size());
		
		if (mapperMobileObj!= null && mapperMobileObj.size()>0) {
			for (Iterator iterator = mapperMobileObj.keySet().iterator(); iterator.hasNext();) {
				String k = (String) iterator.next();
				Log.d("MAPPER", "mobile key:"+k);
				if (newMapper.containsKey(k)) {
					Log.d("MAPPER", "mobile key exist:"+k);
					TrafficData wifiTraffic = (TrafficData) newMapper.get(k);
					TrafficData moobileTraffic = (TrafficData) mapperMobileObj.get(k);
					TrafficData combineTraffic = new TrafficData();
					combineTraffic.currentTotal = moobileTraffic.currentTotal + wifiTraffic.currentTotal;
					combineTraffic.traffic_type = moobileTraffic.traffic_type;
					combineTraffic.uid = moobileTraffic.uid;
					combineTraffic.appName = moobileTraffic.appName;
					newMapper.put(k, combineTraffic);
				} else {
					Log.d("MAPPER", "mobile key don't exist:"+k);
					if (mapperMobileObj.get(k) != null) {
						Log.d("MAPPER", "put obj to new mobile mapper:"+k);
						newMapper.put(k, mapperMobileObj.get(k));
					} else {
						Log.d("MAPPER", "obj is null from mobile mapper key:"+k);
					}
				}
			}
		}
		Log.d("MAPPER", "mobileMapper size:"+mapperMobileObj.size());
		return newMapper;
	}

	/**
	 * Returns the live shared map, not a copy, so changes made through it affect every caller.
	 */
	public ConcurrentHashMap getMobileMapper() {
		return mapperMobileObj;
	}

	/**
	 * Loads from the file only if the in-memory map is empty, then returns 0 when the package has
	 * no entry.
	 */
	public long getMobileUsedByPackage(String packageName) {
		long currentTotal = 0;
		if (mapperMobileObj.size() <= 0) {
			mapperMobileObj = readDeserializeObj(false);
		}
		if (mapperMobileObj.containsKey(packageName)) {
			currentTotal += ((TrafficData) mapperMobileObj.get(packageName)).currentTotal;
		}
		Log.d("POC_UI", "mobile traffic: "+currentTotal);
		return currentTotal;
	}

	public HashMap getNotifyMapper() {
		return notifyMapper;
	}

	/**
	 * Adds the Wi-Fi and mobile totals, each map loaded from its file if empty. The "mobile
	 * traffic" log shows the running sum. For example, 300 plus 200 logs 500 twice.
	 */
	public long getTotalTrafficUsedByPackage(String packageName) {
		long currentTotal = 0;
		if (mapperWifiObj.size() <= 0) {
			mapperWifiObj = readDeserializeObj(true);
		}
		if (mapperWifiObj.containsKey(packageName)) {
			currentTotal += ((TrafficData) mapperWifiObj.get(packageName)).currentTotal;
		}
		Log.d("POC_UI", "wifi traffic: "+currentTotal);
		if (mapperMobileObj.size() <= 0) {
			mapperMobileObj = readDeserializeObj(false);
		}
		if (mapperMobileObj.containsKey(packageName)) {
			currentTotal += ((TrafficData) mapperMobileObj.get(packageName)).currentTotal;
		}
		Log.d("POC_UI", "mobile traffic: "+currentTotal);
		Log.d("POC_UI", "total traffic: "+currentTotal);
		return currentTotal;
		
	}
	public ConcurrentHashMap getWifiMapper() {
		return mapperWifiObj;
	}

	public long getWifiUsedByPackage(String packageName) {
		long currentTotal = 0;
		if (mapperWifiObj.size() <= 0) {
			mapperWifiObj = readDeserializeObj(true);
		}
		if (mapperWifiObj.containsKey(packageName)) {
			currentTotal += ((TrafficData) mapperWifiObj.get(packageName)).currentTotal;
		}
		Log.d("POC_UI", "wifi traffic: "+currentTotal);
		return currentTotal;
	}

	/**
	 * Runs on the caller's thread. An existing entry gets size added and is written when it has
	 * grown more than 1,000,000 bytes past savedTotal. For example, savedTotal 2,000,000 and a new
	 * total of 3,000,001 gives a difference of 1,000,001, so it saves.
	 */
	public void updateMobile(int uid, String packageName, int size) {
		if (mapperMobileObj.containsKey(packageName)) {
			TrafficData data = (TrafficData) mapperMobileObj.get(packageName);
			data.uid = uid;
			data.currentTotal += size;
			// persist only after about 1 MB of new traffic, or on the first update
			if (data.currentTotal - data.savedTotal > 1000000 || data.savedTotal == 0l) {
				data.savedTotal = data.currentTotal;
				writeSerialzieObj(mapperMobileObj, false);
			}
			// data is the object already in the map, so any file written above already holds the
			// new total.
			mapperMobileObj.put(packageName, data);
		} else {
			// A new package is written at once with savedTotal equal to size. If size is 0,
			// savedTotal stays 0 and the next update writes again.
			TrafficData td = new TrafficData();
			td.uid = uid;
			td.currentTotal = size;
			td.savedTotal = size;
			mapperMobileObj.put(packageName, td);
			writeSerialzieObj(mapperMobileObj, false);
		}
	}

	/**
	 * A later call with the same key overwrites the stored uid.
	 */
	public void updateNotify(String key, int uid) {
		notifyMapper.put(key, uid);
	}

	/**
	 * Same counting and saving rule as updateMobile, but each call starts its own thread. The
	 * caller returns before the total changes, so a read made right after may not see it.
	 */
	public void updateWifi(final int uid, final String packageName, final int size) {
		new Thread(new Runnable() {
			public void run() {
				if (mapperWifiObj.containsKey(packageName)) {
					TrafficData data = (TrafficData) mapperWifiObj.get(packageName);
					data.uid = uid;
					data.currentTotal += size;
					if (data.currentTotal - data.savedTotal > 1000000 || data.savedTotal == 0l) {
						data.savedTotal = data.currentTotal;
						writeSerialzieObj(mapperWifiObj, true);
					}
					mapperWifiObj.put(packageName, data);
				} else {
					TrafficData td = new TrafficData();
					td.uid = uid;
					td.currentTotal = size;
					td.savedTotal = size;
					mapperWifiObj.put(packageName, td);
					writeSerialzieObj(mapperWifiObj, true);
				}
			}
		}).start();
	}

	/**
	 * Sets traffic_type on the package's entry in both maps, loading each from its file if empty.
	 * Both files are rewritten even when the package is missing from a map.
	 */
	public void forceUpdate(String packageName, int type) {
		if (mapperWifiObj.size() <= 0) {
			mapperWifiObj = readDeserializeObj(true);
		}
		if (mapperWifiObj.containsKey(packageName)) {
			TrafficData data = (TrafficData) mapperWifiObj.get(packageName);
			data.traffic_type = type;
			mapperWifiObj.put(packageName, data);
		}
		writeSerialzieObj(mapperWifiObj, true);
		if (mapperMobileObj.size() <= 0) {
			mapperMobileObj = readDeserializeObj(false);
		}
		if (mapperMobileObj.containsKey(packageName)) {
			TrafficData data = (TrafficData) mapperMobileObj.get(packageName);
			data.traffic_type = type;
			mapperMobileObj.put(packageName, data);
		}
		writeSerialzieObj(mapperMobileObj, false);
	}
}
