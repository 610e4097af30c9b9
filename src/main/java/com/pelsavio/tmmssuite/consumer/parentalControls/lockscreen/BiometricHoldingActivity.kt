package com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen

import com.pelsavio.tmmspersonal.R

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import app.biometric.AuthenticatorSupport
import app.compat.ContextUtils
import app.compat2.AppCallbackAdapter
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.lock2.AppLockSettings
import app.lockscreen.listeners.AppLockEvent
import app.lockscreen.listeners.BiometricCallback
import app.lockscreen.listeners.LockRegistry
import app.util.AppUtils
import app.log.Logger2
import app.scan.apps.AuthPromptInfo
import strings.StringUtils2
import kotlin.jvm.internal.w_2

class BiometricHoldingActivity : AppCompatActivity() {
    var appName: String? = null
    lateinit var biometricPrompt: AppCallbackAdapter
    lateinit var promptInfo: AuthPromptInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before super.onCreate and setContentView, since a window feature cannot be
        // requested once content exists. 1 is Window.FEATURE_NO_TITLE.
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
            val originalName = appPackageName.substring(1)
            // After the leading "_" is removed, pendingActions is checked first, so a name in both
            // registries is shown as "shared".
            if (LockRegistry.pendingActions.contains(originalName)) {
                appName = getString(R.string.shared)
            } else if (LockRegistry.observers.contains(originalName)) {
                appName = getString(R.string.copyto)
            }
        }

        // Lock types other than 0, 1 or 2 leave an empty lock-type name in the subtitle.
        val lockTypeName = when (AppLockSettings.getLockType()) {
            0 -> getString(R.string.auth_password)
            1 -> getString(R.string.draw_pattern)
            2 -> getString(R.string.ma_1253)
            else -> ""
        }

        val fwCallback = w_2(0)
        val executor = ContextUtils.getMainExecutor(applicationContext)
        val wrapperCallback: BiometricCallback = BiometricCallback(this, fwCallback, appPackageName, clazz)
        val prompt = AppCallbackAdapter(26)
        if (executor == null) {
            throw IllegalArgumentException("Executor must not be null.")
        }
        val fragmentManager = supportFragmentManager
        val viewModel = AppCallbackAdapter.createViewModel(this)
        prompt.fragmentManager = fragmentManager
        // With no view model, the executor and wrapper callback are never attached to the prompt.
        if (viewModel != null) {
            viewModel.d = executor
            viewModel.e = wrapperCallback
        }
        this.biometricPrompt = prompt

        val title = getString(R.string.biometric_prompt_title, appName)
        val subtitle = getString(R.string.biometric_prompt_subtitle, appName, lockTypeName)
        val fallbackText = getString(R.string.use_app_passcode)

        // Validate the prompt texts before building the prompt info
        if (TextUtils.isEmpty(title)) {
            throw IllegalArgumentException("Title must be set and non-empty.")
        }
        // The combination value is fixed at 0, so this check depends only on the device API level.
        if (!AuthenticatorSupport.isSupportedCombination(0)) {
            throw IllegalArgumentException(
                "Authenticator combination is unsupported on API " + Build.VERSION.SDK_INT + ": " + 0
            )
        }
        if (TextUtils.isEmpty(fallbackText)) {
            throw IllegalArgumentException("Negative text must be set and non-empty.")
        }
        TextUtils.isEmpty(fallbackText)
        this.promptInfo = AuthPromptInfo(title, subtitle, fallbackText)
        biometricPrompt.authenticate(promptInfo)

        Logger2.log("Biometric", "Authentication called.")
        // The AppLockEvent is posted only after authenticate has been called.
        EventBus.post(EventBusHolder.getInstance(), AppLockEvent())
    }

    override fun onDestroy() {
        super.onDestroy()

        biometricPrompt.cancelAuthentication()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen finishes the activity, and onDestroy then cancels the pending prompt.
        finish()
    }
}
