/*
 * Reacts to system broadcasts (boot, clock change, power connect and disconnect, connectivity,
 * media mounted) and two app alarm actions by updating shared preferences and, when conditions
 * allow, starting a data-collection run or a feedback send. When the context and intent are
 * non-null, each broadcast first builds an MpaController on the application context and stops
 * unless that controller reports started. Data-collection work goes through DataCollectManager and
 * its g_2 preferences, and each handler skips that work when pref.j() returns false. The boot,
 * plug and unplug timestamps written here feed checkEffectiveCollectDataInterval, which decides on
 * a plug-in whether to collect and adjusts the collection interval. Feedback sends depend on
 * FeedbackSender.getState() codes, and Wi-Fi connections are recorded as hashed addresses in
 * CallbackHandler preferences.
 */
package com.pelsavio.mpa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import app.util.callbacks.CallbackHandler;
import com.bumptech.glide.g_2;
import com.pelsavio.mpa.datacollect.DataCollectManager;
import com.pelsavio.mpa.feedback.FeedbackManager;
import com.pelsavio.mpa.feedback.FeedbackSender;
import controller.MpaController;
import app.hub2.DeviceUtils;
import debug.DebugLog;
import strings.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state between broadcasts except the two public fields, which each onReceive call
 * overwrites.
 */
public class MpaBroadcastReceiver extends BroadcastReceiver {

  public static final String TAG = "MPA." + "MpaBroadcastReceiver";

  /**
   * Assigned from the receiving context at the start of every onReceive; isAutoTimeEnabled reads
   * it, so that method must only run after onReceive has set it.
   */
  public Context appContext;
  /**
   * A new controller is built on every broadcast, so no controller state carries over from one
   * broadcast to the next.
   */
  public MpaController mpaController;

