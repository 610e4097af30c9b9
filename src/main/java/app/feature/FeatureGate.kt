package app.feature

import android.content.Context
import app.prefs.PrefsHolder

/**
 * Per-feature switches, keyed by feature id (1 security scan, 2 Wi-Fi check, 3 lost device
 * protection, 4 social privacy, 5 app lock, 9 web guard, 10 fraud buster, 11 call block...).
 * A feature is available unless the edition withholds it, and enabled once it is turned on.
 */
object FeatureGate {

    private fun availableKey(id: Int) = "feature_available_$id"
    private fun hiddenKey(id: Int) = "feature_hidden_$id"
    private fun enabledKey(id: Int) = "feature_enabled_$id"

    @JvmStatic
    fun isFeatureAvailable(id: Int, context: Context?): Boolean =
        PrefsHolder.prefs.getBoolean(availableKey(id), true)

    @JvmStatic
    fun isAvailable(id: Int, context: Context?): Boolean = isFeatureAvailable(id, context)

    @JvmStatic
    fun isFeatureHidden(id: Int, context: Context?): Boolean =
        PrefsHolder.prefs.getBoolean(hiddenKey(id), false)

    /** A feature is enabled when it is available, not hidden, and switched on. */
    @JvmStatic
    fun isFeatureEnabled(id: Int, context: Context?): Boolean =
        isFeatureAvailable(id, context) && !isFeatureHidden(id, context) &&
            PrefsHolder.prefs.getBoolean(enabledKey(id), true)

    @JvmStatic
    fun isEnabled(id: Int, context: Context?): Boolean = isFeatureEnabled(id, context)

    @JvmStatic
    fun isAllowed(id: Int, context: Context?): Boolean = isFeatureEnabled(id, context)

    @JvmStatic
    fun isLicensed(id: Int, context: Context?): Boolean = isFeatureEnabled(id, context)

    /** Makes feature [id] available and visible again, as after a purchase of its plan. */
    @JvmStatic
    fun update(id: Int, context: Context?) {
        PrefsHolder.prefs.putBoolean(availableKey(id), true)
        PrefsHolder.prefs.putBoolean(hiddenKey(id), false)
    }
}
