package intro

import android.app.Activity
import android.content.Intent
import com.pelsavio.tmmssuite.consumer.main.ui.onboarding.WelcomeIntroActivity

/**
 * Opens the feature intro (WelcomeIntroActivity) for a result, telling it where it was started from
 * and whether the out-of-box offer led there.
 */
object FeatureGate {
    @JvmStatic
    fun launch(activity: Activity, requestCode: Int, source: String, fromOot: Boolean) {
        val intent = Intent(activity, WelcomeIntroActivity::class.java)
        intent.putExtra("k_source", source)
        intent.putExtra("k_from_oot", fromOot)
        activity.startActivityForResult(intent, requestCode)
    }
}
