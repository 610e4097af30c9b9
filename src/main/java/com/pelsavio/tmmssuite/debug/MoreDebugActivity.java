/*
 * Shows a debug menu screen. onCreate starts a remote config fetch with a one-hour minimum
 * interval, maps eight menu labels to DebugMenuItemListener instances (each built with this
 * activity and a distinct index 0 to 7), and lists the labels in a RecyclerView. It then collects
 * label and value pairs into infoItems: the app version, the device ID, a recover flag, the first
 * OIDC access token, a token from preferences, and a token read from a content provider. Finally
 * it requests remote config defaults and a fetchAndActivate whose completion goes to a
 * DebugMenuClickListener. The lifecycle overrides only log under logTag and call the superclass.
 */
package com.pelsavio.tmmssuite.debug;

import app.log.Logger2;

import app.report.list.ReportListAdapter;

import app.tasks.FetchTask;

import zip.FetchSettingsBuilder;

import app.debugtools.DebugMenuItemListener;

import app.debugtools.DebugMenuClickListener;

import app.remoteconfig.RemoteConfigClient;

import com.google.android.gms.tasks.Tasks;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.sso.OIDCState;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.crash2.AccountUtils;

import app.log.AppGlobals;

import app.browserhistory.MpaNetworkUtils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

public class MoreDebugActivity extends TrackedActivity {
   /**
    * Computed once from the class in the static initializer and shared by all lifecycle logging.
    */
   public static final String logTag;
   public String[] actionLabels;
   /**
    * Maps each menu label to the listener that handles it; actionLabels is the key snapshot that
    * is shown in the list.
    */
   public HashMap actions;
   public ReportListAdapter adapter;
   /**
    * The reference is final, but the list is filled in onCreate, and the order of entries follows
    * the order in which they are added.
    */
   public final ArrayList infoItems = new ArrayList();
   public RemoteConfigClient remoteConfig;
   public final String defaultText;
   public final String defaultValue;

   static {
      logTag = Logger2.makeTag(MoreDebugActivity.class);
   }

   public MoreDebugActivity() {
      defaultText = "";
      defaultValue = "";
   }

   @Override
   public final void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      setContentView(2131558460);
      this.remoteConfig = RemoteConfigClient.getInstance();
      FetchSettingsBuilder settingsBuilder = new FetchSettingsBuilder(1);
      // 3600 seconds is one hour between fetches.
      settingsBuilder.setMinimumFetchIntervalInSeconds(3600L);
      FetchSettingsBuilder settings = new FetchSettingsBuilder(settingsBuilder);
      RemoteConfigClient config = this.remoteConfig;
      FetchTask fetchTask = new FetchTask(config, settings, 1);
      // The fetch runs on the client's executor through Tasks.call, so onCreate does not wait for
      // it to finish.
      Tasks.call(config.executor, fetchTask);
      (actions = new HashMap()).put("Go Safetynet Blocking Page", new DebugMenuItemListener(this, 0));
      actions.put("RemoteConfig Debug", new DebugMenuItemListener(this, 1));
      actions.put("ScanTestActivity", new DebugMenuItemListener(this, 2));
      actions.put("showSetting", new DebugMenuItemListener(this, 3));
      actions.put("setRecoverToken", new DebugMenuItemListener(this, 4));
      actions.put("setSafetynetToken", new DebugMenuItemListener(this, 5));
      actions.put("toogleShouldRecover", new DebugMenuItemListener(this, 6));
      actions.put("loginWithSSO", new DebugMenuItemListener(this, 7));
      // HashMap iteration order is unspecified, so the labels appear in hash order, not in the
      // order they were put.
      this.actionLabels = (String[])actions.keySet().toArray(new String[0]);
      RecyclerView menuList = (RecyclerView)findViewById(2131363404);
      menuList.setLayoutManager(new LinearLayoutManager(this));
      String[] labels = this.actionLabels;
      DebugMenuClickListener clickListener = new DebugMenuClickListener(this);
      menuList.setAdapter(this.adapter = new ReportListAdapter(labels, clickListener));
      ArrayList items = infoItems;
      // The version text is a string resource followed directly by
      // MpaNetworkUtils.getVersionInfo().
      String version = getString(2131888003) + MpaNetworkUtils.getVersionInfo();
      items.add(new AbstractMap.SimpleEntry("App Version", version));
      String uid = PreferenceHelper.getInstance(getApplicationContext()).uid();
      items.add(new AbstractMap.SimpleEntry("getDeviceIdString()", uid));
      String shouldLeave = Boolean.toString(PreferenceHelper.getInstance(AppGlobals.appContext).getShouldLeaveSafetynet());
      items.add(new AbstractMap.SimpleEntry("Safetynet getShouldRecover()", shouldLeave));
      // Only the first OIDC state is used. "N/A" is kept when there are no states, or when that
      // state's access token is null or empty, since TextUtils.isEmpty covers both.
      ArrayList oidcStates = AccountUtils.getOidcStates(getApplicationContext());
      String oidcToken = "N/A";
      if (!oidcStates.isEmpty()) {
         String accessToken = ((OIDCState)oidcStates.get(0)).getAccessToken();
         if (!TextUtils.isEmpty(accessToken)) {
            oidcToken = accessToken;
         }
      }
      items.add(new AbstractMap.SimpleEntry("getOidcStateToken1", oidcToken));
      String referrerToken = PreferenceHelper.getInstance(AppGlobals.appContext).getSafetynetAccessTokenByReferrer();
      items.add(new AbstractMap.SimpleEntry("Safetynet_token(Referrer)", referrerToken));

