/*
 * Shows the Wi-Fi check screen and keeps its status display in step with the network and the check
 * service. onCreate inflates and binds the layout, registers with EventBus and wires the switch
 * and click listeners. onResume re-reads the Wi-Fi name, connection and permission state, then
 * either calls startWifiCheck or redraws with updateWifiStatus. startWifiCheck shows a progress
 * dialog and starts the check service; a "wifi_check_finish" message delivered to onMessageEvent
 * on the main thread closes that dialog and redraws. Because onResume and updateWifiStatus read
 * binding and viewModel, onCreate must have set both first.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import app.cache.BoundedCache;

import app.callbacks2.CallbackDispatcher;

import checker.CheckerClickAction;
import checker.ProtectionLinkSpan;

import app.guide.listener.DebouncedClickListener;

import progress.ProgressCancelListener;

import landedor.MessageEvent;

import history.WifiHistory;

import keys.ProgressKeyListener;

import links.HelpLinks;

import location.LocationUtil;

import observer.WifiStatusObserver;

import permission.PermissionHelper;

import prefs.WifiPrefs;
import prefs.AppPreferences;

import provider.ProviderUtil;

import com.pelsavio.tmmssuite.feature.FeatureSettings;

import state.WifiCheckState;

import tipbinding.PermissionTipBinding;

import trusted.TrustedNetworks;

import com.pelsavio.tmmssuite.util.DeviceUtil;
import com.pelsavio.tmmssuite.util.LogUtil;

import viewbinding.WifiCheckerBinding;

import viewmodel.WifiCheckViewModel;

import app.tutorial.ViewFinder;

import wifiinfo.WifiInfoHelper;

import wifiscan.WifiCheckManager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;


import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher;
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Static state shared with the check service (history, cache, trusted networks, WifiCheckState
 * flags) is read here, so the screen reflects the latest result even when it was not the one that
 * started the check.
 */
public class WtpWifiCheckerActivity extends TrackedMenuActivity {
    public static final String TAG = LogUtil.tagFor(WtpWifiCheckerActivity.class);
    /**
     * Taken once when the class loads; onResume compares its last Wi-Fi name with the current one
     * to decide whether a new check is needed.
     */
    public static final WifiHistory history = WifiCheckManager.getHistory();
    /**
     * Set in onCreate and again on every onResume, inserted into the status text through
     * String.format and compared with the history's last name.
     */
    public String wifiName;
    /**
     * True only when an active network exists, is connected and reports the type name "WIFI";
     * startWifiCheck and onResume set it and updateWifiStatus reads it.
     */
    public boolean wifiConnected;
    public WifiCheckViewModel viewModel;
    public WifiCheckerBinding binding;
    /**
     * Null means no dialog is showing; startWifiCheck creates one only while this is null, and
     * onMessageEvent sets it back to null after dismissing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Allows one automatic re-check per activity instance when there is no internet access;
     * onResume clears it after the first such startWifiCheck call.
     */
    public boolean noInternetFirstCheck = true;
    /**
     * When this is true at onResume and the checker is enabled, onResume reports
     * TelemetryCollectionManager.wifiCheckerOn once and clears it.
     */
    public boolean switchTurnedOn = false;
    public final BoundedCache cache = WifiCheckManager.cache;

