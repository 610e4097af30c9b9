/*
 * Runs one of many small tasks, picked by a mode number, against two untyped operands. Each branch
 * casts the operands to the types its mode expects, so a wrong pairing fails with
 * ClassCastException. The operands' roles depend on the mode; mode 16, for one, takes the Intent
 * in obj2 and the activity in ref. Some modes hand work to another thread: mode 2 decodes a bitmap
 * and posts a mode 3 instance to the view's thread. Others wrap Room writes in transactions or
 * signal a Semaphore or CountDownLatch so that a waiting thread can go on.
 */
package com.pelsavio.socialprivacyscanner.core.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.SQLException
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import androidx.room.SerialExecutor
import androidx.viewpager.widget.ViewPager
import app.callblock.listeners.DialerUpdateTask
import app.callblock2.AppExecutors
import app.callhistory.CallHistoryEntry
import app.lock.ui.WebsiteFilterFragment
import app.lock4.SupportLogManager
import app.log.Logger2
import app.monitor.BillingCheckManager
import app.prefs.PrefsHolder
import app.scan.DispatchFunction
import app.task2.BackgroundTask
import app.usage.db.DataFetcher
import app.logging.DefaultLogger
import app.wifi.db.TrackerRepository
import wtpentity.CacheEntry
import wifihistory.WifiHistoryRecord
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.ForcedSender
import com.pelsavio.callblock.database.CallDataBase_Impl
import com.pelsavio.callblock.ui.CallDialerActivity
import com.pelsavio.tmmssuite.consumer.MainService
import com.pelsavio.tmmssuite.consumer.main.ui.SettingsActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenFingerprintView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.wifisecurity.internel.database.WifiDataBase_Impl
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore

/**
 * Runnable that runs one of several small tasks, chosen by [mode], on the two operands [obj2] and [ref].
 */
class DispatchRunnable(@JvmField val obj2: Any?, @JvmField val ref: Any?, @JvmField val mode: Int) : Runnable {

    /**
     * Puts the view in obj2 and the path in ref under mode 2, so run() decodes the file and then
     * shows it.
     */
    constructor(path: String?, imageView: ImageView) : this(imageView, path, 2)

