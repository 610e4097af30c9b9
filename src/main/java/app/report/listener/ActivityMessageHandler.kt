/*
 * Routes Android Handler messages to one screen or service, chosen by the kind fixed at
 * construction, and calls that target's UI, dialog or notification methods according to msg.what.
 * The typed constructors hold their target through a WeakReference, so the handler does not keep
 * an activity or service alive, while the Int constructor sets only kind and leaves ref null.
 * Every constructor uses Handler's no-argument super constructor, which binds the handler to the
 * Looper of the creating thread. handleMessage dispatches on kind, casts ref to that kind's
 * expected class, mostly drops the message if the target is gone, then switches on msg.what. Kind
 * 9 and any kind without its own branch fall through to the MainService branch, which can build
 * and post a notification.
 */
package app.report.listener

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import androidx.core.app.NotificationCompat
import app.battery.estimate.BatteryRecord
import app.debug.AdvancedJafController
import app.log.Logger2
import app.permission.util.SystemUtils
import app.security.TelephonyFeature
import app.util.AppUtils
import app.sss.SssHelper
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.result.ErrorInfo
import app.notification.NotificationDispatcher
import com.pelsavio.appreport.activity.ReportDetailWtpActivity
import com.pelsavio.appreport.activity.ReportMainActivity
import com.pelsavio.optimizer.ui.OptimizerMainEntry
import com.pelsavio.tmmssuite.antimalware.ui.PkgAlertActivity
import com.pelsavio.tmmssuite.consumer.MainService
import com.pelsavio.tmmssuite.consumer.login.ui.Login
import com.pelsavio.tmmssuite.consumer.main.ui.TmmsSuiteComMainEntry
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixAlertActivity
import com.pelsavio.tmmssuite.tracker.TrackedLauncher
import net.alletec.ArpDetectState
import report2.ReportDataManager
import java.lang.ref.WeakReference

class ActivityMessageHandler : Handler {
    // Selects which kind of target the handler dispatches messages for
    @JvmField
    val kind: Int
    /**
     * Its referent's class must match what handleMessage casts to for the current kind; a mismatch
     * throws ClassCastException.
     */
    @JvmField
    var ref: WeakReference<*>? = null

    /**
     * Kinds 0 and 1 check ref for null, but the other branches dereference it with !!, so ref must
     * be assigned before their messages arrive.
     */
    constructor(kind: Int) {
        this.kind = kind
    }
    /**
     * Each typed constructor pairs a target class with a fixed kind: OptimizerMainEntry 2,
     * AdvancedJafController 3, Login 4, SymeNixAlertActivity 5, MainService 9.
     */
    constructor(login: Login?) {
        kind = 4
        ref = WeakReference(login)
    }
    constructor(activity: SymeNixAlertActivity?) {
        kind = 5
        ref = WeakReference(activity)
    }
    constructor(activity: AdvancedJafController?) {
        kind = 3
        ref = WeakReference(activity)
    }
    constructor(activity: OptimizerMainEntry?) {
        kind = 2
        ref = WeakReference(activity)
    }
    constructor(service: MainService?) {
        kind = 9
        ref = WeakReference(service)
    }

