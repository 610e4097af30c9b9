/*
 * Displays the outcome of a Wi-Fi security check for the network the device is connected to.
 * onCreate binds the layout's views into a FirstAction binding, fills the intro and promotion
 * areas, registers with EventBus and wires debounced click listeners. onResume either shows a
 * progress dialog while a forced check is still running or calls refreshStatus directly; when the
 * 'wifi_check_finish' event arrives, onMessageEvent closes that dialog and refreshes.
 * refreshStatus picks one of three states: an available protection provider, protection off, or
 * protection on. It hands the shared widget updates to showStatusPanel, showLinkText,
 * showRiskCount and updateButtons.
 */
package com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui;

import app.cache.BoundedCache;

import app.guide.listener.DebouncedClickListener;

import app.log.AppGlobals;
import com.pelsavio.tmmssuite.util.DeviceUtil;
import app.log.Logger2;

import app.guard.SecurityHelper;

import holder.FirstAction;

import app.tutorial.ViewFinder;

import remoteconfig.RemoteConfigManager;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.B1_2;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.service.PreferenceHelper;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity;
import com.pelsavio.tmmssuite.tracker.TrackerUtils;

import app.prefs.PrefsHolder;

import java.util.HashSet;

import app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;
import events.EventHandler;

import org.greenrobot.eventbus.ThreadMode;

import wifi.network.WifiNetworkUtils;

import app.browserhistory.MpaNetworkUtils;

import app.task4.AppConstants;

import app.wifi.WifiProtectionChecker;

import app.account.listeners.DialogKeyListener;

import app.receiver.DialogCancelListener;

import app.wifi.ui.WifiScanResultClickListener;

import app.wifi.ui.TrustWifiSpan;

import app.compat2.AppCallbackAdapter;

import app.resources2.LabelEntry;

import app.logging.DefaultLogger;

import trustedwifi.PathUtils;

import prefs.AppPreferences;

public class WifiScanResultActivity extends TrackedMenuActivity {
    /**
     * Assigned only when every view lookup in onCreate succeeds; all other methods dereference it,
     * so they assume onCreate completed.
     */
    public FirstAction binding;
    public static final String TAG = Logger2.getTag(WifiScanResultActivity.class);

