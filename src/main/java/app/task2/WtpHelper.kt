/*
 * Holds process-wide settings for the web protection code and initializes them. init requires
 * wtpConfig to be set beforehand. It then stores the context, initializes MMKV, hands the context
 * and config to WtpFeedback's companion, sets up log preferences, starts BackgroundTask type 0 on
 * a new thread and derives the tmuf and udid strings from deviceId. isAvailable only consults
 * FeatureGate once WtpFeedback.config is set.
 */
package app.task2

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import app.feature.FeatureGate
import app.guard.SafetyNetResultHandler
import app.log.AppGlobals
import app.log.Logger2
import category.CategorySelection
import app.locator.ServiceLocator
import com.tencent.mmkv.MMKV
import java.util.UUID

object WtpHelper : ServiceLocator() {
    @JvmField
    var deviceId: String? = null

    @JvmField
    var appContext: Context = AppGlobals.appContext!!
    /**
     * Package names listed here make UrlChecker.checkUrl follow a redirect and check with blocking
     * turned off.
     */
    @JvmField
    var urlList: List<String?>? = null
    @JvmField
    var wtpConfig: SafetyNetResultHandler? = null

    override fun isAvailable(): Boolean {
        val config = WtpFeedback.config
        if (config != null) {
            // Until init copies a config into WtpFeedback, the helper reports itself available.
            return FeatureGate.isEnabled(9, config.context)
        }
        return true
    }

    /**
     * Initializes WtpHelper with Android context.
     *
     * @param context Android context
     */
    fun init(context: Context) {
        appContext = context
        if (wtpConfig == null) {
            // Only appContext has been changed when this throws.
            throw RuntimeException("Wtp Config is missing, please config it with api 'withWtpConfig'")
        }

        AppGlobals.appContext = context
        context.packageName
        MMKV.initialize(context)

        val feedback = WtpFeedback.sharedInstance
        val config = wtpConfig
        val id = deviceId
        WtpFeedback.context = context.applicationContext
        WtpFeedback.config = config

        Logger2.initPreferences(context, "wtppc_preference", CategorySelection.prefs)

        Thread(BackgroundTask(
            context = WtpFeedback.context,
            taskType = 0
        )).start()

        synchronized(feedback) {
            Logger2.tagDebug("WtpHelper", "setTmufInfo")
            if (!TextUtils.isEmpty(id)) {
                val bytes = id!!.toByteArray(Charsets.UTF_8)
                // A name-based UUID (version 3) of the id's UTF-8 bytes, so the same id always
                // gives the same value; a null or empty id leaves both info strings unchanged.
                WtpFeedback.tmufInfo = "" + Uri.encode(UUID.nameUUIDFromBytes(bytes).toString())
                if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
                    throw NullPointerException()
                }
                WtpFeedback.udidInfo = "udid:$id"
                if (!TextUtils.isEmpty(null)) {
                    WtpFeedback.extraInfo = ""
                }
            }
        }
    }
}
