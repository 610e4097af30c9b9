/*
 * Runs one UI step on the lock screen, chosen by the mode fixed at construction. Mode 0 clears and
 * re-enables the pattern view, mode 1 empties the PIN view and resets its text color, and any
 * other mode builds and shows a dialog with a single negative button. As a Runnable it can be
 * posted to a handler or view, not only called directly.
 */
package app.lockscreen.listeners

import android.app.Dialog
import android.os.Build
import android.view.WindowManager
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.util.PINView
import com.pelsavio.tmmssuite.util.PatternView
import app.util.Coordinate
import app.dialog2.DialogBuilder
import app.permission.util.SystemUtils

/**
 * Function:任务执行
 */
class ApplockUiTask(x_owner: ApplockScreenViewOIDC, x_mode: Int) : Runnable {
    val mode: Int
    val owner: ApplockScreenViewOIDC

    init {
        owner = x_owner
        mode = x_mode
    }

    override fun run() {
        when (mode) {
            0 -> {
                // Reset the pattern view
                val userInputThreeLocal = owner.binding.pendingAnimation as PatternView
                @Suppress("UNCHECKED_CAST")
                val cellPattern = userInputThreeLocal.selectedPoints as MutableList<Coordinate>
                // Each point's count is zeroed before the list is cleared, because clear() only
                // drops the references and the Coordinate objects would keep their counts.
                for (selectedCell in cellPattern)
                    selectedCell.count = 0
                cellPattern.clear()
                // postInvalidate, unlike invalidate, only requests a redraw, so it is valid even
                // when this runs off the UI thread.
                userInputThreeLocal.postInvalidate()
                (owner.binding.pendingAnimation as PatternView).isEnabled = true
            }
            1 -> {
                // reset PIN view
                val userInputOneLocal = owner.binding.backgroundOne as PINView
                userInputOneLocal.setText("")
                userInputOneLocal.setTextColor(owner.context.resources
                        .getColor(2131099688))
            }
            else -> {
                // The button press is handled by an ActionClickListener built with 11; the dialog
                // adds no positive button.
                val builder = DialogBuilder(owner.context, 0)
                builder.setTitle(2131888750)
                builder.setMessage(2131886373)
                builder.setNegativeButton(2131887572,
                        ActionClickListener(11))
                val m_alertDialog: Dialog = builder.create()
                //For displaying the dialog on the lockscreen limit the dialog to APPLICATION_OVERLAY.
                if (SystemUtils.canDrawOverlays(owner.context)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        m_alertDialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                    }
                }

                // Below O, the older system alert type is set whether or not overlay permission
                // was checked.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                    m_alertDialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                m_alertDialog.show()
            }
        }
    }
}
