/*
 * Handles a location result by sending a LocationTransaction to the event bus and to the analytics
 * tracker, tagged by whether the GPS provider produced the fix, and then releasing the wake lock
 * it was given.
 */
package app.tracking

import android.location.Location
import android.location.LocationManager
import android.os.PowerManager
import app.callblock3.CallBlockUtils
import app.callblock3.LocationTransaction
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.Logger2
import app.sss.SssHelper

class WakeLockLocationCallback(
  val clientId: String?,
  val transactionId: String,
  val wakeLock: PowerManager.WakeLock
) :
  CallBlockUtils() {

  override fun onLocation(location: Location, cached: Boolean) {
    val provider = location.provider
    Logger2.debug("GetLocation", "location provider: $provider")
    // 1:GPS, 0:other
    val transportProvider = if (provider == LocationManager.GPS_PROVIDER) "1" else "0"
    // Two separate LocationTransaction objects are built, one for each consumer.
    EventBus.post(
      EventBusHolder.getDefault(),
      LocationTransaction(location, transportProvider, clientId, transactionId, cached)
    )
    AnalyticsTrackerFallback.track(
      SssHelper.getDefault(),
      LocationTransaction(location, transportProvider, clientId, transactionId, cached)
    )
    // Release the wake lock when done.
    if (wakeLock.isHeld) {
      // The outer isHeld check skips locking when the lock is already released. The inner check,
      // made under the lock, stops two callbacks from both calling release, which can throw on a
      // lock that is no longer held.
      synchronized(wakeLock) {
        if (wakeLock.isHeld) {
          wakeLock.release()
        }
      }
    }
  }
}
