/*
 * Handles events delivered to the main screen as Kotlin one-argument functions. kind decides which
 * event type the argument is cast to, and every case returns Unit. The cases update shared
 * MainActivity state: dialogs, tip menu items, the hub badge, scan progress, the notification
 * count and feature cards. scanProgress holds 0 to 100, plus 101, which statuses 2 and 3 and a
 * cancelled check set. Scan progress changes reach the screen through MainActivityTask on the UI
 * thread. An argument of the wrong type for the kind throws ClassCastException.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mmkv.MMKV;

import java.util.Collection;

import app.auth.AuthStateEvent;
import app.crash2.AppAuthManager;
import app.guide.CloseBackPressedEvent;
import app.guide.TooltipDismissEvent;
import app.hub2.AiChatbotStore;
import app.log.Logger2;
import app.notification.NotificationDispatcher;
import app.events.NotificationUpdateEvent;
import app.push.CheckCancelledEvent;
import app.push.CheckFinishedEvent;
import app.packages.PushRegistrar;
import app.pkg2.ScanProgressEvent;
import app.pkg2.ScanStatusChangeEvent;
import events.LicenseRefreshEvent;
import app.sss.SssResultEvent;
import sss.SssStateEvent;
import sss.SssTipEvent;
import app.storage.MmkvHolder;
import app.store.MessageWrapper;
import app.text2.EnumMappers;
import app.wifi.check.TipPopup;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MainActivityEventHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;

    public MainActivityEventHandler(MainActivity activity, int i) {
        this.kind = i;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                MainActivity mainActivity = this.activity;
                AuthStateEvent event = (AuthStateEvent) obj;
                // The popup dialog closes only once a non-empty access token is stored; an auth
                // event without a token leaves it open. The hub badge is refreshed in both cases.
                if (mainActivity.popupDialog != null && !TextUtils.isEmpty(AppAuthManager.loadAuthState().getAccessToken())) {
                    try {
                        // If dismiss throws, the error is printed and popupDialog keeps its
                        // reference, because the clearing line is skipped.
                        mainActivity.popupDialog.dismiss();
                        mainActivity.popupDialog = null;
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                mainActivity.updateHubBadge();
                return Unit.INSTANCE;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                SssResultEvent event = (SssResultEvent) obj;
                Dialog dialog = mainActivity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                mainActivity.updateTipMenuItems();
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                ScanProgressEvent event = (ScanProgressEvent) obj;
                int i = MainActivity.savedProgress;
                Logger2.log("ScanAgent:(MainActivity) ScanProgressEvent-" + event.progress);
                int oldProgress = mainActivity.scanProgress;
                // Outside work mode 4, scanner progress is mapped into 20 to 100. Progress 0 gives
                // 20, progress 50 gives 40 + 20 = 60, and progress 100 gives 80 + 20 = 100. In
                // work mode 4 the value is used as is.
                if (!(mainActivity.workMode == 4)) {
                    mainActivity.scanProgress = (int) (((float) event.progress) * 0.8f) + 20;
                } else {
                    mainActivity.scanProgress = event.progress;
                }
                // The UI task is posted only when the value changed. For example, scanner progress
                // 0 and 1 both map to 20 (0.8 truncates to 0), so the second event posts nothing.
                if (oldProgress != mainActivity.scanProgress) {
                    mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 9));
                }
                return Unit.INSTANCE;
            }
            case 3: {
                MainActivity mainActivity = this.activity;
                ScanStatusChangeEvent event = (ScanStatusChangeEvent) obj;
                int i = MainActivity.savedProgress;
                Logger2.log("ScanAgent:(MainActivity) ScanStatusEvent-".concat(EnumMappers.toStatusLabel(event.status)));
                // Status 1 sets 20, the low end of the mapping above, and statuses 2 and 3 set
                // 101. The UI task is posted on every status event, whether or not the value
                // changed.
                if (event.status == 1) {
                    mainActivity.scanProgress = 20;
                }
                int status = event.status;
                if (status == 2 || status == 3) {
                    mainActivity.scanProgress = 101;
                }
                mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 6));
                Logger2.debug("MainActivity", "refreshUI mPercent: " + mainActivity.scanProgress);
                return Unit.INSTANCE;
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                LicenseRefreshEvent event = (LicenseRefreshEvent) obj;
                int i = MainActivity.savedProgress;
                mainActivity.updateTipMenuItems();
                return Unit.INSTANCE;
            }
            case 5: {
                MainActivity mainActivity = this.activity;
                NotificationUpdateEvent event = (NotificationUpdateEvent) obj;
                int i = MainActivity.savedProgress;
                Logger2.log("MainActivity NotificationRefreshEvent received");
                int count = 0;
                // Counts entries that are non-null, unread and visible. For example, three unread
                // visible messages plus one read message give 3.
                for (MessageWrapper messageWrapper : (Collection<MessageWrapper>) NotificationDispatcher.notificationMap.values()) {
                    if (messageWrapper != null && messageWrapper.unread && messageWrapper.visible) {
                        count++;
                    }
                }
                // The count is stored in lastFeatureId, which MainActivityClickListener kind 6
                // passes to the tracker.
                mainActivity.lastFeatureId = count;
                // The badge caps at 99+: a count of 0 hides it, 1 to 99 show the number, and 100
                // or more show 99+. A missing badge view is skipped in every branch.
                if (count == 0) {
                    View view = mainActivity.reportText;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                } else if (count > 99) {
                    View view = mainActivity.reportText;
                    if (view != null) {
                        view.setVisibility(0);
                        mainActivity.reportText.setText("99+");
                    }
                } else {
                    View view = mainActivity.reportText;
                    if (view != null) {
                        view.setVisibility(0);
                        mainActivity.reportText.setText(count + "");
                    }
                }
                return Unit.INSTANCE;
            }
            case 6: {
                MainActivity mainActivity = this.activity;
                SssTipEvent event = (SssTipEvent) obj;
                int i = MainActivity.savedProgress;
                TipPopup popup = new TipPopup();
                // A fresh popup replaces any earlier one in nssPopup. Its dismiss listener is a
                // kind 6 MainActivityScrollListener, which falls to that class's default case: it
                // hides the bottom bar and dismisses nssPopup.
                popup.dismissListener = new MainActivityScrollListener(mainActivity, 6);
                mainActivity.nssPopup = popup;
                Dialog dialog = mainActivity.loadingDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                TipPopup nssPopup = mainActivity.nssPopup;
                View sssTipView = mainActivity.sssTipView;
                // The popup is anchored to sssTipView and given the status bar height and a
                // handler on the main looper.
                nssPopup.show(sssTipView, true, null, mainActivity.getSysStatusBarHeight(), new Handler(Looper.getMainLooper()));
                // The pending-login flag is set and the bottom bar shown after the popup appears;
                // the dismiss paths hide the bar again.
                mainActivity.isSssLoginPending = true;
                mainActivity.bottomBar.setVisibility(0);
                return Unit.INSTANCE;
            }
            case 7: {
                MainActivity mainActivity = this.activity;
                SssStateEvent event = (SssStateEvent) obj;
                // State changes that arrive while the activity is not resumed do not refresh the
                // badge.
                if (mainActivity.isResumed) {
                    mainActivity.updateHubBadge();
                }
                return Unit.INSTANCE;
            }
            case 8: {
                MainActivity mainActivity = this.activity;
                Boolean bool = (Boolean) obj;
                MainUiHost mainUiHost = mainActivity.statusViewHelper;
                if (mainUiHost != null) {
                    mainUiHost.refreshViews();
                }
                return Unit.INSTANCE;
            }
            case 9: {
                MainActivity mainActivity = this.activity;
                PushRegistrar usagePushEvent = (PushRegistrar) obj;
                int i = MainActivity.savedProgress;
                // Feature card 4 is updated and then reported as changed; the event's content is
                // not read.
                mainActivity.updateFeatureCardInfo(4);
                mainActivity.notifyFeatureCardChanged(4);
                return Unit.INSTANCE;
            }
            case 10: {
                MainActivity mainActivity = this.activity;
                CheckFinishedEvent event = (CheckFinishedEvent) obj;
                int i = MainActivity.savedProgress;
                // A finished check sets progress 100 with the event's result, while a cancelled
                // check (next case) sets 101 with false.
                mainActivity.setScanProgress(100, event.result);
                return Unit.INSTANCE;
            }
            case 11: {
                MainActivity mainActivity = this.activity;
                CheckCancelledEvent event = (CheckCancelledEvent) obj;
                int i = MainActivity.savedProgress;
                mainActivity.setScanProgress(101, false);
                return Unit.INSTANCE;
            }
            case 12: {
                MainActivity mainActivity = this.activity;
                CloseBackPressedEvent closeBackPressedEvent = (CloseBackPressedEvent) obj;
                int i = MainActivity.savedProgress;
                mainActivity.onBackPressed();
                return Unit.INSTANCE;
            }
            default: {
                MainActivity mainActivity = this.activity;
                TooltipDismissEvent event = (TooltipDismissEvent) obj;
                // There are two independent refreshes. The first runs when a tip was shown on the
                // menu. The second runs when the chatbot store reports every tooltip dismissed
                // with the chatbot enabled while the first tip is still waiting. Each flag is
                // cleared first, so each refresh fires only once.
                if (mainActivity.tipShownOnMenu) {
                    mainActivity.tipShownOnMenu = false;
                    mainActivity.updateTipMenuItems();
                }
                MMKV mmkv = MmkvHolder.mmkv;
                if (AiChatbotStore.isTooltipAllDismissedAndChatbotEnabled() && mainActivity.firstTipWaiting) {
                    mainActivity.firstTipWaiting = false;
                    mainActivity.updateTipMenuItems();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
