/*
 * Positions views once layout is known, then usually removes itself from the observer. The
 * constructor chosen sets mode: 2 for the app lock fragment, 3 for the device scan activity, or a
 * mode the caller passes with an activity. Mode 2 centres an image under a switcher and sets a
 * header's y. Mode 3, or any mode outside 0..2, puts the anchor image at 48 dp. Mode 1 lines up
 * the tips arrow and text with the stored hole position, and mode 0, on first use, finds the more
 * button and opens the tips activity. Mode 0 stays registered while the button position is still
 * unknown or an error occurs.
 */
package app.crash


import com.pelsavio.tmmspersonal.R
import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import app.lock.ui.AppLockFragment
import app.tasks.ActionModeCallbackWrapper
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import databinding.StatusHeaderBinding
import app.log.Logger2
import app.prefs.PrefsHolder
import app.util.AppUtils
import com.pelsavio.appmanager.ui.AppManagerActivity
import com.pelsavio.appmanager.ui.AppManagerTipsActivity
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity

class ViewPositionListener : ViewTreeObserver.OnGlobalLayoutListener
{
    // Cast according to mode: an ImageView in mode 2, DeviceScanActivity in mode 3,
    // AppManagerTipsActivity in mode 1 and AppManagerActivity in mode 0.
    val target: KeyEvent.Callback
    val observer: ViewTreeObserver
    // An AppLockFragment in mode 2, an optional ImageView in mode 3, and in modes 0 and 1 a View
    // whose observer is used for removal when the stored one is dead.
    val anchor: Any?
    val mode : Int

    constructor(anchor: AppLockFragment, target: ImageView, observer: ViewTreeObserver)
    {
        this.anchor = anchor
        this.target = target
        this.observer = observer
        this.mode = 2;
    }

    constructor(target: Activity, observer: ViewTreeObserver, anchor: View, mode: Int)
    {
        this.target = target
        this.anchor = anchor
        this.observer = observer
        this.mode = mode;
    }

    constructor(target: DeviceScanActivity, anchor: ImageView?, observer: ViewTreeObserver)
    {
        this.target = target
        this.anchor = anchor
        this.observer = observer
        this.mode = 3;
    }

    override fun onGlobalLayout()
    {
        when (mode)
        {
            2 ->
            {
                // The offset is the menu view's top while that view is shown, and 0 otherwise.
                var offsetY = if ((((anchor as AppLockFragment).binding!!.extraInfo as ActionModeCallbackWrapper).menuMap as View).isShown) (((anchor as AppLockFragment).binding!!.extraInfo as ActionModeCallbackWrapper).menuMap as View).top else 0
                val offsetX = (anchor as AppLockFragment).binding!!.toggleRow.left
                // px1 is the centre of the switcher control: half its controller width, plus its
                // left and the toggle row's left. With width 40, list left 10 and row left 20, px1
                // is 50, so an image 30 wide lands at x 35.
                val px1 = ((anchor as AppLockFragment).binding!!.listView as Switcher).controllerWidth / 2 + (anchor as AppLockFragment).binding!!.listView.left + offsetX
                val py1 = (anchor as AppLockFragment).binding!!.listView.top + (anchor as AppLockFragment).binding!!.listView.height + offsetY + (anchor as AppLockFragment).binding!!.toggleRow.top
                (target as ImageView).x = (px1 - (target as ImageView).width / 2).toFloat()
                ((anchor as AppLockFragment).binding!!.badge as StatusHeaderBinding).e.y = py1.toFloat()

                // Removed after a single pass, so the position is set once.
                if (observer.isAlive)
                {
                    observer.removeGlobalOnLayoutListener(this)
                }
            }
            // Covers mode 3 from the scan constructor and any other value outside 0..2.
            !in 0..2 ->
            {
                val px1 = AppUtils.dpToPx(target as DeviceScanActivity, 48f)
                (anchor as ImageView?)?.x = px1.toFloat()
                if (observer.isAlive)
                {
                    observer.removeGlobalOnLayoutListener(this)
                }
            }

            1 ->
            {
                val txt2 = (target as AppManagerTipsActivity).findViewById<ImageView>(R.id.down_arrow)
                val txtView = (target as Activity).findViewById<TextView>(R.id.tips_text)
                val tipsPos = AppManagerActivity.tipsHolePosition
                // moveDelta is how far the arrow moves, and the text shifts by the same amount to
                // keep its offset. With hole x 200, arrow width 20 and left 150, the arrow goes to
                // 190 and the text moves 40.
                val moveDelta = tipsPos[0] - txt2.width / 2 - txt2.left.toFloat()
                txt2.x = (tipsPos[0] - txt2.width / 2).toFloat()
                txtView.x = txtView.left + moveDelta
                // If this observer is no longer alive, removal goes through the anchor's current
                // observer instead.
                if (observer.isAlive)
                {
                    observer.removeGlobalOnLayoutListener(this)
                } else
                {
                    (anchor as View).viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            }

            0 ->
            {
                // Runs only on first use; otherwise the listener simply removes itself.
                if (PrefsHolder.prefs.getBoolean("is_app_man_first_use", true))
                {
                    try
                    {
                        var loc = AppManagerActivity.tipsHolePosition
                        // An x of zero means no hole position is stored yet, so it is read from
                        // the more button.
                        if(loc[0] == 0)
                        {
                            val gearbtn = (target as AppManagerActivity).findViewById<View>(R.id.more_button)
                            if (gearbtn != null)
                            {
                                // Fills loc with the button's screen position, then moves x to the
                                // button's centre; for example, x 600 with width 48 gives 624.
                                gearbtn.getLocationOnScreen(loc)
                                AppManagerActivity.tipsStatus = gearbtn.width

                                Logger2.info("x: " + loc[0] + ", y: " + loc[1] + ", width: " + AppManagerActivity.tipsStatus)
                                loc[0] += AppManagerActivity.tipsStatus / 2
                            }
                        }
                        // wait for a later layout pass until the button position is known
                        if (loc[0] <= 0)
                        {
                            return
                        }
                        // With CLEAR_TOP, a tips activity already in the task has the activities
                        // above it closed.
                        val intent = Intent(target as AppManagerActivity, AppManagerTipsActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        (target as AppManagerActivity).startActivity(intent)
                    } catch (e: Exception)
                    {
                        // After an exception the listener stays registered and tries again on the
                        // next layout pass.
                        e.printStackTrace()
                        return
                    }
                }
                if (observer.isAlive)
                {
                    observer.removeGlobalOnLayoutListener(this)
                } else
                {
                    (anchor as View).viewTreeObserver.removeGlobalOnLayoutListener(this)
                }
            }
        }
    }
}
