/*
 * Watches per-app data quotas in the background. On creation it registers the traffic receiver and
 * starts a worker thread whose handler checks usage 30 seconds after start and then every 20
 * seconds. Each check walks the aggregated usage table and reads the package's quota and policy
 * type from the "DATA" preferences that the detail screen writes. It then either posts an
 * over-quota notification or also broadcasts a block request. A per-package 0/1 flag in the
 * helper's notify table keeps each alert from repeating until something resets it to 0.
 */
package com.pelsavio.vpn.demo.datausage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelsavio.tmmspersonal.R;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class DataUsageService extends Service {

	private DataUsageReceiver dataUsageRecv;
	private SharedPreferences settings;

	/**
	 * Alert kinds passed to alert(); the block kind changes the ticker title and the text.
	 */
	private static final int ALERT_TYPE_OVER_QUOTA_NOTIFICATION = 1;
	private static final int ALERT_TYPE_OVER_QUOTA_BLOCK_NOTIFICATION = 2;

	/**
	 * Codes returned by getNetWorkType; the receiver acts only on WIFI and 3G.
	 */
	public static final int NETWORKTYPE_INVALID = 0; // Invalid network
	public static final int NETWORKTYPE_WAP = 1;
	public static final int NETWORKTYPE_2G = 2;
	public static final int NETWORKTYPE_3G = 3;
	public static final int NETWORKTYPE_WIFI = 4;

	/**
	 * Created in runLooper on the worker thread's looper; checkAction posts its next run to it, so
	 * it must exist before the first check.
	 */
	Handler mHandler = null;
	/**
	 * START schedules the first check; LOOPER runs a check, which schedules the next one.
	 */
	static final int START = 0;
	static final int LOOPER = 1;

	/**
	 * Name of the preferences file that holds quotas and policy types; it must match the name the
	 * detail activity writes to.
	 */
	private static final String data = "DATA";

	public DataUsageService() {

	}

	/**
	 * Tapping the notification starts this service again through a pending intent. Both alert
	 * kinds post under the same notification id, so a newer alert replaces whichever one is
	 * showing.
	 */
	private void alert(String key, int type) {
		Intent intent = new Intent(getApplicationContext(), DataUsageService.class);

		PendingIntent pendIntent = PendingIntent.getService(getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		final NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(getApplicationContext());

		String title = "Over Quota Notification";
		String msg = "You have already exceed the quota usage on " + key;

		if (type == ALERT_TYPE_OVER_QUOTA_BLOCK_NOTIFICATION) {
			title = "Over Quota Block notification";
			msg = "Your traffic is blocked";
		}

		// The second setDefaults call replaces the first, which leaves sound and lights but not
		// vibration.
		notifyBuilder.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.abs__ab_solid_dark_holo).setTicker(title).setContentTitle("Policy Notification")
				.setContentText(msg).setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
				.setContentIntent(pendIntent).setContentInfo("Info");

		final NotificationManager notifyMgr = (NotificationManager) getApplicationContext().getSystemService(
				Service.NOTIFICATION_SERVICE);

		notifyMgr.notify(ALERT_TYPE_OVER_QUOTA_NOTIFICATION, notifyBuilder.build());
	}

	/**
	 * Policy type 1 only notifies, type 2 also broadcasts a block request with the package and
	 * uid, and other types are only logged. readQuota returns 0 for a package with no stored
	 * limit, so any positive usage counts as over quota. Example: with a limit of 5000,
	 * currentTotal 5200 and flag 0, one alert is posted and the flag becomes 1; later checks skip
	 * the package while the flag stays 1.
	 */
	final void checkAction() {
		Log.d("DETAIL", "checkAction");

		ConcurrentHashMap<String, TrafficData> mapper = TrafficHelper.getInstance(
				getApplicationContext()).getAggreateMapper();

		Log.d("DETAIL", "mapper size: " + mapper.size());

		HashMap<String, Integer> notifyMapper = TrafficHelper.getInstance(getApplicationContext()).getNotifyMapper();

		for (String key : mapper.keySet()) {

			// Seeds a flag of 0 for packages seen for the first time, so the get(key) == 0 checks
			// below never unbox a null.
			if (!notifyMapper.containsKey(key)) {
				notifyMapper.put(key, 0);
			}

			Log.d("DETAIL", "key:" + key);
			TrafficData data = mapper.get(key);
			int type = readType(key);

			if (type == 1) {

				Log.d("DETAIL", "get pkg: " + key + " curr usage:" + data.currentTotal);
				long limit = readQuota(key);

				if (data.currentTotal > limit) {
					if (notifyMapper.get(key) == 0) {
						Log.e("MAPPER", " over quota notification");

						alert(key, ALERT_TYPE_OVER_QUOTA_NOTIFICATION);
						notifyMapper.put(key, 1);
					}
				}

			} else if (type == 2) {

				long limit = readQuota(key);

				if (data.currentTotal > limit) {
					Log.e("MAPPER", " over quota send block policy");

					if (notifyMapper.get(key) == 0) {
						alert(key, ALERT_TYPE_OVER_QUOTA_BLOCK_NOTIFICATION);

						Intent intent = new Intent("action_package_policy");
						intent.putExtra("traffic_package", key);
						intent.putExtra("package_policy_type", type);
						intent.putExtra("traffic_pkg_uid", data.uid);
						getApplicationContext().sendBroadcast(intent);
						notifyMapper.put(key, 1);
					}

				} else {
					Log.d("MAPPER", " NOT over quota");
				}

			} else {
				Log.d("MAPPER", "policy type:" + type);
			}
		}

		// Posts the next run to the handler, which keeps the 20-second polling loop going.
		mHandler.sendEmptyMessageDelayed(LOOPER, 20 * 1000);
	}

	/**
	 * Classifies the active connection. Wi-Fi is matched by type name. Mobile counts as WAP when a
	 * default proxy host is set, and otherwise as 3G or 2G by radio type. A missing or
	 * disconnected network, or any other type, gives NETWORKTYPE_INVALID.
	 */
	public static int getNetWorkType(Context ctx) {

		int int_NetType = NETWORKTYPE_INVALID;

		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		if (networkInfo == null || !networkInfo.isConnected()) {
			return int_NetType;
		}

		String strNetworkType = networkInfo.getTypeName();
		if (strNetworkType.equalsIgnoreCase("WIFI")) {
			int_NetType = NETWORKTYPE_WIFI;
		} else if (strNetworkType.equalsIgnoreCase("MOBILE")) {
			String proxyHost = android.net.Proxy.getDefaultHost();
			int_NetType = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(ctx) ? NETWORKTYPE_3G : NETWORKTYPE_2G)
					: NETWORKTYPE_WAP;
		}
		return int_NetType;
	}

	// Treats 3G-class and newer mobile networks as fast
	private static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// EVDO, the HSPA family, UMTS, eHRPD and LTE count as fast; 1xRTT, CDMA, EDGE, GPRS, iDEN
		// and any unlisted type, unknown included, count as slow.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Runs the checks and their preference reads on a dedicated thread instead of the main thread;
	 * the handler is bound to that thread's looper.
	 */
	private void runLooper() {
		HandlerThread thread = new HandlerThread("HandlerThread");
		thread.start();

		mHandler = new Handler(thread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {

				case START:
					sendEmptyMessageDelayed(LOOPER, 30 * 1000);
					break;

				case LOOPER:
					checkAction();
					break;

				default:
					break;

				}
			}
		};

		// Starts the cycle: START waits 30 seconds before posting the first LOOPER check.
		mHandler.sendEmptyMessage(START);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The receiver registered here is unregistered in onDestroy, so it lives as long as the
		// service.
		dataUsageRecv = new DataUsageReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_data_traffic");

		registerReceiver(dataUsageRecv, filter);

		runLooper();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dataUsageRecv);
	}

	/**
	 * The quota limit is stored under the bare package name and reads as 0 when unset.
	 */
	public long readQuota(String key) {
		settings = getSharedPreferences(data, 0);
		return settings.getLong(key, 0);
	}

	/**
	 * The policy type is stored under the package name plus "_type"; unset reads as 0, which
	 * checkAction only logs.
	 */
	public int readType(String key) {
		settings = getSharedPreferences(data, 0);
		return settings.getInt(key + "_type", 0);
	}
}
