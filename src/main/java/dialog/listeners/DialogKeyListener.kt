package dialog.listeners

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity

/**
 * Key listener shared by several dialogs.
 *
 * - TYPE_OOT_PROMO (0): OOTPromotionActivity – search/back dismisses the dialog and calls back into the activity
 * - TYPE_PREMIUM_PROMO (1): PremiumFeaturesPurchaseActivity – search/back dismisses the dialog and calls back into the activity
 * - TYPE_TRIM_MATD (2): back invokes the given callback with the dialog
 * - any other type: back finishes the activity
 */
class DialogKeyListener : DialogInterface.OnKeyListener {

    private val type: Int
    private val target: Any?

    private constructor(type: Int, target: Any?) {
        this.type = type
        this.target = target
    }

    // Activity-based constructor
    constructor(activity: Activity?, type: Int) : this(type, activity)

    // Lambda-based constructor (TYPE_TRIM_MATD)
    constructor(onBackNavigateToTrimFeatures: (DialogInterface) -> Unit) : this(TYPE_TRIM_MATD, onBackNavigateToTrimFeatures) {
        // target holds a (DialogInterface) -> Unit lambda for TYPE_TRIM_MATD
    }

    /**
     * Key routing depends on the type picked at construction; a target that does not match its
     * type fails with ClassCastException on the first key, even a key that is not handled.
     */
    override fun onKey(di: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        when (type) {
            TYPE_OOT_PROMO -> {
                val activity = target as OOTPromotionActivity
                // The code is read from event, not keyCode, so a null event never matches and
                // nothing is consumed. Down and up events are not told apart.
                if (event?.keyCode == KeyEvent.KEYCODE_SEARCH ||
                    event?.keyCode == KeyEvent.KEYCODE_BACK) {
                    di.dismiss()
                    activity.startFakeSignIn()
                    return true
                }
                return false
            }
            TYPE_PREMIUM_PROMO -> {
                val activity = target as PremiumFeaturesPurchaseActivity
                if (event?.keyCode == KeyEvent.KEYCODE_SEARCH ||
                    event?.keyCode == KeyEvent.KEYCODE_BACK) {
                    di.dismiss()
                    activity.openMainEntry()
                    return true
                }
                return false
            }
            TYPE_TRIM_MATD -> {
                if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
                    @Suppress("UNCHECKED_CAST")
                    val navigateCallback = target as (DialogInterface) -> Unit
                    navigateCallback.invoke(di)
                }
                // Returns false even after the callback, so the back key stays unconsumed and the
                // dialog's own back handling still runs.
                return false
            }
            else -> {
                // Finish the activity on back; only back is consumed.
                var result = false
                // Uses the keyCode argument, so this works with a null event. A null target still
                // consumes back but finishes nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true
                    val act = target as Activity?
                    act?.finish()
                }
                return result
            }
        }
    }

    companion object {
        const val TYPE_OOT_PROMO = 0
        const val TYPE_PREMIUM_PROMO = 1
        const val TYPE_TRIM_MATD = 2
    }
}
