package app.permission

import android.content.DialogInterface

/**
 * Button of the location explanation dialogs (kind 0 the full one, 1 the short one): closes the
 * dialog and goes on with the location request it was given.
 */
class AppListState(private val kind: Int, private val request: Function0<Unit>?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        request?.invoke()
    }
}
