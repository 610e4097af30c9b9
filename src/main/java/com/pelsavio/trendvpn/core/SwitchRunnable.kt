/*
 * Runs one of several unrelated jobs picked by an integer code, casting the single payload to
 * whatever type that job expects, so a payload of the wrong type for its code fails with
 * ClassCastException. The jobs range from UI actions to clearing a database table inside a
 * transaction, counting recent call history and posting the totals back through a handler, waking
 * a selector, and wiring up the scanning engine and its event subscriptions. No state is shared
 * between branches except through the payload objects and the global singletons they touch. Any
 * code outside 0 to 15 falls to the last branch, which expects a CallBlockTools.
 */
package com.pelsavio.trendvpn.core

import android.bluetooth.BluetoothAdapter
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.B1_2
import com.pelsavio.callblock.database.CallDataBase_Impl
import com.pelsavio.callblock.ui.CallDialerActivity
import com.pelsavio.notificationcenter.ui.NotificationCenterActivity
import com.pelsavio.tmmssuite.antimalware.ui.calmerix.SafeInstaller
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.TmmsSuiteConsumerApplication
import com.pelsavio.tmmssuite.consumer.parentalControls.page.FingerprintTutorialActivity
import com.pelsavio.tmmssuite.wifisecurity.internel.database.WifiDataBase_Impl
import org.angmarch.views.NiceSpinner
import kotlin.jvm.internal.Ref
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.evrivo.ui.EvriVoLauncherFragment
import app.lock.PatternUpdateManager
import app.background.TimeoutCountDownTimer
import app.lockscreen.listeners.FingerprintLockController
import app.lockscreen.listeners.LockScreenListener
import app.callblock2.CallBlockTools
import app.melrebex.ClearQuery
import app.callblock.CallManagerHolder
import app.callblock.DefaultCallBlockProvider
import app.callblock.CallHistoryStore
import app.callblock.CallBlockUtil
import app.callblock.listeners.CallBlockFragment
import app.callblock.listeners.DialerUpdateTask
import app.callblock.event.NumberGroup
import org.greenrobot.eventbus.EventBus
import app.notification.NotificationDispatcher
import app.noticenter.NotificationEntry
import app.dispatch.ComparatorFactory
import app.log.AppGlobals
import app.log.Logger2
import app.task4.AppConstants
import app.guard.SecurityHelper
import app.util.AppUtils
import app.pkginfo.InstalledPackage
import app.pkginfo.PackageIdentity
import app.scan7.ScanDataStore
import app.scan7.ScanEventHandler
import scan.ScanLoadJob
import app.scan7.ScanManager
import app.pkg2.FileEvent
import scanconfig.ScanSettings
import app.task2.TaskRunnable
import app.billing.ActionCallback
import app.hub2.FactoryFunction
import hub.ForcedUpgradeState
import app.hub2.ReceiverRegistrar
import app.callback.ScamPatternHelper
import app.net.frame.SelectorWrapper
import app.wifi.db.TrackerRepository
import app.background2.SupportLogCollector
import app.lock4.SupportLogManager
import app.prefs.PrefsHolder
import app.logging.DefaultLogger
import cache.BoundedCache
import tls.platform.AppScope
import ui.callbacks.CenterOnViewListener
import popup.TipPopupWindow

/**
 * Runs one of several small tasks, chosen by [taskType], on [payload].
 */
class SwitchRunnable(val payload: Any, val taskType: Int) : Runnable{

