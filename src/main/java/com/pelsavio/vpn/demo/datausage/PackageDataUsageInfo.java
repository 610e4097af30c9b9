/*
 * Keeps one process-wide table, keyed by package name, of the cumulative bytes each package has
 * used, and rebroadcasts every traffic sample. Callers must go through getInstance first, because
 * update and the file helpers use the static context that it sets. update sends an
 * ACTION_DATA_TRAFFIC broadcast for each sample and then adds the sample's size to the package's
 * running total. Whenever the stored total has grown by more than 2,000,000 bytes since the last
 * save, the whole table is serialized to the private file DATA_USED.
 */
package com.pelsavio.vpn.demo.datausage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class PackageDataUsageInfo {
	public static final String ACTION_DATA_TRAFFIC = "action_data_traffic";
	public static final String KEY_TRAFFIC_TYPE = "traffic_type";
	public static final String KEY_TRAFFIC_PACKAGE = "traffic_package";
	public static final String KEY_TRAFFIC_USED = "traffic_used";
	public static final String KEY_TRAFFIC_PKG_UID = "traffic_pkg_uid";
	public static final String KEY_TRAFFIC_NETWORK_TYPE = "traffic_traffic_network_type";
	public static final String ACTION_PACKAGE_POLICY = "action_package_policy";
	public static final String KEY_PACKAGE_POLICY_TYPE = "package_policy_type";
	static ConcurrentHashMap pkgDataInfo = new ConcurrentHashMap(); // apkname, dataused map;
	static PackageDataUsageInfo instance;
	static Context context;
	private static final String USED_USED_INFO_FILE = "DATA_USED";
	private static final String USED_SAVED_INFO_FILE = "DATA_SAVED";


	/**
	 * Creates the instance once but swaps in the given context on every call, so broadcasts and
	 * file access use the most recent caller's context.
	 */
	public static synchronized PackageDataUsageInfo getInstance(Context Context) {
		if (null == instance) {
			Log.d("POC_UI", "instance is null, create new one!!");
			instance = new PackageDataUsageInfo();
		} 
		context = Context;
		return instance;
	}
	
	/**
	 * Reads the table back from DATA_USED; any failure, including a missing file, is only printed
	 * and yields null.
	 */
	private static ConcurrentHashMap readDeserializeObj() {
		ConcurrentHashMap obj = null;
	      try
	      {
	         FileInputStream fileIn = context.openFileInput(USED_USED_INFO_FILE);
	         ObjectInputStream in = new ObjectInputStream(fileIn);
	         obj = (ConcurrentHashMap) in.readObject();
	         fileIn.close();
	         in.close();
	      }catch(Exception i)
	      {
	         i.printStackTrace();
	      }
	      
	      return obj; 
	}
	
	/**
	 * Overwrites DATA_USED with the whole serialized map; I/O errors are printed and otherwise
	 * ignored.
	 */
	private static void writeSerialzieObj(ConcurrentHashMap obj) {
		try {
			FileOutputStream fout = context.openFileOutput(USED_USED_INFO_FILE, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fout);
			oos.writeObject(obj);
			oos.close();
			fout.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * currentTotal is the running byte count; previousRecordTotal is the total at the last save
	 * and is the baseline for the save threshold.
	 */
	static class DataInfo {
		public int type;
		public Long previousRecordTotal;
		public Long currentTotal;
		public int currentSize;

	}
	
	/**
	 * Unknown packages report 0 bytes rather than failing.
	 */
	public long getTrafficUsedByPkg(String packageName) {
		long used = 0;
		
		if (pkgDataInfo.containsKey(packageName)) {
			DataInfo dinfo = (DataInfo) pkgDataInfo.get(packageName);
			used = dinfo.currentTotal;
		} else {
			Log.e("POC_UI","pkgDataInfo is null or key not found : "+packageName);
		}
		
		return used;
	}
	

	
	/**
	 * Synchronized on the instance so the read, replace and save of one package's entry are not
	 * interleaved between callers.
	 */
	public synchronized void update(int uid, String packageName, int size, int type) {
		
		
		// The broadcast goes out for every sample, including a package's first one, before the
		// table is changed.
		Intent intent = new Intent(ACTION_DATA_TRAFFIC);
		intent.putExtra(KEY_TRAFFIC_PACKAGE, packageName);
		intent.putExtra(PackageDataUsageInfo.KEY_TRAFFIC_USED, size);
		intent.putExtra(PackageDataUsageInfo.KEY_TRAFFIC_TYPE, type);
		intent.putExtra(PackageDataUsageInfo.KEY_TRAFFIC_PKG_UID, uid);
		context.sendBroadcast(intent);
		
		if (pkgDataInfo.containsKey(packageName)) {
			Log.d("POC_UI","update traffic 1");
			DataInfo dinfo = (DataInfo) pkgDataInfo.get(packageName);
			Log.d("POC_UI", "size:"+size+ " dinfo.currentTotal:"+dinfo.currentTotal);
			long newTotal = dinfo.currentTotal + size;

			// A new DataInfo replaces the entry instead of mutating it; currentSize is not carried
			// over.
			DataInfo tmpData = new DataInfo();
			tmpData.currentTotal = newTotal;

			// The threshold uses the total before this sample, e.g. baseline 1,000,000 and total
			// 3,500,000 give 2,500,000, which exceeds 2,000,000 and triggers a save. The saved map
			// still holds the old entry, so that save omits this sample.
			long threshold = dinfo.currentTotal - dinfo.previousRecordTotal;
			if (threshold > ( 2 * 1000 * 1000)) {
				dinfo.previousRecordTotal = dinfo.currentTotal;
				writeSerialzieObj(pkgDataInfo);
			}
			tmpData.previousRecordTotal = dinfo.previousRecordTotal;

			Log.d("POC_UI", "update traffic pkg:"+packageName+" used:"+tmpData.currentTotal);
			pkgDataInfo.replace(packageName, tmpData);
		} else {
			Log.d("POC_UI","update traffic 2");
			DataInfo ndinfo = new DataInfo();
			ndinfo.currentSize = size;
			ndinfo.currentTotal = (long)size;
			// For a first sample both totals equal its size, so growth toward the next save is
			// counted from here.
			ndinfo.previousRecordTotal = (long)size;
			pkgDataInfo.put(packageName, ndinfo);
		}
		
	}
}
