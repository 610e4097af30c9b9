package app.scan.ui

import androidx.lifecycle.whenStarted
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body used as a lambda; its scope argument is unused.
 */
class LifecycleStartCoroutine(private val owner: ScanSettingsFragment2) : suspend (CoroutineScope) -> Unit {
    // Runs the settings block through the owner's lifecycle helper.
    override suspend fun invoke(scope: CoroutineScope) {
        @Suppress("UNCHECKED_CAST")
        owner.whenStarted(PrivacyScanCoroutine(owner, null) as suspend CoroutineScope.() -> Any?)
    }
}
