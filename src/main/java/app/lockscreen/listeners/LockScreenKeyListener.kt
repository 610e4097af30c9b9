package app.lockscreen.listeners

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import com.pelsavio.tmmssuite.util.PINView

/**
 * Enter on AppLockScreenView's inputs, as ApplockKeyListener does for the OIDC view: mode 0 checks
 * the PIN, any other mode the account password. The event is never consumed.
 */
class LockScreenKeyListener(private val owner: AppLockScreenView, private val mode: Int) : View.OnKeyListener {

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            if (mode == 0) {
                owner.pinController.verifyPin((owner.viewHolder.pinView as PINView).text.toString())
            } else {
                owner.pinController.verifyPassword((owner.viewHolder.passwordEdit as EditText).text.toString(), true)
            }
        }
        return false
    }
}
