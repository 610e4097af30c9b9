/*
 * Verifies the lock-screen entry when Enter is pressed. Mode 0 reads the password field and calls
 * verifyPassword; any other mode reads the PIN field and calls verifyPin. Only the key-down action
 * triggers it, so one press verifies once rather than again on key up.
 */
package app.lockscreen.listeners

import android.view.KeyEvent
import android.view.View
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.util.PINView
import com.pelsavio.uicomponent.EditTextDisableAutofill

/**
 * Function:处理键盘事件
 */
class ApplockKeyListener(x_owner: ApplockScreenViewOIDC, x_mode: Int) : View.OnKeyListener {

    val mode: Int
    val owner: ApplockScreenViewOIDC

    init {
        owner = x_owner
        mode = x_mode
    }

    override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        val consumedEvent = false
        when (mode) {
            0 -> {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    val passwordStr = (owner.binding.backgroundTwo as EditTextDisableAutofill).text.toString()
                    owner.controller.verifyPassword(passwordStr, true)
                }
            }
            else -> {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
                    val passwordStr = (owner.binding.backgroundOne as PINView).text.toString()
                    owner.controller.verifyPin(passwordStr)
                }
            }
        }
        // This is false even after verifying, so the Enter key is not consumed and still reaches
        // the view's own handling.
        return consumedEvent
    }
}
