package app.lockscreen.listeners

import android.view.View
import android.widget.EditText
import app.lock2.AppLockSettings
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView

/**
 * Clicks of AppLockScreenView, as ApplockClickListener does for the OIDC view. Mode 0 is the
 * forgot-password link, mode 1 the password unlock button, any other mode the top bar of a lock
 * over this app's own screens.
 */
class LockScreenClickListener(private val owner: AppLockScreenView, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                // The account password is reset on the web; a PIN or pattern is reset after the
                // account password is entered in the dialog.
                if (AppLockSettings.getLockType() == 0) {
                    AppLockScreenView.openForgetPassword(owner)
                } else {
                    owner.showPasswordDialog()
                }
            }
            1 -> owner.pinController.verifyPassword((owner.viewHolder.passwordEdit as EditText).text.toString(), true)
            else -> owner.pinController.onMaskClicked()
        }
    }
}