    /**
     * Chooses the status display from an ordered set of cases: not connected, then no internet
     * access, then the restricted-or-unencrypted path (protection provider, then trusted list),
     * and otherwise the encrypted path with the optional mixed-mode hint. The first two cases
     * return early with their own text.
     */
    public final void updateWifiStatus() {
        ((ImageView) this.binding.wifiStatusIcon).setVisibility(0);
        ((TextView) this.binding.wifiStatusText).setVisibility(0);
        // Padding is saved before any background change because View.setBackground with a drawable
        // that has padding replaces the view's padding; every branch that sets a drawable restores
        // these four values right after.
        int paddingLeft = ((TextView) this.binding.wifiStatusText).getPaddingLeft();
        int paddingTop = ((TextView) this.binding.wifiStatusText).getPaddingTop();
        int paddingRight = ((TextView) this.binding.wifiStatusText).getPaddingRight();
        int paddingBottom = ((TextView) this.binding.wifiStatusText).getPaddingBottom();
        String str = "update wifi status:" + this.wifiConnected + ";" + WifiInfoHelper.getWifiDetails(this);
        String str2 = TAG;
        LogUtil.debug(str2, str);
        // Without Wi-Fi there is no network name to show, so the fixed text is set, the mixed-mode
        // row is hidden and no protection link is added.
        if (!this.wifiConnected) {
            ((LinearLayout) this.binding.mixedModeLayout).setVisibility(8);
            ((TextView) this.binding.wifiStatusText).setText(2131888808);
            ((TextView) this.binding.wifiStatusText).setBackground(null);
            ((ImageView) this.binding.wifiStatusIcon).setImageDrawable(getResources().getDrawable(2131231457));
            ((RelativeLayout) this.binding.statusBackground).setBackgroundResource(2131230940);
            return;
        }
        // Connected but without internet access: the link is appended right after setText, so it
        // follows the fresh text, and the true argument picks the alternate link text.
        if (!WifiCheckState.internetAccessible.get()) {
            ((LinearLayout) this.binding.mixedModeLayout).setVisibility(8);
            ((TextView) this.binding.wifiStatusText).setText(2131888811);
            ((TextView) this.binding.wifiStatusText).setBackground(null);
            ((ImageView) this.binding.wifiStatusIcon).setImageDrawable(getResources().getDrawable(2131231457));
            appendProtectionLink(true);
            ((RelativeLayout) this.binding.statusBackground).setBackgroundResource(2131230940);
            return;
        }
        // Default format string for the later String.format with wifiName; the trusted-list and
        // unknown-network branches replace it before the final setText.
        String string = getResources().getString(2131888813);
        // Asks the content provider at this URI whether protection is active; its boolean decides
        // the first case on the unencrypted path.
        boolean protectionActive = ProviderUtil.isProtectionActive(this, "content://com.pelsavio.wifiprotection.provider.Protection/protection");
        this.cache.getClass();
        // Encryption can be active only when the feature is not restricted; otherwise the code
        // falls through to protection and trusted-network checks.
        if (FeatureSettings.isRestricted() || !BoundedCache.isEncryptionActive()) {
            String networkKey = WifiCheckManager.getNetworkKey(this);
            // With protection active, the text is formatted here from its own string and the
            // method returns, so the final setText and the false-argument link are skipped.
            if (protectionActive) {
                ((TextView) this.binding.wifiStatusText).setText(String.format(getResources().getString(2131888810), this.wifiName));
                ((ImageView) this.binding.wifiStatusIcon).setImageDrawable(getResources().getDrawable(2131231458));
                ((TextView) this.binding.wifiStatusText).setBackground(getResources().getDrawable(2131230881));
                ((TextView) this.binding.wifiStatusText).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                ((RelativeLayout) this.binding.statusBackground).setBackgroundResource(2131230940);
                appendProtectionLink(true);
                return;
            }
            WifiCheckManager.trustedNetworks.getClass();
            // A network whose key is in the trusted set gets its result from
            // BoundedCache.isTrustedAccessPoint: true keeps the default string with the first
            // drawables, false switches to the second string and the second set of drawables and
            // background.
            if (TrustedNetworks.networks.contains(networkKey)) {
                if (BoundedCache.isTrustedAccessPoint()) {
                    ((ImageView) this.binding.wifiStatusIcon).setImageDrawable(getResources().getDrawable(2131231458));
                    ((TextView) this.binding.wifiStatusText).setBackground(getResources().getDrawable(2131230881));
                    ((TextView) this.binding.wifiStatusText).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    ((RelativeLayout) this.binding.statusBackground).setBackgroundResource(2131230940);
                } else {
                    // Replaces the default string so the final String.format uses this text with
                    // the same wifiName.
                    string = getResources().getString(2131888814);
                    ((ImageView) this.binding.wifiStatusIcon).setImageDrawable(getResources().getDrawable(2131231459));
                    ((TextView) this.binding.wifiStatusText).setBackground(getResources().getDrawable(2131230882));
                    ((TextView) this.binding.wifiStatusText).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    ((RelativeLayout) this.binding.statusBackground).setBackgroundResource(2131230941);
                }
            } else {
                // Networks not in the trusted set always get this string and the second set of
                // drawables, whatever isTrustedAccessPoint would return.
                string = getResources().getString(2131888809);
                ((ImageView) this.binding.wifiStatusIcon).setImageDrawable(getResources().getDrawable(2131231459));
                ((TextView) this.binding.wifiStatusText).setBackground(getResources().getDrawable(2131230882));
                ((TextView) this.binding.wifiStatusText).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                ((RelativeLayout) this.binding.statusBackground).setBackgroundResource(2131230941);
            }
            ((LinearLayout) this.binding.mixedModeLayout).setVisibility(8);
        } else {
            ((ImageView) this.binding.wifiStatusIcon).setImageDrawable(getResources().getDrawable(2131231458));
            ((TextView) this.binding.wifiStatusText).setBackground(getResources().getDrawable(2131230881));
            ((TextView) this.binding.wifiStatusText).setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            ((RelativeLayout) this.binding.statusBackground).setBackgroundResource(2131230940);
            // Reached only when encryption is active; the mixed-mode row shows only if the
            // "wifiencrypt_mixed_mode" preference is true, and it defaults to false when absent.
            WifiCheckManager.cache.getClass();
            if (AppPreferences.store.getBoolean("wifiencrypt_mixed_mode", false)) {
                ((LinearLayout) this.binding.mixedModeLayout).setVisibility(0);
            } else {
                ((LinearLayout) this.binding.mixedModeLayout).setVisibility(8);
            }
        }
        ((TextView) this.binding.wifiStatusText).setText(String.format(string, this.wifiName));
        // setText above replaces the whole content, so each call on these paths ends with exactly
        // one appended link; for wifiName "Home" the text holds the formatted sentence with
        // "Home", a space, then the link.
        appendProtectionLink(false);
    }

