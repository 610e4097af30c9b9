/*
 * Drives an on/off switch for a pre-install scan that is gated by the accessibility service, by
 * overlay permission above API 24, by the device locale and by the license. onResume normalizes
 * the locale, checks permissions, and shows switchRow when one is missing. onSwitcherChanged reads
 * switchRow.isShown() to decide whether turning the switch on must first open
 * AllowPermissionsActivity. The scanPending flag links the two methods: a user turn-on sets it,
 * and preInstallScanOn runs and clears it once permissions and locale allow. PrefsHolder stores
 * the enabled state and a reboot flag that can lock the switch.
 */
package com.pelsavio.tmmssuite.consumer.scanner.gpblocker;

import app.log.Logger2;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.android.base.accessibility.TmA11yService;
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication;
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity;
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import app.preinstall3.PreInstallScanClickListener;

import app.permission.util.SystemUtils;

import app.license.LicenseUtils;

import app.util.AppUtils;

import app.prefs.PrefsHolder;

import debug.DebugLog;

import ui.callbacks.OnSwitcherChangedListener;

import app.guide.listener.DebouncedClickListener;

public class StartPreInstallActivity extends TrackedMenuActivity implements OnSwitcherChangedListener {
    /**
     * Each entry is matched as a prefix by isSupportedLocale against the locale string stripped in
     * onResume.
     */
    public static final String[] supportedLocales = {"ja_JP", "en_US", "en_CN", "en_AU", "zh_TW", "en_NZ", "en_GB", "de_DE", "pt_BR", "tr_TR", "fr_FR", "hi-IN", "en_JP"};
    public boolean scanPending = false;
    public RelativeLayout rebootNoticeLayout;
    public RelativeLayout switchRow;
    public Switcher switcher;
    public String locale;