      // Read the SafetyNet token exposed by the SSO content provider
      Context applicationContext = getApplicationContext();
      Uri uri = Uri.parse("content://com.pelsavio.tmmspersonal.jp.googleplayversion.provider.sso/safetynet");
      String tag = AccountUtils.TAG;
      Logger2.debug(tag, "Querying URI: " + uri.toString());
      String providerToken = null;
      Cursor cursor = null;
      try {
         // The query asks for one column, and only the first row is read; moveToNext on a new
         // cursor moves to that row.
         cursor = applicationContext.getContentResolver().query(uri, new String[]{"safetynet"}, null, null, null);
         if (cursor != null && cursor.moveToNext()) {
            String value = cursor.getString(cursor.getColumnIndex("safetynet"));
            // A null or empty column value leaves providerToken null, so it falls through to the
            // empty-string default.
            if (value != null && !value.isEmpty()) {
               cursor.close();
               Logger2.debug(tag, "getSafetynetToken return: [hidden]");
               providerToken = value;
            }
         } else {
            Logger2.debug(tag, "Cursor is null or no data found for URI: " + uri.toString());
         }
      } catch (IllegalArgumentException e) {
         Logger2.error(tag, "Column 'safetynet' not found: " + e.getMessage(), e);
      } catch (Exception e) {
         Logger2.error(tag, "Error fetching safetynet token", e);
      } finally {
         if (cursor != null) {
            cursor.close();
            Logger2.debug(tag, "Cursor closed");
         }
      }
      // A null here covers no cursor, no row, an empty value or a caught exception; all become the
      // empty string, so the entry always gets a non-null value.
      if (providerToken == null) {
         Logger2.debug(tag, "get client token return:");
         providerToken = "";
      }
      items.add(new AbstractMap.SimpleEntry("Safetynet (contentProvider)", providerToken));

      // A failure while setting defaults is logged and its stack trace printed, but onCreate
      // continues to the fetch below.
      try {
         RemoteConfigClient client = this.remoteConfig;
         if (client != null) {
            client.setDefaultsAsync();
         }
      } catch (Exception e) {
         Logger2.warn("FirebaseRemoteConfig", "setDefaultsAsync failed");
         e.printStackTrace();
      }
      // The completion goes to a new DebugMenuClickListener, separate from the instance given to
      // the menu adapter.
      this.remoteConfig.fetchAndActivate().addOnCompleteListener(new DebugMenuClickListener(this));
      PreferenceHelper.getInstance(AppGlobals.appContext);
   }

   @Override
   public final void onDestroy() {
      Logger2.debug(logTag, "onDestroy");
      super.onDestroy();
   }

   @Override
   public final void onRestart() {
      super.onRestart();
      String tag = logTag;
      Logger2.debug(tag, "onRestart called");
   }

   @Override
   public final void onResume() {
      // onResume and onStop log before calling super, while onStart and onRestart log after it.
      String tag = logTag;
      Logger2.debug(tag, "onResume");
      super.onResume();
   }

   @Override
   public final void onStart() {
      super.onStart();
      String tag = logTag;
      Logger2.debug(tag, "onStart called");
   }

   @Override
   public final void onStop() {
      String tag = logTag;
      Logger2.debug(tag, "onStop");
      super.onStop();
   }
}