    /**
     * Must run on the main thread because it builds and shows a dialog; onResume and any other
     * caller go through the same Wi-Fi test before starting the service.
     */
    public final void startWifiCheck() {
        // "connectivity" is the ConnectivityManager service name; getActiveNetworkInfo returns
        // null when no network is active, which the null test below handles.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
        this.wifiConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getTypeName().equals("WIFI");
        // Without Wi-Fi the screen is redrawn at once in its disconnected state; no dialog is
        // shown and the service is not started.
        if (!this.wifiConnected) {
            updateWifiStatus();
            return;
        }
        ProgressDialog progressDialog = this.progressDialog;
        String str = TAG;
        // Only one dialog at a time: if a check already showed one that has not been dismissed, it
        // stays and a second is not stacked on top.
        if (progressDialog == null) {
            LogUtil.debug(str, "showProgressDlg again");
            ProgressDialog progressDialog2 = new ProgressDialog(this);
            this.progressDialog = progressDialog2;
            progressDialog2.setMessage(getResources().getString(2131888725));
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setCancelable(true);
            // The dialog is cancelable, so back press and cancel events go to these listeners,
            // each given this activity.
            this.progressDialog.setOnCancelListener(new ProgressCancelListener(this, 9));
            this.progressDialog.setOnKeyListener(new ProgressKeyListener(this, 5));
            // Any exception from show is ignored; the field still holds the dialog, so later calls
            // will not create another until onMessageEvent clears it.
            try {
                this.progressDialog.show();
            } catch (Exception ignored) {
            }
        }
        try {
            // The started flag is set before the service call; only IllegalStateException is
            // caught, and then just a warning is logged while the flag and the dialog stay as they
            // are.
            WifiCheckState.setCheckStarted(true);
            WifiCheckManager.startCheckService(this);
        } catch (IllegalStateException ignored) {
            LogUtil.warn(str, "Not allowed to start Wifi Check Service Intent");
        }
    }

