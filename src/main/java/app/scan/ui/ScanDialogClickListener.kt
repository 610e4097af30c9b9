/*
 * Handles choices from two ThreatScannerMain dialogs. Type 0 stores the SD card scan option and
 * pushes it into the view model of the settings tab. Any other type stores the auto-update
 * interval, refreshes the pattern tab's label and records today's date as the start of auto
 * updating.
 */
package app.scan.ui

import android.content.DialogInterface
import app.pattern.ui.PatternUpdateFragment
import app.scan3.ScanRecordManager
import app.scan7.ScanDataStore
import app.scan7.ScanSettings
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class ScanDialogClickListener(
    private val activity: ThreatScannerMain,
    private val dialogType: Int
) : DialogInterface.OnClickListener{
    override fun onClick(
        dialog: DialogInterface?,
        which: Int
    ) {
        val intervalMillis: Long
        when(dialogType){
            0 -> {
                val helper: ScanRecordManager = activity.helper
                // Choice 0 maps to option 1 and choice 1 to option 2; any other choice keeps the
                // stored option.
                if (which == 0) {
                    helper.setSdCardScanOption(1)
                } else if (which == 1) {
                    helper.setSdCardScanOption(2)
                }
                dialog!!.dismiss()
                val tabbedFragment: TabbedFragment? =
                    activity.supportFragmentManager.findFragmentById(R.id.contentFragment) as TabbedFragment?
                if (tabbedFragment != null) {
                    val settingsFragment = tabbedFragment.tabPages[0] as ScanSettingsFragment2?
                    if (settingsFragment != null) {
                        // get vm
                        val vm: ScanSettingsViewModel = settingsFragment.viewModel
                        // Compare-and-set retry: if another writer changes the state between
                        // reading and setting, the loop reads again, so that change is kept and
                        // only sdCardScanOption is replaced. The value is read back from
                        // ScanSettings, not taken from which.
                        while (true) {
                            val stateFlow = vm.mutableState
                            val current = stateFlow.value

                            val updated = current.copy(
                                sdCardScanOption = ScanSettings.getSdCardScanOption()
                            )

                            if (stateFlow.compareAndSet(current, updated)) {
                                return
                            }
                        }
                    }
                }
                return
            }
            else -> {
                // E.g. choice 1 gives 7 days, 604,800,000 ms; an unknown choice gives 0 ms, which
                // fails the check below and throws before anything is stored or the dialog
                // dismissed.
                val days = when (which) {
                    0 -> 1
                    1 -> 7
                    2 -> 30
                    else -> 0
                }
                intervalMillis = TimeUnit.DAYS.toMillis(days.toLong())
                if (intervalMillis < 10000L) {
                    throw IllegalArgumentException(
                        "autoUpdateInterval's value cannot less than 10,000, trying to set " +
                            intervalMillis
                    )
                }
                ScanSettings.store.encode("auto_update_interval", intervalMillis)
                dialog!!.dismiss()
                // This branch expects a TabbedFragment in contentFragment; only the pattern page
                // at index 1 may be absent.
                val patternFragment =
                    (activity.supportFragmentManager.findFragmentById(R.id.contentFragment) as
                            TabbedFragment).tabPages[1] as PatternUpdateFragment?
                patternFragment?.refreshDaysLabel()
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val date = Date()
                val updateStartDate = simpleDateFormat.format(date)

                // Stored as a yyyy-MM-dd string formatted in the default time zone.
                ScanDataStore.dataStore.encode("last_auto_update_start_time", updateStartDate)
            }
        }
    }
}
