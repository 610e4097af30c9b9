package app.callblock.listeners

import android.app.AlertDialog
import android.content.Intent
import app.util.AppUtils
import com.pelsavio.callblock.ui.CallblockHistoryActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

/**
 * Dialog action handlers for CallBlockFragment.
 *
 * mode=0: close click, turns the switch off
 * mode=1: turns the switch on
 * other: adds a home screen shortcut to the call block history
 */
class CallblockDialogAction(
        private val fragment: CallBlockFragment,
        private val mode: Int
) : (AlertDialog) -> Unit {

    /**
     * The dialog argument is not used. Each mode acts on the fragment alone.
     */
    override fun invoke(dialog: AlertDialog) {
        when (mode) {
            0 -> {
                FireBaseTracker.getInstance(fragment.context).trackCallblockSwitchClicked("close")
                // The switch is updated before the refresh so the redrawn UI reflects the new
                // state.
                fragment.updateNotificationSwitch(false)
                fragment.refreshCallBlockUi()
            }
            1 -> {
                fragment.updateNotificationSwitch(true)
                fragment.refreshCallBlockUi()
            }
            else -> {
                val ctx = fragment.requireContext()
                val shortcutLabel = ctx.getString(2131886621)
                val intentCallBlockHistory = Intent(ctx, CallblockHistoryActivity::class.java)
                val shortcutExtra = "com.pelsavio.callblock.ui.CallblockHistoryActivity.EXTRA_FROM_SHORTCUT"
                intentCallBlockHistory.putExtra(shortcutExtra, true)
                val screenWidth = AppUtils.getScreenWidth(ctx)
                // Smaller screens get a different shortcut icon.
                if (screenWidth > 1280) {
                    AppUtils.addShortcut(ctx, intentCallBlockHistory, shortcutLabel, 2131230978)
                } else {
                    AppUtils.addShortcut(ctx, intentCallBlockHistory, shortcutLabel, 2131230979)
                }
            }
        }
    }
}
