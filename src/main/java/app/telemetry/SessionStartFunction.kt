/*
 * A function object for session start events; it ignores the event and just calls
 * TelemetryCollectionManager.sessionStart().
 */
package app.telemetry

import app.event.SessionStartEvent
import com.pelsavio.tmmssuite.service.tc.TelemetryCollectionManager

object SessionStartFunction : (SessionStartEvent) -> Unit {
    override fun invoke(event: SessionStartEvent) {
        TelemetryCollectionManager.sessionStart()
    }
}
