package dialog.listeners

import android.content.DialogInterface
import android.view.KeyEvent
import app.guard.SecurityHelper

/**
 * Listener shared by several dialogs; kind tells which dialog it serves.
 * - 0: dismissing the device-lock prompt lets SecurityHelper show it again.
 * - 2: dismissing the SIM prompt lets SecurityHelper show it again.
 * - 4: as key listener, Back is swallowed so the dialog stays until a button is chosen.
 * As click listener every kind dismisses the dialog.
 */
class DialogListener(private val kind: Int) :
    DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, DialogInterface.OnClickListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> SecurityHelper.lockDialogShown = false
            2 -> SecurityHelper.simDialogShown = false
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean =
        kind == 4 && keyCode == KeyEvent.KEYCODE_BACK

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
