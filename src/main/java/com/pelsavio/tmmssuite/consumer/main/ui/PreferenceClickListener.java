/*
 * Handles taps on settings preferences. The int given at construction picks the action. The target
 * is cast to SettingsActivity for types 0 to 5 and to AccountSettingsHelper for any other type, so
 * a mismatched target fails with ClassCastException. Most branches log the tap to FireBaseTracker
 * and open another activity. The log branch first checks storage permission, and the account
 * branch chooses between account settings and several login paths.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.Preference;

import landedor.LandeDorHelper;
import common.CommonUtils;
import app.log.DeviceUtil2;
import app.log.Logger2;
import app.permission.util.SystemUtils;
import app.prefs.PrefsHolder;
import app.crash2.AccountUtils;
import app.util.AppUtils;

import com.pelsavio.tmmssuite.ChatSupportActivity;
import com.pelsavio.tmmssuite.ContactSupportActivity;
import com.pelsavio.tmmssuite.HelpActivity;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uninstall.Uninstall;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.util.ArrayList;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int type;
    public final Object target;

    public PreferenceClickListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Object obj = this.target;
        // Each case returns whether the click counts as handled; only help (3) returns false,
        // which leaves the Preference framework free to run its own default handling after the
        // activity is started.
        switch (this.type) {
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) obj;
                FireBaseTracker.getInstance(settingsActivity).trackSettingsClick("about");
                settingsActivity.startActivity(new Intent(settingsActivity, AboutPageActivity.class));
                return true;
            case 1:
                SettingsActivity settingsActivity2 = (SettingsActivity) obj;
                FireBaseTracker.getInstance(settingsActivity2).trackSettingsClick("uninstall");
                // Uninstall is tracked twice: once as a settings click and once through the
                // application context as an uninstall click.
                FireBaseTracker.getInstance(settingsActivity2.getApplicationContext()).trackUninstallClick();
                settingsActivity2.startActivity(new Intent(settingsActivity2, Uninstall.class));
                return true;
            case 2:
                SettingsActivity settingsActivity3 = (SettingsActivity) obj;
                FireBaseTracker.getInstance(settingsActivity3).trackSettingsClick("notificationPref");
                settingsActivity3.startActivity(new Intent(settingsActivity3, NotificationSettingsActivity.class));
                return true;
            case 3:
                SettingsActivity settingsActivity4 = (SettingsActivity) obj;
                FireBaseTracker.getInstance(settingsActivity4).trackSettingsClick("help");
                // The help-clicked flag is stored before the intent is built, so it is set even if
                // starting the activity fails.
                PreferenceHelper.getInstance(settingsActivity4).setEverClickHelpForLdpEos(true);
                Intent intent = new Intent(settingsActivity4, HelpActivity.class);
                TelemetryCollectionManager.settingPageTapHelp();
                settingsActivity4.startActivity(intent);
                return false;
            case 4:
                SettingsActivity settingsActivity5 = (SettingsActivity) obj;
                FireBaseTracker.getInstance(settingsActivity5).trackSettingsClick("chatSupport");
                // The chat-support open counter is overwritten with 3 rather than incremented.
                PrefsHolder.store.putInt("open_chat_support_times", 3);
                // The target activity depends on LandeDorHelper.landeDorEnabled at tap time:
                // ContactSupportActivity when enabled, ChatSupportActivity otherwise.
                Intent intent2 = LandeDorHelper.landeDorEnabled ? new Intent(settingsActivity5, ContactSupportActivity.class) : new Intent(settingsActivity5, ChatSupportActivity.class);
                TelemetryCollectionManager.settingPageTapSupport();
                settingsActivity5.startActivity(intent2);
                return true;
            case 5:
                SettingsActivity settingsActivity6 = (SettingsActivity) obj;
                FireBaseTracker.getInstance(settingsActivity6).trackSettingsClick("sendLog");
                // The runtime WRITE_EXTERNAL_STORAGE check applies only below Android 11; from
                // Android 11 on, control goes straight to the storage-access check.
                if (!DeviceUtil2.isAndroid11OrLater()) {
                    String key = PrefsHolder.permissionKey("android.permission.WRITE_EXTERNAL_STORAGE");
                    // A permission is requested only if no flag is stored under the permission's
                    // key and the permission is not granted; either one lets control continue.
                    if (!PrefsHolder.store.getBoolean(key, false) && !SystemUtils.hasPermission(settingsActivity6, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        Logger2.d(SettingsActivity.TAG, "Need show dialog");
                        // Returns at once after requesting with code 101, so log collection does
                        // not start on this tap.
                        SystemUtils.requestPermissionsAndSave(settingsActivity6, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 101);
                        return true;
                    }
                }
                // Without storage access, AllowPermissionsActivity is opened with
                // "from_collect_log" as its source, and no log collection starts.
                if (!SystemUtils.hasStorageAccess(settingsActivity6)) {
                    Logger2.d(SettingsActivity.TAG, "Go to app info > R");
                    Intent intent3 = new Intent(settingsActivity6, AllowPermissionsActivity.class);
                    intent3.putExtra("is_source", "from_collect_log");
                    settingsActivity6.startActivity(intent3);
                } else {
                    // Sets the logger level before SendLogsActivity opens.
                    Logger2.logLevel = 2;
                    // A failure to start SendLogsActivity is only printed, so startCollectLog()
                    // still runs.
                    try {
                        settingsActivity6.startActivity(new Intent(settingsActivity6, SendLogsActivity.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    settingsActivity6.startCollectLog();
                }
                return true;
            default:
                AccountSettingsHelper accountSettingsHelper = (AccountSettingsHelper) obj;
                FireBaseTracker.getInstance(accountSettingsHelper.activity).trackSettingsClick("prefAccount");
                SettingsActivity settingsActivity7 = accountSettingsHelper.activity;
                // A logged-in user goes straight to AccountSettingsPage; otherwise the login
                // trigger is recorded and a login path is chosen.
                if (NetworkJobManager.getInstance(settingsActivity7).isLogin()) {
                    settingsActivity7.startActivity(new Intent(settingsActivity7, AccountSettingsPage.class));
                } else {
                    // The trigger label depends on MpaUtil.loginFlag: "fromFirstTimeTip" when set,
                    // "fromSetting" otherwise.
                    if (com.pelsavio.mpa.MpaUtil.loginFlag) {
                        com.pelsavio.mpa.MpaUtil.recordLoginTrigger(settingsActivity7.getApplicationContext(), "fromFirstTimeTip");
                    } else {
                        com.pelsavio.mpa.MpaUtil.recordLoginTrigger(settingsActivity7.getApplicationContext(), "fromSetting");
                    }
                    if (AppUtils.isNetworkAvailable(settingsActivity7)) {
                        String clientToken = AccountUtils.getClientToken(settingsActivity7.getApplicationContext());
                        ArrayList ssoAccounts = AccountUtils.getSsoAccounts(settingsActivity7.getApplicationContext());
                        // With a non-empty client token, credentials are queried from the network;
                        // else stored SSO accounts lead to SsoLoginActivity; else the plain login
                        // flow starts. All three pass 105.
                        if (!clientToken.equals("")) {
                            // Any previous progress dialog is dismissed and cleared first, so
                            // repeated taps never leave more than one showing.
                            Dialog dialog = accountSettingsHelper.progressDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                                accountSettingsHelper.progressDialog = null;
                            }
                            ProgressDialog progressDialog = new ProgressDialog(settingsActivity7);
                            accountSettingsHelper.progressDialog = progressDialog;
                            progressDialog.setInverseBackgroundForced(true);
                            accountSettingsHelper.progressDialog.setMessage(settingsActivity7.getString(2131888845));
                            accountSettingsHelper.progressDialog.show();
                            // The query carries a completion action name, which is expected to be
                            // delivered back when it succeeds; the progress dialog stays up until
                            // something dismisses it.
                            accountSettingsHelper.networkJobManager.startQueryCredentialWithClientToken(clientToken, "com.pelsavio.tmmssuite.QueryCredentialFromSettings.succ");
                        } else if (!ssoAccounts.isEmpty()) {
                            SsoLoginActivity.start(105, settingsActivity7);
                        } else {
                            CommonUtils.startLogin(105, settingsActivity7);
                        }
                    } else {
                        // Without a network, only dialog 1016 is shown and no login path starts.
                        settingsActivity7.showDialog(1016);
                    }
                }
                return true;
        }
    }
}
