/*
 * Splits the same checks into two groups chosen by collectorMode: mode 0 runs fourteen checks and
 * any other value runs the remaining four. Each mode records only its own group's names into a
 * loaded result. Every outcome first goes to firstListener and is then written to checkResult,
 * which onStarted loads and onFinished saves and clears. Start and finish are reported to
 * secondListener through onScanDone and onScanStep.
 */
package app.ui.theme

import androidx.work.B_2
import app.check.ScanCheck
import app.check.WifiCheck
import app.devicescan.SimStateListener
import app.fixcheck.FixCheckCallback
import app.fixcheck.FixCheckListener
import app.sylaria.MitaRixChecker
import app.workers.CallbackAdapter
import com.pelsavio.tmmssuite.consumer.mitarix.data.MitaRixCheckResult

/**
 * The code given to B_2 follows a different test than u does. Mode 1 gives 202 and every other
 * value, 0 or 2 alike, gives 203, while u and applyResult choose the fourteen-check group only for
 * 0. So mode 2 runs the four-check group under 203.
 */
class FixCheckSubCollector(
    val firstListener: SimStateListener?,
    val secondListener: CallbackAdapter?,
    val collectorMode: Int
) : B_2(if (collectorMode == 1) 202 else 203, secondListener),
    FixCheckCallback, FixCheckListener {

    /**
     * Held from onStarted to onFinished; while it is null, outcomes still reach firstListener but
     * are not recorded.
     */
    var checkResult: MitaRixCheckResult? = null

    override fun u() {
        // Mode 0 passes thirteen ScanCheck objects and the WifiCheck to t. Any other value passes
        // the four ScanCheck objects with second arguments 5, 14, 10 and 15, the same four that
        // FixCheckCollector starts with.
        when (collectorMode) {
            0 -> {
                t(ScanCheck(50, 0), this)
                t(ScanCheck(50, 3), this)
                t(ScanCheck(50, 4), this)
                t(ScanCheck(50, 6), this)
                t(ScanCheck(50, 7), this)
                t(ScanCheck(50, 9), this)
                t(ScanCheck(50, 8), this)
                t(ScanCheck(50, 11), this)
                t(ScanCheck(50, 1), this)
                t(ScanCheck(50, 13), this)
                t(ScanCheck(50, 12), this)
                t(ScanCheck(50, 16), this)
                t(WifiCheck(50), this)
                t(ScanCheck(50, 2), this)
            }
            else -> {
                t(ScanCheck(50, 5), this)
                t(ScanCheck(50, 14), this)
                t(ScanCheck(50, 10), this)
                t(ScanCheck(50, 15), this)
            }
        }
    }

    override fun applyResult(
        checkName: String,
        result: Int,
        level: Int,
        typeCode: Int,
        itemCount: Int
    ) {
        // firstListener gets every outcome whatever its name. A name from the other mode's group,
        // such as "Root" in mode 0, is forwarded but not stored.
        when (collectorMode) {
            0 -> {
                firstListener?.applyResult(checkName, result, level, typeCode, itemCount)
                when (checkName) {
                    "ParentControl" -> checkResult?.parentControl = result
                    "SystemTuner" -> checkResult?.systemTuner = result
                    "SymeNix" -> checkResult?.symeNix = result
                    "FacebookPrivacy" -> checkResult?.facebookPrivacy = result
                    "TwitterPrivacy" -> checkResult?.twitterPrivacy = result
                    "Ldp" -> checkResult?.ldp = result
                    "IgnoreBatteryPermission" -> checkResult?.ignoreBatteryPermission = result
                    "EvriVo" -> checkResult?.evriVo = result
                    "DrawOverPermission" -> checkResult?.drawOverPermission = result
                    "RealtimeScan" -> checkResult?.realtimeScan = result
                    "WiFiChecker" -> checkResult?.wifiChecker = result
                    "NotificationPermission" -> checkResult?.notificationPermission = result
                    "WebGuard" -> checkResult?.webGuard = result
                    "ScanPermission" -> checkResult?.scanPermission = result
                }
            }
            else -> {
                firstListener?.applyResult(checkName, result, level, typeCode, itemCount)
                when (checkName) {
                    "UnknownSource" -> checkResult?.unknownSource = result
                    "LockScreen" -> checkResult?.lockScreen = result
                    "UsbDebug" -> checkResult?.usbDebug = result
                    "Root" -> checkResult?.root = result
                }
            }
        }
    }

    /**
     * Loads fresh, which drops any unsaved result from an earlier start.
     */
    override fun onStarted(durationMs: Int) {
        checkResult = MitaRixChecker.loadResult()
        secondListener?.onScanDone(durationMs)
    }

    /**
     * Saves once and clears; secondListener is told every time.
     */
    override fun onFinished(totalCount: Int) {
        checkResult?.let {
            MitaRixChecker.saveResult(it)
            checkResult = null
        }
        secondListener?.onScanStep(totalCount)
    }
}
