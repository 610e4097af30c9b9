/*
 * Passes fingerprint events from the SecurityHelper base on to the lock screen that callback's
 * payload describes. Each override returns at once when callback is null. Otherwise the overrides
 * that use the payload cast it to AllFeaturesListBinding, whose view must be an
 * AppLockScreenFingerprintView. hideAlert reports an unlock failure for the package and updates
 * the view with true. handleAction updates the view with false, launches the lock for the package
 * and label, and resets the shared failure counters.
 */
package app.lock

import app.compat2.AppCallbackAdapter
import app.dispatch2.TaggedHolder
import app.extrascan.AllFeaturesListBinding
import app.guard.SecurityHelper
import app.lock2.AppLockManager
import app.lock4.AppLockBase
import app.log.DeviceUtil2
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenFingerprintView
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator

class FingerprintAuthCallback : SecurityHelper() {
  var keyStore: KeyStore? = null
  var keyGenerator: KeyGenerator? = null
  var cipher: Cipher? = null
  var callback: TaggedHolder? = null
  var timer: java.util.Timer? = null

  /**
   * Only the code is passed on; the message is ignored.
   */
  override fun showAlert(code: Int, message: CharSequence?) {
    val h = callback ?: return
    h.onFingerprintResult(code)
  }

  override fun hideAlert() {
    val h = callback ?: return
    val appInfo = h.payload as AllFeaturesListBinding
    val packageName = appInfo.packageName as String
    val parent = appInfo.view as AppLockScreenFingerprintView
    val context = parent.context
    AppLockBase.reportUnlockFailure(context, packageName)
    parent.updateState(true)
  }

  override fun showNotice(code: Int, message: CharSequence?) {
    val h = callback ?: return
    val appInfo = h.payload as AllFeaturesListBinding
    // On Huawei devices, error code 1011 dismisses the fingerprint view
    if (DeviceUtil2.matchesDevice("HUAWEI", "") && code == 1011) {
      // Any error from the cast or from dismiss() is printed and swallowed, so this callback does
      // not throw.
      try {
        val parent = appInfo.view as AppLockScreenFingerprintView
        parent.dismiss()
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  override fun handleAction(onContinue: AppCallbackAdapter) {
    val h = callback ?: return
    val appInfo = h.payload as AllFeaturesListBinding
    val parent = appInfo.view as AppLockScreenFingerprintView
    parent.updateState(false)
    AppLockManager.launchLock(
      true, false, appInfo.packageName as String,
      appInfo.label as String, "finger_p"
    )
    // The counters are reset only after launchLock, so a count kept from earlier failures does not
    // carry into the next lock.
    AppLockBase.failedAttempts = 0
    AppLockBase.lastFailureTime = 0L
  }
}
