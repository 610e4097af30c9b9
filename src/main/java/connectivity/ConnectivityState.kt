package connectivity

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether the device can reach the internet. It starts true; the start-up connectivity probe
 * (TrackerReportTask kind 1) sets it false when neither probe host answers or the network is
 * behind a captive portal.
 */
object ConnectivityState {
    @JvmField
    val online = AtomicBoolean(true)
}
