/*
 * Opens the demo for one feature card in the guide and logs the click, using the same type-to-demo
 * mapping as type 0 of ActionClickListener but for a fixed item position.
 */
package app.guide

import android.content.Intent
import android.view.View
import com.pelsavio.tmmssuite.consumer.main.ui.guide.FeaturesGuideView
import com.pelsavio.tmmssuite.consumer.main.ui.guide.EvriVoDemoActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.PreInstallDemoActivity
import com.pelsavio.tmmssuite.consumer.wtp.contentshield.WebGuardDemoActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import enums.ConstraintAnchorType
import app.sellerel.FeatureCardAdapter
import app.log.AppGlobals
import debug.DebugLog
import app.util.SymeNixLauncher
import app.wifi.WifiCheckerLauncher

class FeaturesGuideClickListener2(
    val callback: FeatureCardAdapter?,
    val dataHolder: Int,
    val holder: FeaturesGuideView?
) : View.OnClickListener {
    override fun onClick(v: View) {
        // callback must be non-null with a payload array of FeatureDemoItem, and dataHolder must
        // be a valid index into it.
        val items =
            callback!!.payload as Array<FeatureDemoItem>
        // Ordinals 0 to 4 open one demo each; any other ordinal opens nothing but is still logged.
        when (ConstraintAnchorType.ordinalOf(items[dataHolder].type)) {
            0 -> {
                // Each demo starts from holder's context, so holder must be non-null for ordinals
                // 0 to 4.
                val context = holder!!.context
                context.startActivity(Intent(context, PreInstallDemoActivity::class.java))
            }
            1 -> WebGuardDemoActivity.launch(holder!!.context)
            2 -> WifiCheckerLauncher.start(holder!!.context)
            3 -> SymeNixLauncher.start(holder!!.context)
            4 -> {
                val context = holder!!.context
                context.startActivity(Intent(context, EvriVoDemoActivity::class.java))
            }
            else -> {}
        }
        // The click is logged after the launch attempt, whatever the ordinal.
        FireBaseTracker.getInstance(AppGlobals.appContext)
            .trackFeaturesGuideViewClick(
                DebugLog.typeName(
                    items[dataHolder].type
                )
            )
    }
}