    /**
     * Dispatches on kind first, then on msg.what; a what value not listed in the branch is
     * ignored.
     */
    override fun handleMessage(msg: Message) {
        when (kind) {
            // Report detail page: what 2 refreshes the banner, and a null ref or a collected
            // activity drops the message.
            0 -> {
                if (ref != null) {
                    val detailAct: ReportDetailWtpActivity? = ref!!.get() as ReportDetailWtpActivity?
                    if (detailAct != null) {
                        when (msg.what) {
                            2 -> detailAct.refreshBanner()
                        }
                    }
                }
            }

            1 -> {
                if (ref != null) {
                    val act = ref!!.get() as ReportMainActivity?
                    if (act != null) {
                        when (msg.what) {
                            // Load finished: pending what-3 messages are removed first, so a
                            // loading dialog queued earlier is not shown after the data has
                            // arrived; then chart and list are rebuilt and any visible dialog is
                            // dismissed.
                            1 -> {
                                Logger2.debug("ReportMainPage", "data load complete.")
                                removeMessages(3)
                                act.loadChartData(false)
                                act.refreshItemList(false)

                                if (act.progressDialog != null && act.progressDialog!!.isShowing) {
                                    // Any exception from dismiss is swallowed, so a dialog whose
                                    // window is gone does not crash the handler.
                                    try {
                                        act.progressDialog!!.dismiss()
                                    } catch (e: Exception) {
                                    }
                                }
                            }

                            // Skipped while ReportDataManager.loading is true; message 1 also
                            // refreshes the list once it arrives.
                            2 -> if (!ReportDataManager.loading) {
                                act.refreshItemList(false)
                            }

                            // Shown only when needRefresh is false. The dialog is created once
                            // and reused by later messages. The arguments true, false make it
                            // indeterminate and not cancelable.
                            3 -> if (!act.needRefresh) {
                                Logger2.debug("ReportMainPage", "show loading dialog")
                                val loadingMessage =
                                    act.resources.getString(2131888845)
                                try {
                                    if (act.progressDialog == null
                                    ) act.progressDialog = ProgressDialog.show(
                                        act, "", loadingMessage,
                                        true, false
                                    )
                                    else  act.progressDialog!!.show()
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                }
            }

            // Optimizer screen: 1009 refreshes the temperature, and 10 passes the BatteryRecord
            // carried in msg.obj, possibly null, to the battery UI.
            2 -> {
                val act2 = ref!!.get() as OptimizerMainEntry?
                if (act2 != null) {
                    when (msg.what) {
                        1009 -> act2.updateTemperature()
                        10 -> act2.updateBatteryUi(msg.obj as BatteryRecord?)
                        // 2101 and 500 both enable the button and refresh the temperature; 2101
                        // clears pendingSetup and resumeFromTip, while 500 sets resumeFromTip to
                        // true and leaves pendingSetup unchanged.
                        2101 -> {
                            act2.pendingSetup = false
                            act2.resumeFromTip = false
                            act2.updateButtonState(true)
                            act2.updateTemperature()
                        }
                        500 -> {
                            act2.resumeFromTip = true
                            act2.updateButtonState(true)
                            act2.updateTemperature()
                        }
                    }
                }
            }
            3 -> {
                val jaf = ref!!.get() as AdvancedJafController?
                if (jaf != null) {
                    when (msg.what) {
                        // 1001 and 1003 each show progress with one of two string ids, picked by
                        // whether the entry activity's device has telephony; 1002 and 1004 both
                        // dismiss it.
                        1001 -> {
                          val phoneUI = TelephonyFeature.getInstance(jaf.entryActivity)
                            .hasTelephony
                            AdvancedJafController.showProgress(jaf, if (phoneUI) 2131888421 else 2131888422)
                        }

                        1003 -> {
                            val phoneUI2 = TelephonyFeature.getInstance(jaf.entryActivity)
                                .hasTelephony
                            AdvancedJafController.showProgress(jaf, if (phoneUI2) 2131888433 else 2131888434)
                        }

                        1002 -> jaf.dismissProgress()
                        1004 -> jaf.dismissProgress()
                        11 -> {
                            // A non-null msg.obj must be a Boolean; a null obj leaves the switch
                            // as it is.
                            val checked = msg.obj
                            if (checked != null) {
                                jaf.modeSwitcher
                                    .setChecked(checked as Boolean)
                            }
                        }
                    }
                }
            }

            4 -> {
                // Handles only what 1, and only while the Login activity is still reachable; the
                // productID and productType extras of its launch intent go to launchPurchase, and
                // getStringExtra yields null for an absent extra.
                if ((msg.what == 1) && ref != null && ref!!.get() != null) {
                    if (TmmsSuiteComMainEntry.getCurrentEntry() != null) {
                        TmmsSuiteComMainEntry.getCurrentEntry()!!
                            .launchPurchase(
                                (ref!!.get() as Login?)!!.intent.getStringExtra("productID"),
                                (ref!!.get() as Login?)!!.intent.getStringExtra("productType")
                            )
                    } else {
                        // With no current main entry the purchase is not launched, and only a
                        // debug line is written.
                        Logger2.debug(Login.logTag, "MainUI instance is null")
                    }
                }
            }

            5 -> {
                if (msg.what == 1) {
                    val activity: SymeNixAlertActivity? = ref!!.get() as SymeNixAlertActivity?
                }
            }

            6 -> {
                // Package alert: what 100 finishes the activity.
                val act: PkgAlertActivity? = ref!!.get() as PkgAlertActivity?
                if (act != null) {
                    when (msg.what) {
                        100 -> act.finish()
                    }
                }
            }

            7 -> {
                // Dialog relay: for a button code (POSITIVE -1, NEGATIVE -2, NEUTRAL -3), msg.obj
                // must be the click listener and ref the DialogInterface passed to onClick; the
                // negative codes cannot collide with MESSAGE_DISMISS_DIALOG.
                when (msg.what) {
                    DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL -> (msg.obj as DialogInterface.OnClickListener)
                        .onClick(ref!!.get() as DialogInterface?, msg.what)

                    // Here msg.obj itself must be the DialogInterface to dismiss, not a listener.
                    MESSAGE_DISMISS_DIALOG -> (msg.obj as DialogInterface).dismiss()
                }
            }

            8 -> {
                val act: ArpDetectState? = ref!!.get() as ArpDetectState?
                if (act != null && msg.what == ARP_RESULT) {
                    val status = if ((msg.obj as Boolean)) "wifi_unsafe" else "wifi_safe"
                    EventBus.post(EventBusHolder.getInstance(), ErrorInfo("arp_detect", status))
                    AnalyticsTrackerFallback.post(
                      SssHelper.getInstance(), ErrorInfo("arp_detect", status)
                    )
                }
            }

            else -> {
                // Kind 9 and every unmatched kind land here, with ref expected to hold a
                // MainService.
                val service: MainService? = ref!!.get() as MainService?
                if (service != null) {
                    when (msg.what) {
                        102 -> {
                            Logger2.log("Feature Demo Check message")
                            com.bumptech.glide.e_2.l(service)
                        }

                        101 -> {
                            Logger2.log("IAP_Check message")

                            Logger2.log("Iap Show notification")
                            val msgTitle =
                                service.getString(2131887544)
                            val msgContent =
                                service.getString(2131887200)
                            // The intent opens TrackedLauncher with Trigger extra 13; NEW_TASK is
                            // required to start an activity from a service context, and CLEAR_TOP
                            // reuses an existing instance by clearing the activities above it.
                            val msgIntent = Intent(
                                service,
                                TrackedLauncher::class.java
                            )

                            msgIntent.putExtra("Trigger", 13)
                            msgIntent.setFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                                        or Intent.FLAG_ACTIVITY_CLEAR_TOP
                            )

                            // Resource entry names, not the display text, tag the launch intent
                            // and the delete intent for this notification.
                            val titleId = service.getResources()
                                .getResourceEntryName(2131887544)
                            val contentId = service.getResources()
                                .getResourceEntryName(2131887200)

                            SystemUtils.putNotificationExtras(
                                8035,
                                titleId,
                                contentId,
                                msgIntent
                            )


                            val contentIntent: PendingIntent
                            // FLAG_IMMUTABLE exists only from API 23, so older devices get
                            // FLAG_UPDATE_CURRENT alone; request code 8035 matches the
                            // notification id, and FLAG_UPDATE_CURRENT replaces the extras of a
                            // matching existing PendingIntent.
                            contentIntent = if ((Build.VERSION.SDK_INT
                                        >= Build.VERSION_CODES.M)
                            ) {
                                PendingIntent.getActivity(
                                    service.getApplicationContext(),
                                    8035,
                                    msgIntent,
                                    (PendingIntent.FLAG_UPDATE_CURRENT
                                            or PendingIntent.FLAG_IMMUTABLE)
                                )
                            } else {
                                PendingIntent.getActivity(
                                    service.getApplicationContext(),
                                    8035,
                                    msgIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                                )
                            }
                            val notification: Notification
                            // On API 26 and later a channel with this id must already exist for
                            // the notification to appear.
                            val mBuilder: NotificationCompat.Builder =
                                NotificationCompat.Builder(
                                    service,
                                    "TMMS_NOTIFICATION_CHANNEL_SHOW_BADGE"
                                )
                            mBuilder.setTicker(msgContent)

                            AppUtils.applyNotificationStyle(1, mBuilder, service)
                            AppUtils.setNotificationContent(
                                mBuilder,
                                msgTitle,
                                msgContent,
                                contentIntent
                            )
                            SystemUtils.applyDeleteIntent(
                                8035,
                                titleId, contentId, mBuilder
                            )
                            mBuilder.setContentIntent(contentIntent)
                            notification = mBuilder.build()
                            // FLAG_AUTO_CANCEL clears the notification when tapped, and notifying
                            // with id 8035 replaces any notification already shown under that id.
                            notification.flags = notification.flags or (Notification.FLAG_AUTO_CANCEL)
                            (service.getSystemService(
                                Context.NOTIFICATION_SERVICE
                            ) as NotificationManager).notify(
                                8035, notification
                            )



                            NotificationDispatcher.showNotificationWithIntentType(
                                8035,
                                -1,
                                service.getResources().getResourceEntryName(
                                    2131887544
                                ),
                                service.getResources().getResourceEntryName(
                                    2131887200
                                ),
                                msgIntent,
                                1,
                                false,
                                NotificationManager.IMPORTANCE_DEFAULT
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * ARP_RESULT is the what code that kind 8 acts on, and MESSAGE_DISMISS_DIALOG is the dismiss
     * code for kind 7.
     */
    companion object {
        const val ARP_RESULT: Int = 2
        const val MESSAGE_DISMISS_DIALOG: Int = 1
    }
}
