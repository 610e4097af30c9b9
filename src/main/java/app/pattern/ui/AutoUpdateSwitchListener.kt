/*
 * Handles one of three preference switches on the pattern update screen, chosen by type. Each
 * stores the checked state under its own key and then refreshes the matching view.
 */
package app.pattern.ui

import com.pelsavio.tmmspersonal.R

import android.view.View
import android.widget.CompoundButton
import app.scan7.ScanSettings

class AutoUpdateSwitchListener(
    private val owner: PatternUpdateFragment,
    private val type: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
        when (type) {
            0 -> {
                ScanSettings.store.putBoolean("is_auto_update", isChecked)
                owner.updateSwitchState(isChecked)
                val binding = owner.binding
                // The header is shown only while auto update is on.
                binding.headerView.visibility = if (!isChecked) View.GONE else View.VISIBLE
            }
            1 -> {
                ScanSettings.store.putBoolean("is_auto_scan_by_valid_update", isChecked)
                val binding = owner.binding
                // When unchecked, the label falls back to a shared disabled text.
                val label = if (isChecked) R.string.auto_scan_by_valid_update else R.string.usb_network_sharing_disabled
                binding.valueOne.setText(label)
            }
            else -> {
                ScanSettings.store.putBoolean("is_auto_update_needs_wifi", isChecked)
                val binding = owner.binding
                val label = if (isChecked) R.string.pattern_update_with_wifi else R.string.usb_network_sharing_disabled
                binding.valueThree.setText(label)
            }
        }
    }
}
