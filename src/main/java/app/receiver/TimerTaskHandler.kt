/*
 * Runs delayed or periodic jobs on a java.util.Timer thread, with kind choosing what run does for
 * the given target. The jobs finish an activity, check whether a VPN should restart after a
 * network change, run a PowerSaveTask, change Wi-Fi and sync for the Wi-Fi closer, refresh
 * permissions, and flush a buffered billing log. Kinds 3 and 4 share LorvoViaSettings.LOCK as well
 * as the WifiCloserSettings singleton and the Dispatcher status store. Kind 5 acts only on the
 * closer mode that kind 3 overwrites.
 */
package app.receiver

import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.tencent.mmkv.MMKV
import com.pelsavio.socialprivacyscanner.core.controller.DispatchRunnable
import com.pelsavio.tmmssuite.consumer.antitheft.ui.ScreamActivity
import com.pelsavio.tmmssuite.consumer.vpn.VpnAgentActivity
import app.callbacks2.VpnUtil
import category.CategorySelection
import app.connectivity.ConnectivityUtils
import app.connectivity.WifiCloserSettings
import app.feature.FeatureGate
import app.log.Logger2
import app.lorvovia.LorvoViaSettings
import app.status.AppStatus
import app.status.Dispatcher
import app.wifi.db.AlertViews
import app.power.PowerSaveTask
import app.permissions.ComboPermissionViewModel
import app.permissions.PermissionStateUpdateTask
import app.evrivo.core.PayloadHolder
import app.lock4.SupportLogManager
import app.guard.SecurityHelper
import app.settings.SettingsProvider
import app.util.AppUtils
import lorvovia.LorvoViaManager
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class TimerTaskHandler(val target: Any, val kind: Int) : TimerTask() {

    override fun run() {
        when (kind) {
            0 -> (target as ScreamActivity).finish()
            1 -> {
                val tag = "VpnUtil"

                Logger2.info(tag, "checkRestartTmVpnWhenOtherDisconnected running")

                // This branch blocks the timer thread for up to three 2-second sleeps, about 6
                // seconds, before deciding.
                var retryCount = 0
                val ctx = target as Context

                // Check up to three times whether a VPN got connected in the meantime
                while (retryCount < 3) {
                    AppUtils.sleepQuietly(2000)

                    if (VpnUtil.isVpnNetworkConnected(ctx)) {
                        val othersVpnMsg = if (VpnUtil.isVpnConnected()) {
                            "TmVpn"
                        } else {
                            "another vpn service"
                        }

                        Logger2.warn(tag, "Network changed, the device has been connected to " + othersVpnMsg)

                        // 2 is stored when isVpnConnected reports true and 3 for any other
                        // connected VPN network; a later run reads 3 to know another VPN was
                        // active earlier.
                        VpnUtil.initialState = if (VpnUtil.isVpnConnected()) {
                            2
                        } else {
                            3
                        }
                        break
                    }
                    retryCount++
                }

                // retryCount reaches 3 only when no check found a VPN network, because a hit
                // breaks out early. Example: run A sees another VPN and stores 3. Run B then finds
                // none in three checks, sees 3, tests the restart conditions and stores 1 either
                // way.
                if (retryCount >= 3) {
                    if (VpnUtil.initialState == 3) {
                        Logger2.warn(tag, "Network changed, the device is disconnected from another vpn service")

                        // A restart needs Android 7.0 (API 24) or later and FeatureGate reporting
                        // 9 enabled. It also needs web guard on with a category and a filtered
                        // app, the VPN neither connected nor transitioning, and canRestartVpn
                        // agreeing.
                        if (Build.VERSION.SDK_INT >= 24 && FeatureGate.isEnabled(9, ctx)
                                && CategorySelection.isAnyEnabled() && !VpnUtil.isVpnConnected()
                                && !VpnUtil.isTransitioning() && VpnUtil.getFilteredApps(ctx).size > 0
                                && CategorySelection.isWebGuardOn() && AppUtils.canRestartVpn(ctx)) {
                            val restartMsg = "Network changed, restart vpn service ..."
                            Logger2.print(restartMsg)

                            VpnAgentActivity.launch(ctx, true)
                        }
                    }

                    VpnUtil.initialState = 1

                    Logger2.verbose(tag, "Network changed, the device is not connected to a vpn service")
                }
            }
            2 -> (target as PowerSaveTask).execute()
            3 -> {
                try {
                    val task = target as AlertViews
                    // When check mode or scheduled sync is off, this pass does nothing and the
                    // timer keeps running.
                    if ((task.settings as LorvoViaSettings).isLorvoViaCheckMode()
                            && (task.settings as LorvoViaSettings).isScheduleSyncEnabled()) {
                        // updateLorvoViaState takes the same lock, so the two timer kinds never
                        // change these settings at the same time.
                        synchronized(LorvoViaSettings.LOCK) {
                            // Closer mode 5 is set first, and kind 5 re-enables Wi-Fi only while
                            // the mode is 1.
                            WifiCloserSettings.getInstance().setCloserMode(5)
                            // Wi-Fi is turned off only when the stored orginal_wifi flag is true,
                            // and the started status is saved before Wi-Fi is disabled.
                            if (((task.settings as LorvoViaSettings).mmkv as MMKV).getBoolean("orginal_wifi", false)) {
                                val context = task.context as Context

                                if (ConnectivityUtils.isWifiEnabled(context)) {
                                    Dispatcher.getInstance().saveStatus("wifi", AppStatus.started)
                                }

                                if (ConnectivityUtils.isWifiEnabled(context)) {
                                    ConnectivityUtils.disableWifi(context)
                                }
                            }
                        }

                        // The timer is cancelled after this pass so the check does not repeat.
                        // task.timer may be null, in which case nothing is cancelled.
                        val timer = task.timer as Timer?
                        if (timer != null) {
                            timer.cancel()
                        }
                    }
                } catch (e: Exception) {
                    // Any failure, including a failed cast, is printed and swallowed, because an
                    // exception escaping run would end the Timer thread.
                    e.printStackTrace()
                }
            }
            4 -> this.updateLorvoViaState()
            5 -> {
                val holder = target as PayloadHolder
                if ((SettingsProvider.get(holder.first as Context).prefs as MMKV).getBoolean("fun_is_smart_wifi_check", false)) {
                    // When isNonCesspMode is true the screen counts as on without asking
                    // PowerManager.
                    val isScreenOn = if (SecurityHelper.isNonCesspMode()) {
                        Logger2.debug("a", "checkScreenState() - Global build does not need to check screen state, always return true")
                        true
                    } else {
                        val powerManager = (holder.first as Context).getSystemService("power") as PowerManager
                        powerManager.isScreenOn
                    }

                    // Wi-Fi is restored only with the screen on and closer mode 1; the stopped
                    // status is saved even if Wi-Fi is already on.
                    if (isScreenOn && WifiCloserSettings.getInstance().closerMode == 1) {
                        val context = holder.first as Context
                        Dispatcher.getInstance().saveStatus("wifi", AppStatus.stopped)
                        if (ConnectivityUtils.isWifiDisabled(context)) {
                            ConnectivityUtils.enableWifi(context)
                        }
                    }
                }
            }
            6 -> {
                val viewModel = target as ComboPermissionViewModel
                // run executes on the Timer thread, so the update is launched on Dispatchers.Main
                // in viewModelScope, which cancels it once the ViewModel is cleared.
                viewModel.viewModelScope.launch(Dispatchers.Main) { PermissionStateUpdateTask(viewModel).run() }
            }
            else -> {
                val manager = target as SupportLogManager
                try {
                    Logger2.info("TMMSBillingLogger", "timer run, size: " + manager.logBuffer.length)

                    if (manager.logBuffer.length != 0) {
                        // The buffer is swapped for a fresh one before the copied text goes to a
                        // new thread, so later log lines land in the new buffer.
                        val content = manager.logBuffer.toString()
                        manager.logBuffer = StringBuffer()

                        Logger2.debug("TMMSBillingLogger", "store content: $content")

                        Thread(DispatchRunnable(this, content, 19)).start()
                    } else {
                        // An empty buffer at a tick ends the periodic flush; the timer is
                        // cancelled from inside its own task and the reference is cleared.
                        manager.flushTimer.cancel()

                        Logger2.info("TMMSBillingLogger", "log timer canceled.")

                        manager.flushTimer = null
                    }
                } catch (th: Throwable) {
                    th.printStackTrace()
                }
            }
        }
    }

    /**
     * Works only when check mode and scheduled sync are both on. It then applies settings under
     * the shared lock and afterwards restarts the periodic check.
     */
    private fun updateLorvoViaState() {
        val checker = target as AlertViews
        val settings = checker.settings as LorvoViaSettings
        if (settings.isLorvoViaCheckMode() &&
                settings.isScheduleSyncEnabled()) {

            synchronized(LorvoViaSettings.LOCK) {
                val manager = checker.manager as LorvoViaManager

                if (manager.lorvoViaEnabled) {
                    val config = manager.turnOffConfig
                    // With the feature enabled, settings are applied unless a turn-off config
                    // exists, asks to turn Wi-Fi off and the reminder is enabled.
                    if (config == null || !config.shouldTurnOffWifi()
                            || !WifiCloserSettings.getInstance().reminderEnabled) {
                        checker.applySettings()
                    }

                    val turnOffConfig = (checker.manager as LorvoViaManager).turnOffConfig
                    turnOffConfig?.getBooleanProperty("ITEM_TURN_OFF_3G", true)
                } else {
                    checker.applySettings()

                    // When this stored flag is true, the autosync status is saved as stopped and
                    // automatic sync is switched back on if it is off.
                    val autoReset = (settings.mmkv as MMKV).getBoolean("smart_screen_original_autosync", false)

                    if (autoReset) {
                        Dispatcher.getInstance().saveStatus("autosync", AppStatus.stopped)

                        val isAutoSync = ConnectivityUtils.isSyncAutomatic()
                        if (!isAutoSync) {
                            ConnectivityUtils.enableSync()
                        }
                    }
                }
            }

            (checker.manager as LorvoViaManager).startPeriodicCheck()
        }
    }
}