    /**
     * Builds the view binding by hand, throwing NullPointerException if any required child is
     * missing, then loads initial state and registers for events.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        LogUtil.debug(TAG, "onCreate");
        super.onCreate(bundle);
        // Sent on every creation, including after configuration changes recreate the activity.
        TelemetryCollectionManager.wifiCheckerPageView();
        // Inflated without a parent so the root is returned unattached; setContentView attaches it
        // once all lookups succeed.
        View viewInflate = getLayoutInflater().inflate(2131558949, null, false);
        // Each required child view is looked up in turn; the id of the first missing one is reported.
        int missingId = 2131361892;
        ImageView imageView = (ImageView) ViewFinder.findView(2131361892, viewInflate);
        if (imageView != null) {
            FrameLayout frameLayout = (FrameLayout) ViewFinder.findView(2131362452, viewInflate);
            missingId = 2131362806;
            ImageView imageView2 = (ImageView) ViewFinder.findView(2131362806, viewInflate);
            if (imageView2 != null) {
                missingId = 2131362810;
                ImageView statusIcon = (ImageView) ViewFinder.findView(2131362810, viewInflate);
                if (statusIcon != null) {
                    // Looked up without a null check, so its absence does not stop creation and
                    // the binding may hold null here.
                    View contentView = ViewFinder.findView(2131362886, viewInflate);
                    missingId = 2131363024;
                    LinearLayout linearLayout = (LinearLayout) ViewFinder.findView(2131363024, viewInflate);
                    if (linearLayout != null) {
                        missingId = 2131363333;
                        View tipView = ViewFinder.findView(2131363333, viewInflate);
                        if (tipView != null) {
                            // The tip view is bound to its own binding, whose container and
                            // titleText are used later for the permission tip.
                            PermissionTipBinding tipBinding = PermissionTipBinding.bind(tipView);
                            missingId = 2131363561;
                            RelativeLayout relativeLayout = (RelativeLayout) ViewFinder.findView(2131363561, viewInflate);
                            if (relativeLayout != null) {
                                missingId = 2131363576;
                                ScrollView scrollView = (ScrollView) ViewFinder.findView(2131363576, viewInflate);
                                if (scrollView != null) {
                                    missingId = 2131364289;
                                    TextView textView = (TextView) ViewFinder.findView(2131364289, viewInflate);
                                    if (textView != null) {
                                        missingId = 2131364325;
                                        TextView textView2 = (TextView) ViewFinder.findView(2131364325, viewInflate);
                                        if (textView2 != null) {
                                            missingId = 2131364326;
                                            LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findView(2131364326, viewInflate);
                                            if (linearLayout2 != null) {
                                                missingId = 2131364331;
                                                TextView textView3 = (TextView) ViewFinder.findView(2131364331, viewInflate);
                                                if (textView3 != null) {
                                                    missingId = 2131364417;
                                                    Switcher switcher = (Switcher) ViewFinder.findView(2131364417, viewInflate);
                                                    if (switcher != null) {
                                                        // The binding is filled only after every required
                                                        // lookup passed, so all its non-optional fields are
                                                        // non-null.
                                                        WifiCheckerBinding checkerBinding = new WifiCheckerBinding();
                                                        checkerBinding.root = viewInflate;
                                                        checkerBinding.wifiStatusIcon = statusIcon;
                                                        checkerBinding.contentView = contentView;
                                                        checkerBinding.actionLayout = linearLayout;
                                                        checkerBinding.permissionTip = tipBinding;
                                                        checkerBinding.statusBackground = relativeLayout;
                                                        checkerBinding.statusTipsText = textView;
                                                        checkerBinding.mixedModeHintText = textView2;
                                                        checkerBinding.mixedModeLayout = linearLayout2;
                                                        checkerBinding.wifiStatusText = textView3;
                                                        checkerBinding.encryptModeSwitcher = switcher;
                                                        this.binding = checkerBinding;
                                                        setContentView(viewInflate);
                                                        getSupportActionBar().setTitle(2131888761);
                                                        TrustedNetworks trustedNetworks = WifiCheckManager.trustedNetworks;
                                                        // The name is read before the first draw; onResume
                                                        // reads it again because the network may change
                                                        // while paused.
                                                        this.wifiName = WifiInfoHelper.getWifiName(this, true);
                                                        ((Switcher) this.binding.encryptModeSwitcher).onCheckedListener = new CallbackDispatcher(this, 8);
                                                        // Building the help link and HTML hint may fail; the
                                                        // error is logged and the rest of setup still runs,
                                                        // leaving the hint text unset.
                                                        try {
                                                            ((TextView) this.binding.mixedModeHintText).setText(Html.fromHtml(getString(2131888762, HelpLinks.getUrl(this, "Full", "WifiMixedMode"))));
                                                            ((TextView) this.binding.mixedModeHintText).setMovementMethod(new LinkMovementMethod());
                                                        } catch (Exception e2) {
                                                            LogUtil.error(LogUtil.defaultTag(), "tvWifiMixedModeHint init error", e2);
                                                        }
                                                        ((Switcher) this.binding.encryptModeSwitcher).setChecked(WifiPrefs.isEncryptModeOn());
                                                        // Registration lets onMessageEvent receive check
                                                        // results; onDestroy unregisters, so each created
                                                        // instance is registered once.
                                                        EventBus.getDefault().register(this);
                                                        // Created before onResume, which observes its
                                                        // statusLiveData on every resume.
                                                        this.viewModel = new WifiCheckViewModel();
                                                        ((LinearLayout) this.binding.actionLayout).setOnClickListener(new DebouncedClickListener(new CheckerClickAction(this, 0)));
                                                        ((RelativeLayout) ((PermissionTipBinding) this.binding.permissionTip).container).setOnClickListener(new DebouncedClickListener(new CheckerClickAction(this, 1)));
                                                        // Returning here skips the throw below, which only a
                                                        // failed required lookup reaches.
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // missingId is updated just before each required lookup, so it names the first one that
        // returned null; for example, a null switcher leaves it at 2131364417 and the message
        // shows that resource's name.
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(missingId)));
    }

    /**
     * Unregistering stops EventBus from delivering results to a destroyed activity whose views are
     * gone.
     */
    @Override
    public final void onDestroy() {
        LogUtil.debug(TAG, "onDestroy");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the dialog and views can be changed here
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Any message other than "wifi_check_finish" is ignored.
        if (event.message.equals("wifi_check_finish")) {
            LogUtil.info(TAG, "onMessageEvent: " + event.message);
            Dialog dialog = this.progressDialog;
            if (dialog != null) {
                // The field is cleared whether or not dismiss throws, so the next startWifiCheck
                // can create a new dialog.
                try {
                    dialog.dismiss();
                    this.progressDialog = null;
                } catch (Exception ignored) {
                    this.progressDialog = null;
                }
            }
            // Redraws even when no dialog was showing, for example when a check started elsewhere
            // finishes.
            updateWifiStatus();
        }
    }

