/*
 * Text-change callbacks for several PIN and account-creation screens, with the integer id choosing
 * which screen the target is cast to. Ids 2 and 3 verify a PIN as soon as the text is exactly four
 * characters long. Ids 4 and above run a two-step set-PIN flow on APPLockPincodeActivity: the
 * first four-character entry is stored, and the second is compared against it. Ids 0 and 1 clear
 * field errors or refresh the password strength indicators for whichever input currently has
 * focus.
 */
package app.account.listeners

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import android.os.Vibrator
import app.lock.ui.PincodeResultRunnable
import app.log.Logger2
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountBaseInfoPageActivity
import com.pelsavio.tmmssuite.consumer.createaccount.ui.CreateAccountPwdPageActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.consumer.parentalControls.page.APPLockPincodeActivity
import app.lock2.AppLockSettings

class PinTextWatcher(
    val target: KeyEvent.Callback,
    val id: Int
) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
        when (id) {
            // Ids 0 and 1 only log here; their real work happens in onTextChanged.
            0, 1 -> Logger2.log("afterTextChanged")
            2 -> {
                // A null Editable counts as length 0, so nothing is verified. Verification fires
                // only at exactly 4 characters, not above.
                val len = s?.length ?: 0
                if (len == 4) {
                    (target as AppLockScreenView).pinController.verifyPin(s.toString())
                }
            }
            3 -> {
                val len = s?.length ?: 0
                if (len == 4) {
                    (target as ApplockScreenViewOIDC).controller.verifyPin(s.toString())
                }
            }
            else -> {
                val self = target as APPLockPincodeActivity
                val input = self.pinView.text.toString()
                // The entry is read from pinView rather than from s, and the flow acts only when
                // exactly four characters are present.
                if (!TextUtils.isEmpty(input) && input.length == 4) {
                    // An empty pinValue marks the first entry, which is stored before code 0 is
                    // posted after 500 ms; any later entry is compared to it. Example: a first
                    // 1234 stores 1234; a second 1234 saves it and finishes the screen; a second
                    // 1243 vibrates and posts code 1.
                    if (TextUtils.isEmpty(self.pinValue)) {
                        // First entry: store value
                        self.pinValue = input
                        self.handler.postDelayed(
                            PincodeResultRunnable(this, 0),
                            500L
                        )
                    } else if (input == self.pinValue) {
                        // Confirmed same PIN: enable lock
                        AppLockSettings.setLockType(2)
                        val pin = self.pinValue
                        // The confirmed PIN is written under app_lock_credential after the lock
                        // type is set, then self-lock is disabled and the screen closes.
                        val prefs = AppLockSettings.prefs
                        prefs.putString("app_lock_credential", pin)
                        AppLockSettings.setSelfLockDisabled(true)
                        Toast.makeText(self, self.getString(2131887740), Toast.LENGTH_LONG).show()
                        self.finish()
                    } else {
                        // PIN does not match: vibrate
                        val vibrator = self.getSystemService("vibrator") as Vibrator
                        // The mismatch gets the same 500 ms delay as the first entry before its
                        // result runnable runs.
                        vibrator.vibrate(500L)
                        self.handler.postDelayed(
                            PincodeResultRunnable(this, 1),
                            500L
                        )
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        when (id) {
            0 -> {
                // no-op
            }
            1 -> Logger2.log("beforeTextChanged")
            2, 3 -> {}
            else -> {
                val self = target as APPLockPincodeActivity
                val input = self.pinView.text.toString()
                // When the field already holds four characters as another edit begins, its text
                // colour is set from a colour resource.
                if (!TextUtils.isEmpty(input) && input.length == 4) {
                    self.pinView.setTextColor(self.resources.getColor(2131099688))
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only ids 0 and 1 react here; other ids ignore the change.
        when (id) {
            0 -> {
                val activity = target as CreateAccountBaseInfoPageActivity
                // Only the first focused field in this order is handled; editing the email field
                // also hides the next button.
                when {
                    activity.emailEdit.isFocused -> {
                        activity.emailErrorView.text = ""
                        activity.nextButtonView.visibility = View.GONE
                    }
                    activity.firstNameEdit.isFocused -> activity.firstNameErrorView.text = ""
                    activity.lastNameEdit.isFocused -> activity.lastNameErrorView.text = ""
                    activity.phoneEdit.isFocused -> activity.phoneErrorView.text = ""
                }
            }
            1 -> {
                Logger2.log("onTextChanged")
                val activity = target as CreateAccountPwdPageActivity
                // The strength indicator is refreshed only for the password field that has focus;
                // an edit while neither field is focused does nothing.
                when {
                    activity.passwordEdit.isFocused -> {
                        CreateAccountPwdPageActivity.updateStrengthIndicator(
                            activity,
                            activity.passwordEdit,
                            activity.passwordErrorIcon,
                            activity.passwordErrorView,
                            activity.passwordStatusIcon
                        )
                    }
                    activity.confirmPasswordEdit.isFocused -> {
                        CreateAccountPwdPageActivity.updateStrengthIndicator(
                            activity,
                            activity.confirmPasswordEdit,
                            activity.confirmErrorIcon,
                            activity.confirmErrorView,
                            activity.confirmStatusIcon
                        )
                    }
                }
            }
        }
    }
}
