/*
 * Runnable for TmmsSuiteComMainEntry with two modes set at construction. Mode 0 queues what's-new
 * prompts. Then, while the entry is still running, it starts services and alarms, registers the
 * license and account broadcast receiver, and either starts a license fetch or checks for an
 * activation token; it ends by asking the dialog queue to show its next dialog. Any other mode
 * marks the dialog queue as resumed after a new intent and in the foreground, then shows the next
 * dialog. In both modes the queue flags are set before showNextDialog is called.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.content.IntentFilter;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.pelsavio.tmmssuite.consumer.service.TmmsBootReceiver;
import com.pelsavio.tmmssuite.service.NetworkJobManager;
import com.pelsavio.tmmssuite.service.fcm.CloudMessageManager;
import com.pelsavio.tmmssuite.tracker.ABTest;

import landedor.LandeDorHelper;
import alarm.AlarmScheduler;
import app.crash2.AccountUtils;
import app.license.LicenseChecker;
import app.license.LicenseUtils;
import app.log.Logger2;
import app.nss.NssStatus;
import app.prefs.PrefsHolder;
import app.util.AppUtils;
import app.whatsnew.WhatsNewHelper;

import java.util.HashSet;

public final class MainEntryRunnable implements Runnable {
    public final int mode;
    public final TmmsSuiteComMainEntry entry;

    public MainEntryRunnable(TmmsSuiteComMainEntry entry, int number) {
        this.mode = number;
        this.entry = entry;
    }

    @Override
    public final void run() {
        TmmsSuiteComMainEntry self = this.entry;
        switch (this.mode) {
            case 0:
                HashSet allowedUtmSources = TmmsSuiteComMainEntry.allowedUtmSources;
                String whatsNewTag = WhatsNewHelper.TAG;
                MMKV prefs = PrefsHolder.prefs;
                String whatsNewContent = ABTest.getWhatsNewContent();
                // The general what's-new prompt is skipped when this version is already recorded
                // or the fetched content equals the stored content. Otherwise it is queued only
                // for non-empty content other than none, and the version and content are saved
                // first so it is not queued again.
                if (TextUtils.equals("17.1.0", prefs.getString("current_record_version", ""))
                        || TextUtils.equals(
                        whatsNewContent,
                        prefs.getString("current_record_content", ""))) {
                    // do nothing
                } else if (!TextUtils.isEmpty(whatsNewContent) && !TextUtils.equals(whatsNewContent, "none")) {
                    prefs
                            .putString("current_record_version", "17.1.0");
                    prefs
                            .putString("current_record_content", whatsNewContent);
                    self.dialogQueue.enqueueDialog(new PromptActivityLauncher(4020, 8));
                }
                // The chat support prompt needs every one of these conditions, including a version
                // not yet recorded for it; the as_whats_new_has_showed flag set below blocks it on
                // later runs.
                if (!prefs.getBoolean("as_whats_new_has_showed", false) && LandeDorHelper.landeDorEnabled && ABTest.shouldShowChatSupport() && AppUtils.isChatSupportAvailable(self) && prefs.getBoolean("air_suppport_entry_show", false)
                        && !NssStatus.INSTANCE.isNss() && !TextUtils.equals("17.1.0", prefs.getString("current_record_version_for_as", ""))) {
                    String van = "17.1.0";
                    // Both version strings must be dot-separated groups of digits, or an
                    // IllegalArgumentException is thrown.
                    if (van.matches("[0-9]+(\\.[0-9]+)*")) {
                        String versionToCompare = "12.15.0";
                        if (versionToCompare.matches("[0-9]+(\\.[0-9]+)*")) {
                            // Compare part by part; show the prompt only if the current version is newer
                            String[] vanDots = versionToCompare.split("\\.");
                            String[] currentVersionDots = van.split("\\.");
                            // The shorter version is padded with zeros, so 1.2 compares as 1.2.0,
                            // and the first differing part decides. For reference 12.15.0 against
                            // current 17.1.0, index 0 gives 12 < 17, so the flags are saved and
                            // prompt 4021 is queued. A current version that is older or equal
                            // queues nothing.
                            int maxLength = Math.max(vanDots.length, currentVersionDots.length);
                            for (int i2 = 0; i2 < maxLength; i2++) {
                                int vanPart = i2 < vanDots.length ? Integer.parseInt(vanDots[i2]) : 0;
                                int currentPart = i2 < currentVersionDots.length ? Integer.parseInt(currentVersionDots[i2]) : 0;
                                if (vanPart < currentPart) {
                                    prefs.putBoolean("as_whats_new_has_showed", true);
                                    prefs.putString("current_record_version_for_as", van);
                                    self.dialogQueue.enqueueDialog(new PromptActivityLauncher(4021, 9));
                                    break;
                                }
                                if (vanPart > currentPart) {
                                    break;
                                }
                            }
                        } else {
                            throw new IllegalArgumentException("Invalid version format");
                        }
                    } else {
                        throw new IllegalArgumentException("Invalid version format");
                    }
                }

                // When the entry is no longer running, all setup below is skipped and the dialog
                // queue is not touched.
                if (self.isRunning()) {
                    TmmsBootReceiver.initService(self.getApplicationContext(), self.networkManager, "main ui");
                    TmmsBootReceiver.registerUpdateAlarm(self.getApplicationContext(), self.networkManager);
                    AlarmScheduler.setNoticeLicenseAlarm(self.getApplicationContext());
                    AlarmScheduler.setFetchLicenseAlarm(self.getApplicationContext(), false);
                    AlarmScheduler.setNpsSurveyAlarm(self.getApplicationContext());
                    // The receiver is created on the first run and reused afterwards.
                    if (self.messagingHelper.a == null) {
                        self.messagingHelper.a = new ActionReceiver(self.messagingHelper);
                    }
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.succ");
                    intentFilter.addAction("com.pelsavio.tmmssuite.GetLicenseRequest.erro");
                    intentFilter.addAction("com.pelsavio.GetAuthKeyByCredentialMainUiRequest.succ");
                    intentFilter.addAction("com.pelsavio.GetAuthKeyByCredentialMainUiRequest.erro");
                    intentFilter.addAction("com.pelsavio.GetAuthKeyForDeviceTrialRequest.succ");
                    intentFilter.addAction("com.pelsavio.GetAuthKeyForDeviceTrialRequest.erro");
                    intentFilter.addAction("com.pelsavio.tmmssuite.GetAuthKeyRequest.erro");
                    intentFilter.addAction("com.pelsavio.tmmssuite.SetLicenseRequest.succ");
                    intentFilter.addAction("com.pelsavio.tmmssuite.QueryCredentialFromMainUI.succ");
                    intentFilter.addAction("com.pelsavio.tmmssuite.GenerateAccessTokenRequest.erro");
                    intentFilter.addAction("com.tmmssuite.consumer.enterak.net.error");
                    intentFilter.addAction("cancel_uninstall");
                    intentFilter.addAction("com.pelsavio.tmmssuite.IAPUnCompleted");
                    intentFilter.addAction("com.tmmssuite.consumer.login.pidchanged");
                    TmmsSuiteComMainEntry receiverOwner = (TmmsSuiteComMainEntry) self.messagingHelper.b;
                    ActionReceiver receiver = (ActionReceiver) self.messagingHelper.a;
                    int receiverFlags = AppUtils.receiverFlags;
                    Logger2.registerReceiver(receiverOwner, receiver, intentFilter);
                    // For any page other than 115, 4, 120 and 116, a license fetch starts unless
                    // CloudMessageManager says to skip it. For those four pages, a token is looked
                    // up instead, but only when auto-activation is possible.
                    if (self.fromPage != 115 && self.fromPage != 4 && self.fromPage != 120 && self.fromPage != 116) {
                        if (!CloudMessageManager.shouldNotCheckLicenseInMainEntry()) {
                            LicenseChecker checker = (LicenseChecker) LicenseUtils.getChecker(((TmmsSuiteComMainEntry) self.messagingHelper.b).getApplicationContext());
                            NetworkJobManager.getInstance(checker.context).startGetLicense(true, true);
                        }
                    } else if (AppUtils.canAutoActivate(self)) {
                        String accountToken = AccountUtils.getAccountToken(self.getApplicationContext());
                        // loginSource is 2 for the stored account token, or 4 when fromPage is 4
                        // and the static easy activation token is used in its place.
                        self.loginSource = 2;
                        if (self.fromPage == 4) {
                            accountToken = TmmsSuiteComMainEntry.easyActivationToken;
                            self.loginSource = 4;
                        }
                        if (TextUtils.isEmpty(accountToken)) {
                            // An empty token queues a mode 1 instance of this runnable on the
                            // dialog queue.
                            self.dialogQueue.enqueueDialog(new MainEntryRunnable(self, 1));
                        }
                    }
                    DialogManager manager = self.dialogQueue;
                    manager.foregroundFlag = true;
                    manager.showNextDialog();
                }
                return;
            default:
                DialogManager dialogManager = self.dialogQueue;
                dialogManager.newIntentReceived = true;
                dialogManager.foregroundFlag = true;
                dialogManager.resumed = true;
                dialogManager.showNextDialog();
                return;
        }
    }
}
