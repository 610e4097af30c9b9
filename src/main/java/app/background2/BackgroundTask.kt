/*
 * Runs one of several unrelated jobs chosen by kind, and each branch casts target to the type it
 * needs, so pairing a kind with the wrong target fails with a ClassCastException at the start of
 * run. Kind 0 watches a support log file's size, kind 2 drains a reference queue without end, kind
 * 3 sets up a scam alert list, kind 4 wipes device data, kind 8 reports a move to the background,
 * and kind 10 animates a dragged list item into place. Every other kind runs a rate-limited SIM
 * check for a service. Branches share no state; the only shared state is the static fields that
 * the SIM check reads and writes.
 */
package app.background2

import app.sim.SimCheckTask

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder

import com.pelsavio.callblock.ui.CallblockScamAlertListActivity
import com.pelsavio.tmmssuite.common.widgets.draglistview.DragItemRecyclerView
import com.pelsavio.tmmssuite.consumer.MainService
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.supporttool.ui.ConfirmUploadLog
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.SimCheckTaskCache

import app.log.AppGlobals
import app.log.DeviceUtil2
import app.log.Logger2
import app.security.TelephonyFeature
import app.feature.FeatureGate
import app.callblock2.CallBlockTools
import app.lifecycle.ActivityLifecycleTracker
import app.reference.QueueNode
import app.melrebex.ResourceRegistry
import app.task3.DispatchRunnable
import app.guard.SecurityHelper
import app.receiver.BackgroundTask as ActivityHolder
import app.util.SimUtils
import app.widget.PendingDialogHost

import java.io.File
import java.lang.ref.ReferenceQueue
import java.util.concurrent.CopyOnWriteArrayList


/**
 * Holds target and kind unchanged, and run reads both once, so the caller must build each instance
 * with the target type that its kind's branch casts to.
 */
