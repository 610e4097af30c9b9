/*
 * Callback that ignores its argument and starts ForegroundMonitor monitoring.
 */
package app.task4

object ScanTriggerLambda : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        ForegroundMonitor.startMonitoring()
    }
}
