/*
 * One-shot global-layout listener for AppLockFragment: each kind reads sizes or positions that are
 * only known after layout, adjusts one view, and then unregisters itself from the observer it was
 * given. Kind 0 caps detailRow at half the panel width; other kinds center an image horizontally
 * over the switch.
 */
package app.lock.ui

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ImageView
import app.content.ContentInfoWrapper
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher

internal class LockLayoutListener(
    private val fragment: AppLockFragment,
    private val observer: ViewTreeObserver,
    private val kind: Int
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        when (kind) {
            0 -> {
                val panelWidth = (fragment.binding!!.panel as LinearLayout).width
                val detailWidth = (fragment.binding!!.detailRow as LinearLayout).width
                // Integer division. Example: panel 601 gives half 300; a detail row of 400 is set
                // to 300, while one of 250 is left unchanged.
                val half = panelWidth / 2
                if (detailWidth > half) {
                    val target = fragment.binding!!.detailRow as LinearLayout
                    val params = (fragment.binding!!.detailRow as LinearLayout).layoutParams
                    params.width = half
                    target.layoutParams = params
                }
                val obs = observer
                // Removing a listener from an observer that is no longer alive throws
                // IllegalStateException, hence the check.
                if (obs.isAlive) {
                    obs.removeGlobalOnLayoutListener(this)
                }
            }
            else -> {
                val binding = fragment.binding!!
                // Adds the parent-relative left offsets of the nested containers, with 0 for a
                // missing expandPanel. Example: 10 + 20 + 30 gives 60; a switch left of 100 gives
                // arrowX 160, and an image 40 wide is placed at x 140.
                val dividerX = binding.divider.left + (binding.toggleRow as RelativeLayout).left +
                        ((binding.expandPanel as LinearLayout?)?.left ?: 0)
                val arrowX = dividerX + (binding.listView as Switcher).left
                val badge = (binding.switchView as ContentInfoWrapper).b as ImageView
                val halfWidth = ((fragment.binding!!.switchView as ContentInfoWrapper).b as ImageView).width / 2
                badge.setX((arrowX - halfWidth).toFloat())
                val obs = observer
                if (obs.isAlive) {
                    obs.removeGlobalOnLayoutListener(this)
                }
            }
        }
    }
}
