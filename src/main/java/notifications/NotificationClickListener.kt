/*
 * Click handler whose behaviour is fixed by the action code given at construction, acting on the
 * NotificationCenterActivity it holds. Work on stored notifications is submitted as a
 * NotificationTask to NotificationDispatcher.executor, with initialization and submission done
 * while holding the dispatcher's lock. The delete and read-all paths also report the click through
 * FireBaseTracker.
 */
package notifications

import android.view.View
import app.notification.NotificationDispatcher
import app.notification.NotificationTask
import com.pelsavio.notificationcenter.ui.NotificationCenterActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import enums.ConstraintAnchorType

// action: 0 hides the delete bar, 1 deletes the selected item, 2 closes the screen, else marks all as read.
class NotificationClickListener(
    private val nc: NotificationCenterActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when(action) {
            0 -> {
                NotificationCenterActivity.DEFAULT_TAB
                nc.deleteLayout.visibility = View.GONE
            }
            1 -> onDeleteClick(v)
            2 -> {
                NotificationCenterActivity.DEFAULT_TAB
                nc.finish()
            }
            else -> {
                NotificationCenterActivity.DEFAULT_TAB
                val category = nc.tabMode
                // Holding the lock keeps ensureInitialized and the submit together, so the
                // executor is set up before it is used.
                synchronized(NotificationDispatcher) {
                    NotificationDispatcher.ensureInitialized()
                    NotificationDispatcher.executor.submit(NotificationTask(category, 1))
                }
                // The ordinal of tabMode picks which activity field is reported, e.g. ordinal 1
                // reports pageIndex; any ordinal outside 0 to 2 throws.
                val position = when (ConstraintAnchorType.ordinalOf(nc.tabMode)) {
                    0 -> nc.tabIndex
                    1 -> nc.pageIndex
                    2 -> nc.selectedCount
                    else -> throw NoWhenBranchMatchedException()
                }
                FireBaseTracker.getInstance(nc)
                    .trackNotiCenterReadAllClick(position, ConstraintAnchorType.ordinalOf(nc.tabMode))
            }
        }
    }

    private fun onDeleteClick(v: View) {
        NotificationCenterActivity.DEFAULT_TAB
        nc.deleteLayout.visibility = View.GONE
        // Any exception from cancelling, submitting or tracking is printed and swallowed, after
        // the delete layout has already been hidden.
        try {
            nc.notificationManager?.cancel(nc.selectedPosition)
            val position = nc.selectedPosition
            synchronized(NotificationDispatcher) {
                NotificationDispatcher.ensureInitialized()
                NotificationDispatcher.executor.submit(NotificationTask(position, 2))
            }
            FireBaseTracker.getInstance(nc)
                .trackNotiCenterItemDeleteClick(
                    nc.selectedPosition,
                    nc.titleFilter,
                    nc.contentFilter
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
