/*
 * Handles the outcome of a biometric prompt owned by a holding activity. The activity finishes on
 * success, on error code 7, and on any error that is not retried. Every callback launches on the
 * activity's lifecycle scope with Dispatchers.Main.immediate, so its work runs on the UI thread
 * and is cancelled once the activity is destroyed. The retry counter is a mutable box supplied by
 * the caller, so its count carries across repeated errors.
 */
package app.lockscreen.listeners

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import androidx.biometric.BiometricPrompt
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.BiometricHoldingActivity
import com.pelsavio.trendvpn.core.SwitchRunnable
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.hub2.DeviceUtils
import app.lock.AnalyticsEvent
import app.lock.PatternUpdateManager
import app.log.Logger2
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Function:Biometrics Callback
 */
class BiometricCallback(x_activity: BiometricHoldingActivity, x_retryCounter: Ref.IntRef, x_userKey: String, x_userValue: String) : DeviceUtils() {

    val activity: BiometricHoldingActivity

    val retryCounter: Ref.IntRef
    val userKey: String
    val userValue: String

    init {
        activity = x_activity
        retryCounter = x_retryCounter
        userKey = x_userKey
        userValue = x_userValue
    }

    override fun onError(errorCode: Int, errString: CharSequence) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            Logger2.log("Biometric", "Authentication Error with $errorCode, msg:$errString")
            // For code 7, the prompt is cancelled and an AnalyticsEvent is posted on the default
            // bus. A SwitchRunnable with mode 2 is queued on the main looper, so it runs after
            // this block and the finish call.
            if (errorCode == 7) {
                activity.biometricPrompt.cancelAuthentication()
                EventBus.post(EventBusHolder.getDefault(), AnalyticsEvent())
                val patternUpdateManager = PatternUpdateManager.getInstance()
                Handler(Looper.getMainLooper()).post(SwitchRunnable(patternUpdateManager, 2))
                activity.finish()
            } else {
                // Retry a cancelled authentication up to five times
                if (errorCode == 5 && retryCounter.element < 5) {
                    retryCounter.element++
                    Logger2.log("Biometric", "ERROR_CANCELED retry, count:" + retryCounter.element)
                    activity.biometricPrompt.authenticate(activity.promptInfo)
                    // Returning here keeps the activity open for the re-shown prompt.
                    return@launch
                }
                activity.biometricPrompt.cancelAuthentication()
                activity.finish()
            }
        }
    }

    /**
     * A failed attempt is only logged. The prompt stays up so the user can try again, and the
     * activity is not finished.
     */
    override fun onFailed() {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            Logger2.log("Biometric", "Authentication failed, $userKey")
        }
    }

    override fun onSucceeded(result: BiometricPrompt.AuthenticationResult) {
        activity.lifecycleScope.launch(Dispatchers.Main.immediate) {
            Logger2.log("Biometric", "Authentication succeeded, $userKey")
            activity.finish()
        }
    }

}