    /**
     * Refreshes connection and permission state on every resume, then decides whether to check
     * again or just redraw.
     */
    @Override
    public final void onResume() {
        String str = TAG;
        LogUtil.debug(str, "onResume");
        super.onResume();
        TrustedNetworks trustedNetworks = WifiCheckManager.trustedNetworks;
        this.wifiName = WifiInfoHelper.getWifiName(this, true);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getApplicationContext().getSystemService("connectivity")).getActiveNetworkInfo();
        // Same Wi-Fi test as startWifiCheck, so updateWifiStatus sees current data even when no
        // check starts.
        this.wifiConnected = activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getTypeName().equals("WIFI");
        // The tip is hidden only when location access is available (below API 23, or fine location
        // granted with location services on) and the nearby permission is either not required or
        // granted. For example, API 30 with location granted but services off shows the tip.
        if ((Build.VERSION.SDK_INT < 23 || (PermissionHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION") && LocationUtil.isLocationServiceEnabled())) && !(DeviceUtil.isNearbyPermissionRequired() && !PermissionHelper.hasNearbyPermission(this))) {
            ((RelativeLayout) ((PermissionTipBinding) this.binding.permissionTip).container).setVisibility(8);
        } else {
            ((RelativeLayout) ((PermissionTipBinding) this.binding.permissionTip).container).setVisibility(0);
            ((TextView) ((PermissionTipBinding) this.binding.permissionTip).titleText).setText(2131888280);
        }
        ((Switcher) this.binding.encryptModeSwitcher).setChecked(com.google.common.util.concurrent.e_2.isWifiCheckerEnabled(this));
        if (com.google.common.util.concurrent.e_2.isWifiCheckerEnabled(this) && this.switchTurnedOn) {
            this.switchTurnedOn = false;
            TelemetryCollectionManager.wifiCheckerOn();
        }
        // Status is drawn only when no check is running and the checker is enabled; otherwise the
        // icon and text are hidden.
        if (!WifiCheckState.checkInProgress.get() && com.google.common.util.concurrent.e_2.isWifiCheckerEnabled(this)) {
            history.getClass();
            String lastWifiName = WifiHistory.getLastWifiName();
            StringBuilder sb = new StringBuilder("wifiName:");
            sb.append(this.wifiName).append(";lastWifiName:").append(lastWifiName).append(";isInterAccess:");
            AtomicBoolean atomicBoolean = WifiCheckState.internetAccessible;
            sb.append(atomicBoolean.get());
            sb.append(";noInternetFirstCheck:");
            sb.append(this.noInternetFirstCheck);
            LogUtil.debug(str, sb.toString());
            // && binds tighter than ||, so a check starts when the name is non-empty and differs
            // from the last checked name, or when there is no internet and the first check has not
            // run. Example: "Cafe" after "Home" starts a check; the same name with internet access
            // only redraws.
            if (!TextUtils.isEmpty(this.wifiName) && !this.wifiName.equals(lastWifiName) || (!atomicBoolean.get() && this.noInternetFirstCheck)) {
                startWifiCheck();
                // Cleared after any check started here, so a no-internet network triggers at most
                // one automatic re-check per instance.
                this.noInternetFirstCheck = false;
            } else {
                updateWifiStatus();
            }
        } else {
            ((ImageView) this.binding.wifiStatusIcon).setVisibility(8);
            ((TextView) this.binding.wifiStatusText).setVisibility(8);
        }
        // Runs on every resume, passing this activity and a new WifiStatusObserver to
        // statusLiveData.e.
        this.viewModel.statusLiveData.e(this, new WifiStatusObserver(this, 11));
    }

    /**
     * The argument picks the link text, true for the alternate string; the link is appended, so
     * callers must have just called setText to avoid adding it twice.
     */
    public final void appendProtectionLink(boolean z) {
        String string = getResources().getString(2131888812);
        if (z) {
            string = getResources().getString(2131887284);
        }
        SpannableString spannableString = new SpannableString(string);
        // The span covers the whole link string, and flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        // so text inserted at either edge is not taken into the span.
        spannableString.setSpan(new ProtectionLinkSpan(this), 0, string.length(), 33);
        ((TextView) this.binding.wifiStatusText).append(" ");
        ((TextView) this.binding.wifiStatusText).append(spannableString);
        ((TextView) this.binding.wifiStatusText).setMovementMethod(LinkMovementMethod.getInstance());
    }
}
