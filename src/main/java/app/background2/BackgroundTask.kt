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
import com.pelsavio.mpa.feedback.PipeStreamSource
import com.pelsavio.tmmssuite.common.widgets.draglistview.DragItemRecyclerView
import com.pelsavio.tmmssuite.consumer.MainService
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager
import com.pelsavio.tmmssuite.supporttool.ui.ConfirmUploadLog
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.SimCheckTaskCache
import com.pelsavio.tmmssuite.tracker.TrackerPrefs

import app.tasks2.TaskRunnable as ChildClickListener
import app.log.AppGlobals
import app.log.DeviceUtil2
import app.log.Logger2
import app.concurrent.ThreadLocalHolder
import app.security.TelephonyFeature
import app.dispatch5.DispatchTask
import app.feature.FeatureGate
import app.callblock2.CallBlockTools
import app.lifecycle.ActivityLifecycleTracker
import app.net.AccountClickListener
import app.net.AccountSettingsHelper
import app.net.AsyncLooper
import app.net.frame.SslConnection
import app.reference.QueueNode
import app.melrebex.ResourceRegistry
import app.task3.DispatchRunnable
import app.guard.SecurityHelper
import app.net.frame.SslEngineInput
import app.taskrunner.PatternHolder
import app.receiver.BackgroundTask as ActivityHolder
import app.util.SimUtils
import app.widget.PendingDialogHost

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.lang.ref.ReferenceQueue
import java.nio.Buffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

import kotlin.math.max
import kotlin.math.min

/**
 * kind selects the job and the type target must have. A mismatched target throws
 * ClassCastException inside run().
 */