    /**
     * Returns true when locale starts with any of the 13 entries, and the loop bound equals the
     * array length. locale must not be null. Example: "en_US_POSIX" matches "en_US", while "en"
     * matches nothing because every entry is longer.
     */
    public static boolean isSupportedLocale(String locale) {
        for (int i = 0; i < 13; i++) {
            if (locale.startsWith(supportedLocales[i])) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void onSwitcherChanged(Switcher view, boolean on, boolean fromUser) {
        // Only the switch with this id is handled; any other view falls through to the log call.
        if (view.getId() == 2131363732) {
            if (on) {
                // Only a user-initiated turn-on sends the open event and marks a scan as pending.
                if (fromUser) {
                    TelemetryCollectionManager.openPreInstallScan();
                    this.scanPending = true;
                }
                // onResume shows switchRow when a permission is missing; in that case the setting
                // is stored as on and the user is sent off to grant permissions.
                if (switchRow.isShown()) {
                    PrefsHolder.setPreInstallScanEnabled(true);
                    Intent intent = new Intent(this, AllowPermissionsActivity.class);
                    intent.putExtra("is_source", "from_pre_install");
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT > 24) {
                    if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) || !SystemUtils.canDrawOverlays(this)) {
                        Intent intent = new Intent(this, AllowPermissionsActivity.class);
                        intent.putExtra("is_source", "from_pre_install");
                        startActivity(intent);
                    } else {
                        PrefsHolder.setPreInstallScanEnabled(true);
                        if (!isSupportedLocale(this.locale)) {
                            startActivity(new Intent(this, LanguageNotSupportDialog.class));
                        } else if (this.scanPending) {
                            TelemetryCollectionManager.preInstallScanOn();
                            this.scanPending = false;
                        }
                    }
                } else if (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application)) {
                    Intent intent = new Intent(this, AllowPermissionsActivity.class);
                    intent.putExtra("is_source", "from_pre_install");
                    startActivity(intent);
                } else {
                    PrefsHolder.setPreInstallScanEnabled(true);
                    if (!isSupportedLocale(this.locale)) {
                        startActivity(new Intent(this, LanguageNotSupportDialog.class));
                    }
                }
                FireBaseTracker.getInstance(this).trackClickEvent("EV_PreInstallScan_On_Click");
            } else {
                if (on) {
                    PrefsHolder.setPreInstallScanEnabled(true);
                } else {
                    PrefsHolder.setPreInstallScanEnabled(false);
                }
                // When the stored reboot flag is set, the notice is shown and setCanChange(false)
                // blocks further changes; otherwise both are reset.
                boolean needsReboot = PrefsHolder.prefs.getBoolean("yamato_reboot_device", false);
                if (needsReboot) {
                    this.rebootNoticeLayout.setVisibility(0);
                    this.switcher.setCanChange(false);
                } else {
                    this.rebootNoticeLayout.setVisibility(8);
                    this.switcher.setCanChange(true);
                }
                FireBaseTracker.getInstance(this).trackClickEvent("EV_PreInstallScan_Off_Click");
            }
        }
        DebugLog.logFlag("before leaving onStatusChanged, switcher status is: ", "PLUG_TMMS", on);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558486);
        AppUtils.applyWindowStyle(this);
        this.rebootNoticeLayout = (RelativeLayout) findViewById(2131363519);
        LinearLayout linearLayout = (LinearLayout) findViewById(2131362930);
        this.switchRow = (RelativeLayout) findViewById(2131363331);
        TextView textView = (TextView) this.switchRow.findViewById(2131361891);
        if (Build.VERSION.SDK_INT > 24) {
            textView.setText(2131888280);
        } else {
            textView.setText(2131888280);
        }
        this.switchRow.setOnClickListener(new DebouncedClickListener(new PreInstallScanClickListener(this)));
        this.switcher = (Switcher) findViewById(2131363732);
        this.switcher.setChecked(PrefsHolder.isPreInstallScanEnabled());
        this.switcher.listener = this;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Locale.toString appends script and extensions after "_#", so "zh_TW_#Hant" becomes
        // "zh_TW" below and the prefix check can match. A string that starts with "_#" is kept
        // whole because indexOf must be above 0.
        this.locale = getResources().getConfiguration().locale.toString();
        Logger2.log("origin locale: " + this.locale);
        // Drop the script/extension suffix that starts with "_#"
        String simpleLocale = this.locale;
        if (!TextUtils.isEmpty(simpleLocale)) {
            int indexOf = simpleLocale.indexOf("_#");
            if (indexOf > 0) {
                simpleLocale = simpleLocale.substring(0, indexOf);
            }
        }
        this.locale = simpleLocale;
        Logger2.log("simple locale: " + this.locale);
        // A permission counts as missing when accessibility is off at any API level, or when
        // overlay is off above 24; then switchRow is shown and the switch forced off.
        if ((Build.VERSION.SDK_INT > 24 && (!TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application) || !SystemUtils.canDrawOverlays(this))) || (Build.VERSION.SDK_INT <= 24 && !TmA11yService.isAccessibilityServiceEnabled(TmmsBaseApplication.application))) {
            this.switchRow.setVisibility(0);
            this.switcher.setChecked(false);
        } else {
            this.switchRow.setVisibility(8);
            if (PrefsHolder.isPreInstallScanEnabled()) {
                this.switcher.setChecked(true);
                // A scan left pending by a user turn-on runs here once, when the locale is
                // supported and the license has not expired; clearing the flag first keeps it from
                // repeating.
                if (this.scanPending && isSupportedLocale(this.locale) && !LicenseUtils.isLicenseExpired(this)) {
                    this.scanPending = false;
                    TelemetryCollectionManager.preInstallScanOn();
                }
            }
        }
        // An unsupported locale overrides everything above and leaves the switch off, without
        // changing the stored preference.
        if (!isSupportedLocale(this.locale)) {
            this.switcher.setChecked(false);
        }
        // An expired license closes the screen after the views have been updated.
        if (LicenseUtils.isLicenseExpired(this)) {
            finish();
        }
    }
}
