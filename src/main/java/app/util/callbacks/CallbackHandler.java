/*
 * Acts as one shared implementation of several callback interfaces (Retrofit responses, Glide
 * fetch and decode callbacks, a Play Services task continuation, report selection and operation
 * failures), plus helpers that build permission items, handle a SafetyNet token result and record
 * Wi-Fi connection data. Every method reads its inputs from the two untyped slots primary and
 * secondary and casts them to the types it needs, so which methods an instance can serve depends
 * on the constructor that filled them. Fetch callbacks act only while their load is still the
 * generator's active load, and Retrofit callbacks are handed to an executor instead of running
 * inline. A lazily created singleton holds the application context and a preferences wrapper for
 * the Wi-Fi code.
 */
package app.util.callbacks;


import app.workers.CallbackExecutor;
import app.workers.TaskDispatcher;

import app.receiver.DispatchFunction;
import app.receiver.DispatchWrapper;

import app.report.list.WtpReportAdapter;

import app.report2.SelectionCallback;

import app.permission.GuideDialogFactory;
import app.permission.PermissionCheckFunction;
import app.permission.PermissionRequestFunction;
import app.permission.PermissionRequirement;
import app.permission.PermissionStatus;
import app.permission.PermissionsItem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;


import com.bumptech.glide.g_2;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.pelsavio.mpa.HistoryManager;
import com.pelsavio.optimizer.service.OptimizerService;
import com.pelsavio.tmmssuite.consumer.login.ui.SafetyNetBlockingActivity;
import com.pelsavio.tmmssuite.consumer.login.ui.WelcomeActivity;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import app.crash2.AccountUtils;

import app.log.AppGlobals;
import app.log.Logger2;

import hub.config.HubFeatureFlags;

import app.scan.apps.SafetyNetTokenStore;

import app.license.LicenseUtils;

import category.CategorySelection;

import app.util.FraudScamReminderMgr;

import app.background.RemoteConfigManager2;

import landedor.LandeDorHelper;

import scanresult.AppLockPage;
import app.tasks3.CrashReporter;

import com.pelsavio.tmmssuite.settings.AppSettings;

import strings.StringUtils2;

import app.security2.CryptoUtil;

import app.common.callback.ForwardingHandler;

import app.callback2.FailureCallback;

import media.cache.CacheKey;

import viewcompat.AppListFragment;
import billing.BillingManager;
import loading.CachePolicy;
import lock.PatternHolder;

import loaddata.ChildClickListener;

import operations.PendingOperation;

import hosts.OperationHost;





import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * An instance can only be used for the callbacks whose casts match what its constructor stored;
 * calling any other method on it fails with a ClassCastException.
 */
public final class CallbackHandler implements retrofit2.Callback, SelectionCallback, com.bumptech.glide.load.data.DataFetcher.DataCallback, SuccessContinuation, FailureCallback, com.bumptech.glide.load.resource.bitmap.Downsampler.DecodeCallbacks {
   /**
    * Filled on the first getInstance call and returned unchanged on every later call.
    */
   public static CallbackHandler instance;
   /**
    * Holds the first input of whichever callback this instance serves: a load, a pending
    * operation, an id array, a token, a buffered stream, an executor or the application context.
    */
   public Object primary;
   /**
    * Holds the second input: the owning generator, host, adapter, activity, executor wrapper or
    * preferences wrapper that the callback reports to or reads from.
    */
   public Object secondary;
   /** The MPA singleton's context and Wi-Fi preferences, under the names its readers use. */
   public Object context;
   public Object prefs;
   public Object preferences;

   /**
    * The first argument goes to secondary and the second to primary, the reverse of the
    * three-argument constructor further down.
    */
   public CallbackHandler(Object secondaryValue, Object primaryValue) {
      this.secondary = secondaryValue;
      this.primary = primaryValue;
   }

   /**
    * Stores the application context rather than the passed context, so the singleton does not keep
    * a reference to the caller. Only the first call reads the context, and a null context on that
    * call throws. Later calls ignore the argument.
    */
   public static CallbackHandler getInstance(Context context) {
      if (instance == null) {
         Context applicationContext = context.getApplicationContext();
         CallbackHandler handler = new CallbackHandler();
         handler.primary = applicationContext;
         handler.secondary = new g_2(applicationContext, 2);
         handler.context = applicationContext;
         // secondary, prefs and preferences all refer to the same wrapper, so setDisconnectTime,
         // which reads secondary, works on the same data as code reading the other two fields.
         handler.prefs = handler.secondary;
         handler.preferences = handler.secondary;
         instance = handler;
      }

      return instance;
   }

