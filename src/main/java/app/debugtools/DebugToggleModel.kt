/*
 * Binds a debug settings row and toggles the overlay. bindView attaches debounced click handlers
 * to three items and two switches, and sets the switches from the current overlay and
 * intro-forcing state. toggleDebug disables the overlay right away, but enables it only after the
 * system permission to draw over other apps is granted. The overlay state, the floating view and
 * the switch change together.
 */
package app.debugtools

import android.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import app.log.AppGlobals
import app.billing.BillingStorage
import app.guide.listener.DebouncedClickListener
import com.airbnb.epoxy.EpoxyHolder
import com.pelsavio.tmmssuite.R
import app.debug.DebugItemClickListener
import app.guide.ActionClickListener as ItemActionListener
import app.permission.DialogActionListener
import app.permission.util.SystemUtils
import app.report.list2.ActionClickListener
import app.login.listeners.CheckedChangeListener

class DebugToggleModel : EpoxyHolder() {

    public override fun bindView(itemView: View) {
        // The codes 1, 2 and 3 tell the shared DebugItemClickListener which of the three controls
        // was tapped.
        itemView.findViewById<Button>(R.id.password_view_model).setOnClickListener(DebouncedClickListener(DebugItemClickListener(itemView, 1)))
        itemView.findViewById<TextView>(R.id.swit_compact_widget).setOnClickListener(DebouncedClickListener(DebugItemClickListener(itemView, 2)))
        itemView.findViewById<TextView>(R.id.switch_text_widget).setOnClickListener(DebouncedClickListener(DebugItemClickListener(itemView, 3)))
        val switch = itemView.findViewById<Switch>(2131363738)
        switch.isChecked = DebugOverlayState.enabled
        switch.setOnClickListener(DebouncedClickListener(ActionClickListener(this, itemView, switch, 1)))
        switch.setOnClickListener(DebouncedClickListener(ItemActionListener(this, itemView, 7)))
        val switch1 = itemView.findViewById<Switch>(2131363734)
        // This switch mirrors BillingStorage.isIntroForced() at bind time, and its changes go to a
        // checked-change listener rather than a click listener.
        switch1.isChecked = BillingStorage.isIntroForced()
        switch1.setOnCheckedChangeListener(CheckedChangeListener(6))
    }

    companion object {
        @JvmStatic
        fun toggleDebug(view: View): Boolean {
            val switch = view.findViewById<Switch>(2131363738)
            if (DebugOverlayState.enabled) {
                DebugOverlayState.enabled = false
                DebugOverlayState.floatingView?.hide()
                switch.isChecked = false
            } else {
                val context = view.context
                // Without the permission the view couldn't be drawn, so the user is sent to grant
                // it and asked to toggle again.
                if (!SystemUtils.canDrawOverlays(AppGlobals.appContext)) {
                    AlertDialog.Builder(context).setMessage("Grant the permission first, then try to switch-on again.")
                            .setPositiveButton("Go", DialogActionListener(context, 1)).show()
                    return false 
                } 
                DebugOverlayState.enabled = true
                // Enabling shows the view at once; it doesn't wait for the next activity resume.
                DebugOverlayState.showFloatingView()
                switch.isChecked = true
            }
            return true
        }
    }
}
