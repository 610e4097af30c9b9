package app.util

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import app.log.AppGlobals

/** SIM state and identity, as the SIM watch of lost device protection uses them. */
object SimUtils {

    /** Whether a SIM card is present and unlocked. */
    @JvmStatic
    fun isSimReady(): Boolean {
        val tm = AppGlobals.appContext?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return tm != null && tm.simState == TelephonyManager.SIM_STATE_READY
    }

    /** The IMSI of the current SIM, or null when there is none or it may not be read. */
    @JvmStatic
    fun getImsi(context: Context?): String? {
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return null
        return try {
            tm.subscriberId
        } catch (e: SecurityException) {
            null
        }
    }

    @JvmStatic
    fun getSimImsi(context: Context?): String? = getImsi(context)

    /** Opens the lost device protection screen, where SIM watch is set up. */
    @JvmStatic
    fun openSimWatch(context: Context) {
        context.startActivity(
            Intent().setClassName(context, "com.pelsavio.tmmssuite.consumer.antitheft.ui.LostDeviceProtectionActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
