/*
 * Handles clicks on debug-screen items, picking the behaviour from the action code fixed at
 * construction rather than from the clicked view, which is ignored. Action 0 hides the bound view
 * and records in preferences that a tip was closed. Action 1 posts a debug event and opens a
 * dialog hosting ExtraControlDebug. Action 2 asks for confirmation before a config reset. Every
 * other code opens a dialog listing engine and pattern versions plus the stored FCM token. Every
 * dialog takes its context from view, not from the clicked v.
 */
package app.debug

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.debug.CancelListener as DebugCancelListener
import app.debugtools.DebugEvent
import app.log.AppGlobals
import app.prefs.PrefsHolder
import app.receiver.DialogDismissListener
import androidx.appcompat.app.AlertDialog.Builder as CustomPagerAdapter
import app.scan4.MarsEngineManager
import app.scan7.ScanDataStore
import app.settings.PreferenceHelper2
import app.tutorial.ViewFinder
import com.pelsavio.optimizer.ui.OptimizerMainEntry
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.debug.ExtraControlDebug
import com.pelsavio.tmmssuite.service.PreferenceHelper
import dialog.listeners.DialogListener

/**
 * view is both the target hidden by action 0 and the context source for every dialog; action may
 * be any Int, and values outside 0 to 2 fall to the version info dialog.
 */
class DebugItemClickListener(
    private val view: View,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val reference = OptimizerMainEntry.instanceRef
                view.visibility = View.GONE
                // The preference write keeps the closed state past this view instance, which GONE
                // visibility alone does not.
                PreferenceHelper2.prefs.putBoolean("jaf_unavailable_tip_closed", true)
            }
            1 -> {
                EventBus.post(EventBusHolder.get(), DebugEvent())

                // The payment-failure license fetch interval is copied into the static default
                // before ExtraControlDebug is constructed, so any read of defaultInterval during
                // construction sees the current value.
                ExtraControlDebug.defaultInterval = PreferenceHelper.getInstance(AppGlobals.appContext)
                    .getFetchLicenseIntervalForPaymentFailure()
                val builder = CustomPagerAdapter(view.context)
                val controlDebug = ExtraControlDebug(view.context)
                builder.setTitle(null)
                builder.setView(controlDebug)
                // Cancel and dismiss get separate listeners; a cancelled dialog is also dismissed,
                // so both can run for one close.
                builder.setOnCancelListener(DebugCancelListener(0))
                builder.setOnDismissListener(DialogListener(3))
                builder.create().show()
            }
            2 -> {
                val confirmBuilder = CustomPagerAdapter(view.context)
                confirmBuilder.setTitle("Confirm")
                confirmBuilder.setMessage("Are you sure to reset all configs to cloud value?")
                // Nothing here resets configs; any work on OK comes from the positive-button
                // listener, while Cancel, back or an outside tap just close the dialog.
                confirmBuilder.setPositiveButton("OK", DialogDismissListener(14))
                confirmBuilder.setNegativeButton("Cancel", ActionClickListener(12))
                confirmBuilder.setCancelable(true)
                confirmBuilder.create().show()
            }
            else -> {
                val iconBuilder = CustomPagerAdapter(view.context)
                iconBuilder.setPositiveButton("OK", ActionClickListener(12))
                iconBuilder.setCancelable(true)
                val alertDialog = iconBuilder.create()

                val inflater = LayoutInflater.from(view.context)
                val frame = FrameLayout(view.context)
                // Inflating with frame as parent but attachToRoot false gives the root FrameLayout
                // layout params, and addView then attaches it explicitly.
                val layout = inflater.inflate(2131558939, frame, false)
                frame.addView(layout)

                // Each required child is looked up in the inflated root; a missing one throws
                // NullPointerException naming the resource before anything is shown.
                val engineVer = ViewFinder.findChildViewById(2131363390, layout) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(2131363390))
                val patternVer = ViewFinder.findChildViewById(2131363391, layout) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(2131363391))
                val scamPattern = ViewFinder.findChildViewById(2131363392, layout) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(2131363392))
                val socialPattern = ViewFinder.findChildViewById(2131363393, layout) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(2131363393))
                val fcmToken = ViewFinder.findChildViewById(2131363396, layout) as TextView?
                    ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(2131363396))
                val tokenSection = ViewFinder.findChildViewById(2131363676, layout) as LinearLayout?
                    ?: throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(2131363676))

                // The cast throws ClassCastException unless the layout root is a ScrollView.
                val engine = layout as ScrollView
                val registry = AppGlobals.registry
                // Pattern values come from the shared registry as nullable Strings; an absent key
                // gives null and leaves its TextView empty, while a non-String value throws
                // ClassCastException.
                val scamPatternVal = registry["Scam Pattern"] as String?
                val socialPatternVal = registry["Social Pattern"] as String?
                val patternVerVal = ScanDataStore.getPatternVersion()
                val scanEngine = MarsEngineManager.engine
                // With no engine loaded, the version shows the fixed placeholder 0.000.00 instead
                // of a blank.
                val engineVerVal = scanEngine?.engineVersion ?: "0.000.00"
                val token = PrefsHolder.preferences.getString("fcm_token", "")

                scamPattern.text = scamPatternVal
                socialPattern.text = socialPatternVal
                patternVer.text = patternVerVal
                engineVer.text = engineVerVal
                fcmToken.text = token

                // Attaches frame as the custom view after create(), with no layout ID and no
                // explicit spacing.
                alertDialog.setView(frame)
                alertDialog.show()
            }
        }
    }
}
