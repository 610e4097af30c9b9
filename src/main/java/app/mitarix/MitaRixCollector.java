/*
 * Builds one snapshot of prompts for the user as a Kotlin coroutine lambda whose whole body runs
 * inside invokeSuspend without suspending. It reads the global application context, then walks a
 * fixed sequence of checks. Each check calls MitaRixChecker.loadResult() again, reads one status
 * field, and often consults a boolean flag in MitaRixChecker.store before building an ActionItem.
 * Items are appended to pendingItems, fixedItems or ignoredItems of one new MitaRixBuckets in code
 * order, and this code applies no other ordering. The only shared output is the view model's
 * events LiveData, which receives the buckets even when no context is available.
 */
package app.mitarix;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.ResultKt;
import android.content.Context;
import android.text.Html;

import androidx.lifecycle.MutableLiveData;

import com.pelsavio.socialprivacyscanner.util.SocialDataUsage;
import com.pelsavio.tmmspersonal.R;
import com.pelsavio.tmmssuite.consumer.main.ui.ElapsedTime;
import com.pelsavio.tmmssuite.consumer.mitarix.data.MitaRixCheckResult;
import com.pelsavio.tmmssuite.tracker.ABTest;
import com.pelsavio.tmmssuite.tracker.FireBaseTracker;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import app.util.AppUtils;

import app.crash2.AppAuthManager;
import app.billing2.BillingAppHelper;
import app.hub2.DeviceUtils;
import app.sylaria.ActionItem;
import app.sylaria.FacebookShareAction;
import app.sylaria.MitaRixActions;
import app.sylaria.MitaRixBuckets;
import app.sylaria.MitaRixChecker;
import app.sylaria.TwitterShareAction;
import app.log.AppGlobals;
import app.integrity.IntegrityHelper;
import app.scan7.ScanDataStore;
import app.scan7.ScanSettings;
import app.wifi.WifiProtectionChecker;
import app.wifi2.WifiHistoryDao;
import wifi.network.WifiNetworkUtils;

/**
 * Runs once per start and fills a new MitaRixBuckets with three lists: pendingItems,
 * fixedItems and ignoredItems. Each item is added only when its check result and its ignore flag
 * call for it. The buckets are then handed to the view model's events.
 */