internal class BackgroundTask(@JvmField val target: Any?, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val robot = target as SupportLogCollector
                val tag: String? = robot.logTag
                Logger2.debug(tag, "start run log size checker thread")
                val file = File(robot.getLogPath())

                // The log file may not exist yet, so it gets one 3 s grace period before the
                // checker gives up.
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

                // This polls every 5 s until upload is disabled or the file reaches 5242880 bytes
                // (5 × 1024 × 1024).
                while (robot.uploadEnabled) {
                    if (file.length() >= 5242880L) {
                        Logger2.debug(tag, "file size " + file.length() + " exceed threshold, stop collect and show pop up")
                        val context = robot.logDir as Context

                        // The stop broadcast goes out before the confirm screen starts. The
                        // checker then exits and does not restart itself.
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
            1 -> {
                val queueTask = target as PatternHolder
                // Tasks are drained one at a time until nextTask returns null. Only the fetch
                // holds the lock, so tasks run without it.
                do {
                    val node = synchronized(queueTask) { queueTask.nextTask() } ?: return
                    val task = node.queue!!
                    val isLoggable = PatternHolder.logger.isLoggable(Level.FINE)
                    var logRunning = -1L
                    if (isLoggable) {
                        logRunning = System.nanoTime()
                        TrackerPrefs.log(node, task, "starting")
                    }
                    try {
                        try {
                            PatternHolder.runTask(queueTask, node)
                        } catch (e: Throwable) {
                            // hand the remaining work to a fresh thread before failing
                            (queueTask.backend.executor as ThreadPoolExecutor).execute(this)
                            throw e
                        }
                    } catch (e: Throwable) {
                        // Timing is logged only if FINE was loggable when this task started. The
                        // exception is rethrown after logging.
                        if (isLoggable) {
                            TrackerPrefs.log(node, task, "failed a run in " + TrackerPrefs.formatDuration(System.nanoTime() - logRunning))
                        }
                        throw e
                    }
                    if (isLoggable) {
                        TrackerPrefs.log(node, task, "finished run in " + TrackerPrefs.formatDuration(System.nanoTime() - logRunning))
                    }
                } while (true)
            }
            2 -> {
                val registry = target as ResourceRegistry

                while (true) {
                    try {
                        // This blocks until a tracked reference is enqueued, and the loop never
                        // returns.
                        val ref = (registry.localeStrings as ReferenceQueue<*>).remove() as QueueNode
                        registry.onReferenceCleared(ref)
                    } catch (e: InterruptedException) {
                        Thread.currentThread().interrupt()
                    }
                }
            }
            3 -> {
                val activity = (target as ActivityHolder).context as CallblockScamAlertListActivity
                activity.setupAdapter()
                return
            }
            4 -> {
                Logger2.log("wipe device task begin to run")
                val feature = target as TelephonyFeature
                // The wipe runs only when hasTelephony is true and the device policy service
                // exists. A SecurityException is logged and not rethrown.
                if (feature.hasTelephony) {
                    Logger2.log("Device Policy manager is enabled.")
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
            5 -> {
                with(target as SslConnection) {
                    val callback = this.callback
                    if (callback != null) {
                        callback.onComplete()
                    }
                }
                return
            }
            6 -> {
                val robot = target as AccountSettingsHelper
                try {
                    // The channel is opened on the first run and kept for later runs.
                    if (robot.channel == null) {
                        robot.channel = FileInputStream(robot.file).channel
                    }

                    // Leftover buffers are emitted first. If some are still unconsumed, this run
                    // reads nothing more.
                    if (!robot.pending.isEmpty()) {
                        SslEngineInput.emitPending(robot, robot.pending)
                        if (!robot.pending.isEmpty()) {
                            return
                        }
                    }

                    while (true) {
                        // Data is read in 8192-byte chunks, and end of file reports completion
                        // with a null exception. Reading stops when pending keeps data or the
                        // reader is paused.
                        val buf = AccountClickListener.obtain(8192)
                        if (-1 == robot.channel!!.read(buf)) {
                            robot.report(null as Exception?)
                            break
                        }
                        (buf as Buffer).flip()
                        robot.pending.add(buf)
                        SslEngineInput.emitPending(robot, robot.pending)
                        if (robot.pending.remaining != 0 || robot.paused) break
                    }
                } catch (e: Exception) {
                    robot.report(e)
                }
                return
            }
            7 -> {
                val feature = target as ThreadLocalHolder
                @Suppress("UNCHECKED_CAST")
                (feature.marker as ThreadLocal<Boolean>).set(true)
                return
            }
            8 -> {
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
            9 -> {
                val robot = target as PipeStreamSource
                try {
                    // Leftover buffers are flushed through the server loop first. Reading waits if
                    // they are still not consumed.
                    if (!(robot.pending as AccountClickListener).isEmpty()) {
                        (robot.server as AsyncLooper).post(DispatchTask(this, 0))
                        if (!(robot.pending as AccountClickListener).isEmpty()) {
                            return
                        }
                    }

                    while (true) {
                        // The buffer is twice the previous read, clamped to 4096..262144. Example:
                        // a 3000-byte read makes the next buffer 6000, and a 200000-byte read
                        // gives 400000, clamped to 262144.
                        val buf = AccountClickListener.obtain(
                            min(max(robot.readSize, 4096), 262144)
                        )
                        val read = (robot.input as InputStream).read(buf.array())
                        // A normal end of stream and a failure both go through ChildClickListener
                        // kind 14; the exception is null for a normal end.
                        if (-1 == read) {
                            val cb = ChildClickListener(14, robot, null as Exception?, false)
                            (robot.server as AsyncLooper).dispatch(cb)
                            return
                        }
                        robot.readSize = read * 2
                        (buf as Buffer).limit(read)
                        (robot.pending as AccountClickListener).add(buf)
                        (robot.server as AsyncLooper).post(DispatchTask(this, 1))
                        // Reading stops while pending still reports remaining data.
                        if ((robot.pending as AccountClickListener).remaining != 0) break
                    }
                } catch (e: Exception) {
                    val cb = ChildClickListener(14, robot, e, false)
                    (robot.server as AsyncLooper).dispatch(cb)
                }
                return
            }
            10 -> {
                val rv = target as DragItemRecyclerView
                // The dragged item may have no view holder, for example when it is off screen. The
                // drag then finishes at once without animation.
                val dragged = rv.findViewHolderForAdapterPosition(rv.dragItemPosition)

                if (dragged != null) {
                    // A running item animation is ended first so the item view's position is final
                    // before it is measured.
                    if (rv.getItemAnimator() != null) {
                        rv.getItemAnimator()!!.endAnimation(dragged)
                    }

                    val drawHelper = rv.dragItem
                    val itemView: View = dragged.itemView
                    val listener = PendingDialogHost(this, dragged, 1)

                    // center the drag view over the item's final position
                    val startX = itemView.x - (drawHelper.dragView!!.getMeasuredWidth() - itemView.getMeasuredWidth()) / 2.0f
                    // Example: item x = 100, item width 200 and drag view width 240 give startX 80
                    // and toX 200, which is the item's horizontal center.
                    val toX = drawHelper.dragView!!.getMeasuredWidth() / 2.0f + startX
                    val startY = itemView.y - (drawHelper.dragView!!.getMeasuredHeight() - itemView.getMeasuredHeight()) / 2.0f
                    val toY = drawHelper.dragView!!.getMeasuredHeight() / 2.0f + startY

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
                val service = target as MainService
                val isHideLDP = ABTest.shouldHideLDPFeature()
                // LDP counts as enabled only when the A/B test does not hide it and feature gate 3
                // is on.
                val isLDPEnabled = !isHideLDP && FeatureGate.isEnabled(3, service)

                val isPhoneDev = DeviceUtil2.isPhoneDevice(service)
                val isPhone = isPhoneDev
                val tag = "TMMSLDP"
                Logger2.debug(tag, "MainService ldp feature enable:$isLDPEnabled")
                Logger2.debug(tag, "MainService is telephone:$isPhone")

                // Non-phone devices do nothing. With LDP off, only the current IMSI is saved.
                if (!isPhone) {
                    return
                }

                if (!isLDPEnabled) {
                    SecurityHelper.saveSimImsi(SimUtils.getSimImsi(service))
                    return
                }

                val airplaneOn = Settings.Global.getInt(service.contentResolver, "airplane_mode_on", 0)

                if (airplaneOn != 0) {
                    Logger2.debug("TMMSLDP", "MainService airplane mode on, do not go to sim watch")
                    return
                }

                val now = System.currentTimeMillis()
                val delta = now - MainService.lastSimWatchTime

                // At most one SIM watch runs per 10 s. A negative delta, from a clock set back,
                // also lets it run, so the throttle cannot get stuck.
                if (delta > 10000 || delta < 0) {
                    MainService.lastSimWatchTime = now
                    val simState = (service.getSystemService("phone") as TelephonyManager).simState
                    Logger2.debug(tag, "MainService Sim watch triggered. Sim state:$simState")

                    // Only SIM states 0, 1 and 5 go on to the check. Other states return, but
                    // lastSimWatchTime is already updated.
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

                    // Each SimCheckTask is created once per index and cached in SimCheckTaskCache,
                    // so later runs reuse the same instances. Each slot gets the index matching
                    // its position: first 0 through sixth 5.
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
