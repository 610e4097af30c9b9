package tls.platform

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

/**
 * The device policy manager and the app's device-admin component, cached once obtained, and the
 * mapping between store product types and the license server's purchase types. Subclasses are
 * plain holders; kind says which.
 */
open class DeviceAdminHolder(@JvmField val kind: Int) {
  companion object {
    @JvmField var devicePolicyManager: DevicePolicyManager? = null
    @JvmField var policyManager: DevicePolicyManager? = null
    @JvmField var manager: DevicePolicyManager? = null
    @JvmField var adminComponent: ComponentName? = null
    @JvmField var component: ComponentName? = null

    /** The server's purchase type for a store product type: "1" subscription, "0" one-time. */
    @JvmStatic
    fun fromSkuType(skuType: String?): String = if (skuType == "subs") "1" else "0"

    @JvmStatic
    fun toBillingType(type: String?): String = fromSkuType(type)

    /** Opens the system list of device administrators. */
    @JvmStatic
    fun showAdminSettings(context: Context) {
        val intent = Intent().setClassName("com.android.settings", "com.android.settings.DeviceAdminSettings")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
}
