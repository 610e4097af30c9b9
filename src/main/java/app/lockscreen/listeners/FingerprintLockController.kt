package app.lockscreen.listeners

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import app.callbacks.ActionCallback
import app.coroutine.EventBusHolder
import app.lock.events.FingerprintLockedEvent
import app.lock2.AppLockManager
import app.lock2.AppLockSettings
import app.lock4.AppLockBase
import app.log.DigestUtil
import app.prefs.PrefsHolder
import app.tutorial.ViewFinder
import app.util.AppUtils
import com.pelsavio.tmmssuite.service.NetworkJobManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

/**
 * Checks what is entered on an app-lock view (PIN, pattern or account password) for one package.
 * A match unlocks the package through AppLockManager.launchLock; a miss is counted and handed to
 * [container], which shows it. While the system locks fingerprint out, the fingerprint entry of
 * the view stays disabled.
 */
class FingerprintLockController(
    val container: LockScreenListener,
    val context: Context,
    val packageName: String,
    source: String?,
    private val fingerprintDisabled: Boolean
) {
    /** The locked activity's class name, empty when none was given. */
    val source: String = source ?: ""

    /** Ends this controller's event subscription; the view cancels it when it leaves the window. */
    val job: CompletableJob = Job()

    val handler = Handler(Looper.getMainLooper())

    /** Wrong entries since the last lockdown ended; the view locks PIN entry at 5. */
    var failedAttempts = 0

    /** Per-package lockout stamps; cleared when the lock is reset with the account password. */
    val passwordTimestampPrefs: SharedPreferences =
        context.getSharedPreferences("sharedPref_app_lock_password_timestamp", Context.MODE_PRIVATE)

    init {
        // ActionCallback 13 disables the fingerprint entry and enables it again 31 s later.
        EventBusHolder.get().register(job, FingerprintLockedEvent::class.java, ActionCallback(this, 13))
    }

    fun canUseFingerprint(): Boolean =
        !fingerprintDisabled && PrefsHolder.isFingerprintEnabled() &&
            AppUtils.isFingerprintSupported() && AppUtils.isFingerprintEnrolled()

    /** Checks a four-digit PIN against the stored credential. */
    fun verifyPin(pin: String) {
        if (pin == AppLockSettings.prefs.decodeString("app_lock_credential", null)) {
            unlock("pin")
            container.onPause()
        } else {
            countFailure()
            // AppLockScreenView shows a wrong PIN and the lockdown in this callback.
            container.onAuthSucceeded()
        }
    }

    /** Checks a completed pattern against the stored credential; an empty pattern is ignored. */
    fun handleInput(pattern: String) {
        if (pattern.isEmpty()) return
        if (pattern == AppLockSettings.prefs.decodeString("app_lock_credential", null)) {
            unlock("pattern")
            container.onReset()
        } else {
            countFailure()
            // AppLockScreenView disables and clears the pattern in this callback.
            container.onError()
        }
    }

    fun verifyPassword(password: String, notify: Boolean) {
        verifyHashedPassword(password, notify)
    }

    /**
     * Accepts the account password hashed with the account ID, or hashed with the device seed
     * (the super key). An empty stored hash never matches. With [notify] the controller also
     * unlocks or reports the miss; without it the caller acts on the result.
     */
    fun verifyHashedPassword(password: String, notify: Boolean): Boolean {
        val jobs = NetworkJobManager.getInstance(context)
        // A sync asked for by the forgot-password page runs once, before the check.
        if (PrefsHolder.prefs.getBoolean("need_sync_passwd", false)) {
            PrefsHolder.prefs.putBoolean("need_sync_passwd", false)
            jobs.startSyncPasword(true)
        }
        val seed = ViewFinder.getHashSeed(context.applicationContext)
        val seedDigest = if (seed == null) null else DigestUtil.digestBytes("MD5", seed.toByteArray())
        val byAccount = DigestUtil.digestString(password + jobs.accountID, "SHA-256")
        val bySeed = DigestUtil.digestString(password + seedDigest, "SHA-256")
        val hashedPassword = jobs.hashedPassword
        val superKey = jobs.superKey
        val verified = (!hashedPassword.isNullOrEmpty() && byAccount == hashedPassword) ||
            (!superKey.isNullOrEmpty() && bySeed == superKey)
        if (notify) {
            if (verified) {
                unlock("password")
                container.onAuthFailed()
            } else {
                countFailure()
                container.onCancel()
            }
        }
        return verified
    }

    /**
     * Back on a lock over one of this app's own screens ("_" names) reports a failed unlock, so
     * the screen behind it finishes (AppSwitchListener kind 4) along with the lock activity.
     */
    fun checkSpecialPackage() {
        if (packageName.contains("_")) {
            AppLockManager.launchLock(false, false, packageName, source, "back")
        }
    }

    fun handleBack() = checkSpecialPackage()

    /** The top bar of a "_" lock view acts as back. */
    fun onMaskClicked() = checkSpecialPackage()

    private fun unlock(reason: String) {
        failedAttempts = 0
        AppLockBase.failedAttempts = 0
        AppLockBase.lastFailureTime = 0L
        AppLockManager.launchLock(true, false, packageName, source, reason)
    }

    private fun countFailure() {
        failedAttempts++
        AppLockBase.reportUnlockFailure(context, packageName)
    }
}