  /**
   * Only the value 1 counts as enabled; if the setting is missing, the stack trace is printed,
   * autoTime stays 0 and the result is false.
   */
  public final boolean isAutoTimeEnabled() {
    int autoTime = 0;
    try {
      autoTime = Settings.System.getInt(this.appContext.getContentResolver(),
          Settings.System.AUTO_TIME);
    } catch (SettingNotFoundException e) {
      e.printStackTrace();
    }
    return autoTime == 1;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {

    // A null intent or context ends handling before any field is assigned.
    if (intent == null || context == null)
      return;

    // Keep the application context rather than the caller's context
    appContext = context.getApplicationContext();

    mpaController = new MpaController(appContext, 18);

    String mAction = intent.getAction();

    if (mAction == null) {
      if (MpaLog.DEBUG) {
        Log.d(TAG, "Action is null. Do nothing, just return.");
      }
      return;
    } else {
      if (MpaLog.DEBUG) {
        Log.d(TAG, "Action:" + mAction);
      }
    }

    // When the controller is not started, every action is ignored, the boot action included; this
    // log line is not guarded by MpaLog.DEBUG.
    if (!mpaController.isStarted()) {
      Log.d(TAG, "MPA is not started. Do nothing, just return.");
      return;
    }

    if (mAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
      if (MpaLog.DEBUG) {
        Log.d(TAG, "Mpa BOOT_COMPLETED received");
      }

      //save boot complete timestamps
      DataCollectManager dateCollect = DataCollectManager.getInstance(appContext);

      g_2 pref = dateCollect.prefs;

      // When pref.j() returns false, the boot bookkeeping and scheduling are skipped, but the
      // Wi-Fi reset further down still runs.
      if (!pref.j()) {
        if (MpaLog.DEBUG) {
          Log.d(DataCollectManager.TAG, "Data collection is disable, not started");
        }
      } else {

        long now = System.currentTimeMillis();

        ((SharedPreferences) pref.b).edit().putLong("last_boot_complete_time", now).apply();

        // The boot list is capped: an empty value, or one longer than 1000 characters, is replaced
        // by the current timestamp alone; otherwise the old list and ':' go to
        // StringUtils2.joinWith, now is appended to the returned builder, and the result is passed
        // to pref.p.
        String lastBootTime = ((SharedPreferences) pref.b).getString("system_boot_timestamps", "");

        if (TextUtils.isEmpty(lastBootTime)) {
          pref.p(String.valueOf(now));

        } else if (lastBootTime.length() > 1000) {
          pref.p(String.valueOf(now));

        } else {
          StringBuilder stringBuilder = StringUtils2.joinWith(lastBootTime, ":");

          stringBuilder.append(String.valueOf(now));

          pref.p(stringBuilder.toString());
        }

        // Both timestamps default to -1 when absent; the limit defaults to 172800000 ms, which is
        // 48 hours.
        long lastCollectTime = ((SharedPreferences) pref.b).getLong("last_collect_data_rtc_time", -1L);

        long NO_DATA_COLLECTION_LIMITION_INTERVAL = ((SharedPreferences) pref.b)
            .getLong("not_data_collection_limit_interval", 172800000L);

        long firstRunTimestamp = ((SharedPreferences) pref.b).getLong("fist_start_time_stamp", -1L);

        // Example with the defaults: a last collection 50 hours ago gives 50 h >= 48 h, so the
        // next collection is scheduled at now plus next_run_delay_time, or plus 21600000 ms (6
        // hours) when neither that key nor data_collection_max_interval is set; within 48 hours
        // nothing is scheduled.
        if ((lastCollectTime > 0) && (now - lastCollectTime >= NO_DATA_COLLECTION_LIMITION_INTERVAL)) {
          long sinceLastCollectTime = System.currentTimeMillis();
          long DATA_COLLECTION_MAX_INTERVAL = ((SharedPreferences) pref.b)
              .getLong("data_collection_max_interval", 21600000L);
          dateCollect.scheduleNextCollection(sinceLastCollectTime + ((SharedPreferences) pref.b)
              .getLong("next_run_delay_time", DATA_COLLECTION_MAX_INTERVAL));

        } else if ((lastCollectTime <= 0) && (now - firstRunTimestamp
            >= NO_DATA_COLLECTION_LIMITION_INTERVAL)) {
          // This branch is for a device that has never collected, so the gap is measured from
          // fist_start_time_stamp; if that key is missing, its -1 default makes now minus it
          // exceed any limit, and a collection is scheduled.
          long sinceFirstRunToNow = System.currentTimeMillis();
          long DATA_COLLECTION_MAX_INTERVAL = ((SharedPreferences) pref.b)
              .getLong("data_collection_max_interval", 21600000L);
          dateCollect.scheduleNextCollection(sinceFirstRunToNow + ((SharedPreferences) pref.b)
              .getLong("next_run_delay_time", DATA_COLLECTION_MAX_INTERVAL));
        }

      }

      // Forget the last connected Wi-Fi after a reboot
      CallbackHandler callbackHandler = CallbackHandler.getInstance(appContext);
      // Clearing last_connected_wifi means the first Wi-Fi connection after the reboot is not
      // rejected by the duplicate check in the connectivity handler.
      g_2 wifiPrefs = (g_2) callbackHandler.prefs;
      ((SharedPreferences) wifiPrefs.b).edit().putString("last_connected_wifi", null).apply();
      ((SharedPreferences) wifiPrefs.b).edit().putLong("last_wifi_connect_time", 0L).apply();
      // Returning here keeps the boot action out of the if/else chain below, whose final branch
      // would log it as having no handler.
      return;
    }

    if (mAction.equals(Intent.ACTION_TIME_CHANGED)) {
      if (MpaLog.DEBUG) {
        Log.d(TAG, "Mpa TIME_CHANGED received");
      }

      // A clock change within the first 120 seconds of uptime while automatic time is on is left
      // unhandled; nothing else runs whether or not MpaLog.DEBUG is set, because all handling sits
      // in the else branch.
      if ((SystemClock.elapsedRealtime() < 120 * 1000) && isAutoTimeEnabled()) {

        if (MpaLog.DEBUG) {

          Log.d(TAG, "SystemClock.elapsedRealtime:"
              + DeviceUtils.formatDuration(SystemClock.elapsedRealtime()) + "--" + "Auto update date use network:"
              + isAutoTimeEnabled());

          Log.d(TAG, "Do not handle time change, Time change use network");
          return;

        }
      } else {
        if (MpaLog.DEBUG) {
          Log.d(TAG, "Handle time change action");
        }

        DataCollectManager dateCollect = DataCollectManager.getInstance(appContext);

        g_2 pref = dateCollect.prefs;

        if (!pref.j()) {
          if (MpaLog.DEBUG) {
            Log.d(DataCollectManager.TAG, "Data collection is disable, not started");
          }
        } else {
          long datetime = System.currentTimeMillis();

          // A first-start stamp later than the new clock means the clock moved back past it, so
          // the stamp is pulled back to the current time; the -1 default never meets this
          // condition.
          if (((SharedPreferences) pref.b).getLong("fist_start_time_stamp", -1L) > datetime) {
            long firstRunNewTimestamp = System.currentTimeMillis();
            ((SharedPreferences) pref.b).edit().putLong("fist_start_time_stamp", firstRunNewTimestamp).apply();
          }

          long lastBootCompleteTime = ((SharedPreferences) pref.b).getLong("last_boot_complete_time", -1L);

          long lastUnplugedTime = ((SharedPreferences) pref.b).getLong("last_unplugged_time_stamp", -1L);

          // Takes the later of the last unplug and last boot times; if both are absent the value
          // is -1, which no real clock value reaches.
          long lastUnplugedTimeOrBootcompleteTime =
              ((lastUnplugedTime <= lastBootCompleteTime) ? lastBootCompleteTime : lastUnplugedTime);

          // If the new clock is at or before that event, the clock went back behind it, for
          // example a boot recorded at 10:00 followed by the clock being set to 09:00; the stamps
          // are then reset to -1, so checkEffectiveCollectDataInterval falls back to uptime
          // instead of subtracting a timestamp that now lies in the future.
          if (datetime <= lastUnplugedTimeOrBootcompleteTime) {

            ((SharedPreferences) pref.b).edit().putLong("last_collect_data_rtc_time", -1L).apply();
            ((SharedPreferences) pref.b).edit().putLong("last_collect_meta_data_time", -1L).apply();
            ((SharedPreferences) pref.b).edit().putLong("last_boot_complete_time", -1L).apply();
            ((SharedPreferences) pref.b).edit().putLong("last_plugged_time_stamp", -1L).apply();
            ((SharedPreferences) pref.b).edit().putLong("last_unplugged_time_stamp", -1L).apply();
          }


        }

        // Feedback handling sits outside the pref.j() check, so it runs even when data collection
        // is skipped.
        FeedbackManager feedbackManager = FeedbackManager.getInstance(appContext);
        FeedbackSender feedbackSender = feedbackManager.sender;

        if (feedbackSender.getState() == 2) {
          if (MpaLog.DEBUG) {
            Log.d(FeedbackSender.TAG, "Time changed, reset alarm");
          }

          long now = System.currentTimeMillis();

          // The new alarm time is now plus feedback_interval (86400000 ms, or 24 hours, by
          // default). It replaces the stored alarm only if it is earlier. Example: after the clock
          // is set back two days, last_alarm_time lies about three days ahead, so now plus 24
          // hours is earlier and the alarm is rescheduled; a forward jump leaves the stored alarm
          // alone.
          long alarmTime = now + feedbackSender.settings.prefs.getLong("feedback_interval", 86400000L);

          if (alarmTime < feedbackSender.settings.prefs.getLong("last_alarm_time", 0L)) {
            // alarmTime is modified into a earlier time
            feedbackSender.scheduleAlarm(alarmTime);
          }
        }
      }

    } else if (mAction.equals(Intent.ACTION_POWER_CONNECTED)) {
      if (MpaLog.DEBUG) {
        Log.d(TAG, "Mpa POWER_CONNECTED received");
      }

      DataCollectManager dataCollection = DataCollectManager.getInstance(appContext);

      g_2 pref = dataCollection.prefs;

      if (!pref.j()) {
        if (MpaLog.DEBUG) {
          Log.d(DataCollectManager.TAG, "Data collection is disable, not started");
        }
      } else {

        // The plug time is stored first because checkEffectiveCollectDataInterval reads
        // last_plugged_time_stamp as its current time.
        long currentPluggedTime = System.currentTimeMillis();

        ((SharedPreferences) pref.b).edit().putLong("last_plugged_time_stamp", currentPluggedTime).apply();


        // The disconnect handler shares this history: entries are tagged P or U and joined by ':',
        // so "P100:U200" becomes "P100:U200:P300"; an empty history, or one over 1000 characters,
        // restarts with the new entry alone, and the result is passed to pref.r.
        String pluggedTimestamps = ((SharedPreferences) pref.b).getString("usb_plug_status", "");

        if (TextUtils.isEmpty(pluggedTimestamps)) {
          pref.r("P" + currentPluggedTime);

        } else if (pluggedTimestamps.length() > 1000) {
          pref.r("P" + currentPluggedTime);

        } else {
          pref.r(pluggedTimestamps + ":" + "P" + currentPluggedTime);
        }


      }


      // The collection trigger fetches the manager again and repeats the pref.j() check,
      // independently of the bookkeeping above.
      DataCollectManager dataCollect = DataCollectManager.getInstance(appContext);


      if (MpaLog.DEBUG) {
        Log.d(DataCollectManager.TAG, "Data collection is triggered by Plugged");
      }

      g_2 pref1 = dataCollect.prefs;
      if (!pref1.j()) {
        if (MpaLog.DEBUG) {
          Log.d(DataCollectManager.TAG, "Data collection is disable, not started");
        }
      } else {

        // A run needs isCollectDelayPassed() to be true and external storage to be mounted; if the
        // delay has not passed, nothing is logged.
        if (dataCollect.isCollectDelayPassed()) {
          if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {


            // The first collection bypasses the interval check and clears its flag with commit(),
            // which writes synchronously. Later plug-ins must pass
            // checkEffectiveCollectDataInterval, and a false result returns before the alarm is
            // cancelled.
            boolean isFirstRun = ((SharedPreferences) pref1.b).getBoolean("first_time_to_collect_data", true);

            if (!isFirstRun) {
              if (!checkEffectiveCollectDataInterval(pref1)) {
                return;
              }
            } else {

              if (MpaLog.DEBUG) {
                Log.d(DataCollectManager.TAG, "Is Fisrtly collect data");
              }
              ((SharedPreferences) pref1.b).edit().putBoolean("first_time_to_collect_data", false).commit();
            }
            // The pending collection alarm is cancelled before this plug-triggered run starts.
            dataCollect.cancelAlarm();

            // Starting a collection resets the skipped-plug counter that
            // checkEffectiveCollectDataInterval increments.
            int plugCount = ((SharedPreferences) pref1.b).getInt("not_collect_data_plugged_count", 0);
            if (plugCount > 0) {
              ((SharedPreferences) pref1.b).edit().putInt("not_collect_data_plugged_count", 0).commit();
            }
            // The service starts only when lockAndUpdateInfoFile() returns true; otherwise only a
            // debug message is logged, after the alarm has already been cancelled and the counter
            // reset.
            if (dataCollect.lockAndUpdateInfoFile()) {
              MpaIntentService.launch(dataCollect.context, "data_collect", false);
            } else {
              if (MpaLog.DEBUG) {
                Log.d(DataCollectManager.TAG,
                    "Has other MPA exist!");
              }
            }

          } else {
            if (MpaLog.ERROR) {
              Log.e(DataCollectManager.TAG, "Sd card is not avaiable!");
            }

          }
        }

      }

    } else if (mAction.equals(Intent.ACTION_POWER_DISCONNECTED)) {
      if (MpaLog.DEBUG) {
        Log.d(TAG, "Mpa POWER_DISCONNECTED received");
      }
      DataCollectManager dataCollection = DataCollectManager.getInstance(appContext);

      g_2 pref = dataCollection.prefs;

      if (!pref.j()) {
        if (MpaLog.DEBUG) {
          Log.d(DataCollectManager.TAG, "Data collection is disable, not started");
        }
      } else {

        // The unplug time is used by the clock-change check and by
        // checkEffectiveCollectDataInterval, which measures from the later of the unplug and the
        // last boot.
        long unplugedTime = System.currentTimeMillis();

        ((SharedPreferences) pref.b).edit().putLong("last_unplugged_time_stamp", unplugedTime).apply();


        // Same capped history as the connect handler, tagged U instead of P.
        String unpluggedTimestamps = ((SharedPreferences) pref.b).getString("usb_plug_status", "");

        if (TextUtils.isEmpty(unpluggedTimestamps)) {
          pref.r("U" + unplugedTime);

        } else if (unpluggedTimestamps.length() > 1000) {
          pref.r("U" + unplugedTime);

        } else {
          pref.r(unpluggedTimestamps + ":" + "U" + unplugedTime);
        }


      }

    } else if (mAction.equals("com.pelsavio.mpa.ALARM_DATA_COLLECT")) {
      // An alarm-triggered run skips the interval check, alarm cancel and counter reset done for
      // plug-ins, and passes true rather than false to MpaIntentService.launch.
      DataCollectManager dateCollect = DataCollectManager.getInstance(appContext);

      if (MpaLog.DEBUG) {
        Log.d(DataCollectManager.TAG, "Data collection is triggered by Boot Alarm");
      }

      g_2 pref = dateCollect.prefs;
      if (!pref.j()) {
        if (MpaLog.DEBUG) {
          Log.d(DataCollectManager.TAG, "Data collection is disable, not started");
        }
      } else {
        if (dateCollect.isCollectDelayPassed()) {
          if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // If the lock is not obtained, the alarm run is dropped without any log.
            if (dateCollect.lockAndUpdateInfoFile()) {
              try {
                MpaIntentService.launch(dateCollect.context, "data_collect", true);
              } catch (IllegalStateException e) {
                // Starting the service may be refused while the app is in the background
              }
            }
          } else {
            if (MpaLog.ERROR) {
              Log.e(DataCollectManager.TAG, "Sd card is not avaiable!");
            }
          }
        }

      }

    } else if (mAction.equals("com.pelsavio.mpa.ALARM_FEEDBACK")) {
      FeedbackSender feedbackSender = FeedbackManager.getInstance(appContext).sender;

      // Only state 2 lets the feedback alarm start a send.
      if (feedbackSender.getState() == 2) {
        if (MpaLog.DEBUG) {
          Log.d(FeedbackSender.TAG, "Feedback Alarm works, feedback now");
        }

        feedbackSender.scheduleSend();
      }
    } else if (mAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      ConnectivityManager mgr =
          (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo activeNetworkInfo = mgr.getActiveNetworkInfo();
      // On any connected network a send is scheduled in state 4; in state 5 this happens only when
      // the active network is Wi-Fi.
      if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
        FeedbackSender feedbackSender = FeedbackManager.getInstance(appContext).sender;
        if (feedbackSender.getState() == 4) {
          if (MpaLog.DEBUG)
            Log.d(FeedbackSender.TAG, "Network resumed, feedback now");
          feedbackSender.scheduleSend();
        }

        if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
          FeedbackSender wifiFeedbackSender = FeedbackManager.getInstance(appContext).sender;
          if (wifiFeedbackSender.getState() == 5) {
            if (MpaLog.DEBUG)
              Log.d(FeedbackSender.TAG, "Wifi resumed, feedback now");
            wifiFeedbackSender.scheduleSend();
          }
        }
      }

      // Record the hashed MAC address of the connected Wi-Fi access point
      CallbackHandler callbackHandler = CallbackHandler.getInstance(appContext);
      // This block fetches the active network again through callbackHandler.context rather than
      // reusing activeNetworkInfo from above.
      Context handlerContext = (Context) callbackHandler.context;
      NetworkInfo currentNetworkInfo = ((ConnectivityManager) handlerContext
          .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
        FeedbackSender networkFeedbackSender = FeedbackManager.getInstance(handlerContext).sender;
        if (networkFeedbackSender.getState() == 4) {
          if (MpaLog.DEBUG)
            Log.d(FeedbackSender.TAG, "Network resumed, feedback now");
          networkFeedbackSender.scheduleSend();
        }

        if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
          if (MpaLog.DEBUG) {
            Log.d("MPA.CollectWifiMacAddressTask", "WI-FI connected.");
          }
          if (MpaLog.DEBUG) {
            Log.d("MPA.CollectWifiMacAddressTask", "add Connected WIFI mac address");
          }
          WifiInfo connectionInfo = ((WifiManager) handlerContext.getSystemService(Context.WIFI_SERVICE))
              .getConnectionInfo();
          if (connectionInfo == null) {
            if (MpaLog.DEBUG) {
              Log.d("MPA.CollectWifiMacAddressTask", "WifiInfo is null");
            }
          } else {
            String macAddress = connectionInfo.getMacAddress();
            // The device MAC hash is stored only when hashAddress returns a non-null value.
            String macAddressHash = CallbackHandler.hashAddress(macAddress);
            if (MpaLog.DEBUG) {
              Log.d("MPA.CollectWifiMacAddressTask",
                  "localMacAddress:" + macAddress + ", hash:" + macAddressHash);
            }
            g_2 wifiPrefs = (g_2) callbackHandler.prefs;
            if (macAddressHash != null) {
              ((SharedPreferences) wifiPrefs.b).edit().putString("local_mac_address", macAddressHash).apply();
            }

            // The OUI is the first six hex digits of the MAC address
            String macOui = "";
            if (macAddress == null) {
              macOui = null;
            } else {
              String upperMac = macAddress.toUpperCase(Locale.getDefault());
              int ouiLength = 0;
              // Only hex characters are kept, so separators are skipped: "aa:bb:cc:dd:ee:ff" is
              // uppercased and yields "AABBCC". A null MAC gives null and nothing is stored; fewer
              // than six hex digits give a shorter prefix.
              for (int index = 0; index < upperMac.length(); index++) {
                char ch = upperMac.charAt(index);
                if (ch >= 'A' && ch <= 'F' || ch >= '0' && ch <= '9') {
                  macOui = macOui + ch;
                  // Pre-increment makes the break come right after the sixth digit is appended.
                  if (++ouiLength > 5) {
                    break;
                  }
                }
              }
            }
            if (macOui != null) {
              ((SharedPreferences) wifiPrefs.b).edit().putString("local_mac_oui", macOui).apply();
            }

            String bssid = connectionInfo.getBSSID();
            String wifiMacAddressHash = CallbackHandler.hashAddress(bssid);
            // A connection is recorded only when both the BSSID and its hash are non-null.
            if (bssid == null) {
              if (MpaLog.DEBUG) {
                Log.d("MPA.CollectWifiMacAddressTask", "BSSID is null");
              }
            } else if (wifiMacAddressHash == null) {
              if (MpaLog.DEBUG) {
                Log.d("MPA.CollectWifiMacAddressTask", "wifiMacAddressHash is null");
              }
            } else {
              if (MpaLog.DEBUG) {
                Log.d("MPA.CollectWifiMacAddressTask",
                    DebugLog.join("connected wifi mac address:", bssid, ", hash:", wifiMacAddressHash,
                        ", ssid:").append(connectionInfo.getSSID()).toString());
              }
              // A broadcast whose access-point hash equals last_connected_wifi is ignored, so
              // repeated broadcasts for one connection add a single entry; the marker is cleared
              // on boot and after a JSON error below.
              if (wifiMacAddressHash.equals(((SharedPreferences) wifiPrefs.b)
                  .getString("last_connected_wifi", null))) {
                if (MpaLog.DEBUG) {
                  Log.d("MPA.CollectWifiMacAddressTask", "Duplicate wifi broadcast, ignore");
                }
              } else {
                try {
                  // The cache is a JSON object keyed by access-point hash, each value an array of
                  // connect_time objects; with {"h1":[{"connect_time":1000}]}, a new connection to
                  // h1 appends a second object to that array.
                  String cache = ((SharedPreferences) wifiPrefs.b).getString("wifi_mac_address_cache", null);
                  JSONObject cacheObject;
                  if (TextUtils.isEmpty(cache)) {
                    cacheObject = new JSONObject();
                  } else {
                    try {
                      // A cache that fails to parse is replaced by an empty object, so every
                      // earlier entry is lost when the new one is written.
                      cacheObject = new JSONObject(cache);
                    } catch (JSONException e) {
                      if (MpaLog.ERROR) {
                        Log.e("MPA.CollectWifiMacAddressTask", "Failed to parse json", e);
                      }
                      cacheObject = new JSONObject();
                    }
                  }
                  JSONArray connectTimes = cacheObject.optJSONArray(wifiMacAddressHash);
                  if (connectTimes == null) {
                    connectTimes = new JSONArray();
                    cacheObject.put(wifiMacAddressHash, connectTimes);
                  }
                  JSONObject connectEntry = new JSONObject();
                  // The same timestamp goes into the cache entry and into last_wifi_connect_time.
                  long connectTime = System.currentTimeMillis();
                  connectEntry.put("connect_time", connectTime);
                  connectTimes.put(connectEntry);
                  ((SharedPreferences) wifiPrefs.b).edit()
                      .putLong("last_wifi_connect_time", connectTime).commit();
                  ((SharedPreferences) wifiPrefs.b).edit()
                      .putString("last_connected_wifi", wifiMacAddressHash).commit();
                  // Each commit() writes synchronously, in the order shown, before the receiver
                  // returns.
                  String cacheJson = cacheObject.toString();
                  ((SharedPreferences) wifiPrefs.b).edit()
                      .putString("wifi_mac_address_cache", cacheJson).commit();
                  if (MpaLog.DEBUG) {
                    Log.d("MPA.CollectWifiMacAddressTask",
                        "added Connected WIFI mac address hash(" + wifiMacAddressHash + ", "
                            + connectTime + ")");
                    Log.d("MPA.CollectWifiMacAddressTask", "Cache:" + cacheObject.toString());
                  }
                } catch (JSONException e) {
                  // Clearing the marker on a JSON error keeps the next broadcast for this access
                  // point from being discarded as a duplicate.
                  if (MpaLog.ERROR) {
                    Log.e("MPA.CollectWifiMacAddressTask", "Failed to parse json", e);
                  }
                  ((SharedPreferences) wifiPrefs.b).edit().putString("last_connected_wifi", null).apply();
                  ((SharedPreferences) wifiPrefs.b).edit().putLong("last_wifi_connect_time", 0L).apply();
                }
              }
            }
          }
        } else {
          if (MpaLog.DEBUG) {
            Log.d("MPA.CollectWifiMacAddressTask", "Mobile Network connected.");
          }
          // A non-Wi-Fi connection goes to handleWifiDisconnected, as does the no-network case
          // below.
          callbackHandler.handleWifiDisconnected();
        }
      } else {
        if (MpaLog.DEBUG) {
          Log.d("MPA.CollectWifiMacAddressTask", "No network.");
        }
        callbackHandler.handleWifiDisconnected();
      }
    } else if (mAction.equals(Intent.ACTION_MEDIA_MOUNTED)) {
      FeedbackSender feedbackSender = FeedbackManager.getInstance(appContext).sender;

      // Only state 3 starts a send when media is mounted.
      if (feedbackSender.getState() == 3) {
        if (MpaLog.DEBUG)
          Log.d(FeedbackSender.TAG, "Sdcard mounted, feedback now");
        feedbackSender.scheduleSend();
      }
    } else {
      // Any other action only produces a debug log.
      if (MpaLog.DEBUG) {
        Log.d(TAG, "No handler to " + mAction);
      }
    }
  }


  /**
   * Adapts the data collection interval to the time since the last unplug or boot.
   * Returns false when this plug-in should not start a data collection.
   */
  private boolean checkEffectiveCollectDataInterval(g_2 pref) {

    SharedPreferences prefs = (SharedPreferences) pref.b;

    // The interval falls back to data_collection_max_interval, which itself defaults to 21600000
    // ms (6 hours).
    long maxIntervalDefault = prefs.getLong("data_collection_max_interval", 21600000L);

    long dataCollectionInterval = prefs.getLong("data_collection_interval", maxIntervalDefault);

    long lastUnplugedTime = prefs.getLong("last_unplugged_time_stamp", -1L);

    long lastBootCompleteTime = prefs.getLong("last_boot_complete_time", -1L);

    // This is the plug time the POWER_CONNECTED handler stored just before this call, not a fresh
    // clock reading.
    long currentTime = prefs.getLong("last_plugged_time_stamp", -1L);

    long sinsceLastDateTime;
    // Example: unplugged at 1000000, booted at 400000 and plugged at 4600000, the later event is
    // the unplug, giving 4600000 - 1000000 = 3600000 ms (1 hour). With both stamps at -1, as after
    // a clock reset, uptime is used.
    if (lastBootCompleteTime <= 0 && lastUnplugedTime <= 0) {//if not boot complete, we will use device start time
      sinsceLastDateTime = SystemClock.elapsedRealtime();

    } else if (lastUnplugedTime >= lastBootCompleteTime) {
      sinsceLastDateTime = currentTime - lastUnplugedTime;

    } else {
      sinsceLastDateTime = currentTime - lastBootCompleteTime;
    }

    // keep at most the three latest plug intervals
    String plugedIntervalTimes = prefs.getString("latest_plug_interval", "");

    if (TextUtils.isEmpty(plugedIntervalTimes)) {

      (prefs).edit().putString("latest_plug_interval", String.valueOf(sinsceLastDateTime)).apply();
    } else {
      // With three entries the oldest, the text before the first ':', is dropped before appending,
      // so "a:b:c" becomes "b:c:d".
      int length = plugedIntervalTimes.split(":").length;

      if (length >= 3) {
        String interval = plugedIntervalTimes.substring(plugedIntervalTimes.indexOf(":") + 1);
        (prefs).edit().putString("latest_plug_interval", interval + ":" + sinsceLastDateTime).apply();
      } else {
        (prefs).edit().putString("latest_plug_interval", plugedIntervalTimes + ":" + sinsceLastDateTime).apply();
      }
    }
    if (MpaLog.DEBUG) {
      Log.d(DataCollectManager.TAG, "checkEffectiveCollectDataInterval, last Unplugged Time("
          + DeviceUtils.formatTimestamp(lastUnplugedTime) + ")," + " the current time("
          + DeviceUtils.formatTimestamp(System.currentTimeMillis()) + "), "
          + " sinsceLast interval time (" + DeviceUtils.formatDuration(sinsceLastDateTime) + ")" + " "
          + " dataCollectionInterval(" + DeviceUtils.formatDuration(dataCollectionInterval)
          + ")");
    }

    // Enough time has passed, so the result is true; if the interval is below the maximum, pref.q
    // receives a larger step chosen below.
    if (sinsceLastDateTime >= dataCollectionInterval) {

      if (dataCollectionInterval < prefs.getLong("data_collection_max_interval", 21600000L)) {

        long max = prefs.getLong("data_collection_max_interval", 21600000L);

        long min = prefs.getLong("data_collection_min_interval", 7200000L);


        // The maximum is split into sixths. With the 6-hour default each step is 1 hour, so a
        // 4.5-hour gap gives q(4 hours), 6 hours or more gives q(6 hours), and under 3 hours gives
        // the minimum, 7200000 ms (2 hours) by default.
        long averageInterval = max / 6;

        if (sinsceLastDateTime >= max) {
          pref.q(max);
        } else if (sinsceLastDateTime >= (averageInterval * 5)) {
          pref.q(averageInterval * 5);
        } else if (sinsceLastDateTime >= (averageInterval * 4)) {
          pref.q(averageInterval * 4);
        } else if (sinsceLastDateTime >= (averageInterval * 3)) {
          pref.q(averageInterval * 3);
        } else {
          pref.q(min);
        }


        if (MpaLog.DEBUG) {
          long maxInterval = prefs.getLong("data_collection_max_interval", 21600000L);
          Log.d(DataCollectManager.TAG, "Increase Collect Data Interval is: " + DeviceUtils
              .formatDuration(prefs.getLong("data_collection_interval", maxInterval)));
        }

      }
      return true;
    } else {

      // Too soon to collect, so the result is false; the skipped-plug counter advances only while
      // the current interval is above the minimum.
      long currentMaxInterval = prefs.getLong("data_collection_max_interval", 21600000L);
      if (prefs.getLong("data_collection_interval", currentMaxInterval)
          > prefs.getLong("data_collection_min_interval", 7200000L)) {

        int notCollectDataWithPlugInCount = prefs.getInt("not_collect_data_plugged_count", 0);
        prefs.edit().putInt("not_collect_data_plugged_count", notCollectDataWithPlugInCount + 1).commit();

        if (MpaLog.DEBUG) {
          Log.d(DataCollectManager.TAG,
              "Not data collection, the plug count:" + notCollectDataWithPlugInCount);
        }


        // The counter is read before its increment, so the adjustment happens on the third skipped
        // plug in a row, after which the counter is reset to 0.
        if (notCollectDataWithPlugInCount >= 2) {
          long max = prefs.getLong("data_collection_max_interval", 21600000L);
          long min = prefs.getLong("data_collection_min_interval", 7200000L);
          String plugInInterval = prefs.getString("latest_plug_interval", "");

          List<Long> plugIntervals = null;

          if (!TextUtils.isEmpty(plugInInterval)) {
            try {
              // Any entry that is not a number makes Long.valueOf throw; the exception is printed,
              // plugIntervals stays null, and q receives the minimum.
              String[] plugIn = plugInInterval.split(":");

              if (plugIn != null && plugIn.length > 0) {
                List<Long> parsedIntervals = new ArrayList<>();

                for (String interval : plugIn) {
                  long singleInterval = Long.valueOf(interval);
                  parsedIntervals.add(singleInterval);
                }
                plugIntervals = parsedIntervals;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          // The largest recent interval is clamped to the range from min to max, and values in
          // between are rounded down to whole sixths of max.
          if ((plugIntervals != null) && (plugIntervals.size() > 0)) {
            long maxInterval = 0;

            for (long interval : plugIntervals) {
              if (MpaLog.DEBUG) {
                Log.d(DataCollectManager.TAG, "Latest Interval is: " + DeviceUtils
                    .formatDuration(interval));
              }

              if (interval > maxInterval) {
                maxInterval = interval;
              }
            }

            if (MpaLog.DEBUG) {
              Log.d(DataCollectManager.TAG, "Latest the max Interval is: " + DeviceUtils
                  .formatDuration(maxInterval));
            }

            if (maxInterval >= max) {
              pref.q(max);

            } else if (maxInterval <= min) {
              pref.q(min);

            } else {

              // Example with the 6-hour and 2-hour defaults: a largest interval of 9000000 ms
              // gives 9000000 / 3600000 = 2, and 2 × 3600000 = 7200000, so q receives 2 hours.
              long averageInterval = (max / 6);

              pref.q((maxInterval / averageInterval) * averageInterval);
            }

          } else {
            pref.q(min);
          }

          if (MpaLog.DEBUG) {
            long maxIntervalSetting = prefs.getLong("data_collection_max_interval", 21600000L);
            Log.d(DataCollectManager.TAG, "Decrease Collect Data Interval is: "
                + DeviceUtils.formatDuration(prefs.getLong("data_collection_interval", maxIntervalSetting)));

          }
          prefs.edit().putInt("not_collect_data_plugged_count", 0).commit();
        }


      }
      return false;
    }
  }
}
