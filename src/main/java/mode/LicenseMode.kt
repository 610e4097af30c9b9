package mode

import app.guard.SecurityHelper
import com.pelsavio.tmmssuite.consumer.antispam.LicenseState
import com.tencent.mmkv.MMKV

/**
 * License and lost-device state that the main screen's cards read: whether the license expired,
 * whether remote locate is on, and the lost-device settings store (null until it is set up) that
 * holds the last camera snapshot time under "CAMERA".
 */
object LicenseMode {

    @JvmStatic
    fun isExpired(): Boolean = LicenseState.isExpired()

    @JvmStatic
    fun isLocateEnabled(): Boolean = SecurityHelper.isLocateEnabled()

    @JvmStatic
    val cameraStore: MMKV?
        get() = SecurityHelper.settingsStore
}