internal class BackgroundTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Kind 0: the file is checked once and again after a 3 second grace period, so a
                // log file created shortly after the thread starts is still watched; if it is
                // still missing, the thread ends.
                val robot = target as SupportLogCollector
                val tag: String? = robot.logTag
                Logger2.debug(tag, "start run log size checker thread")
                val file = File(robot.getLogPath())

                if (!file.exists() || !file.isFile()) {
                    try {
                        Thread.sleep(3000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    if (!file.exists() || !file.isFile()) {
                        Logger2.debug(tag, "log file not exist, path is " + robot.getLogPath())
                        return
                    }
                }

                // Polls every 5 seconds while uploadEnabled stays true; if it is already false,
                // the loop never runs and the thread ends without checking the size.
                while (robot.uploadEnabled) {
                    // 5242880 bytes is 5 × 1024 × 1024, so a file of exactly 5 MiB already
                    // triggers the stop.
                    if (file.length() >= 5242880L) {
                        Logger2.debug(tag, "file size " + file.length() + " exceed threshold, stop collect and show pop up")
                        val context = robot.context as Context

                        // The stop broadcast goes out before the confirmation screen opens, so
                        // collection has already been told to halt when the user is asked; the
                        // thread then returns instead of polling again.
                        val stopIntent = Intent("com.pelsavio.tmmssuite.supporttool.ACTION_STOP_COLLECT")
                        stopIntent.putExtra("tCode", "General")
                        Logger2.sendBroadcast(context, stopIntent)

                        val confirmIntent = Intent()
                        confirmIntent.setClass(context, ConfirmUploadLog::class.java)
                        confirmIntent.addFlags(268435456)
                        confirmIntent.addFlags(8388608)
                        context.startActivity(confirmIntent)
                        return
                    }
                    try {
                        Thread.sleep(5000)
                    } catch (e3: InterruptedException) {
                        e3.printStackTrace()
                    }
                }
            }
            2 -> {
                // Kind 2: blocks on the registry's reference queue and passes each dequeued node
                // to onReferenceCleared; every queued reference must be a QueueNode, and the loop
                // has no exit, so the thread running it stays on this work.
                val registry = target as ResourceRegistry

                while (true) {
                    try {
                        val ref = (registry.localeStrings as ReferenceQueue<*>).remove() as QueueNode
                        registry.onReferenceCleared(ref)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            3 -> {
                // Kind 3: the holder's context is cast to the scam alert list activity, and this
                // branch only calls its setupAdapter.
                val activity = (target as ActivityHolder).context as CallblockScamAlertListActivity
                activity.setupAdapter()
                return
            }
            4 -> {
                // Kind 4: the wipe is tried only when the feature reports telephony; a missing
                // DevicePolicyManager skips it silently, and a SecurityException from wipeData is
                // logged rather than rethrown.
                Logger2.log("wipe device task begin to run")
                val feature = target as TelephonyFeature
                if (feature.hasTelephony) {
                    Logger2.log("Device Policy manager is enabled.")
                    // appContext must already be set when this runs, or the !! throws.
                    val context = AppGlobals.appContext!!
                    val dpm = context.getSystemService("device_policy") as DevicePolicyManager?
                    if (dpm != null) {
                        try {
                            dpm.wipeData(1)
                        } catch (e: SecurityException) {
                            Logger2.log("the admin is active but wipe data failed")
                        }
                    }
                }
                return
            }
            8 -> {
                // Kind 8: the background move is reported only while the tracker is marked both
                // foreground and paused, and foreground is cleared first, so a later run of this
                // task logs "still foreground" instead of reporting again.
                val tracker = target as ActivityLifecycleTracker
                if (tracker.foreground && tracker.paused) {
                    tracker.foreground = false
                    Logger2.verbose(ActivityLifecycleTracker.TAG, "went background")
                    @Suppress("UNCHECKED_CAST")
                    for (element in tracker.listeners as CopyOnWriteArrayList<*>) {
                        try {
                            TelemetryCollectionManager.enterBackground()
                        } catch (e: Exception) {
                            Logger2.error(ActivityLifecycleTracker.TAG, "Listener threw exception!", e)
                        }
                    }
                    return
                }
                Logger2.verbose(ActivityLifecycleTracker.TAG, "still foreground")
                return
            }
            10 -> {
                // Kind 10: looks up the holder at the drag position; if that item has no holder,
                // the drag is finished at once without animating.
                val rv = target as DragItemRecyclerView
                val dragged = rv.findViewHolderForAdapterPosition(rv.dragItemPosition)

                if (dragged != null) {
                    if (rv.getItemAnimator() != null) {
                        // Any running item animation on the holder is ended first, so the item's
                        // position is final before the target coordinates are read from it.
                        rv.getItemAnimator()!!.endAnimation(dragged)
                    }

                    val drawHelper = rv.dragItem
                    val itemView: View = dragged.itemView
                    val listener = PendingDialogHost(this, dragged, 1)

                    // center the drag view over the item's final position
                    val startX = itemView.x - (drawHelper.dragView!!.getMeasuredWidth() - itemView.getMeasuredWidth()) / 2.0f
                    // toX is the drag view's centre once centred on the item: an item at x 100
                    // that is 200 wide, with a 240 wide drag view, gives startX 100 - 20 = 80 and
                    // toX 80 + 120 = 200, the item's centre; Y works the same way with heights.
                    val toX = drawHelper.dragView!!.getMeasuredWidth() / 2.0f + startX
                    val startY = itemView.y - (drawHelper.dragView!!.getMeasuredHeight() - itemView.getMeasuredHeight()) / 2.0f
                    val toY = drawHelper.dragView!!.getMeasuredHeight() / 2.0f + startY

                    // Moves the drag helper's X and Y from its current position to the targets
                    // over 250 ms with deceleration; the listener built above receives the
                    // animator's callbacks.
                    val anim = ObjectAnimator.ofPropertyValuesHolder(
                        drawHelper,
                        PropertyValuesHolder.ofFloat("X", drawHelper.currentX, toX),
                        PropertyValuesHolder.ofFloat("Y", drawHelper.currentY, toY)
                    )
                    anim.interpolator = DecelerateInterpolator()
                    anim.setDuration(250)
                    anim.addListener(listener)
                    anim.start()
                } else {
                    DragItemRecyclerView.finishDrag(rv)
                }
                return
            }
            else -> {
                // Default branch, taken for kind 1 and every kind not listed above, needs a
                // MainService. Non-phone devices skip the check. When the feature is hidden by the
                // A/B test or off at gate 3, only the SIM's IMSI is saved.
                val service = target as MainService
                val isHideLDP = ABTest.shouldHideLDPFeature()
                val isLDPEnabled = !isHideLDP && FeatureGate.isEnabled(3, service)

                val isPhoneDev = DeviceUtil2.isPhoneDevice(service)
                val isPhone = isPhoneDev
                val tag = "TMMSLDP"
                Logger2.debug(tag, "MainService ldp feature enable:$isLDPEnabled")
                Logger2.debug(tag, "MainService is telephone:$isPhone")

                if (!isPhone) {
                    return
                }

                if (!isLDPEnabled) {
                    SecurityHelper.saveSimImsi(SimUtils.getSimImsi(service))
                    return
                }

                // A missing setting reads as 0, so the SIM watch goes on unless airplane mode is
                // reported on.
                val airplaneOn = Settings.Global.getInt(service.contentResolver, "airplane_mode_on", 0)

                if (airplaneOn != 0) {
                    Logger2.debug("TMMSLDP", "MainService airplane mode on, do not go to sim watch")
                    return
                }

                val now = System.currentTimeMillis()
                // lastSimWatchTime is static and shared by all runs, so runs less than 10 seconds
                // apart are dropped. A negative delta, as after the clock is set back, counts as
                // expired so the watch cannot stall. Example: last 1000 and now 8000 gives 7000
                // and returns; now 12000 gives 11000 and proceeds.
                val delta = now - MainService.lastSimWatchTime

                if (delta > 10000 || delta < 0) {
                    // The timestamp is updated before the SIM state is read, so a run that then
                    // returns for an unhandled state still starts a new 10 second window.
                    MainService.lastSimWatchTime = now
                    val simState = (service.getSystemService("phone") as TelephonyManager).simState
                    Logger2.debug(tag, "MainService Sim watch triggered. Sim state:$simState")

                    // Only SIM states 0, 1 and 5 lead to a check; every other state returns here.
                    if (simState != 1 && simState != 5 && simState != 0) {
                        return
                    }

                    val helper = CallBlockTools()
                    helper.database = null
                    helper.callDao = null
                    helper.numberDao = null
                    helper.blockDao = null
                    helper.recordDao = null
                    helper.statsDao = null

                    // Each of the six SimCheckTask instances is created once, with index 0 to 5,
                    // and kept in its own SimCheckTaskCache slot, first to sixth in index order,
                    // so later runs reuse them; the helper fields are filled in a different order
                    // than the slots.
                    var instance = SimCheckTaskCache.first
                    if (instance == null) {
                        instance = SimCheckTask(0)
                        SimCheckTaskCache.first = instance
                    }
                    helper.database = instance

                    var simTask = SimCheckTaskCache.second
                    if (simTask == null) {
                        simTask = SimCheckTask(1)
                        SimCheckTaskCache.second = simTask
                    }
                    helper.callDao = simTask

                    var simTask1 = SimCheckTaskCache.fifth
                    if (simTask1 == null) {
                        simTask1 = SimCheckTask(4)
                        SimCheckTaskCache.fifth = simTask1
                    }
                    helper.recordDao = simTask1

                    var simTask2 = SimCheckTaskCache.third
                    if (simTask2 == null) {
                        simTask2 = SimCheckTask(2)
                        SimCheckTaskCache.third = simTask2
                    }
                    helper.numberDao = simTask2

                    var simTask3 = SimCheckTaskCache.sixth
                    if (simTask3 == null) {
                        simTask3 = SimCheckTask(5)
                        SimCheckTaskCache.sixth = simTask3
                    }
                    helper.statsDao = simTask3

                    var simTask4 = SimCheckTaskCache.fourth
                    if (simTask4 == null) {
                        simTask4 = SimCheckTask(3)
                        SimCheckTaskCache.fourth = simTask4
                    }
                    helper.blockDao = simTask4

                    // Run the SIM checks on a background thread
                    Thread(DispatchRunnable(helper, 28)).start()
                    return
                }
                Logger2.debug("TMMSLDP", "MainService interval to short, return")
                return
            }
        }
    }
}