    /**
     * Overwritten on each refreshStatus call with the network currently connected.
     */
    public String bssid;
    public String ssid;
    public final BoundedCache wifiChecker = WifiNetworkUtils.licenseStatus;
    /**
     * Created in onCreate; its trustedWifiList is observed with this activity as lifecycle owner.
     */
    public PathUtils viewModel;
    /**
     * Non-null only while a progress dialog created by onResume is pending; onMessageEvent clears
     * it, and onResume creates a new one only while it is null.
     */
    public ProgressDialog progressDialog = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(2131558951, null, false);
        int missingId;
        // Binds the layout's views; the first missing one is reported by its resource name.
        lookup: {
            // This lookup and the others whose result is not stored only confirm that the view
            // exists; those views never reach the binding.
            missingId = 2131361892;
            if (ViewFinder.find(missingId, root) == null) {
                break lookup;
            }
            missingId = 2131362034;
            Button actionButton = (Button) ViewFinder.find(missingId, root);
            if (actionButton == null) {
                break lookup;
            }
            missingId = 2131362457;
            View trustPanelView = ViewFinder.find(missingId, root);
            if (trustPanelView == null) {
                break lookup;
            }
            // The panel view is wrapped here and stored as trustPanel; later methods cast its
            // fields to ImageView, TextView and LinearLayout, so the panel's layout must keep
            // those types.
            B1_2 trustPanel = B1_2.g(trustPanelView);
            missingId = 2131362760;
            if (ViewFinder.find(missingId, root) == null) {
                break lookup;
            }
            missingId = 2131362773;
            ImageView promotionActionImage = (ImageView) ViewFinder.find(missingId, root);
            if (promotionActionImage == null) {
                break lookup;
            }
            missingId = 2131362774;
            if (ViewFinder.find(missingId, root) == null) {
                break lookup;
            }
            missingId = 2131362775;
            ImageView promotionImage = (ImageView) ViewFinder.find(missingId, root);
            if (promotionImage == null) {
                break lookup;
            }
            missingId = 2131362807;
            ImageView featureStatusIcon = (ImageView) ViewFinder.find(missingId, root);
            if (featureStatusIcon == null) {
                break lookup;
            }
            missingId = 2131362809;
            ImageView riskStatusIcon = (ImageView) ViewFinder.find(missingId, root);
            if (riskStatusIcon == null) {
                break lookup;
            }
            missingId = 2131362810;
            ImageView statusIcon = (ImageView) ViewFinder.find(missingId, root);
            if (statusIcon == null) {
                break lookup;
            }
            missingId = 2131362967;
            LinearLayout resultLayout = (LinearLayout) ViewFinder.find(missingId, root);
            if (resultLayout == null) {
                break lookup;
            }
            missingId = 2131363031;
            LinearLayout disabledLayout = (LinearLayout) ViewFinder.find(missingId, root);
            if (disabledLayout == null) {
                break lookup;
            }
            missingId = 2131363033;
            LinearLayout statusLayout = (LinearLayout) ViewFinder.find(missingId, root);
            if (statusLayout == null) {
                break lookup;
            }
            missingId = 2131363034;
            LinearLayout riskCountLayout = (LinearLayout) ViewFinder.find(missingId, root);
            if (riskCountLayout == null) {
                break lookup;
            }
            missingId = 2131363517;
            RelativeLayout protectionOnLayout = (RelativeLayout) ViewFinder.find(missingId, root);
            if (protectionOnLayout == null) {
                break lookup;
            }
            missingId = 2131363518;
            RelativeLayout promotionLayout = (RelativeLayout) ViewFinder.find(missingId, root);
            if (promotionLayout == null) {
                break lookup;
            }
            missingId = 2131363562;
            RelativeLayout featureRow = (RelativeLayout) ViewFinder.find(missingId, root);
            if (featureRow == null) {
                break lookup;
            }
            missingId = 2131363563;
            RelativeLayout riskRow = (RelativeLayout) ViewFinder.find(missingId, root);
            if (riskRow == null) {
                break lookup;
            }
            missingId = 2131363904;
            TextView manageTrustedText = (TextView) ViewFinder.find(missingId, root);
            if (manageTrustedText == null) {
                break lookup;
            }
            missingId = 2131363958;
            TextView simActionText = (TextView) ViewFinder.find(missingId, root);
            if (simActionText == null) {
                break lookup;
            }
            missingId = 2131364107;
            if (ViewFinder.find(missingId, root) == null) {
                break lookup;
            }
            missingId = 2131364166;
            TextView promotionText = (TextView) ViewFinder.find(missingId, root);
            if (promotionText == null) {
                break lookup;
            }
            missingId = 2131364167;
            TextView protectionOnDescText = (TextView) ViewFinder.find(missingId, root);
            if (protectionOnDescText == null) {
                break lookup;
            }
            missingId = 2131364168;
            if (ViewFinder.find(missingId, root) == null) {
                break lookup;
            }
            missingId = 2131364322;
            TextView featureStatusText = (TextView) ViewFinder.find(missingId, root);
            if (featureStatusText == null) {
                break lookup;
            }
            missingId = 2131364324;
            TextView riskStatusText = (TextView) ViewFinder.find(missingId, root);
            if (riskStatusText == null) {
                break lookup;
            }
            missingId = 2131364325;
            TextView introText = (TextView) ViewFinder.find(missingId, root);
            if (introText == null) {
                break lookup;
            }
            missingId = 2131364326;
            LinearLayout mixedModeLayout = (LinearLayout) ViewFinder.find(missingId, root);
            if (mixedModeLayout == null) {
                break lookup;
            }
            missingId = 2131364327;
            TextView ssidText = (TextView) ViewFinder.find(missingId, root);
            if (ssidText == null) {
                break lookup;
            }
            missingId = 2131364329;
            if (ViewFinder.find(missingId, root) == null) {
                break lookup;
            }
            missingId = 2131364331;
            TextView statusText = (TextView) ViewFinder.find(missingId, root);
            if (statusText == null) {
                break lookup;
            }
            missingId = 2131364332;
            TextView bottomActionText = (TextView) ViewFinder.find(missingId, root);
            if (bottomActionText == null) {
                break lookup;
            }
            missingId = 2131364386;
            ImageView riskRowIcon = (ImageView) ViewFinder.find(missingId, root);
            if (riskRowIcon == null) {
                break lookup;
            }

            // The layout root itself is cast, so it must be a ScrollView; any other root type
            // throws ClassCastException here.
            ScrollView scrollView = (ScrollView) root;
            binding = new FirstAction(scrollView, actionButton, trustPanel, promotionActionImage, promotionImage,
                    featureStatusIcon, riskStatusIcon, statusIcon, resultLayout, disabledLayout, statusLayout,
                    riskCountLayout, protectionOnLayout, promotionLayout, featureRow, riskRow, manageTrustedText,
                    simActionText, promotionText, protectionOnDescText, featureStatusText, riskStatusText, introText,
                    mixedModeLayout, ssidText, statusText, bottomActionText, riskRowIcon);
            // Content is set only after the binding exists, and the action bar title only after
            // that.
            setContentView(scrollView);
            getSupportActionBar().setTitle(2131888805);

            // The string resource takes the detail URL as a format argument and is parsed as HTML;
            // the LinkMovementMethod on the next line is what makes the resulting link respond to
            // taps.
            binding.introText.setText(Html.fromHtml(getString(2131888762, SecurityHelper.buildMoreDetailUrl(this, "Full", "WifiMixedMode"))));
            binding.introText.setMovementMethod(new LinkMovementMethod());

            // The review request runs only when risk notification is off, the locale feature is
            // enabled and the intent carries from_source 'wifi_alert'. The counter is saved only
            // while it is at most 2, and the review is requested when it reaches 2. For example,
            // the first such visit stores 1, and the second stores 2 and requests a review. The
            // third computes 3 and stores nothing, so the review is never requested again.
            if (!PrefsHolder.isRiskNotifyEnabled()) {
                if (!SecurityHelper.isLocaleFeatureEnabled()) {
                    String tag = AppConstants.TAG;
                } else {
                    Intent intent = getIntent();
                    if (intent != null) {
                        String fromSource = intent.getStringExtra("from_source");
                        // TextUtils.isEmpty guards a missing extra, so a null from_source skips
                        // the block instead of failing on equals.
                        if (!TextUtils.isEmpty(fromSource) && fromSource.equals("wifi_alert")) {
                            MMKV prefs = PrefsHolder.prefs;
                            int checkRiskNotiNum = prefs.getInt("wifi_check_risk_noti_num", 0) + 1;
                            if (checkRiskNotiNum <= 2) {
                                if (checkRiskNotiNum == 2) {
                                    com.google.common.util.concurrent.e_2.requestAppReview(this);
                                }
                                prefs.putInt("wifi_check_risk_noti_num", checkRiskNotiNum);
                            }
                        }
                    }
                }
            }

            // The promotion is shown only when all four conditions hold. The stored flag must be
            // true; when unset, it defaults to the opposite of isPwpPromotionEnabled. The pid must
            // not be 'MS27', the remote value 'pwp_promotion_type' must not be '0', and
            // TrackerUtils.isAppInstalled must return false. Otherwise the layout is hidden. A
            // shown promotion is also reported to FireBaseTracker with this class's simple name.
            if (PrefsHolder.prefs.getBoolean("wifi_result_pwp_promotion", !TrackerUtils.isPwpPromotionEnabled())
                    && !"MS27".equals(PreferenceHelper.getInstance(AppGlobals.context).pid())
                    && !"0".equals(RemoteConfigManager.getValue("pwp_promotion_type"))
                    && !TrackerUtils.isAppInstalled(this)) {
                binding.promotionLayout.setVisibility(View.VISIBLE);
                binding.promotionImage.setImageResource(2131231454);
                binding.promotionText.setText(2131888716);
                FireBaseTracker.getInstance(this).trackShowPWPPromotion(getClass().getSimpleName());
            } else {
                binding.promotionLayout.setVisibility(View.GONE);
            }

            // Paired with the unregister call in onDestroy; this registration is what lets
            // onMessageEvent receive the check-finished event.
            EventBus.getDefault().register(this);
            viewModel = new PathUtils();
            viewModel.trustedWifiList.observe(this, new AppCallbackAdapter(this, 23));
            // Each listener here is the same WifiScanResultClickListener type on this activity,
            // told apart only by its integer: 0 risk row, 1 feature row, 2 promotion image, 3 and
            // 4 two trust panel children, 5 bottom text, 6 SIM text, 7 action button. Each one is
            // wrapped in DebouncedClickListener.
            binding.riskRow.setOnClickListener(new DebouncedClickListener(new WifiScanResultClickListener(this, 0)));
            binding.featureRow.setOnClickListener(new DebouncedClickListener(new WifiScanResultClickListener(this, 1)));
            binding.promotionActionImage.setOnClickListener(new DebouncedClickListener(new WifiScanResultClickListener(this, 2)));
            ((ImageView) binding.trustPanel.f).setOnClickListener(new DebouncedClickListener(new WifiScanResultClickListener(this, 3)));
            ((TextView) binding.trustPanel.c).setOnClickListener(new DebouncedClickListener(new WifiScanResultClickListener(this, 4)));
            binding.bottomActionText.setOnClickListener(new DebouncedClickListener(new WifiScanResultClickListener(this, 5)));
            binding.simActionText.setOnClickListener(new DebouncedClickListener(new WifiScanResultClickListener(this, 6)));
            binding.actionButton.setOnClickListener(new DebouncedClickListener(new WifiScanResultClickListener(this, 7)));

            // The SIM action text stays visible unless the device reports no SIM card.
            if (!DeviceUtil.hasSimCard(getApplicationContext()))
            {
                binding.simActionText.setVisibility(View.GONE);
            }
            return;
        }
        // Reached only through a break; missingId names the first view that was not found.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus stops delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Events with any other label are ignored; equals is called on the event's label, so that
     * label must not be null.
     */
    @EventHandler(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LabelEntry event) {
        if (event.label.equals("wifi_check_finish")) {
            String tag = TAG;
            Logger2.debug(tag, "onMessageEvent: " + event.label);
            Dialog dialog = progressDialog;
            if (null != dialog) {
                // The field is cleared whether or not dismiss succeeds, so a later onResume during
                // another forced check can build a fresh dialog.
                try {
                    dialog.dismiss();
                    progressDialog = null;
                } catch (Exception e) {
                    progressDialog = null;
                }
            }
            // Refreshes after the dialog is handled, covering the case where onResume skipped
            // refreshStatus because a check was running.
            refreshStatus();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        Logger2.info(TAG, "onResume");

        // Rechecked on every resume, so the promotion shown in onCreate is hidden once
        // isAppInstalled returns true.
        if (TrackerUtils.isAppInstalled(this)) {
            binding.promotionLayout.setVisibility(View.GONE);
        }

        // While a forced check is running, the status is not refreshed here; the refresh waits for
        // the 'wifi_check_finish' event handled in onMessageEvent.
        if (WifiProtectionChecker.forceChecking.get()) {
            // The null check keeps repeated resumes from stacking a second dialog over one still
            // pending.
            if (null == progressDialog) {
                Logger2.info(TAG, "showProgressDlg again");
                // The local variable shadows the field; both hold the same dialog, and
                // configuration continues through the field.
                ProgressDialog progressDialog = new ProgressDialog(this);
                this.progressDialog = progressDialog;
                progressDialog.setMessage(getResources().getString(2131888725));
                this.progressDialog.setIndeterminate(true);
                // The dialog can be cancelled; DialogCancelListener and DialogKeyListener receive
                // this activity with their own integer codes.
                this.progressDialog.setCancelable(true);
                this.progressDialog.setOnCancelListener(new DialogCancelListener(this, 8));
                this.progressDialog.setOnKeyListener(new DialogKeyListener(this, 4));
                // A failure to show is swallowed; the field stays set, so no new dialog is created
                // until onMessageEvent clears it.
                try {
                    this.progressDialog.show();
                } catch (Exception e) {
                }
            }
        } else {
            refreshStatus();
        }
    }

    /**
     * Reads the current network and then applies exactly one of three display states, each ending
     * the method. Because of the order of checks, an available protection provider takes
     * precedence over the protection flag.
     */
    public final void refreshStatus() {
        bssid = WifiNetworkUtils.getConnectedWifiBssid(this);
        ssid = MpaNetworkUtils.getConnectedWifiName(this, true);
        String tag = TAG;
        Logger2.info(tag, "SSID:" + ssid + ";" + "BSSID:" + bssid);
        // When this content provider is available, the screen shows the protection-on layout with
        // the SSID and returns early, leaving the risk rows and buttons as they were.
        if (AppUtils.isProviderAvailable(this, "content://com.pelsavio.wifiprotection.provider.Protection/protection")) {
            ((LinearLayout) binding.trustPanel.e).setVisibility(View.GONE);
            binding.statusIcon.setImageDrawable(getResources().getDrawable(2131231458));
            binding.statusText.setText(2131888804);
            binding.statusText.setTextColor(getResources().getColor(2131100044));
            binding.resultLayout.setVisibility(View.GONE);
            binding.protectionOnLayout.setVisibility(View.VISIBLE);
            binding.ssidText.setVisibility(View.VISIBLE);
            binding.ssidText.setText(String.format(getResources().getString(2131888807), ssid));
            binding.protectionOnDescText.setText(String.format(getResources().getString(2131888810), ssid));
            binding.statusLayout.setBackgroundResource(2131230940);
            return;
        }
        // Protection off: the SSID, risk row and mixed mode layout are hidden and the disabled
        // layout is shown, before the trust and premium checks adjust the rest.
        if (!WifiProtectionChecker.protectionEnabled.get()) {
            binding.ssidText.setVisibility(View.GONE);
            binding.statusIcon.setImageDrawable(getResources().getDrawable(2131231457));
            binding.statusText.setTextColor(getResources().getColor(2131099882));
            binding.statusText.setText(2131888787);
            binding.riskRow.setVisibility(View.GONE);
            binding.disabledLayout.setVisibility(View.VISIBLE);
            binding.mixedModeLayout.setVisibility(View.GONE);
            // On a trusted BSSID the status panel is shown without the manage link; on any other
            // network the panel is hidden and the link is shown only for non-premium users.
            if (DefaultLogger.trustedBssids.contains(bssid)) {
                showStatusPanel();
                binding.manageTrustedText.setVisibility(View.GONE);
            } else {
                ((LinearLayout) binding.trustPanel.e).setVisibility(View.GONE);
                if (!BoundedCache.isPremium()) {
                    showLinkText();
                } else {
                    binding.manageTrustedText.setVisibility(View.GONE);
                }
            }
            // updateButtons runs after the risk row was hidden above, so in the premium case,
            // which passes true and true, it makes the risk row visible again and may show the
            // mixed mode layout.
            if (BoundedCache.isPremium()) {
                updateButtons(true, true);
                binding.riskCountLayout.setVisibility(View.GONE);
                binding.manageTrustedText.setVisibility(View.GONE);
                binding.statusLayout.setBackgroundResource(2131230940);
                return;
            } else {
                // This replaces the status text set earlier in this branch; without premium, the
                // risk count layout and the second background are used.
                binding.statusText.setText(2131888799);
                updateButtons(true, false);
                binding.riskCountLayout.setVisibility(View.VISIBLE);
                binding.statusLayout.setBackgroundResource(2131230941);
                return;
            }
        } else {
            // Protection on: the result layout replaces the protection-on layout, and the trust
            // panel and risk state are chosen below.
            binding.ssidText.setVisibility(View.VISIBLE);
            binding.riskRow.setVisibility(View.VISIBLE);
            binding.disabledLayout.setVisibility(View.GONE);
            binding.resultLayout.setVisibility(View.VISIBLE);
            binding.protectionOnLayout.setVisibility(View.GONE);
            HashSet trustedBssids = DefaultLogger.trustedBssids;
            if (trustedBssids.contains(bssid)) {
                // showStatusPanel hides the panel's text child, so that child is made visible
                // again right after, and the icon and formatted text below fill the panel.
                showStatusPanel();
                ((TextView) binding.trustPanel.g).setVisibility(View.VISIBLE);
                // Java precedence groups this as (not premium and not trial) or full version. For
                // example, a premium user without the full version gets the else branch, while a
                // full version user always gets the first branch.
                if (!BoundedCache.isPremium() && !BoundedCache.isTrial() || AppPreferences.isFullVersion()) {
                    ((ImageView) binding.trustPanel.d).setImageDrawable(getResources().getDrawable(2131231447));
                    ((TextView) binding.trustPanel.g).setText(String.format(getResources().getString(2131888814), ssid));
                } else {
                    ((ImageView) binding.trustPanel.d).setImageDrawable(getResources().getDrawable(2131231448));
                    ((TextView) binding.trustPanel.g).setText(String.format(getResources().getString(2131888815), ssid));
                }
                binding.manageTrustedText.setVisibility(View.GONE);
            } else {
                ((LinearLayout) binding.trustPanel.e).setVisibility(View.GONE);
                // Only premium users without the full version lose the manage link here; everyone
                // else gets it through showLinkText.
                if (BoundedCache.isPremium() && !AppPreferences.isFullVersion()) {
                    binding.manageTrustedText.setVisibility(View.GONE);
                } else {
                    showLinkText();
                }
            }
            binding.ssidText.setText(String.format(getResources().getString(2131888807), ssid));
            // Precedence makes this premium or (trial and trusted): a trial user counts only on a
            // trusted BSSID, a premium user on any network.
            boolean noRiskFound = BoundedCache.isPremium() || BoundedCache.isTrial() && trustedBssids.contains(bssid);
            // Four outcomes follow from this flag and the full version flag. For example, a trial
            // user on an untrusted network without the full version gets false above and falls to
            // the third case: one risk and updateButtons(true, false). With the full version, the
            // same user reaches the last case: two risks and updateButtons(false, false).
            if (noRiskFound && !AppPreferences.isFullVersion()) {
                binding.statusIcon.setImageDrawable(getResources().getDrawable(2131231458));
                binding.statusText.setText(2131888789);
                binding.statusText.setTextColor(getResources().getColor(2131100044));
                binding.riskCountLayout.setVisibility(View.GONE);
                binding.statusLayout.setBackgroundResource(2131230940);
                updateButtons(true, true);
            } else if (noRiskFound) {
                showRiskCount(1);
                updateButtons(false, true);
            } else if (!AppPreferences.isFullVersion()) {
                showRiskCount(1);
                updateButtons(true, false);
            } else {
                showRiskCount(2);
                updateButtons(false, false);
            }
        }
    }

    /**
     * Shows the trust panel container, hides three of its children and restyles the remaining text
     * child. Callers that need the hidden text child back, as refreshStatus does, must show it
     * after this call.
     */
    public final void showStatusPanel() {
        ((LinearLayout) binding.trustPanel.e).setVisibility(View.VISIBLE);
        ((ImageView) binding.trustPanel.b).setVisibility(View.GONE);
        ((ImageView) binding.trustPanel.a).setVisibility(View.GONE);
        ((TextView) binding.trustPanel.g).setVisibility(View.GONE);
        ((TextView) binding.trustPanel.c).setTextColor(getResources().getColor(2131099689));
        // Runs on every call, so the panel text is reset each time the status panel is shown.
        AppUtils.setStyledText((TextView) binding.trustPanel.c, getResources().getString(2131888797));
    }

    /**
     * Applies the risk icon, color and background and shows the risk count layout. A count of 1
     * uses a fixed string and a larger count is formatted into another string. A count of 0 or
     * less keeps the existing text while still applying the rest.
     */
    public final void showRiskCount(int count) {
        binding.statusIcon.setImageDrawable(getResources().getDrawable(2131231459));
        binding.riskCountLayout.setVisibility(View.VISIBLE);
        if (count == 1) {
            binding.statusText.setText(2131888799);
        } else if (count > 1) {
            binding.statusText.setText(String.format(getResources().getString(2131888802), Integer.valueOf(count)));
        }
        binding.statusText.setTextColor(getResources().getColor(2131100045));
        binding.statusLayout.setBackgroundResource(2131230941);
    }

    /**
     * Sets the two rows from the pair of flags. With both true, both rows show and the mixed mode
     * layout follows the stored 'wifiencrypt_mixed_mode' flag. With only the first, the risk row
     * is hidden. With only the second, the feature row is hidden and the risk row shows no icon.
     * With neither, both rows show. The mixed mode layout can be visible only in the first case.
     */
    public final void updateButtons(boolean isTrusted, boolean isNoRisk) {
        if (isTrusted && isNoRisk) {
            binding.riskRow.setVisibility(View.VISIBLE);
            binding.riskRowIcon.setVisibility(View.VISIBLE);
            binding.featureRow.setVisibility(View.VISIBLE);
            binding.riskStatusIcon.setImageDrawable(getResources().getDrawable(2131231378));
            binding.riskStatusText.setText(2131888791);
            binding.featureStatusIcon.setImageDrawable(getResources().getDrawable(2131231378));
            binding.featureStatusText.setText(2131888790);
            if (AppPreferences.store.getBoolean("wifiencrypt_mixed_mode", false)) {
                binding.mixedModeLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                binding.mixedModeLayout.setVisibility(View.GONE);
                return;
            }
        }
        if (isTrusted) {
            binding.riskRow.setVisibility(View.GONE);
            binding.riskRowIcon.setVisibility(View.GONE);
            binding.featureRow.setVisibility(View.VISIBLE);
            binding.mixedModeLayout.setVisibility(View.GONE);
            binding.featureStatusIcon.setImageDrawable(getResources().getDrawable(2131231379));
            // The feature text depends on trial status, the same choice as in the final case
            // below.
            if (BoundedCache.isTrial()) {
                binding.featureStatusText.setText(2131888803);
            } else {
                binding.featureStatusText.setText(2131888800);
            }
            return;
        }
        if (isNoRisk) {
            binding.riskRow.setVisibility(View.VISIBLE);
            binding.riskRowIcon.setVisibility(View.GONE);
            binding.featureRow.setVisibility(View.GONE);
            binding.mixedModeLayout.setVisibility(View.GONE);
            binding.riskStatusIcon.setImageDrawable(getResources().getDrawable(2131231434));
            binding.riskStatusText.setText(2131888801);
            return;
        }
        binding.mixedModeLayout.setVisibility(View.GONE);
        binding.riskRow.setVisibility(View.VISIBLE);
        binding.riskRowIcon.setVisibility(View.VISIBLE);
        binding.featureRow.setVisibility(View.VISIBLE);
        binding.riskStatusIcon.setImageDrawable(getResources().getDrawable(2131231434));
        binding.featureStatusIcon.setImageDrawable(getResources().getDrawable(2131231379));
        if (BoundedCache.isTrial()) {
            binding.featureStatusText.setText(2131888803);
        } else {
            binding.featureStatusText.setText(2131888800);
        }
        binding.riskStatusText.setText(2131888801);
    }

    /**
     * Clears the text before appending, so repeated refreshStatus calls do not pile up copies of
     * the link.
     */
    public final void showLinkText() {
        binding.manageTrustedText.setVisibility(View.VISIBLE);
        String linkText = getResources().getString(2131888785);
        SpannableString ss = new SpannableString(linkText);
        binding.manageTrustedText.setText("");
        WifiScanResultActivity mActivity = this;
        // The TrustWifiSpan covers the whole string; the movement method set below is needed for
        // the span to receive taps.
        ss.setSpan(new TrustWifiSpan(mActivity), 0, linkText.length(), 33);
        binding.manageTrustedText.append(ss);
        binding.manageTrustedText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
