/*
 * Handles clicks on the scan settings screen, with one class serving every control and each
 * instance fixed to one actionId. Ids 0, 1 and 9 toggle a checkbox directly. Other ids set
 * protection levels 1 to 3, show dialogs, or write a launchEvent code into the view model's
 * mutable state. Any id outside 0 to 9 toggles the trust apps box and refreshes the state.
 */
package app.scan.ui

import android.view.View
import android.widget.CheckBox
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import app.dialog2.DialogBuilder
import kotlinx.coroutines.flow.update
import app.license.LicenseUtils
import app.license.PaymentStatusManager
import app.log.AppGlobals
import app.log.Logger2

class SettingsClickListener(val owner: ScanSettingsFragment2, val actionId: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionId) {
            // The safe cast and let turn the toggle into a no-op when the binding or the box is
            // null.
            0 -> {
                (owner.binding?.realtimeCheckBox as CheckBox?)?.let { checkBox -> checkBox.isChecked = !checkBox.isChecked }
            }

            1 -> {
                (owner.binding?.preInstallCheckBox as CheckBox?)?.let { checkBox -> checkBox.isChecked = !checkBox.isChecked }
            }

            // requireActivity throws if the fragment is not attached, and the cast throws if the
            // host is not a ThreatScannerMain.
            2 -> {
                (owner.requireActivity() as ThreatScannerMain).showDialog(10110)
            }

            3 -> {
                // update replaces the state atomically, and copy leaves every field except
                // launchEvent unchanged.
                owner.viewModel.mutableState.update {
                    it.copy(launchEvent = 6)
                }
            }

            4 -> {
                DialogBuilder(owner.context).run {
                    setTitle(R.string.am_adware_dialog_category_title)
                    setMessage(R.string.am_adware_dialog_category_msg)
                    setNegativeButton(R.string.ss_btn_ok_2, ActionClickListener(20))
                    show2()
                }
            }

            5 -> {
                with(owner.viewModel) {
                    this.setProtectionLevel(1)
                }
            }

            6 -> {
                with(owner.viewModel) {
                    this.setProtectionLevel(2)
                }
            }

            7 -> {
                with(owner.viewModel) {
                    this.setProtectionLevel(3)
                }
            }

            // Example: with an expired license, launchEvent becomes 5; otherwise it becomes 4.
            8 -> {
                with(owner.viewModel) {
                    this.mutableState.update {
                        it.copy(
                            launchEvent = if (LicenseUtils.isLicenseExpired(AppGlobals.appContext)) 5 else 4
                        )
                    }
                }
            }

            // The box is toggled first. Then, only when the license is expired and the priority
            // notification type is neither SUBSCRIPTION_ON_HOLD nor SUBSCRIPTION_PAUSED, the state
            // is forced to isAppPrivacyScanOn false with launchEvent 1. For example, an expired
            // license with SUBSCRIPTION_PAUSED keeps the toggle and changes no state.
            9 -> {
                (owner.binding?.appPrivacyCheckBox as CheckBox?)?.let { checkBox -> checkBox.isChecked = !checkBox.isChecked }
                with(owner.viewModel) {
                    if (LicenseUtils.isLicenseExpired(AppGlobals.appContext)) {
                        var showUser = false
                        val priorityNotificationType = PaymentStatusManager.getPriorityNotificationType()
                        if (priorityNotificationType == "SUBSCRIPTION_ON_HOLD") {
                            showUser = true
                        } else if (priorityNotificationType == "SUBSCRIPTION_PAUSED") {
                            showUser = true
                        }
                        if (!showUser) {
                            Logger2.log("ScanSettings", "user want to enable app privacy scan settings, but no license.")
                            this.mutableState.update {
                                it.copy(
                                    isAppPrivacyScanOn = false,
                                    launchEvent = 1
                                )
                            }
                        }
                    }
                }
            }

            else -> {
                (owner.binding?.trustAppsCheckBox as CheckBox?)?.let { checkBox -> checkBox.isChecked = !checkBox.isChecked }
                owner.viewModel.refreshState()
            }
        }
    }

}