public final class MitaRixCollector extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Target of the result; create() passes this same view model into each fresh instance, so
     * every run posts to the same events LiveData.
     */
    public final MitaRixViewModel viewModel;

    /**
     * The arity of 2 matches the two parameters of invoke, the scope and the continuation; the
     * continuation is the caller's and resumes when invokeSuspend returns.
     */
    public MitaRixCollector(MitaRixViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    /**
     * Coroutine machinery calls this to get a fresh state object per start; obj is ignored because
     * the body reads nothing from the scope.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new MitaRixCollector(this.viewModel, continuation);
    }

    /**
     * Casts the first argument to CoroutineScope and the second to Continuation, so a caller
     * passing anything else fails with ClassCastException before any check runs. The body then
     * starts with Unit as its initial result.
     */
    @Override
    public final Object invoke(Object obj, Object continuation) {
        return ((MitaRixCollector) create((CoroutineScope) obj, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    /**
     * Has no suspension points, so one call runs every check and either throws or returns
     * Unit.INSTANCE, never COROUTINE_SUSPENDED. Apart from the failure check on obj, every value
     * read here comes from static or global state.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        // Shared scratch for action labels across blocks. It still holds null when the ScanResult
        // block runs, so that label ends up null if its lookup fails; later blocks assign it on
        // every branch before using it.
        String str = null;
        // Rethrows if the incoming value is a Result failure, so a failed resume surfaces here
        // instead of producing buckets.
        ResultKt.throwOnFailure(obj);
        MutableLiveData events = this.viewModel.events;
        MitaRixBuckets mitaRixBuckets = new MitaRixBuckets();
        // Read once into a local. When it is null the whole check sequence is skipped and the
        // empty MitaRixBuckets is still posted at the end, so observers get a value rather than
        // nothing.
        Context appContext = AppGlobals.appContext;
        if (appContext != null) {
            // Becomes 1 only when the loaded lockScreenStatus is 12, and is used later as a
            // boolean.
            int lockScreenUnset = 0;
            boolean realtimeScanOff = false;
            // Items in this list come from the ScanResult through ParentControl blocks; fixedItems
            // and ignoredItems are fetched further down, just before their first use.
            ArrayList pendingItems = mitaRixBuckets.pendingItems;
            // Threats plus privacy risks, minus PUAs still left to the cleaner
            if (((ScanDataStore.getVirusCount() + (ScanSettings.isAppPrivacyScan() ? ScanDataStore.getPrivacyRiskTotal() : 0)) - (ScanSettings.isPuaCleanerScan() ? 0 : ScanDataStore.getCleanerPuaCount())) > 0) {
                // Worked case: 3 viruses, privacy scan on with 2 risks, and PUA cleaner scan off
                // with 1 PUA give 3 + 2 - 1 = 4, so this item is built. With the cleaner scan on
                // nothing is subtracted and the total would be 5. A total of 0 or less adds no
                // item.
                ActionItem item = new ActionItem();
                item.setTitle("ScanResult");
                item.setSummary(appContext.getString(R.string.dashboard_tracker_issue_found));
                item.setIconRes(R.drawable.ttf_issue_warning);
                // Any exception while computing the elapsed-time label is swallowed; the item is
                // still added, with str left as it was.
                try {
                    Context context = AppGlobals.appContext;
                    if (context != null) {
                        // Recomputes the guarding expression instead of reusing it, so the count
                        // shown comes from a second round of ScanDataStore reads.
                        String issueCount = String.valueOf((ScanDataStore.getVirusCount() + (ScanSettings.isAppPrivacyScan() ? ScanDataStore.getPrivacyRiskTotal() : 0)) - (ScanSettings.isPuaCleanerScan() ? 0 : ScanDataStore.getCleanerPuaCount()));
                        long latestScanTime = ScanDataStore.getLatestScanTime();
                        // A one-entry map from the issue count text to the latest scan time text
                        // is what gets passed to ElapsedTime.fromTimestampMap, together with
                        // false.
                        HashMap hashMap = new HashMap();
                        hashMap.put(issueCount, String.valueOf(latestScanTime));
                        ElapsedTime elapsedTime = ElapsedTime.fromTimestampMap(hashMap, false);
                        // Html.fromHtml parses the formatted text as HTML and toString() drops the
                        // markup, leaving plain text for the label.
                        str = Html.fromHtml(AppUtils.formatElapsedText(context, elapsedTime.kind, elapsedTime.getDisplayText(context))).toString();
                    }
                } catch (Exception e) {
                }
                // Null when the context re-read returned null or the try block threw.
                item.setActionLabel(str);
                // Progress values are fixed per item; this code sets them but never compares or
                // sorts by them.
                item.setProgress(1.1f);
                item.setTag(appContext.getString(R.string.ttf_fix_me));
                item.setVisible(false);
                item.setOnClick(MitaRixActions.SCAN_RESULT_ACTION);
                item.setEnabled(false);
                pendingItems.add(item);
            }
            // Each block calls loadResult() again rather than sharing one result, so each
            // comparison uses whatever that particular call returns.
            MitaRixCheckResult evriVoResult = MitaRixChecker.loadResult();
            // A null result counts as not 11, so with no result at all this item is still offered
            // unless the pay-guard ignore flag is set.
            if ((evriVoResult == null || evriVoResult.evriVoStatus != 11) && !MitaRixChecker.store.getBoolean("is_pay_guard_ignored", false)) {
                ActionItem item = new ActionItem();
                item.setTitle("EvriVo");
                item.setSummary(appContext.getString(R.string.ttf_pay_guard_summary));
                item.setIconRes(R.drawable.ttf_pay_guard_icon);
                // The label comes from another load: 12 and 13 both give ttf_separated, 14
                // computes a count, and null or any other status sets no label at all.
                MitaRixCheckResult evriVoLabelResult = MitaRixChecker.loadResult();
                Integer evriVoStatus = evriVoLabelResult != null ? Integer.valueOf(evriVoLabelResult.evriVoStatus) : null;
                if (evriVoStatus == null || evriVoStatus.intValue() != 12) {
                    if (evriVoStatus == null || evriVoStatus.intValue() != 13) {
                        if (evriVoStatus != null && evriVoStatus.intValue() == 14) {
                            int wifiCheckResult = WifiProtectionChecker.getWifiCheckResult(AppGlobals.appContext);
                            boolean isBasicIntegrity = IntegrityHelper.isBasicIntegrity();
                            // Worked case for status 14: 2 installed pay apps, a Wi-Fi result of 2
                            // with protection level 1, and failed basic integrity give 2 + 1 + 1 =
                            // 4, so the string that takes a number is used with "4".
                            int installedPayCount = BillingAppHelper.getInstance().getInstalledPayCount();
                            // Only Wi-Fi results 1, 2 and 4 add the protection level; any other
                            // result leaves the count unchanged.
                            if (wifiCheckResult == 1 || wifiCheckResult == 2 || wifiCheckResult == 4) {
                                installedPayCount += WifiProtectionChecker.getProtectionLevel(AppGlobals.appContext);
                            }
                            if (!isBasicIntegrity) {
                                installedPayCount++;
                            }
                            // Zero maps to ttf_separated, exactly one to the singular string, and
                            // any other value to the string that takes the count as an argument.
                            if (installedPayCount == 0) {
                                item.setActionLabel(appContext.getString(R.string.ttf_separated));
                            } else if (installedPayCount != 1) {
                                item.setActionLabel(appContext.getString(R.string.ttf_upgrades_required_s, String.valueOf(installedPayCount)));
                            } else {
                                item.setActionLabel(appContext.getString(R.string.ttf_upgrades_required));
                            }
                        }
                    } else {
                        item.setActionLabel(appContext.getString(R.string.ttf_separated));
                    }
                } else {
                    item.setActionLabel(appContext.getString(R.string.ttf_separated));
                }
                item.setProgress(3.5f);
                // The tag uses yet another load: status 14 alone gets ttf_fix_me.
                MitaRixCheckResult evriVoTagResult = MitaRixChecker.loadResult();
                if (evriVoTagResult != null && evriVoTagResult.evriVoStatus == 14) {
                    item.setTag(appContext.getString(R.string.ttf_fix_me));
                } else {
                    item.setTag(appContext.getString(R.string.ttf_fix_asap));
                }
                item.setVisible(true);
                item.setOnClick(MitaRixActions.PAY_GUARD_ACTION);
                item.setEnabled(true);
                pendingItems.add(item);
            }
            // This check, like ScanResult, WebGuard, Root, ScanPermission, DrawOverPermission,
            // SystemTuner and the battery check, reads no ignore flag, so the status alone
            // decides.
            MitaRixCheckResult realtimeScanResult = MitaRixChecker.loadResult();
            if (realtimeScanResult != null && realtimeScanResult.realtimeScanStatus == 12) {
                realtimeScanOff = true;
            }
            if (realtimeScanOff) {
                ActionItem item = new ActionItem();
                item.setTitle("RealtimeScan");
                item.setSummary(appContext.getString(R.string.ttf_realtime_scan_summary));
                item.setIconRes(R.drawable.ttf_realtime_scan_icon);
                item.setActionLabel(appContext.getString(R.string.ttf_upgrades_required_turn_off));
                item.setProgress(1.2f);
                item.setTag(appContext.getString(R.string.ttf_fix_asap));
                item.setVisible(false);
                item.setOnClick(MitaRixActions.REAL_TIME_SCAN_ACTION);
                item.setEnabled(false);
                pendingItems.add(item);
            }
            // setEnabled is never called for this item, so it keeps whatever ActionItem holds by
            // default; it also gets a badge and a demo sheet action besides its click action.
            MitaRixCheckResult webGuardResult = MitaRixChecker.loadResult();
            if (webGuardResult != null && webGuardResult.webGuardStatus == 12) {
                ActionItem item = new ActionItem();
                item.setTitle("WebGuard");
                item.setSummary(appContext.getString(R.string.ttf_web_guard_summary));
                item.setIconRes(R.drawable.ttf_web_guard_icon);
                item.setActionLabel(appContext.getString(R.string.ttf_upgrades_required_activate));
                item.setProgress(2.0f);
                item.setTag(appContext.getString(R.string.ttf_fix_asap));
                item.setVisible(false);
                item.setOnClick(MitaRixActions.WEB_GUARD_ACTION);
                item.setBadged(true);
                item.setSheet(MitaRixActions.WEB_GUARD_DEMO_ACTION);
                pendingItems.add(item);
            }
            MitaRixCheckResult symeNixResult = MitaRixChecker.loadResult();
            // A null result is treated as 21, so the item appears only when a result exists with a
            // status other than 21 and the fraud-buster ignore flag is unset.
            if ((symeNixResult != null ? symeNixResult.symeNixStatus : 21) != 21 && !MitaRixChecker.store.getBoolean("is_fraud_buster_ignored", false)) {
                ActionItem item = new ActionItem();
                item.setTitle("SymeNix");
                item.setSummary(appContext.getString(R.string.ttf_fraud_buster_summary));
                item.setIconRes(R.drawable.ttf_fraud_buster_icon);
                item.setActionLabel(appContext.getString(R.string.ttf_enable_fraud_buster));
                item.setProgress(2.1f);
                item.setTag(appContext.getString(R.string.ttf_fix_asap));
                item.setVisible(true);
                item.setOnClick(MitaRixActions.FRAUD_BUSTER_ACTION);
                item.setBadged(true);
                item.setSheet(MitaRixActions.FRAUD_BUSTER_DEMO_ACTION);
                item.setEnabled(true);
                pendingItems.add(item);
            }
            MitaRixCheckResult wifiCheckerResult = MitaRixChecker.loadResult();
            // Same pattern with a different default: a null result reads as 10, and 10 means no
            // item.
            int wifiCheckerStatus = wifiCheckerResult != null ? wifiCheckerResult.wifiCheckerStatus : 10;
            if (wifiCheckerStatus != 10 && !MitaRixChecker.store.getBoolean("is_wifi_checker_ignored", false)) {
                ActionItem item = new ActionItem();
                item.setTitle("WiFiChecker");
                item.setSummary(appContext.getString(R.string.ttf_wifi_checker_summary));
                item.setIconRes(R.drawable.ttf_wifi_checker_icon);
                // The label lookup tests 13, 11, 12 and 14 in that order. Status 14 fills the
                // string with the name from WifiHistoryDao, and null or any other status leaves an
                // empty label.
                MitaRixCheckResult wifiLabelResult = MitaRixChecker.loadResult();
                Integer wifiLabelStatus = wifiLabelResult != null ? Integer.valueOf(wifiLabelResult.wifiCheckerStatus) : null;
                if (wifiLabelStatus == null || wifiLabelStatus.intValue() != 13) {
                    if (wifiLabelStatus == null || wifiLabelStatus.intValue() != 11) {
                        if (wifiLabelStatus == null || wifiLabelStatus.intValue() != 12) {
                            if (wifiLabelStatus == null || wifiLabelStatus.intValue() != 14) {
                                str = "";
                            } else {
                                WifiNetworkUtils.getWifiDetector();
                                str = appContext.getString(R.string.wifi_checker_ttf_encrypt_title, WifiHistoryDao.getWifiCheckName2());
                            }
                        } else {
                            str = appContext.getString(R.string.wifi_checker_ttf_weak_encrypt);
                        }
                    } else {
                        str = appContext.getString(R.string.wifi_checker_ttf_auth_fail);
                    }
                } else {
                    str = appContext.getString(R.string.wifi_checker_ttf_no_password);
                }
                // str is assigned on every branch above, so no value from an earlier block reaches
                // this label.
                item.setActionLabel(str);
                MitaRixCheckResult wifiTagResult = MitaRixChecker.loadResult();
                Integer wifiTagStatus = wifiTagResult != null ? Integer.valueOf(wifiTagResult.wifiCheckerStatus) : null;
                // Only status 13 is tagged fix ASAP. This differs from EvriVo, where most
                // statuses get that tag.
                if (wifiTagStatus != null && wifiTagStatus.intValue() == 13) {
                    item.setTag(appContext.getString(R.string.ttf_fix_asap));
                } else {
                    item.setTag(appContext.getString(R.string.ttf_fix_me));
                }
                item.setProgress(3.0f);
                item.setVisible(true);
                item.setOnClick(MitaRixActions.WIFI_CHECKER_ACTION);
                item.setBadged(true);
                // The enabled state follows the A/B flag read at build time, not the check result.
                item.setEnabled(ABTest.isWiFiCheckerPremiumMUI());
                item.setSheet(MitaRixActions.WIFI_CHECKER_DEMO_ACTION);
                pendingItems.add(item);
            }
            MitaRixCheckResult lockScreenResult = MitaRixChecker.loadResult();
            if (lockScreenResult != null && lockScreenResult.lockScreenStatus == 12) {
                lockScreenUnset = 1;
            }
            // lockScreenUnset is only ever 0 or 1, so this is a plain boolean test combined with
            // the lock-screen ignore flag.
            if (lockScreenUnset != 0 && !MitaRixChecker.store.getBoolean("is_lock_screen_ignored", false)) {
                ActionItem item = new ActionItem();
                item.setTitle("LockScreen");
                item.setSummary(appContext.getString(R.string.ttf_lock_screen_summary));
                item.setIconRes(R.drawable.ttf_magnify_icon);
                item.setActionLabel(appContext.getString(R.string.ttf_setup_lock_screen_immediately));
                item.setTag(appContext.getString(R.string.ttf_fix_asap));
                item.setProgress(4.0f);
                item.setVisible(true);
                item.setOnClick(MitaRixActions.LOCK_SCREEN_ACTION);
                pendingItems.add(item);
            }
            MitaRixCheckResult unknownSourceResult = MitaRixChecker.loadResult();
            // UnknownSource and UsbDebug share this shape: status 12 plus an unset ignore flag,
            // tag ttf_fix_now, and no setEnabled call.
            if ((unknownSourceResult != null && unknownSourceResult.unknownSourceStatus == 12) && !MitaRixChecker.store.getBoolean("is_unknown_source_ignored", false)) {
                ActionItem item = new ActionItem();
                item.setTitle("UnknownSource");
                item.setSummary(appContext.getString(R.string.unknow_source_summary));
                item.setIconRes(R.drawable.ttf_magnify_icon);
                item.setActionLabel(appContext.getString(R.string.unknow_source_action));
                item.setTag(appContext.getString(R.string.ttf_fix_now));
                item.setProgress(5.0f);
                item.setVisible(true);
                item.setOnClick(MitaRixActions.SOURCE_UNKNOWN_ACTION);
                pendingItems.add(item);
            }
            MitaRixCheckResult rootResult = MitaRixChecker.loadResult();
            // Root has no ignore flag and no click action. It is marked hidden and not visible,
            // yet it lands in pendingItems whenever rootStatus is 12.
            if (rootResult != null && rootResult.rootStatus == 12) {
                ActionItem item = new ActionItem();
                item.setTitle("Root");
                item.setIconRes(R.drawable.ttf_magnify_icon);
                item.setSummary(appContext.getString(R.string.ttf_root_summary));
                item.setActionLabel(appContext.getString(R.string.ttf_root_action));
                item.setHidden(true);
                item.setProgress(6.0f);
                item.setVisible(false);
                pendingItems.add(item);
            }
            MitaRixCheckResult usbDebugResult = MitaRixChecker.loadResult();
            // Same rule as UnknownSource, checked against its own flag key.
            if ((usbDebugResult != null && usbDebugResult.usbDebugStatus == 12) && !MitaRixChecker.store.getBoolean("is_usb_debug_ignored", false)) {
                ActionItem item = new ActionItem();
                item.setTitle("UsbDebug");
                item.setSummary(appContext.getString(R.string.usb_debugging_summary));
                item.setIconRes(R.drawable.ttf_magnify_icon);
                item.setActionLabel(appContext.getString(R.string.usb_debugging_action));
                item.setTag(appContext.getString(R.string.ttf_fix_now));
                item.setProgress(7.0f);
                item.setVisible(true);
                item.setOnClick(MitaRixActions.USB_DEBUG_ACTION);
                pendingItems.add(item);
            }
            // ParentControl is offered only outside partner onboarding; in partner builds the
            // block is skipped without loading a result.
            if (!AppAuthManager.isPartnerOnboard()) {
                MitaRixCheckResult parentalControlResult = MitaRixChecker.loadResult();
                if ((parentalControlResult != null && parentalControlResult.parentControlStatus == 12) && !MitaRixChecker.store.getBoolean("is_parent_control_ignored", false)) {
                    ActionItem item = new ActionItem();
                    item.setTitle("ParentControl");
                    item.setSummary(appContext.getString(R.string.pc_parent_control_guide_for_turn_on_parental_control));
                    item.setIconRes(R.drawable.ttf_parental_control_icon);
                    item.setActionLabel(appContext.getString(R.string.ttf_turn_on));
                    item.setTag(appContext.getString(R.string.ttf_fix_asap));
                    item.setProgress(8.0f);
                    item.setVisible(true);
                    item.setOnClick(MitaRixActions.PARENTAL_CONTROL_ACTION);
                    pendingItems.add(item);
                }
            }
            // Partner state is read here and twice more below rather than once; each read decides
            // only its own block.
            boolean isPartnerOnboard = AppAuthManager.isPartnerOnboard();
            ArrayList fixedItems = mitaRixBuckets.fixedItems;
            if (!isPartnerOnboard) {
                MitaRixCheckResult ldpResult = MitaRixChecker.loadResult();
                // Ldp needs three things at once: status 12, an unset ignore flag, and ABTest not
                // hiding the feature. Besides the two social privacy items, it is the only item
                // placed in fixedItems.
                if ((ldpResult != null && ldpResult.ldpStatus == 12) && !MitaRixChecker.store.getBoolean("is_ldp_ignored", false) && !ABTest.shouldHideLDPFeature()) {
                    ActionItem item = new ActionItem();
                    item.setTitle("Ldp");
                    item.setSummary(appContext.getString(R.string.ldp_ttf_summary));
                    item.setIconRes(R.drawable.ttf_ldp_icon);
                    item.setActionLabel(appContext.getString(R.string.ttf_manage_ldp));
                    item.setTag(appContext.getString(R.string.ttf_fix_asap));
                    item.setProgress(1.0f);
                    item.setVisible(true);
                    item.setOnClick(MitaRixActions.LDP_ACTION);
                    fixedItems.add(item);
                }
            }
            // Partner builds skip status 21; an ignored item still shows with status 22
            boolean skipFacebook = false;
            // skipFacebook stays false outside partner onboarding, so there only status 20 and the
            // ignore flag can drop the item.
            if (AppAuthManager.isPartnerOnboard()) {
                MitaRixCheckResult facebookPartnerResult = MitaRixChecker.loadResult();
                skipFacebook = facebookPartnerResult != null && facebookPartnerResult.facebookPrivacyStatus == 21;
            }
            if (!skipFacebook) {
                MitaRixCheckResult facebookResult = MitaRixChecker.loadResult();
                // Status 20 removes the item in every build, whether or not the ignore flag is
                // set.
                if (!(facebookResult != null && facebookResult.facebookPrivacyStatus == 20)) {
                    boolean showFacebook = true;
                    // When the flag is set, a null result also hides the item, since showFacebook
                    // then needs a loaded status of exactly 22.
                    if (MitaRixChecker.store.getBoolean("is_facebook_privacy_ignored", false)) {
                        MitaRixCheckResult facebookIgnoredResult = MitaRixChecker.loadResult();
                        showFacebook = facebookIgnoredResult != null && facebookIgnoredResult.facebookPrivacyStatus == 22;
                    }
                    if (showFacebook) {
                        ActionItem item = new ActionItem();
                        item.setTitle("FacebookPrivacy");
                        item.setSummary(appContext.getString(R.string.facebook_privacy_item_summary));
                        item.setIconRes(R.drawable.ttf_privacy_social_icon);
                        // Label by status: 21 gives the manual action text, 22 the issue count
                        // from SocialDataUsage, 23 the scanning text, and null or anything else an
                        // empty string.
                        MitaRixCheckResult facebookLabelResult = MitaRixChecker.loadResult();
                        Integer facebookLabelStatus = facebookLabelResult != null ? Integer.valueOf(facebookLabelResult.facebookPrivacyStatus) : null;
                        if (facebookLabelStatus == null || facebookLabelStatus.intValue() != 21) {
                            if (facebookLabelStatus == null || facebookLabelStatus.intValue() != 22) {
                                if (facebookLabelStatus == null || facebookLabelStatus.intValue() != 23) {
                                    str = "";
                                } else {
                                    str = appContext.getString(R.string.ttf_privacy_scanning);
                                }
                            } else {
                                str = appContext.getString(R.string.ttf_privacy_issues_found_s, String.valueOf(SocialDataUsage.getFacebookPrivacyIssueCount()));
                            }
                        } else {
                            str = appContext.getString(R.string.manual_facebook_privacy_item_action);
                        }
                        item.setActionLabel(str);
                        MitaRixCheckResult facebookTagResult = MitaRixChecker.loadResult();
                        Integer facebookTagStatus = facebookTagResult != null ? Integer.valueOf(facebookTagResult.facebookPrivacyStatus) : null;
                        // Status 21 alone is tagged ttf_check_now; every other status, and null,
                        // gets ttf_fix_me.
                        if (facebookTagStatus == null || facebookTagStatus.intValue() != 21) {
                            item.setTag(appContext.getString(R.string.ttf_fix_me));
                        } else {
                            item.setTag(appContext.getString(R.string.ttf_check_now));
                        }
                        item.setOnClick(FacebookShareAction.INSTANCE);
                        item.setProgress(2.0f);
                        // Status 22 keeps the item in fixedItems but marks it not visible, so an
                        // ignored item that passed the check above stays in the list yet hidden.
                        MitaRixCheckResult facebookVisibleResult = MitaRixChecker.loadResult();
                        item.setVisible(!(facebookVisibleResult != null && facebookVisibleResult.facebookPrivacyStatus == 22));
                        item.setEnabled(false);
                        fixedItems.add(item);
                    }
                }
            }
            // Partner builds skip status 23; an ignored item still shows with status 24
            boolean skipTwitter = false;
            // Mirrors the FacebookPrivacy block with the statuses shifted: the partner skip is on
            // 23, ignored-and-shown is on 24, and the label cases are 23, 24 and 25.
            if (AppAuthManager.isPartnerOnboard()) {
                MitaRixCheckResult twitterPartnerResult = MitaRixChecker.loadResult();
                skipTwitter = twitterPartnerResult != null && twitterPartnerResult.twitterPrivacyStatus == 23;
            }
            if (!skipTwitter) {
                MitaRixCheckResult twitterResult = MitaRixChecker.loadResult();
                if (!(twitterResult != null && twitterResult.twitterPrivacyStatus == 20)) {
                    boolean showTwitter = true;
                    if (MitaRixChecker.store.getBoolean("is_twitter_privacy_ignored", false)) {
                        MitaRixCheckResult twitterIgnoredResult = MitaRixChecker.loadResult();
                        showTwitter = twitterIgnoredResult != null && twitterIgnoredResult.twitterPrivacyStatus == 24;
                    }
                    if (showTwitter) {
                        ActionItem item = new ActionItem();
                        item.setTitle("TwitterPrivacy");
                        item.setSummary(appContext.getString(R.string.twitter_privacy_item_summary));
                        item.setIconRes(R.drawable.ttf_privacy_social_icon);
                        MitaRixCheckResult twitterLabelResult = MitaRixChecker.loadResult();
                        Integer twitterLabelStatus = twitterLabelResult != null ? Integer.valueOf(twitterLabelResult.twitterPrivacyStatus) : null;
                        if (twitterLabelStatus == null || twitterLabelStatus.intValue() != 23) {
                            if (twitterLabelStatus == null || twitterLabelStatus.intValue() != 24) {
                                if (twitterLabelStatus == null || twitterLabelStatus.intValue() != 25) {
                                    str = "";
                                } else {
                                    str = appContext.getString(R.string.ttf_privacy_scanning);
                                }
                            } else {
                                str = appContext.getString(R.string.ttf_privacy_issues_found_s, String.valueOf(SocialDataUsage.getTwitterPrivacyIssueCount()));
                            }
                        } else {
                            str = appContext.getString(R.string.manual_twitter_privacy_item_action);
                        }
                        item.setActionLabel(str);
                        MitaRixCheckResult twitterTagResult = MitaRixChecker.loadResult();
                        Integer twitterTagStatus = twitterTagResult != null ? Integer.valueOf(twitterTagResult.twitterPrivacyStatus) : null;
                        if (twitterTagStatus == null || twitterTagStatus.intValue() != 23) {
                            item.setTag(appContext.getString(R.string.ttf_fix_me));
                        } else {
                            item.setTag(appContext.getString(R.string.ttf_check_now));
                        }
                        item.setOnClick(TwitterShareAction.INSTANCE);
                        item.setProgress(2.0f);
                        MitaRixCheckResult twitterVisibleResult = MitaRixChecker.loadResult();
                        // As with status 22 above, status 24 keeps the item in fixedItems but not
                        // visible.
                        item.setVisible(!(twitterVisibleResult != null && twitterVisibleResult.twitterPrivacyStatus == 24));
                        item.setEnabled(false);
                        fixedItems.add(item);
                    }
                }
            }
            // All remaining items go to ignoredItems; NotificationPermission is the only one among
            // them that also checks an ignore flag.
            MitaRixCheckResult notificationResult = MitaRixChecker.loadResult();
            boolean notificationPermissionMissing = notificationResult != null && notificationResult.notificationPermissionStatus == 12;
            ArrayList ignoredItems = mitaRixBuckets.ignoredItems;
            if (notificationPermissionMissing && !MitaRixChecker.store.getBoolean("is_notification_permission_ignored", false)) {
                ActionItem item = new ActionItem();
                item.setTitle("NotificationPermission");
                item.setSummary(appContext.getString(R.string.notification_permission_summary));
                item.setIconRes(R.drawable.ttf_magnify_icon);
                item.setActionLabel(appContext.getString(R.string.fix_notification_permission));
                item.setTag(appContext.getString(R.string.ttf_fix_asap));
                item.setProgress(1.0f);
                item.setVisible(true);
                item.setOnClick(MitaRixActions.NOTIFICATION_PERMISSION_ACTION);
                item.setEnabled(false);
                ignoredItems.add(item);
            }
            MitaRixCheckResult scanPermissionResult = MitaRixChecker.loadResult();
            // Added not visible and disabled; with no ignore flag, status 12 alone decides.
            if (scanPermissionResult != null && scanPermissionResult.scanPermissionStatus == 12) {
                ActionItem item = new ActionItem();
                item.setTitle("ScanPermission");
                item.setSummary(appContext.getString(R.string.ttf_scan_notification_permission_summary));
                item.setIconRes(R.drawable.ttf_magnify_icon);
                item.setActionLabel(appContext.getString(R.string.fix_scan_notification_permission));
                item.setTag(appContext.getString(R.string.ttf_fix_asap));
                item.setProgress(2.0f);
                item.setVisible(false);
                item.setOnClick(MitaRixActions.SCAN_NOTIFICATION_ACTION);
                item.setEnabled(false);
                ignoredItems.add(item);
            }
            MitaRixCheckResult drawOverResult = MitaRixChecker.loadResult();
            // The trigger here is status 11, not the 12 used by the neighbouring permission
            // checks.
            if (drawOverResult != null && drawOverResult.drawOverPermissionStatus == 11) {
                ActionItem item = new ActionItem();
                item.setTitle("DrawOverPermission");
                item.setSummary(appContext.getString(R.string.ttf_fix_draw_over_summary));
                item.setIconRes(R.drawable.ttf_magnify_icon);
                item.setActionLabel(appContext.getString(R.string.ttf_turn_on_draw_over));
                item.setTag(appContext.getString(R.string.ttf_fix_asap));
                item.setProgress(3.0f);
                item.setVisible(false);
                item.setOnClick(MitaRixActions.DRAW_OVER_PERMISSION_ACTION);
                item.setEnabled(false);
                ignoredItems.add(item);
            }
            MitaRixCheckResult systemTunerResult = MitaRixChecker.loadResult();
            if (systemTunerResult != null && systemTunerResult.systemTunerStatus == 12) {
                ActionItem item = new ActionItem();
                item.setTitle("SystemTuner");
                item.setSummary(appContext.getString(R.string.ttf_system_tuner_summary));
                item.setIconRes(R.drawable.ttf_system_tuner_icon);
                // The percentage is floored and then truncated to an int before formatting, so
                // 73.8 shows as "73".
                item.setActionLabel(appContext.getString(R.string.ttf_system_tuner_action, String.valueOf((int) (float) Math.floor(DeviceUtils.getMemoryUsagePercent(AppGlobals.appContext)))));
                item.setTag(appContext.getString(R.string.ttf_fix_me));
                item.setProgress(4.0f);
                item.setVisible(false);
                item.setOnClick(MitaRixActions.SYSTEM_TUNER_ACTION);
                item.setEnabled(false);
                ignoredItems.add(item);
            }
            // The tracker is told true when the item is added and false otherwise, including when
            // no result loads, so each run that has a context reports once.
            MitaRixCheckResult batteryResult = MitaRixChecker.loadResult();
            if (!(batteryResult != null && batteryResult.ignoreBatteryPermissionStatus == 11)) {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackIgnoreBatteryOptimizationsHintShow(false);
            } else {
                ActionItem item = new ActionItem();
                item.setTitle("IgnoreBatteryPermission");
                item.setSummary(appContext.getString(R.string.ignore_battery_optimizations_summary));
                item.setIconRes(R.drawable.ttf_magnify_icon);
                item.setActionLabel(appContext.getString(R.string.ignore_battery_optimizations_action));
                item.setTag(appContext.getString(R.string.ttf_fix_asap));
                item.setProgress(5.0f);
                item.setVisible(false);
                item.setOnClick(MitaRixActions.IGNORE_BATTERY_OPTIMIZATIONS_ACTION);
                item.setEnabled(false);
                ignoredItems.add(item);
                FireBaseTracker.getInstance(AppGlobals.appContext).trackIgnoreBatteryOptimizationsHintShow(true);
            }
        }
        // postValue hands the buckets to the main thread for observers, so it can be called from a
        // background dispatcher. If several posts land before the main thread runs, observers see
        // only the last one.
        events.postValue(mitaRixBuckets);
        // Unit is the coroutine's result; the caller learns only that the run has completed.
        return Unit.INSTANCE;
    }
}
