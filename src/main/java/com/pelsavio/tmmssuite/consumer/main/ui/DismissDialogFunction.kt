/*
 * Maps a fixed action number to a one-argument callback: shared instances with actions 0 to 5
 * dismiss the DialogInterface passed in, and the one with action 6 only reads its argument as a
 * Number.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import android.content.DialogInterface

internal class DismissDialogFunction private constructor(val action : Int) : (Any?) -> Unit {
    companion object {
        @JvmField val dismissFirst = DismissDialogFunction(0)
        @JvmField val dismissSecond = DismissDialogFunction(1)
        @JvmField val dismissThird = DismissDialogFunction(2)
        @JvmField val dismissFourth = DismissDialogFunction(3)
        @JvmField val dismissFifth = DismissDialogFunction(4)
        @JvmField val dismissSixth = DismissDialogFunction(5)
        @JvmField val dismissSeventh = DismissDialogFunction(6)
    }

    /**
     * An argument of the wrong type for the action makes the cast throw ClassCastException.
     */
    override fun invoke(dialog: Any?) {
        when (action) {
            0, 1, 2, 3, 4, 5 -> (dialog as DialogInterface).dismiss()
            // takes an Int and ignores it
            else -> (dialog as Number).toInt()
        }
    }
}
