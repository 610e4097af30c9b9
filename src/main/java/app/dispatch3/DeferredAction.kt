/*
 * Queues one of seven UI or database actions as a Runnable, chosen by id. Each branch casts
 * argument to the type that its action needs. The type field is reused as that action's integer
 * input: a failure reason, a list Type, a flag, a progress percentage, or an error code. A
 * mismatch between id and argument shows up only as a ClassCastException when run() executes.
 */
package app.dispatch3

import androidx.core.content.res.ResourcesCompat
import app.receiver.DialogDismissListener
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.view.WindowManager
import androidx.room.SharedSQLiteStatement
import com.pelsavio.socialprivacyscanner.presenter.PrivacyResultPresenter
import com.pelsavio.tmmssuite.consumer.main.ui.AccountControlPage
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.consumer.main.ui.MainActivity
import com.pelsavio.tmmssuite.consumer.main.ui.AccountSettingsHelper
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl
import app.fraud.WtpRepository
import app.usage.db.DeleteUsageStatement
import app.scan7.ScanManager
import app.log.AppGlobals
import app.log.Logger2
import app.permission.util.SystemUtils
import app.dialog2.DialogBuilder
import strings.StringUtils2
import java.util.Locale

class DeferredAction(
    @JvmField val type: Int,
    @JvmField val id: Int,
    @JvmField val argument: Any?
) : Runnable {

    override fun run() {
        when (id) {
            // For id 0, type is passed on as the font failure reason.
            0 -> (argument as ResourcesCompat.FontCallback).onFontRetrievalFailed(type)
            // For id 1, type is the WtpBWList Type whose rows are deleted.
            1 -> deleteBlockedUrlsByType(argument as WtpRepository, type)
            2 -> {
                val notification = argument as Notification
                val systemService = AppGlobals.appContext?.getSystemService(Context.NOTIFICATION_SERVICE)
                val notificationManager = systemService as NotificationManager
                // Posting with a fixed notification id replaces any earlier notification that used
                // the same id rather than stacking new ones.
                notificationManager.notify(52142, notification)
                Logger2.log("Scan Notification notified: " + notification.tickerText)
                // Any nonzero type also resets SystemUtils.notifyMode to 0 after posting.
                if (type != 0) {
                    SystemUtils.notifyMode = 0
                }
            }

            3 -> (argument as PrivacyResultPresenter).updateConcernsRecords(type)
            // Ids 4 and 5 use different overloads; the only differences are where the context
            // comes from and which listener id the dialog gets.
            4 -> alertSignOutError(argument as AccountControlPage, type)
            5 -> alertSignOutError(argument as AccountSettingsHelper, type)
            6 -> {
                val activity = argument as MainActivity
                // The progress update runs only while a scan is active and below 100. For example,
                // type 42 sets the ring to 42 and the text to "42%", while type 100 changes
                // nothing.
                if (ScanManager.isScanning() && type < 100) {
                    activity.progressRing!!.setMainProgress(type)
                    activity.progressPercentText.setText(String.format(Locale.getDefault(), "%d%%", type))
                    synchronized(activity) {
                    }
                }
            }

            else -> {

                // Every id outside 0 to 6 lands here and expects the lock screen view as its
                // argument.
                fun showSignOutError(activity: ApplockScreenViewOIDC) {
                    val activityContext = activity.context
                    val dialogBuilder =
                        DialogBuilder(activity.context, 0).apply {
                            setTitle(2131888750)
                            // The error code is appended without a prefix. For example, type 7
                            // ends the message with "ERROR_CODE: 7".
                            message = StringUtils2.buildMessage(
                                activityContext.getString(2131887475),
                                "\n\nERROR_CODE: "
                            ).append(type).toString()
                            setNegativeButton(
                                2131887572, ActionClickListener(10)
                            )
                        }
                    val dialog = dialogBuilder.create()
                    // On API 26 and above, the overlay window type is set only when overlay
                    // permission is granted. Below 26, the system alert type is always set.
                    if (SystemUtils.canDrawOverlays(activity.context) && Build.VERSION.SDK_INT >= 26) {
                        dialog.window?.run {
                            setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                        }
                    }
                    if (Build.VERSION.SDK_INT < 26) {
                        dialog.window?.run {
                            setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                        }
                    }
                    dialog.show()
                }

                showSignOutError(argument as ApplockScreenViewOIDC)
            }

        }
    }

    // Deletes the WTP list entries of the given type in one transaction
    private fun deleteBlockedUrlsByType(repository: WtpRepository, code: Int) {
        val store = repository.dataStore
        val database = store.database as WtpDataBase_Impl
        // Room's check that the thread is not inside a suspending transaction runs before the
        // blocking transaction starts.
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = store.deleteBWItemStatement as DeleteUsageStatement
        // The shared statement must be released in the finally block so it can be reused. If
        // execute throws, endTransaction rolls back because setTransactionSuccessful was never
        // reached.
        val sqliteStatement = statement.acquire()
        sqliteStatement.bindLong(1, code.toLong())
        database.beginTransaction()
        try {
            sqliteStatement.execute()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            statement.release(sqliteStatement)
        }
    }

    private fun alertSignOutError(page: AccountControlPage, code: Int) {
        val signOutErrMsg = page.applicationContext.getString(2131887475)
        showOkAlert(page, signOutErrMsg, code, 18)
    }

    private fun alertSignOutError(page: AccountSettingsHelper, code: Int) {
        val context = page.activity
        val signOutErrMsg = context.getString(2131887475)
        showOkAlert(context, signOutErrMsg, code, 21)
    }

    private fun showOkAlert(context: Context, msg: String, code: Int, listenerId: Int) {
        val builder: DialogBuilder = DialogBuilder(context)
        builder.setTitle(2131888750)
        // Unlike the lock screen dialog, the code carries a SIGN_OUT_ prefix. For example, code 3
        // ends the message with "ERROR_CODE: SIGN_OUT_3".
        builder.message = StringUtils2.buildMessage(msg, "\n\nERROR_CODE: SIGN_OUT_").append(code).toString()
        builder.setNegativeButton(
            2131887572,
            DialogDismissListener(listenerId)
        )
        builder.create().show()
    }
}
