/*
 * Handles dialog keys for IntroPricePopActivity, closing both the dialog and the activity on
 * search or back.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.DialogInterface
import android.view.KeyEvent

internal class IntroPriceKeyListener(private val activity: IntroPricePopActivity, private val action: Int) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Each action value runs the same check. The event's action is not tested, so the first
        // search or back event closes the dialog and finishes the activity, and true consumes it;
        // false passes every other key on to the dialog's normal handling.
        when (action) {
            0 -> {
                if (event.keyCode == KeyEvent.KEYCODE_SEARCH || event.keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    activity.finish()
                    return true
                }
                return false
            }

            else -> {
                if (event.keyCode == KeyEvent.KEYCODE_SEARCH || event.keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss()
                    activity.finish()
                    return true
                }
                return false
            }
        }
    }
}
