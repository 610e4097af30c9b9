/*
 * Maps a dialog button press to an action chosen by the type fixed at construction; which button
 * was pressed is ignored. Types 0 and 2 dismiss the dialog, open system accessibility settings and
 * show a hint toast. Type 1 opens overlay permission settings. Type 3 and every higher or unknown
 * type record a payment popup action and then open the subscriptions page, differing only in the
 * status label sent to the tracker.
 */
package app.permission

import com.pelsavio.tmmspersonal.R

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.widget.Toast
import app.license.PaymentStatusManager
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

class DialogActionListener(val context: Context, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (type){
            0->{
                // The dialog is dismissed before the app leaves for settings; type 1 leaves it
                // open.
                dialog?.dismiss()
                try {
                    val SUBACTION_ACCESSIBILITY = Settings.ACTION_ACCESSIBILITY_SETTINGS
                    val intent = Intent(SUBACTION_ACCESSIBILITY)
                    // NEW_TASK allows this to start from a non-Activity context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    Toast.makeText(
                        context.applicationContext,
                        context.resources.getString(R.string.toast_find_scamproof_and_retrn),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    // Any failure, including no settings screen being available, is logged with
                    // the action name and swallowed, and the toast is then skipped.
                    Logger2.log("go to setting exception: " + Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    e.printStackTrace()
                }
            }
            1->{
                AllowPermissionsActivity.openOverlayPermissionSettings(context)
            }
            2->{
                dialog?.dismiss()
                try {
                    // No NEW_TASK flag is added here, so this path needs an Activity context; from
                    // any other context startActivity throws and the catch below logs it.
                    context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
                    Toast.makeText(
                        context.applicationContext,
                        context.resources.getString(R.string.toast_find_scamproof_and_retrn),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                    Logger2.log("go to setting exception: " + Settings.ACTION_ACCESSIBILITY_SETTINGS)
                    e.printStackTrace()
                }
            }
            3->{
                // The tracker is built from the global app context, not the context passed to this
                // listener; the event is recorded before the dialog is dismissed.
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackPaymentStatusPopupAction("account_hold", "fix_now")
                dialog?.dismiss()
                PaymentStatusManager.openSubscriptionsPage(context)
            }
            else->{
                // Every type other than 0 to 3 lands here and is recorded as "paused".
                FireBaseTracker.getInstance(AppGlobals.appContext)
                    .trackPaymentStatusPopupAction("paused", "fix_now")
                dialog?.dismiss()
                PaymentStatusManager.openSubscriptionsPage(context)
            }

        }
    }
}