   /**
    * Returns the lowercase SHA-1 hex of the normalized address, or null when the input is null or
    * the digest or charset is unavailable. For example, "aa-bb-cc-dd-ee-ff" and
    * "AA:BB:CC:DD:EE:FF" both normalize to "AA:BB:CC:DD:EE:FF" and give the same hash.
    */
   public static String hashMacAddress(String macAddress) {
      String hash = null;
      if (macAddress == null) {
         return null;
      }

      // Dashes become colons and letters become uppercase, so the separator and case in the raw
      // input do not change the hash.
      String normalized = macAddress.replace("-", ":").toUpperCase(Locale.getDefault());
      if (Log.isLoggable("MPA.CollectWifiMacAddressTask", Log.DEBUG)) {
         StringUtils2.debugLog("mac address before hash:", normalized, "MPA.CollectWifiMacAddressTask");
      }

      String tag = CryptoUtil.TAG;
      try {
         MessageDigest digest = MessageDigest.getInstance("SHA-1");
         // ISO-8859-1 encodes each char as one byte, so normalized.length() equals the byte count
         // passed to update.
         digest.update(normalized.getBytes("iso-8859-1"), 0, normalized.length());
         hash = CryptoUtil.bytesToHex(digest.digest());
      } catch (NoSuchAlgorithmException error) {
         if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, error.getMessage(), error);
         }
      } catch (UnsupportedEncodingException error) {
         if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, error.getMessage(), error);
         }
      }

      // The hex from bytesToHex is lowercased, and a null from a failed digest passes through as
      // null.
      return hash != null ? hash.toLowerCase(Locale.getDefault()) : hash;
   }

   @Override
   public void onFailure2(Exception error) {
      PendingOperation operation = (PendingOperation)this.primary;
      if (error != null) {
         ((OperationHost)this.secondary).errorListener.onOperationFailed(error, operation);
         return;
      }

      HistoryManager history = new HistoryManager(12);
      history.second = new DispatchWrapper(this);
      operation.attach(history);
      operation.setResultHandler(new ForwardingHandler(this));
   }

   @Override
   public void onLoadFailed(Exception error) {
      BillingManager generator = (BillingManager)this.secondary;
      ChildClickListener load = (ChildClickListener)this.primary;
      ChildClickListener activeLoad = generator.activeLoad;
      // only report failures of the load that is still current
      if (activeLoad != null && activeLoad == load) {
         BillingManager current = (BillingManager)this.secondary;
         ChildClickListener currentLoad = (ChildClickListener)this.primary;
         AppListFragment listener = current.listener;
         PatternHolder sourceKey = current.sourceKey;
         com.bumptech.glide.load.data.DataFetcher fetcher = currentLoad.fetcher;
         listener.onLoadError(sourceKey, error, fetcher, fetcher.getDataSource());
      }
   }

   @Override
   public void onResponse(retrofit2.Call call, retrofit2.Response response) {
      ((CallbackExecutor)this.secondary).executor.execute(new TaskDispatcher(this, (retrofit2.Callback)this.primary, response, 0));
   }

   @Override
   public void onDecodeComplete(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap) {
      try {
         // If the stream captured an IOException, the decoded bitmap is handed back to the
         // pool before the throw, so a failed decode does not keep the bitmap.
         IOException exception = ((com.bumptech.glide.util.ExceptionPassthroughInputStream)this.secondary).getException();
         if (exception != null) {
            if (bitmap != null) {
               pool.put(bitmap);
            }

            throw exception;
         }
      } catch (Throwable thrown) {
         // Catching Throwable covers the rethrown IOException. rethrowUnchecked lets it leave this
         // method even though the method does not declare it, and the leading throw tells the
         // compiler that control ends here.
         throw rethrowUnchecked(thrown);
      }
   }

   @Override
   public void onDataReady(Object data) {
      BillingManager generator = (BillingManager)this.secondary;
      ChildClickListener load = (ChildClickListener)this.primary;
      ChildClickListener activeLoad = generator.activeLoad;
      if (activeLoad != null && activeLoad == load) {
         BillingManager current = (BillingManager)this.secondary;
         ChildClickListener currentLoad = (ChildClickListener)this.primary;
         CachePolicy cachePolicy = current.loadConfig.cachePolicy;
         // cacheable data is kept and the work is run again to write it to the cache first
         if (data != null && cachePolicy.isCacheable(currentLoad.fetcher.getDataSource())) {
            // The data is kept on the generator and the work is rescheduled with code 2 instead of
            // being delivered now. Null data, or data from a source the cache policy rejects,
            // skips this path and goes straight to onLoadReady.
            current.pendingData = data;
            current.listener.reschedule(2);
            return;
         }

         AppListFragment listener = current.listener;
         CacheKey key = currentLoad.key;
         com.bumptech.glide.load.data.DataFetcher fetcher = currentLoad.fetcher;
         // The listener receives the load's cache key, the data, the fetcher, its data source and
         // the generator's source key, in that order.
         listener.onLoadReady(key, data, fetcher, fetcher.getDataSource(), current.sourceKey);
      }
   }

   /**
    * Builds one PermissionsItem for each recognized id, in array order; unknown ids are skipped
    * and duplicate ids give duplicate items. primary and secondary must be the String arrays set
    * by the int constructor. The full list is built only when full is true and the license has not
    * expired; otherwise only the four settings-based ids are recognized. A null app context leaves
    * every title and description null.
    */
   public ArrayList buildPermissionItems(boolean full) {
      ArrayList items = new ArrayList<>();
      Context context = AppGlobals.appContext;
      boolean licenseExpired = LicenseUtils.isLicenseExpired(context);
      boolean includingCallBlock = HubFeatureFlags.isIncludingCallBlock();
      String[] secondaryIds = (String[])this.secondary;
      String[] primaryIds = (String[])this.primary;
      String[] ids;
      // With call blocking included, the eleven-id primary array is used; otherwise the eight-id
      // secondary array is used.
      if (includingCallBlock) {
         ids = primaryIds;
      } else {
         ids = secondaryIds;
      }

      // These shared check and request functions are fetched once and reused by the cases in both
      // branches.
      GuideDialogFactory locationDialog = GuideDialogFactory.locationDialog;
      PermissionCheckFunction dcnPrompt = PermissionCheckFunction.dcnPrompt;
      PermissionCheckFunction dcnCheck = PermissionCheckFunction.dcnCheck;
      PermissionRequestFunction locationRequest = PermissionRequestFunction.locationPermissionRequestAlt;
      PermissionCheckFunction locationCheck = PermissionCheckFunction.locationCheckRetry;
      PermissionRequestFunction usageAccessSettings = PermissionRequestFunction.usageAccessSettings;
      PermissionCheckFunction usageAccessCheck = PermissionCheckFunction.usageAccessCheck;
      PermissionRequestFunction batterySettings = PermissionRequestFunction.batteryOptimizationSettings;
      PermissionCheckFunction batteryCheck = PermissionCheckFunction.ignoreBatteryCheck;
      PermissionRequestFunction overlaySettings = PermissionRequestFunction.overlayPermissionSettings;
      PermissionCheckFunction overlayCheck = PermissionCheckFunction.overlayCheck;
      // Every item starts with status NONE. This method never sets any other status.
      PermissionStatus status = PermissionStatus.NONE;
      if (full && !licenseExpired) {
         for(int index = 0; index < ids.length; ++index) {
            String id = ids[index];
            // psi_fraud_buster_dcn and psi_saga_dcn both use these two functions and the same
            // requirement key "p_fraud_buster_dcn", and differ only in their strings.
            PermissionRequestFunction symeNixRequest = PermissionRequestFunction.comboPermissionsFragment;
            PermissionCheckFunction symeNixCheck = PermissionCheckFunction.symeNixDcnCheck;
            switch(id) {
            case "psi_fraud_buster_dcn":
               items.add(new PermissionsItem("psi_fraud_buster_dcn", context != null ? context.getString(2131887411) : null, context != null ? context.getString(2131887403) : null, Collections.singletonList(new PermissionRequirement("p_fraud_buster_dcn", symeNixCheck, symeNixRequest, null, null, null, 120)), status));
               break;
            case "psi_alert_window":
               items.add(new PermissionsItem("psi_alert_window", context != null ? context.getString(2131887773) : null, context != null ? context.getString(2131887402) : null, Collections.singletonList(new PermissionRequirement("p_alert_window", overlayCheck, overlaySettings, null, null, null, 120)), status));
               break;
            case "psi_saga_dcn":
               items.add(new PermissionsItem("psi_saga_dcn", context != null ? context.getString(2131887412) : null, context != null ? context.getString(2131887407) : null, Collections.singletonList(new PermissionRequirement("p_fraud_buster_dcn", symeNixCheck, symeNixRequest, null, null, null, 120)), status));
               break;
            case "psi_default_caller_id":
               items.add(new PermissionsItem("psi_default_caller_id", context != null ? context.getString(2131886565) : null, context != null ? context.getString(2131886564) : null, Collections.singletonList(new PermissionRequirement("p_default_caller_id", PermissionCheckFunction.callerIdCheck, PermissionRequestFunction.callerIdRequest, null, null, null, 120)), status));
               break;
            case "psi_phone":
               items.add(new PermissionsItem("psi_phone", context != null ? context.getString(2131886607) : null, context != null ? context.getString(2131886606) : null, Collections.singletonList(new PermissionRequirement("p_phone", PermissionCheckFunction.callPhoneCheck, PermissionRequestFunction.phonePermissionsRequest, null, null, null, 120)), status));
               break;
            case "psi_location":
               // Only the location requirement carries an extra check, a prompt and a guide
               // dialog, and its last argument is 32. Accessibility uses 56 with a guide dialog
               // only, and every other requirement uses 120 with no extras.
               items.add(new PermissionsItem("psi_location", context != null ? context.getString(2131887780) : null, context != null ? context.getString(2131887404) : null, Collections.singletonList(new PermissionRequirement("p_location_exp", locationCheck, locationRequest, dcnCheck, dcnPrompt, locationDialog, 32)), status));
               break;
            case "psi_sms":
               items.add(new PermissionsItem("psi_sms", context != null ? context.getString(2131888359) : null, context != null ? context.getString(2131887408) : null, Collections.singletonList(new PermissionRequirement("p_sms", PermissionCheckFunction.smsCheck, PermissionRequestFunction.smsPermissionsRequest, null, null, null, 120)), status));
               break;
            case "psi_usage_access":
               items.add(new PermissionsItem("psi_usage_access", context != null ? context.getString(2131887413) : null, context != null ? context.getString(2131887409) : null, Collections.singletonList(new PermissionRequirement("p_usage_access", usageAccessCheck, usageAccessSettings, null, null, null, 120)), status));
               break;
            case "psi_notification_access":
               // The description is chosen again from the call-blocking flag, read at this moment,
               // not from the value cached above.
               items.add(new PermissionsItem("psi_notification_access", context != null ? context.getString(2131887774) : null, context != null ? context.getString(!HubFeatureFlags.isIncludingCallBlock() ? 2131887405 : 2131886617) : null, Collections.singletonList(new PermissionRequirement("p_notification_access", PermissionCheckFunction.phoneStateCheck, PermissionRequestFunction.notificationListenerSettings, null, null, null, 120)), status));
               break;
            case "psi_accessibility":
               items.add(new PermissionsItem("psi_accessibility", context != null ? context.getString(2131886097) : null, context != null ? context.getString(2131887401) : null, Collections.singletonList(new PermissionRequirement("p_accessibility_exp", PermissionCheckFunction.accessibilityPrompt, PermissionRequestFunction.accessibilitySettingsAlt, null, null, GuideDialogFactory.guideDialog, 56)), status));
               break;
            case "psi_call_logs":
               items.add(new PermissionsItem("psi_call_logs", context != null ? context.getString(2131886563) : null, context != null ? context.getString(2131886562) : null, Collections.singletonList(new PermissionRequirement("p_call_log", PermissionCheckFunction.callLogCheck, PermissionRequestFunction.callLogPermissionRequest, null, null, null, 120)), status));
               break;
            case "psi_contacts":
               items.add(new PermissionsItem("psi_contacts", context != null ? context.getString(2131886573) : null, context != null ? context.getString(2131886572) : null, Collections.singletonList(new PermissionRequirement("p_contacts", PermissionCheckFunction.contactsCheck, PermissionRequestFunction.contactsPermissionRequest, null, null, null, 120)), status));
               break;
            case "psi_run_in_background":
               items.add(new PermissionsItem("psi_run_in_background", context != null ? context.getString(2131888505) : null, context != null ? context.getString(2131887406) : null, Collections.singletonList(new PermissionRequirement("p_run_in_background", batteryCheck, batterySettings, null, null, null, 120)), status));
               break;
            default:
               break;
            }
         }
      } else {
         // reduced list: only the settings-based permissions
         if (!HubFeatureFlags.isIncludingCallBlock()) {
            // Uses the same flag as the choice of ids above, so both branches walk the same array.
            // Either array yields four items here: alert window, location, usage access and run in
            // background.
            primaryIds = secondaryIds;
         }

         for(int index = 0; index < primaryIds.length; ++index) {
            String id = primaryIds[index];
            switch(id) {
            case "psi_alert_window":
               items.add(new PermissionsItem("psi_alert_window", context != null ? context.getString(2131887773) : null, context != null ? context.getString(2131887402) : null, Collections.singletonList(new PermissionRequirement("p_alert_window", overlayCheck, overlaySettings, null, null, null, 120)), status));
               break;
            case "psi_location":
               items.add(new PermissionsItem("psi_location", context != null ? context.getString(2131887780) : null, context != null ? context.getString(2131887404) : null, Collections.singletonList(new PermissionRequirement("p_location_exp", locationCheck, locationRequest, dcnCheck, dcnPrompt, locationDialog, 32)), status));
               break;
            case "psi_usage_access":
               items.add(new PermissionsItem("psi_usage_access", context != null ? context.getString(2131887413) : null, context != null ? context.getString(2131887409) : null, Collections.singletonList(new PermissionRequirement("p_usage_access", usageAccessCheck, usageAccessSettings, null, null, null, 120)), status));
               break;
            case "psi_run_in_background":
               items.add(new PermissionsItem("psi_run_in_background", context != null ? context.getString(2131888505) : null, context != null ? context.getString(2131887406) : null, Collections.singletonList(new PermissionRequirement("p_run_in_background", batteryCheck, batterySettings, null, null, null, 120)), status));
               break;
            default:
               break;
            }
         }
      }

      return items;
   }

   @Override
   public void onSelectionChanged(HashSet selection) {
      CategorySelection.setModified(true);
      FraudScamReminderMgr.checkReminders();
      WtpReportAdapter adapter = (WtpReportAdapter)this.secondary;
      ArrayList entries = adapter.entries;
      String itemId = (String)this.primary;
      com.google.common.util.concurrent.f.m(itemId, entries);
      // The adapter's pending ids are passed on only when the selected item id is not among the
      // checked ids.
      if (!adapter.checkedIds.contains(itemId)) {
         com.google.common.util.concurrent.f.l(adapter.pendingIds);
      }

      // The groups are rebuilt before notifyDataSetChanged so the list redraws from current data,
      // and message 2 then goes to the adapter's handler.
      adapter.setGroups(adapter.groupList);
      adapter.notifyDataSetChanged();
      adapter.handler.sendEmptyMessage(2);
   }

   @Override
   public void onFailure(retrofit2.Call call, Throwable error) {
      ((CallbackExecutor)this.secondary).executor.execute(new TaskDispatcher(this, (retrofit2.Callback)this.primary, error, 1));
   }

   /**
    * There are three outcomes. A valid token not yet handled stores its claims and either opens
    * the blocking screen or finishes setup. Any other call, whether the token is invalid or the
    * result was already handled, clears the stored token and restarts setup with a remote config
    * fetch.
    */
   public void handleSafetynetResult(boolean valid) {
      WelcomeActivity activity = (WelcomeActivity)this.secondary;
      if (valid && !activity.safetynetHandled) {
         Logger2.info("[safetynet] Token isValid");
         String token = (String)this.primary;
         // The safetynet_id and license claims are stored before the leave check, so they are
         // saved on both paths that follow.
         String safetynetId = SafetyNetTokenStore.getJwtClaim(token, "safetynet_id");
         PreferenceHelper.getInstance(AppGlobals.appContext).setSafetynetId(safetynetId);
         String license = SafetyNetTokenStore.getJwtClaim(token, "license");
         PreferenceHelper.getInstance(AppGlobals.appContext).setSafetynetLicense(license);
         TelemetryCollectionManager.enterSafetynet();
         if (!activity.preferenceHelper.getShouldLeaveSafetynet()) {
            Logger2.debug("Safetynet", "gotoNextPage: safetynet: has token");
            Intent intent = new Intent(activity, SafetyNetBlockingActivity.class);
            intent.putExtra("accountID", SafetyNetTokenStore.getJwtClaim(token, "email"));
            intent.putExtra("license", SafetyNetTokenStore.getJwtClaim(token, "license"));
            // The activity's result for request code 1001 continues the flow, and safetynetHandled
            // stays false on this path.
            activity.startActivityForResult(intent, 1001);
            return;
         }

         if (!activity.safetynetHandled) {
            WelcomeActivity.showProgressDialog(activity);
            WelcomeActivity.acceptEula(activity);
            // Auto sign-in leaves the stored token in place; otherwise the referrer token and the
            // saved account token are cleared to empty strings before setup finishes.
            if (activity.preferenceHelper.getShouldSafetynetAutoSignIn()) {
               TelemetryCollectionManager.exitSafetynetForRecover();
               activity.signIn(null, null);
            } else {
               TelemetryCollectionManager.exitSafetynetForTokenExpire();
               activity.preferenceHelper.setSafetynetAccessTokenByReferrer("");
               AccountUtils.saveToken(AppGlobals.appContext, "");
               FireBaseTracker.getInstance(activity).trackGDPRAccept();
               TelemetryCollectionManager.acceptEula();
               activity.getApplicationContext().startService(new Intent(activity.getApplicationContext(), OptimizerService.class));
               WelcomeActivity.checkAndFinish(activity);
            }

            // After this line, a repeated call, even with a valid token, takes the else branch
            // below.
            activity.safetynetHandled = true;
            return;
         }
      } else {
         Logger2.info("[safetynet]Token is not Valid, or getShouldLeaveSafetynet = true");
         activity.preferenceHelper.setSafetynetAccessTokenByReferrer("");
         AccountUtils.saveToken(AppGlobals.appContext, "");
         WelcomeActivity.showProgressDialog(activity);
         FireBaseTracker.getInstance(activity).trackGDPRAccept();
         TelemetryCollectionManager.acceptEula();
         activity.getApplicationContext().startService(new Intent(activity.getApplicationContext(), OptimizerService.class));
         WelcomeActivity.acceptEula(activity);
         // The fetch is given a 5L value and a DispatchFunction wrapping this handler with code 5,
         // which receives the completion.
         RemoteConfigManager2.fetchConfig(5L, new DispatchFunction(this, 5));
         if (LandeDorHelper.landeDorEnabled) {
            LandeDorHelper.initLandeDor(AppGlobals.appContext);
         }
      }
   }

   /**
    * Stamps a disconnect time onto the cached record of the last Wi-Fi connection. The cache is a
    * JSON object whose keys are the stored Wi-Fi keys and whose values are arrays of connection
    * objects. For example, with last_connected_wifi "k", time 1000 and cache
    * {"k":[{"connect_time":1000}]}, that entry gains disconnect_time set to the current
    * milliseconds.
    */
   public void setDisconnectTime() {
      if (Log.isLoggable("MPA.CollectWifiMacAddressTask", Log.DEBUG)) {
         Log.d("MPA.CollectWifiMacAddressTask", "setDisconnectTime");
      }

      g_2 store = (g_2)this.secondary;
      String wifiKey = ((SharedPreferences)store.b).getString("last_connected_wifi", null);
      long connectTime = ((SharedPreferences)store.b).getLong("last_wifi_connect_time", 0L);
      // An empty key or a connect time of zero or less means there is no open connection to close,
      // so only a debug line is logged.
      if (!TextUtils.isEmpty(wifiKey) && connectTime > 0L) {
         g_2 clearedStore = (g_2)this.secondary;
         ((SharedPreferences)clearedStore.b).edit().putString("last_connected_wifi", null).apply();
         ((SharedPreferences)clearedStore.b).edit().putLong("last_wifi_connect_time", 0L).apply();

         try {
            String cache = ((SharedPreferences)store.b).getString("wifi_mac_address_cache", null);
            if (TextUtils.isEmpty(cache)) {
               if (Log.isLoggable("MPA.CollectWifiMacAddressTask", Log.DEBUG)) {
                  Log.d("MPA.CollectWifiMacAddressTask", "no wifi mac address cache");
               }

               return;
            }

            JSONObject cacheJson;
            try {
               cacheJson = new JSONObject(cache);
            } catch (JSONException error) {
               if (Log.isLoggable("MPA.CollectWifiMacAddressTask", Log.ERROR)) {
                  Log.e("MPA.CollectWifiMacAddressTask", "Failed to parse json", error);
               }

               return;
            }

            JSONArray connections = cacheJson.optJSONArray(wifiKey);
            if (connections != null) {
               for(int index = 0; index < connections.length(); ++index) {
                  // A non-object element throws a JSONException, which the outer catch logs, and
                  // the loop stops without writing.
                  JSONObject connection = connections.getJSONObject(index);
                  if (connection.optLong("connect_time") == connectTime) {
                     connection.put("disconnect_time", System.currentTimeMillis());
                     String updatedCache = cacheJson.toString();
                     ((SharedPreferences)store.b).edit().putString("wifi_mac_address_cache", updatedCache).commit();
                     if (Log.isLoggable("MPA.CollectWifiMacAddressTask", Log.DEBUG)) {
                        Log.d("MPA.CollectWifiMacAddressTask", "Set disconnect time " + connectTime + " for " + wifiKey);
                        Log.d("MPA.CollectWifiMacAddressTask", "Cache:" + cacheJson.toString());
                     }

                     // Only the first entry whose connect_time matches is updated. If none
                     // matches, the cache is left unwritten.
                     return;
                  }
               }

               return;
            }

            if (Log.isLoggable("MPA.CollectWifiMacAddressTask", Log.ERROR)) {
               Log.d("MPA.CollectWifiMacAddressTask", "No connect info of mac address hash:" + wifiKey);
            }
         } catch (JSONException error) {
            if (Log.isLoggable("MPA.CollectWifiMacAddressTask", Log.ERROR)) {
               Log.e("MPA.CollectWifiMacAddressTask", "Failed to parse json", error);
            }
         }
      } else if (Log.isLoggable("MPA.CollectWifiMacAddressTask", Log.DEBUG)) {
         Log.d("MPA.CollectWifiMacAddressTask", "no wifi or connect time info");
      }
   }

   @Override
   public void onObtainBounds() {
      // The stream's mark limit is widened to its whole buffer, under the stream's own lock.
      ((com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream)this.primary).fixMarkLimit();
   }

   @Override
   public Task then(Object result) {
      if ((AppSettings)result == null) {
         Log.w("FirebaseCrashlytics", "Received null app settings, cannot send reports at crash time.", null);
         return Tasks.forResult(null);
      }

      CrashReporter reporter = ((AppLockPage)this.secondary).reporter;
      return Tasks.whenAll(CrashReporter.processReports(reporter), reporter.reportQueue.enqueue(null, (ExecutorService)this.primary));
   }

   /**
    * The flag is not stored and only selects this overload. Unlike the two-object constructor
    * above, primary is taken first.
    */
   public CallbackHandler(Object primaryValue, Object secondaryValue, boolean flag) {
      this.primary = primaryValue;
      this.secondary = secondaryValue;
   }

   /**
    * Mode 11 gives two empty lists. Any other mode gives the two id arrays that
    * buildPermissionItems chooses between by the call-blocking flag.
    */
   public CallbackHandler(int mode) {
      switch(mode) {
      case 11:
         this.primary = new ArrayList<>();
         this.secondary = new ArrayList<>();
         return;
      default:
         this.primary = new String[]{"psi_default_caller_id", "psi_contacts", "psi_phone", "psi_call_logs", "psi_sms",
                 "psi_notification_access", "psi_accessibility", "psi_alert_window", "psi_location",
                 "psi_usage_access", "psi_run_in_background"};
         this.secondary = new String[]{"psi_accessibility", "psi_alert_window", "psi_location", "psi_usage_access",
                 "psi_notification_access", "psi_run_in_background", "psi_sms", "psi_fraud_buster_dcn"};
         return;
      }
   }

   /**
    * Leaves every field null. getInstance uses this constructor and then fills the fields itself.
    */
   public CallbackHandler() {
   }

   // throws any throwable without the compiler requiring it to be declared
   private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
