package app.devicescan

import androidx.lifecycle.Observer
import app.fixcheck.FixCheckCallback
import app.scan.ui.ScanSettingsViewModel
import app.scan.ui.copy
import com.pelsavio.tmmssuite.consumer.scanner.DeviceScanActivity
import kotlinx.coroutines.flow.update

/**
 * A callback whose kind, fixed at construction, picks what it does with the target:
 * - 0: the things-to-fix check callback of DeviceScanActivity. Each check result is shown on the
 *   activity's UI thread through ScanItemRunnable; typeCode is the collector's code (202 or 203).
 * - 4: observes the trust apps count and puts it into the ScanSettingsViewModel state.
 * - 10: observes a value and hands it to the target function (an ActionCallback).
 * Other kinds are not written: 8 (CallblockHistoryActivity refresh) shows no job, and 11 and 15
 * are library internals (Crashlytics report tasks, AndroidAsync futures). They throw.
 */
class SimStateListener(@JvmField val target: Any?, @JvmField val kind: Int) : Observer<Any?>, FixCheckCallback {

    constructor(activity: DeviceScanActivity) : this(activity, 0)

    override fun applyResult(checkName: String, result: Int, level: Int, typeCode: Int, itemCount: Int) {
        val activity = target as DeviceScanActivity
        activity.runOnUiThread(ScanItemRunnable(activity, checkName, result, typeCode))
    }

    override fun onChanged(value: Any?) {
        when (kind) {
            4 -> {
                val count = value as Int
                (target as ScanSettingsViewModel).mutableState.update { it.copy(trustAppsCount = count) }
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                (target as (Any?) -> Any?).invoke(value)
            }
            else -> throw IllegalStateException("SimStateListener kind $kind")
        }
    }
}
