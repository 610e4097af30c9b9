package app.telemetry

import app.session.SessionEvent
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager

/**
 * Ignores the event's contents; every event starts a telemetry session.
 */
object SessionStartFunction : (SessionEvent) -> Unit {
    override fun invoke(event: SessionEvent) {
        TelemetryCollectionManager.sessionStart()
    }
}
