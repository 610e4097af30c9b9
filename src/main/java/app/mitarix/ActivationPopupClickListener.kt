/*
 * Click listener that opens InputAKActivity with the stored context and then dismisses the popup
 * it was given; mode 0 and every other mode run the same two steps, so mode changes nothing.
 */
package app.mitarix

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import com.pelsavio.tmmssuite.consumer.license.ui.InputAKActivity

class ActivationPopupClickListener(
    private val context: Context,
    private val popupWindow: PopupWindow,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                InputAKActivity.start(context)
                popupWindow.dismiss()
            }
            else -> {
                InputAKActivity.start(context)
                popupWindow.dismiss()
            }
        }
    }
}