    /**
     * The caller decides which thread this runs on; branches 6 and 7 hand their UI work to
     * runOnUiThread or a main handler, while branches that touch views directly need to run on the
     * main thread.
     */
    override fun run() {
        // Every branch begins with an unchecked cast of payload, so the code and the payload type
        // must be chosen together by whoever builds this runnable.
        when (taskType) {
            // The tunnel is rebuilt with the current lockdown state, then native processing restarts.
            0 -> { val s = payload as ContentShieldService; s.mTunFd = s.startVPN(s.getMBuilder()); if (s.mTunFd == null) throw Exception("Failed to create VPN tunnel"); s.startJni() }
            // Resetting progress to 0 before playing makes each run replay the animation from its
            // start; a null image skips both calls.
            1 -> { val t = payload as EvriVoLauncherFragment; t.imgTopImage?.run { setProgress(0.0f); playAnimation() } }
            // The check-and-set of paused under the lock on scope lets only the first caller
            // through until paused is cleared elsewhere, and the return leaves run entirely; a
            // null scope throws. Any earlier timer is cancelled and dropped before a new one is
            // stored and started, so this branch never leaves two of its timers running.
            2 -> { val t = payload as PatternUpdateManager; synchronized(t.scope!!) { if (t.paused) return; t.paused = true }; (t.requests as TimeoutCountDownTimer?)?.let { it.cancel(); t.requests = null }; val timer = TimeoutCountDownTimer(t); t.requests = timer; timer.start() }
            3 -> ((payload as FingerprintLockController).container as LockScreenListener).setFingerprintEnabled2(true)
            // The table is cleared with a reusable statement inside a transaction: endTransaction
            // commits only if setTransactionSuccessful was reached and otherwise rolls back, and
            // the statement is released in the finally block even when execute throws.
            4 -> { val t = payload as CallBlockTools; val db = t.database as CallDataBase_Impl; db.assertNotSuspendingTransaction(); val query = t.recordDao as ClearQuery; val s = query.acquire(); db.beginTransaction(); try { s.execute(); db.setTransactionSuccessful() } finally { db.endTransaction(); query.release(s) } }
            5 -> (payload as FingerprintTutorialActivity).finish()
            // TextUtils.isEmpty is true for null, so the name is non-null in the first branch. A
            // known contact updates the dialer on the UI thread; an unknown number is instead
            // published alone in a "callout" NumberGroup on the default EventBus.
            6 -> { val a = payload as CallDialerActivity; val c = CallBlockUtil.getContactName(CallDialerActivity.dialedNumber); if (!TextUtils.isEmpty(c)) a.runOnUiThread(DialerUpdateTask(a, c!!, 0)) else { val list = ArrayList<String>(); list.add(CallDialerActivity.dialedNumber); EventBus.getDefault().post(NumberGroup("callout", list)) } }
            // The window runs from exactly 30 days ago up to now: if now is 31 March 14:00, start
            // is 1 March 14:00, because Calendar rolls the day back across the month boundary. The
            // calls figure adds two categories together. On an exception the remaining counters
            // stay at the IntRef default of 0; if the third query fails, for example, totals is
            // already set but calls and sms are 0. The handler post sits outside the try, so
            // results are posted even after a failure.
            7 -> { val t = payload as CallBlockFragment; val totals = Ref.IntRef(); val calls = Ref.IntRef(); val sms = Ref.IntRef(); try { val c = Calendar.getInstance(); val end = c.time.time; c.add(Calendar.DAY_OF_MONTH, -30); val start = c.time.time; val holder = CallManagerHolder.companion; holder.getInstance() as DefaultCallBlockProvider; totals.element = CallHistoryStore.getHistoryInRange(2001, start, end).size; holder.getInstance() as DefaultCallBlockProvider; val blocked = CallHistoryStore.getHistoryInRange(2002, start, end).size; holder.getInstance() as DefaultCallBlockProvider; calls.element = blocked + CallHistoryStore.getHistoryInRange(2003, start, end).size; holder.getInstance() as DefaultCallBlockProvider; sms.element = CallHistoryStore.getHistoryInRange(10, start, end).size } catch (e: Exception) { e.printStackTrace() }; t.mainHandler.post(TaskRunnable(t, totals, calls, sms, 5)) }
            // A permit from wakeupSignal marks this call as the one that must follow up. If
            // another caller already set started, one extra wakeup is enough. Otherwise this call
            // polls the semaphore 100 times for up to 10 ms each whatever the result, so it waits
            // at most about one second, or stops early on interrupt. It then wakes the selector
            // once more, and resetting started in finally lets a later caller take this path
            // again. Every exception is swallowed.
            8 -> { val t = payload as SelectorWrapper; try { val s = t.wakeupSignal; val need = s.tryAcquire(); val selector = t.selector; selector.wakeup(); if (need) { val started = t.started; if (started.getAndSet(true)) { selector.wakeup() } else { try { for (i in 0 until 100) { try { s.tryAcquire(10L, TimeUnit.MILLISECONDS); continue } catch (e: InterruptedException) { break } }; selector.wakeup() } finally { started.set(false) } } } } catch (e: Exception) {} }
            // "input_method" is the same key as Context.INPUT_METHOD_SERVICE; flag 0 requests no
            // special show behaviour, and a null manager skips the call.
            9 -> { val t = payload as View; (t.context.applicationContext.getSystemService("input_method") as InputMethodManager?)?.showSoftInput(t, 0) }
            // Rebuilds the three notification tabs from the entries of the last 90 days
            10 -> { val t = payload as NotificationCenterActivity; if (!t.isFinishing) { val all = NotificationDispatcher.notificationMap; val first = ArrayList<NotificationEntry>(); val second = ArrayList<NotificationEntry>(); val third = ArrayList<NotificationEntry>(); t.todayItems.clear(); t.olderItems.clear(); t.recentItems.clear(); val now = System.currentTimeMillis(); var firstNew = 0; var secondNew = 0; var thirdNew = 0; for (entry in all.entries) { val item = entry.value; if (now - item.createdAt < 7776000000L) { val category = item.type; if (category == 0) { first.add(item); if (item.enabled && item.persistent) firstNew++ } else if (category == 1) { second.add(item); if (item.enabled && item.persistent) secondNew++ } else if (category == 2) { third.add(item); if (item.enabled && item.persistent) thirdNew++ } } }; t.tabIndex = firstNew; t.pageIndex = secondNew; t.selectedCount = thirdNew; if (first.size > 1) first.sortWith(ComparatorFactory(19)); if (second.size > 1) second.sortWith(ComparatorFactory(20)); if (third.size > 1) third.sortWith(ComparatorFactory(21)); t.todayItems.addAll(t.buildItems(first)); t.olderItems.addAll(t.buildItems(second)); t.recentItems.addAll(t.buildItems(third)); t.selectedItems.showItems(t.todayItems); t.pendingItems.showItems(t.olderItems); t.expandedItems.showItems(t.recentItems); t.indicator.updateBadge(0, firstNew, firstNew > 0); t.indicator.updateBadge(1, secondNew, secondNew > 0); t.indicator.updateBadge(2, thirdNew, thirdNew > 0); if (!t.isFiltering) { t.isFiltering = true; var page = 2; if (firstNew > 0) { if (!t.isEditing) { t.isEditing = true; t.trackFragmentStart(1) }; t.tabMode = 1; page = 0 } else if (secondNew > 0) { if (!t.isDeleteMode) { t.isDeleteMode = true; t.trackFragmentStart(2) }; t.tabMode = 2; page = 1 } else if (thirdNew > 0) { if (!t.isSelectAll) { t.isSelectAll = true; t.trackFragmentStart(3) }; t.tabMode = 3 } else { if (!t.isEditing) { t.isEditing = true; t.trackFragmentStart(1) }; t.tabMode = 1; page = 0 }; t.pager.setCurrentItem(page) }; t.pagerAdapter?.notifyDataSetChanged() } }
            // The scan settings are filled from global constants; the timeout is 20000 when
            // isNonCesspMode is true and 30000 otherwise. The two IO jobs are launched after
            // ScanManager.callback is assigned. A nonzero saved scanned count is copied into
            // ScanDataStore and its key removed, so it is restored only once. The package
            // add/remove receiver is registered through ReceiverRegistrar on API 33 and above and
            // directly below that. The file, installed-package and package-identity events are
            // then subscribed on the IO dispatcher.
            11 -> { val t = payload as TmmsBaseApplication; val listener = ScamPatternHelper(t, 3); val appName = AppGlobals.name; val patternUrl = AppConstants.marsPatternUrl; val patternUser = AppConstants.marsPatternUser; val patternPwd = AppConstants.marsPatternPwd; val serverUrl = AppConstants.marsServerUrl; val serverUser = AppConstants.marsServerUser; val serverPwd = AppConstants.marsServerPwd; val timeout = if (SecurityHelper.isNonCesspMode()) 20000 else 30000; val params = AppConstants.marsSdkParams; val patternPath = params["mars_sdk_pattern_path"] as String?; val patternId = params["mars_sdk_pattern_id"] as String?; val settings = ScanSettings(); settings.appName = appName; settings.mPatternUrl = patternUrl; settings.mPatternUser = patternUser; settings.mPatternPwd = patternPwd; settings.mServerUrl = serverUrl; settings.mServerUser = serverUser; settings.mServerPwd = serverPwd; settings.patternPath = patternPath; settings.patternId = patternId; settings.mTimeout = timeout; val boundedCache = BoundedCache(28); ScanManager.callback = listener; AppScope.get().launch(Dispatchers.IO, block = ForcedUpgradeState(2)); AppScope.get().launch(Dispatchers.IO, block = ScanLoadJob(settings)); val store = ScanDataStore.dataStore; if (store.decodeInt("latest_inexact_m_scanned_count_for_restore", 0) != 0) { ScanDataStore.setLatestScannedCount(store.decodeInt("latest_inexact_m_scanned_count_for_restore", 0)); store.removeValueForKey("latest_inexact_m_scanned_count_for_restore") }; val f = IntentFilter(); f.addAction("android.intent.action.PACKAGE_ADDED"); f.addAction("android.intent.action.PACKAGE_REMOVED"); f.addCategory("android.intent.category.DEFAULT"); f.addDataScheme("package"); val receiver = ScanManager.packageReceiver; if (Build.VERSION.SDK_INT >= 33) ReceiverRegistrar.registerScanReceiver(t, receiver, f) else t.registerReceiver(receiver, f); val io = Dispatchers.IO; val handler = ScanEventHandler.fileScanHandler; val hub = ScanManager.dispatcher; hub.subscribe(eventType = FileEvent::class.java, context = io, onEvent = handler); hub.subscribe(eventType = InstalledPackage::class.java, context = Dispatchers.IO, onEvent = ScanEventHandler.packageScanHandler); hub.subscribe(eventType = PackageIdentity::class.java, context = Dispatchers.IO, onEvent = ActionCallback(t, listener, 9)); ScanManager.cache = boundedCache; SafeInstaller.instance = FactoryFunction; BluetoothAdapter.getDefaultAdapter() }
            // Only NullPointerException is caught, so any other failure while zipping escapes
            // before the log line and leaves "tmms_crashed" set; after a caught NPE the flag is
            // still cleared.
            12 -> { val t = payload as TmmsSuiteConsumerApplication; try { SupportLogManager.DEBUG = false; SupportLogCollector().apply { context = t.getApplicationContext(); zipLogs(102) } } catch (e: NullPointerException) { e.printStackTrace() }; Logger2.log("finish save crash debug log file to zip"); PrefsHolder.prefs.putBoolean("tmms_crashed", false) }
            // The log buffer is cleared first; the wifi database table is then emptied with the
            // same transaction and statement-release pattern as branch 4.
            13 -> { val t = payload as TrackerRepository; DefaultLogger.buffer.clear(); val views = t.alertViews; val db = views.database as WifiDataBase_Impl; db.assertNotSuspendingTransaction(); val query = views.clearQuery as ClearQuery; val s = query.acquire(); db.beginTransaction(); try { s.execute(); db.setTransactionSuccessful() } finally { db.endTransaction(); query.release(s) } }
            14 -> (payload as NiceSpinner).showDropDown()
            // The popup opens under the anchor view, shifted down by 10 dp converted to pixels for
            // the current screen. The arrow is positioned only after its next layout pass, through
            // a global layout listener. Any exception, including a failed cast, is printed and
            // ignored.
            15 -> { val t = payload as B1_2; val t2 = t.b as View?; try { val t0 = t.e as TipPopupWindow; t0.showAsDropDown(t2, 0, AppUtils.dpToPx(AppGlobals.appContext, 10.0f)); val arrow = t.g as ImageView; arrow.viewTreeObserver.addOnGlobalLayoutListener(CenterOnViewListener(t2, arrow, 0)) } catch (e: Exception) { e.printStackTrace() } }
            else -> { val t = payload as CallBlockTools; val t2 = t.database as View?; try { val t0 = t.blockDao as TipPopupWindow; t0.showAsDropDown(t2, 0, AppUtils.dpToPx(AppGlobals.appContext, 10.0f)); val arrow = t.statsDao as ImageView; arrow.viewTreeObserver.addOnGlobalLayoutListener(CenterOnViewListener(t2, arrow, 2)) } catch (e: Exception) { e.printStackTrace() } }
        }
    }
}