    /**
     * Modes 12 to 15, and any value below 0 or above 25, have no branch of their own and fall into
     * the else branch.
     */
    override fun run() {
        when (this.mode) {
            // The same controller is passed both as receiver and as the first argument, with ref
            // as the string argument.
            0 -> (obj2 as TwitterPatternController.TwitterPrivacy).let { it.runDelayedProcess(it, ref as String) }
            1 -> {
                val inputMethodManager = obj2 as InputMethodManager
                inputMethodManager.showSoftInput(ref as EditText?, 1)
            }
            2 -> {
                // Decoding runs on whichever thread calls run() and yields null for an unreadable
                // or null path. The bitmap then goes to the view's own thread as a mode 3 task,
                // because views may be touched only there.
                val bitmap = BitmapFactory.decodeFile(ref as String?)
                val imageView = obj2 as ImageView
                imageView.post(DispatchRunnable(imageView, bitmap, 3))
            }
            // A null bitmap clears the image, since setImageBitmap accepts null.
            3 -> {
                (obj2 as ImageView).setImageBitmap(ref as Bitmap?)
            }
            4 -> {
                val token = ref as String?
                val activity: Activity = obj2 as SettingsActivity
                try {
                    // The token reaches the dialog through its argument bundle under the key
                    // "token". A failure to show the dialog is printed, not thrown.
                    val bundle = Bundle()
                    bundle.putString("token", token)
                    activity.showDialog(1011, bundle)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            5 -> {
                // ref is the queued command and obj2 is the executor that owns the queue.
                val command = ref as Runnable
                val executor = obj2 as SerialExecutor
                // The finally block makes scheduleNext() run even when the command throws.
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            6 -> {
                val appLockScreenFingerprintView = obj2 as AppLockScreenFingerprintView
                val intent = ref as Intent
                // The activity is started from the application context, not from the view's own
                // context.
                appLockScreenFingerprintView.context.applicationContext.startActivity(intent)
            }
            7 -> {
                val appLockScreenView = obj2 as AppLockScreenView
                val dispatchFunction = ref as DispatchFunction
                // pendingFlag limits the function to one run per view: the first run sets it, no
                // branch here clears it, and later runs do nothing.
                if (!appLockScreenView.pendingFlag) {
                    appLockScreenView.pendingFlag = true
                    dispatchFunction.invoke()
                }
            }
            8 -> {
                val applockScreenViewOIDC = obj2 as ApplockScreenViewOIDC
                val dispatchFunction = ref as DispatchFunction
                // Same run-once guard as mode 7, applied to the OIDC lock screen view.
                if (!applockScreenViewOIDC.pendingFlag) {
                    applockScreenViewOIDC.pendingFlag = true
                    dispatchFunction.invoke()
                }
            }
            9 -> {
                val record = ref as CallHistoryEntry
                val callDao = (obj2 as AppExecutors).helper
                val database: RoomDatabase = callDao.database as CallDataBase_Impl
                // Room throws here when the thread is already inside a suspending transaction.
                database.assertNotSuspendingTransaction()
                database.beginTransaction()
                try {
                    (callDao.callDao as DataFetcher).insert(record)
                    // Without this mark, endTransaction() rolls the insert back. That is also what
                    // happens when insert throws.
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            }
            10 -> {
                val callDao = (obj2 as AppExecutors).helper
                val database: RoomDatabase = callDao.database as CallDataBase_Impl
                database.assertNotSuspendingTransaction()
                // The shared statement is acquired once and returned in the finally block, so it
                // goes back to Room even when the update throws.
                val keyStatement: SharedSQLiteStatement = app.melrebex.ClearQuery(database, 13)
                val statement = keyStatement.acquire()
                // A null key is bound as SQL NULL, because bindString rejects null.
                val key = ref as String?
                if (key == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, key)
                }
                database.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                    keyStatement.release(statement)
                }
            }
            11 -> {
                val websiteFilterFragment = obj2 as WebsiteFilterFragment
                Logger2.info(WebsiteFilterFragment.TAG, "showHint, reason: " + (ref as String))
                try {
                    websiteFilterFragment.showHintOverlay(websiteFilterFragment.computeHoleRect())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            16 -> {
                val callDialerActivity = ref as CallDialerActivity
                // The operand roles are swapped here. A null intent or a null data Uri skips the
                // query, and the case is logged as a null cursor.
                val intent = obj2 as Intent?
                val data: Uri? = intent?.data
                val projection = arrayOf("data1")
                val query: Cursor? = if (data != null) callDialerActivity.contentResolver.query(data, projection, null, null, null) else null
                // Only data1 from the first row is read. The UI update goes through runOnUiThread
                // because this code need not run on the main thread.
                if (query != null && query.moveToFirst()) {
                    val string = query.getString(query.getColumnIndex("data1"))
                    Logger2.debug("CallDialerActivity", "onActivityResult pick number : " + string)
                    callDialerActivity.runOnUiThread(DialerUpdateTask(callDialerActivity, string, 1))
                } else if (query == null) {
                    Logger2.warn("CallDialerActivity", "onActivityResult cursor is null ")
                } else {
                    Logger2.warn("CallDialerActivity", "onActivityResult cursor moveToFirst false ")
                }
            }
            17 -> {
                // From API 28 an async handler is used; its messages are not held back by
                // synchronous barriers on the main looper.
                val handler: Handler = if (Build.VERSION.SDK_INT >= 28) Handler.createAsync(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                // Math.max(1000, 1) is always 1000, so the random part is 0 to 999 and the task
                // starts 5000 to 5999 ms later, for example 5000 + 437 = 5437 ms.
                val extraDelay = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(BackgroundTask(ref as Context, 6), (extraDelay + 5000).toLong())
            }
            // The semaphore is released only after the runnable returns, so a thread that acquires
            // it waits for this work to finish.
            18 -> {
                (obj2 as Runnable).run()
                (ref as Semaphore).release()
            }
            19 -> {
                val message = ref as String?
                Logger2.warn("purchase-log", message)
                var writer: BufferedWriter? = null
                try {
                    // The purchase directory is created on first use. The file is then opened in
                    // append mode, so each message adds to the earlier ones.
                    val file = File(SupportLogManager.getLogDir() + "/files/purchase/")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    val file2 = File(SupportLogManager.getLogDir() + "/files/purchase/purchase_flow.txt")
                    if (!file2.exists()) {
                        file2.createNewFile()
                    }
                    // The write is skipped if the file still does not exist after createNewFile().
                    // Errors are printed, and the writer is closed in the finally block.
                    if (file2.exists()) {
                        writer = BufferedWriter(FileWriter(file2, true))
                        writer.write(message)
                        writer.flush()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (writer != null) {
                        try {
                            writer.close()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Removes the view synchronously, unlike removeView().
            20 -> (obj2 as WindowManager).removeViewImmediate(ref as View?)
            21 -> {
                val signInPager = obj2 as ViewPager
                val pager = ref as ViewPager
                // Copies ref's page position onto obj2 without the smooth-scroll animation.
                signInPager.setCurrentItem(pager.currentItem, false)
            }
            22 -> {
                val sender = obj2 as app.transport2.ThrottledReportSender
                try {
                    // sendBlocking holds the current thread until the transport's pending events
                    // are sent at the highest priority. Only after that does the latch count down.
                    ForcedSender.sendBlocking(sender.transport, Priority.HIGHEST)
                } catch (e: SQLException) {
                    // ignored; the latch is released either way
                }
                (ref as CountDownLatch).countDown()
            }
            23 -> {
                val mainService = obj2 as MainService
                val enabled = PrefsHolder.isEnabled()
                // The launch result is stored on the service, using the enabled flag as read from
                // prefs at this moment.
                mainService.billingCheck = BillingCheckManager.launch(mainService, ref as String?, enabled)
            }
            24 -> {
                val trackerRepository = obj2 as TrackerRepository
                val cacheEntry = ref as CacheEntry
                // The save goes straight through the DAO, with no explicit transaction opened
                // here.
                trackerRepository.dao.saveEntry(cacheEntry)
            }
            25 -> {
                val trackerRepository = obj2 as TrackerRepository
                val wifiHistoryRecord = ref as WifiHistoryRecord
                // Same direct DAO save as mode 24, for a Wi-Fi history record.
                trackerRepository.dao.saveWifiEntry(wifiHistoryRecord)
            }
            else -> {
                // Runs the DAO's shared key statement inside a transaction, with ref bound as its
                // single argument.
                val trackerRepository = obj2 as TrackerRepository
                val wifiDao = trackerRepository.dao
                val database: RoomDatabase = wifiDao.database as WifiDataBase_Impl
                database.assertNotSuspendingTransaction()
                val keyStatement: SharedSQLiteStatement = wifiDao.keyStatement as SharedSQLiteStatement
                val statement = keyStatement.acquire()
                val key = ref as String?
                if (key == null) {
                    statement.bindNull(1)
                } else {
                    statement.bindString(1, key)
                }
                database.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                    keyStatement.release(statement)
                }
                // The key leaves the in-memory trustedBssids collection only after the transaction
                // ends. If the update throws, this line is never reached.
                DefaultLogger.trustedBssids.remove(key)
            }
        }
    }
}
