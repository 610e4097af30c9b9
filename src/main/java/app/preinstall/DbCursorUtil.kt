package app.preinstall

import android.view.KeyEvent
import android.view.View

/**
 * Key listener of the pre-install result popup: the back key closes the popup.
 */
class DbCursorUtil : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false
        }
        if (event.action == KeyEvent.ACTION_UP) {
            PreInstallPopup.dismissPopup()
        }
        return true
    }
}
