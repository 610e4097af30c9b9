/*
 * Closes the dialog and then finishes the owning IntroPricePopActivity when a dialog button is
 * clicked.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.DialogInterface

internal class IntroPriceDismissListener (private val activity: IntroPricePopActivity, private val action: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Both branches run the same steps, so every action value gives this result.
        when (action) {
            0 -> {
                dialog.dismiss()
                activity.finish()
            }

            else -> {
                dialog.dismiss()
                activity.finish()
            }
        }
    }
}
