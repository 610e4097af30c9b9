package app.scan6

import com.pelsavio.tmmssuite.scan.internal.update.UpdatePatternService

// Stops the pattern update service when an update event arrives
class UpdatePatternStopCallback(private val service: UpdatePatternService, private val kind: Int) : Function1<Any?, Unit> {
    /**
     * Kind 0 expects a ScanHelper and only stops the service. Any other kind expects an
     * UpdateRequest. A wrong argument type throws ClassCastException.
     */
    override fun invoke(p1: Any?) {
        if (kind == 0) { (p1 as ScanHelper).let { service.stopSelf() }; return }
        (p1 as UpdateRequest).let { service.updateTask?.stop(false); service.stopSelf() }
    }
}
