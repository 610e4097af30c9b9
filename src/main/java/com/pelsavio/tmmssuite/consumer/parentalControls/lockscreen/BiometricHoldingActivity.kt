/*
 * Shows a biometric prompt that guards another app's launch and gives it a readable name in the
 * prompt. onCreate reads the target package and class from the intent, picks the display name and
 * the lock-type label, then builds the prompt with a BiometricCallback that gets this activity, an
 * int holder and both intent values. Authentication starts at once, followed by a log line and an
 * AppLockEvent on the shared bus. Any pause finishes the activity, and onDestroy then cancels the
 * prompt.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen

import com.pelsavio.tmmspersonal.R

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.lock2.AppLockSettings
import app.lockscreen.listeners.AppLockEvent
import app.lockscreen.listeners.BiometricCallback
import app.lockscreen.listeners.LockRegistry
import app.util.AppUtils
import app.log.Logger2
import strings.StringUtils2
import kotlin.jvm.internal.Ref

class BiometricHoldingActivity : AppCompatActivity() {
    /**
     * Set in onCreate and used in both the prompt title and subtitle.
     */
    var appName: String? = null
    /**
     * Assigned in onCreate; onDestroy reads it to cancel authentication.
     */
    lateinit var biometricPrompt: BiometricPrompt
    lateinit var promptInfo: BiometricPrompt.PromptInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(1)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_biometric_holding)

        val appPackageName = intent.getStringExtra("package_name")
        val clazz = intent.getStringExtra("class_name")

        // A leading "_" marks a placeholder entry instead of a real package name
        if (appPackageName == null || !StringUtils2.startsWith(appPackageName, "_", false)) {
            appName = AppUtils.getAppName(appPackageName)
        } else {
            appName = getString(R.string.any_applications)
            // Strips only the marker, e.g. "_com.x" becomes "com.x"; a name found in
            // pendingActions wins over observers.
            val originalName = appPackageName.substring(1)
            if (LockRegistry.pendingActions.contains(originalName)) {
                appName = getString(R.string.shared)
            } else if (LockRegistry.observers.contains(originalName)) {
                appName = getString(R.string.copyto)
            }
        }

        // Types 0, 1 and 2 map to labels; any other value leaves the subtitle's type label empty.
        val lockTypeName = when (AppLockSettings.getLockType()) {
            0 -> getString(R.string.auth_password)
            1 -> getString(R.string.draw_pattern)
            2 -> getString(R.string.ma_1253)
            else -> ""
        }

        // Mutable int holder handed to the callback; this activity never reads it.
        val fwCallback = Ref.IntRef()
        // Main-thread executor, so callback methods run on the UI thread.
        val executor = ContextCompat.getMainExecutor(applicationContext)
        val wrapperCallback: BiometricCallback = BiometricCallback(this, fwCallback, appPackageName, clazz)
        this.biometricPrompt = BiometricPrompt(this, executor, wrapperCallback)

        val title = getString(R.string.biometric_prompt_title, appName)
        val subtitle = getString(R.string.biometric_prompt_subtitle, appName, lockTypeName)
        val fallbackText = getString(R.string.use_app_passcode)

        // The builder refuses an empty title or negative text, and an authenticator combination
        // the device API level does not support.
        this.promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setNegativeButtonText(fallbackText)
            .build()
        // Called only after promptInfo is built, since authenticate needs it.
        biometricPrompt.authenticate(promptInfo)

        Logger2.log("Biometric", "Authentication called.")
        EventBus.post(EventBusHolder.getInstance(), AppLockEvent())
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops a still-open prompt so it does not outlive the activity.
        biometricPrompt.cancelAuthentication()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen ends it; the prompt is then cancelled in onDestroy.
        finish()
    }
}
