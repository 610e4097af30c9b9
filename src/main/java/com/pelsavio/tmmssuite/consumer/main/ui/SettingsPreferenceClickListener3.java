/*
 * Handles clicks on account-settings preferences, with the action number fixed at construction
 * choosing what happens. Actions 0 to 5 open secondary email setup, the store subscription page,
 * buy/renew, the account page, password verification for sign-out and license transfer. Any other
 * value runs the protect-another-device flow, which branches on feature flags, connectivity and
 * NSS status. Every action except 1 logs a settings-click event first. Every click returns true.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.Base64;

import com.pelsavio.tmmssuite.CommonWebView;
import com.pelsavio.tmmssuite.consumer.nss.NssWebViewActivity;
import com.pelsavio.tmmssuite.consumer.settings.ui.SecondEmailSetupActivity;
import com.pelsavio.tmmssuite.consumer.sss.SssWebViewActivity;
import com.pelsavio.tmmssuite.service.ServiceUtil;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.PurchaseTracker;

import app.log.AppGlobals;
import app.log.Logger2;
import app.license.PaymentStatusManager;
import app.sss.SssHelper;
import app.sss.FeatureFlags;
import app.lock4.AppLockBase;
import app.nss.NssStatus;
import common.CommonUtils;
import crypto.AesDecryptor;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SettingsPreferenceClickListener3 implements Preference.OnPreferenceClickListener {
    /**
     * Values 0 to 5 pick a fixed action; any other value, negative ones included, falls through to
     * the default protect-another-device branch.
     */
    public final int action;
    /**
     * Supplies the SettingsActivity used as context and the account state read by the actions,
     * such as pendingKey, pendingRefresh and networkJobManager.
     */
    public final AccountSettingsHelper settings;

    public SettingsPreferenceClickListener3(AccountSettingsHelper settings, int action) {
        this.action = action;
        this.settings = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AccountSettingsHelper settings = this.settings;
        String url;
        switch (action) {
            case 0: {
                Context ctx = settings.activity;

                FireBaseTracker.getInstance(ctx).trackSettingsClick("setupSecondaryEmail");

                Intent intent = new Intent(ctx, SecondEmailSetupActivity.class);
                ctx.startActivity(intent);
                break;
            }
            case 1: {
                Context ctx = settings.activity;
                url = "https://play.google.com/store/account/subscriptions";

                // Open the subscription's own page when its SKU is known and no refresh is pending
                if (!TextUtils.isEmpty(settings.pendingKey) && !settings.pendingRefresh) {
                    // With pendingKey "abc" the URL gains "?sku=abc&package=" followed by this
                    // app's package name; otherwise the general subscriptions list opens.
                    url += "?sku=" + settings.pendingKey + "&package=" + ctx.getPackageName();
                }

                // If no app can handle the view intent, the exception is only printed and the
                // click is still reported as handled.
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 2: {
                Context ctx = settings.activity;
                FireBaseTracker.getInstance(ctx).trackSettingsClick("buyRenew");

                // Purchase tracking gets the application context rather than the activity.
                PurchaseTracker.triggerPurchaseTrack(ctx.getApplicationContext(), "fromSetting");

                // The purchase screen opens only when showStatusPopupIfNeeded returns false; when
                // it returns true, nothing more happens here.
                if (!PaymentStatusManager.showStatusPopupIfNeeded(ctx)) {
                    Intent intent = SssHelper.createPurchaseIntent(ctx, "settings_buy_renew", false);
                    intent.putExtra("from", "tmms_settings");
                    ctx.startActivity(intent);
                }
                break;
            }
            case 3: {
                Context ctx = settings.activity;

                FireBaseTracker.getInstance(ctx).trackSettingsClick("nextPay");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServiceUtil.getMyAccountUrl(ctx, true)));
                // Only ActivityNotFoundException is caught here, unlike action 1, which catches
                // any Exception.
                try {
                    ctx.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 4: {
                SettingsActivity ctx = settings.activity;
                FireBaseTracker.getInstance(ctx).trackSettingsClick("signOut");

                // Sign-out is not done here: verifyPassword receives a LoginResultCallback, which
                // on success refreshes the token and hands off to SignOutResultCallback.
                CommonUtils.verifyPassword(ctx, new LoginResultCallback(settings));
                break;
            }
            case 5: {
                SettingsActivity ctx = settings.activity;
                FireBaseTracker.getInstance(ctx).trackSettingsClick("licenseTransfer");

                // A null NetworkInfo means there is no active network; both that and a network
                // that is not connecting show dialog 1016 instead of the transfer screen.
                NetworkInfo networkInfo = ((ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                    ctx.showDialog(1016);
                } else {
                    ctx.startActivity(new Intent(ctx, TransferLicense.class));
                }
                break;
            }
            default: {
                SettingsActivity ctx = settings.activity;

                FireBaseTracker.getInstance(ctx).trackSettingsClick("protectAnother");
                // When this flag is on, the SSS web view intent in mode 2 replaces the whole
                // connectivity and NSS flow below.
                boolean enabled = FeatureFlags.isEnabled();
                if (enabled) {
                    int defaultFlag = SssWebViewActivity.SOURCE_NONE;
                    ctx.startActivity(AppLockBase.newSssWebViewIntent(2, ctx));
                } else {
                    NetworkInfo networkInfo = ((ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

                    // The same offline check as action 5 applies here, and it also shows dialog
                    // 1016.
                    if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                        ctx.showDialog(1016);
                    }
                    else {
                        // When isFeatureEnabled returns false, the click does nothing beyond the
                        // tracking event.
                        if (settings.isFeatureEnabled()) {

                            if (FeatureFlags.isEnabled()) {
                                TelemetryCollectionManager.sssPAD();
                            } else {
                                // NSS accounts open the dashboard in an external browser and
                                // record both a tracker click and PAD telemetry; other accounts
                                // get the in-app web view below.
                                if (NssStatus.INSTANCE.isNss()) {
                                    int defaultFlag = NssWebViewActivity.defaultFlag;

                                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.vendor.example/dashboard?source=VBM&action=protectdevice")));

                                    FireBaseTracker.getInstance(AppGlobals.appContext).trackNssPADClick();
                                    TelemetryCollectionManager.nssPad();
                                } else {

                                    // Account and AK are logged as they are, but the credential is
                                    // logged only as "empty" or "<hidden>".
                                    Logger2.logInfo("CustomizedSettings", "njm.getAccount(): " + settings.networkJobManager.getAccount());
                                    Logger2.logInfo("CustomizedSettings", "njm.getLatestAK(): " + settings.networkJobManager.getLatestAK());
                                    Logger2.logInfo("CustomizedSettings", "njm.getCredential(): "
                                            + (TextUtils.isEmpty(settings.networkJobManager.getCredential()) ? "empty" : "<hidden>"));

                                    // Builds an account=...&credential=...&serial=... string in
                                    // which the serial is the latest AK; this whole string is what
                                    // gets encrypted.
                                    String originalData = String.format(Locale.ENGLISH, "account=%s&credential=%s&serial=%s",
                                            settings.networkJobManager.getAccount(), settings.networkJobManager.getCredential(), settings.networkJobManager.getLatestAK());

                                    String encryptedData = null;

                                    try {
                                        // Encrypts with AES in ECB mode with PKCS5 padding, keyed
                                        // by the bytes of AesDecryptor.defaultKey, then
                                        // Base64-encodes without padding or line breaks so the
                                        // result stays on one line.
                                        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");
                                        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesDecryptor.defaultKey.getBytes(), "AES"));
                                        byte[] encryptedBytes = cipher.doFinal(originalData.getBytes("UTF-8"));
                                        encryptedData = Base64.encodeToString(encryptedBytes, Base64.NO_PADDING | Base64.NO_WRAP);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Percent-escapes Base64 characters such as + and / so they
                                    // survive as a query value.
                                    encryptedData = Uri.encode(encryptedData);
                                    String pid = settings.networkJobManager.pid();
                                    // ver is the current Unix time in seconds, e.g. 1700000000123
                                    // ms gives 1700000000.
                                    String padUrl = String.format(Locale.ENGLISH, "https://mpad.vendor.example/index.html?enc_data=%s&pid=%s&ver=%d", encryptedData,
                                            pid, System.currentTimeMillis() / 1000);

                                    Logger2.logInfo("CustomizedSettings", "padUrl: " + padUrl);
                                    // Opens the page in the app's own web view, with a title taken
                                    // from a string resource.
                                    CommonWebView.startWebView(ctx, ctx.getString(2131888012), padUrl);
                                }
                            }
                            NssStatus.INSTANCE.isNss();
                        }
                    }
                }
                break;
            }
        }
        // Returning true marks the click as consumed for every action.
        return true;
    }
}
