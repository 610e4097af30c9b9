/*
 * Collects check outcomes into one loaded result object and stores it back when the run ends.
 * onStarted loads the result, each applyResult call writes one outcome into the field matching the
 * check name, and onFinished saves and clears it. These calls must come in that order, because
 * outcomes that arrive while checkResult is null are dropped. The optional listener hears of both
 * start and finish.
 */
package app.ui.theme

import androidx.work.B_2
import app.check.ScanCheck
import app.check.WifiCheck
import app.fixcheck.FixCheckCallback
import app.fixcheck.FixCheckListener
import app.sylaria.MitaRixChecker
import com.pelsavio.tmmssuite.consumer.mitarix.data.MitaRixCheckResult

/**
 * Keeps one stored MitaRixCheckResult per run. It registers all eighteen checks, loads the
 * result at start, records each check outcome into it, and saves it at the end.
 */
class FixCheckCollector(
    val listener: FixCheckListener?
) : B_2(201, null), FixCheckCallback, FixCheckListener {
    /**
     * Set by onStarted and cleared by onFinished; while it is null, every write in applyResult is
     * skipped by the safe call.
     */
    var checkResult: MitaRixCheckResult? = null

    init {
        a = this
    }

    /**
     * Passes seventeen ScanCheck objects, each with a distinct second argument, plus one WifiCheck
     * to t in this fixed order, always with this collector as the second argument.
     */
    override fun u() {
        t(ScanCheck(10, 5), this)
        t(ScanCheck(10, 14), this)
        t(ScanCheck(10, 10), this)
        t(ScanCheck(10, 15), this)
        t(ScanCheck(10, 0), this)
        t(ScanCheck(10, 3), this)
        t(ScanCheck(10, 4), this)
        t(ScanCheck(10, 6), this)
        t(ScanCheck(10, 7), this)
        t(ScanCheck(10, 9), this)
        t(ScanCheck(10, 8), this)
        t(ScanCheck(10, 11), this)
        t(ScanCheck(10, 1), this)
        t(ScanCheck(10, 13), this)
        t(ScanCheck(10, 12), this)
        t(ScanCheck(10, 16), this)
        t(WifiCheck(10), this)
        t(ScanCheck(10, 2), this)
    }

    override fun applyResult(
        checkName: String,
        result: Int,
        level: Int,
        typeCode: Int,
        itemCount: Int
    ) {
        // Names match exactly and by case: "WiFiChecker" fills wifiChecker, while a name with no
        // branch changes nothing.
        when (checkName) {
            "ParentControl" -> checkResult?.parentControl = result
            "SystemTuner" -> checkResult?.systemTuner = result
            "Root" -> checkResult?.root = result
            "LockScreen" -> checkResult?.lockScreen = result
            "SymeNix" -> checkResult?.symeNix = result
            "FacebookPrivacy" -> checkResult?.facebookPrivacy = result
            "TwitterPrivacy" -> checkResult?.twitterPrivacy = result
            "Ldp" -> checkResult?.ldp = result
            "IgnoreBatteryPermission" -> checkResult?.ignoreBatteryPermission = result
            "UnknownSource" -> checkResult?.unknownSource = result
            "EvriVo" -> checkResult?.evriVo = result
            "DrawOverPermission" -> checkResult?.drawOverPermission = result
            "RealtimeScan" -> checkResult?.realtimeScan = result
            "WiFiChecker" -> checkResult?.wifiChecker = result
            "NotificationPermission" -> checkResult?.notificationPermission = result
            "UsbDebug" -> checkResult?.usbDebug = result
            "WebGuard" -> checkResult?.webGuard = result
            "ScanPermission" -> checkResult?.scanPermission = result
        }
    }

    override fun onStarted(durationMs: Int) {
        // Replaces any earlier result with a fresh load, so an unsaved result from an unfinished
        // earlier run is lost.
        checkResult = MitaRixChecker.loadResult()
        listener?.onStarted(durationMs)
    }

    override fun onFinished(totalCount: Int) {
        // Saves only while a result is held and then clears it, so a repeated onFinished saves
        // nothing; the listener is told either way.
        checkResult?.let {
            MitaRixChecker.saveResult(it)
            checkResult = null
        }
        listener?.onFinished(totalCount)
    }
}
