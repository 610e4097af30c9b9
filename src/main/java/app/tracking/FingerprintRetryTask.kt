/*
 * A TimerTask whose run behaviour depends on which constructor built it. In mode 0 it asks a
 * LocationHandler to deliver a location. In mode 1 it refreshes a fingerprint lock view once the
 * keyguard is no longer locked.
 */
package app.tracking

import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenFingerprintView
import app.lockscreen.listeners.FingerprintViewUpdater
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tls.platform.AppScope

class FingerprintRetryTask : TimerTask {
  val target: Any
  val retry: Boolean
  val mode: Int

  constructor(handler: LocationHandler, allowing: Boolean) : super() {
    this.target = handler
    this.retry = allowing
    this.mode = 0
  }

  constructor(view: AppLockScreenFingerprintView, shouldRetry: Boolean) : super() {
    this.target = view
    this.retry = shouldRetry
    this.mode = 1
  }

  override fun run() {
    when (mode) {
      0 -> {
        val lh = target as LocationHandler
        // Delivery is forced when retry is set, or when the primary source is off and either a
        // secondary location exists or the secondary source is off too.
        val force = retry
            || (!lh.primaryEnabled && lh.secondaryLocation != null)
            || (!lh.primaryEnabled && !lh.secondaryEnabled)
        lh.deliverLocation(force)
      }
      else -> {
        val view = target as AppLockScreenFingerprintView
        // While the keyguard stays locked nothing happens and the view's timer is left running.
        // Once unlocked, the view update is started on the main thread and the view's timer is
        // cancelled.
        if (!view.keyguardManager.isKeyguardLocked){
          @Suppress("UNCHECKED_CAST")
          AppScope.instance().launch(Dispatchers.Main.immediate, block = FingerprintViewUpdater(view, retry, null) as suspend CoroutineScope.() -> Unit)
          view.timer?.cancel()
        }
      }
    }
  }
}
