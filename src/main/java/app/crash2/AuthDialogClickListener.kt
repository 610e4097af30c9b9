/*
 * Reacts to a button in a dialog shown over the auth activity; the action number given at
 * construction, not the clicked button index, decides the outcome.
 */
package app.crash2

import android.content.DialogInterface
import android.content.Intent
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicense
import com.pelsavio.tmmssuite.sso.AppAuthHandleActivity
import app.coroutine.EventBus
import app.coroutine.EventBusHolder

class AuthDialogClickListener(private val activity: AppAuthHandleActivity,private val action: Int): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        with(activity) {
            when (action) {
                // Action 0 closes the dialog, hides the progress dialog and finishes the activity;
                // TokenRequestCallback uses it for its error dialog's OK button.
                0 -> {
                    di.dismiss()
                    dismissProgressDialog(true)
                    finish()
                }
                1 -> {
                    di.dismiss()
                    proceedToNextPage(2, false)
                    val intent = Intent(activity, TransferLicense::class.java)
                    activity.startActivity(intent)
                }
                // Action 2 subscribes a new CheckedChangeListener to the shared event bus before
                // closing.
                2 -> {
                    EventBus.subscribe(EventBusHolder.get(), CheckedChangeListener())
                    di.dismiss()
                    finish()
                }
                else -> {
                    finish()
                }
            }
        }

    }

}
