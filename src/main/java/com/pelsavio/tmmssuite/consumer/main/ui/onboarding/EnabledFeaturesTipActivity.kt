/*
 * Shows a dimmed, full-screen tip listing the features that the granted permissions and the
 * license state have turned on. onCreate inflates the layout, checks every required child and
 * wraps them in a binding. It then sizes the panel and its scroll area from the screen size and
 * turns the permission keys from the launching intent into EnabledFeature rows. Each row becomes
 * an EnabledFeatureItem in the features container, and the shown list is reported to the tracker.
 * The OK button closes the screen.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.onboarding

import com.pelsavio.tmmspersonal.R

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.license.LicenseUtils
import app.log.AppGlobals
import app.log.Logger2
import app.onboarding.EnabledFeature
import app.tutorial.ViewFinder
import app.tip.LayoutEnabledFeaturesTipBinding
import app.util.AppUtils
import com.pelsavio.tmmssuite.consumer.parentalControls.BackgroundTransparencyView
import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import java.util.ArrayList

class EnabledFeaturesTipActivity : BaseActivity() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    private lateinit var binding: LayoutEnabledFeaturesTipBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // lay the dialog out over the whole screen
        AppUtils.enableEdgeToEdge(this)
        // FLAG_LAYOUT_NO_LIMITS lets the window extend outside the screen bounds, so the mask
        // reaches under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        // Inflated without a parent and set as content below. Each lookup throws
        // NullPointerException naming the missing resource, so a layout change fails here instead
        // of later.
        val view = layoutInflater.inflate(R.layout.layout_enabled_features_tip, null, false)
        val customView = ViewFinder.findChildViewById(R.id.custom_view, view) as BackgroundTransparencyView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.custom_view)
            )
        val okButton = ViewFinder.findChildViewById(R.id.ok_button, view) as Button?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.ok_button)
            )
        val tipPanel = ViewFinder.findChildViewById(R.id.tip_panel, view) as LinearLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tip_panel)
            )
        val featuresContainer = ViewFinder.findChildViewById(R.id.features_container, view) as LinearLayout?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.features_container)
            )
        // The title is only checked for presence; it is not kept in the binding.
        ViewFinder.findChildViewById(R.id.tip_title, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tip_title)
            )
        val scrollViewContainer = ViewFinder.findChildViewById(R.id.scroll_view_container, view) as MaxHeightScrollView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.scroll_view_container)
            )
        val root = view as RelativeLayout
        binding = LayoutEnabledFeaturesTipBinding(
            root, customView, okButton, tipPanel, featuresContainer, scrollViewContainer
        )
        setContentView(root)

        binding.customView.setMaskAlpha(.65f)
        binding.customView.setBlurEnabled(false)

        val width = AppUtils.getScreenWidth(applicationContext)
        val height = AppUtils.getScreenHeight(applicationContext)

        binding.tipPanel.let {
            val tipPanelParams = it.layoutParams
            // Panel width is 85% of the screen width, e.g. 1080 px gives 918 px.
            tipPanelParams.width = (width * 0.85f).toInt()
            it.layoutParams = tipPanelParams
        }

        // scroll view is at most half of the screen height minus 160dp
        val scrollViewMaxHeight =
            (height * 0.5f).toInt() - AppUtils.dpToPx(AppGlobals.appContext, 160f)

        binding.scrollViewContainer.maxHeightPixel = scrollViewMaxHeight

        binding.okButton.setOnClickListener {
            finish()
        }

        binding.tipPanel.setOnClickListener {
            // swallow clicks on the panel
        }

        // Permission keys from the launcher. A missing extra becomes an empty list, so only the
        // license-based rows can appear.
        val grantedPermissions = intent.getStringArrayListExtra("key_granted_p") ?: ArrayList<String>()
        Logger2.log("enabled_features_tip", grantedPermissions.joinToString(","))

        val enabledFeatureList = ArrayList<EnabledFeature>()

        // An expired license adds both security rows regardless of permissions.
        if (LicenseUtils.isLicenseExpired(applicationContext)) {
            enabledFeatureList.add(
                EnabledFeature(getString(R.string.premium_security_scanner), R.drawable.icon_color_security)
            )
            enabledFeatureList.add(
                EnabledFeature(
                    getString(R.string.realtimescan), R.drawable.icon_color_security
                )
            )
        }

        // Each rule below needs every key it names, and the order of the checks is the display
        // order. Example: with an unexpired license and only p_location_exp and
        // p_accessibility_exp granted, the list is the Wi-Fi checker and then the blocker row;
        // payment guard would also need p_usage_access and p_alert_window.
        if (grantedPermissions.contains("p_fraud_buster_dcn") && grantedPermissions.contains(
                "p_sms"
            )
        ) {
            enabledFeatureList.add(
                EnabledFeature(
                    getString(R.string.fraud_buster_title_new), R.drawable.icon_avoid_scams
                )
            )
        }

        if (grantedPermissions.contains("p_location_exp")) {
            enabledFeatureList.add(
                EnabledFeature(
                    getString(R.string.wifi_checker), R.drawable.icon_color_location
                )
            )
        }

        if (grantedPermissions.contains("p_location_exp") && grantedPermissions.contains("p_accessibility_exp") &&
            grantedPermissions.contains("p_usage_access") && grantedPermissions.contains("p_alert_window")
        ) {
            enabledFeatureList.add(
                EnabledFeature(
                    getString(R.string.feature_payment_guard), R.drawable.oobe_parentalcontrol_icon
                )
            )
        }

        if (grantedPermissions.contains("p_accessibility_exp")) {
            enabledFeatureList.add(
                EnabledFeature(
                    getString(R.string.gp_blocker_setting_primary), R.drawable.icon_color_security
                )
            )
        }

        if (grantedPermissions.contains("p_alert_window") && grantedPermissions.contains("p_accessibility_exp")) {
            enabledFeatureList.add(
                EnabledFeature(
                    getString(R.string.content_shield),
                    R.drawable.icon_color_app_adware
                )
            )
        }

        if (LicenseUtils.isLicenseExpired(applicationContext) && grantedPermissions.contains("p_usage_access")) {
            enabledFeatureList.add(
                EnabledFeature(
                    getString(R.string.optimizer_title), R.drawable.icon_color_booster
                )
            )
        }

        // finish() only schedules the close, so the rest of onCreate still runs, adding no rows
        // and tracking an empty string.
        if (enabledFeatureList.isEmpty()) {
            finish()
        }

        enabledFeatureList.forEach {
            // A fresh row for each feature, filling the container's width and wrapping its own
            // height.
            val view = EnabledFeatureItem(this, null, 0)
            view.binding.label.text = it.name
            view.binding.icon.setImageResource(it.iconRes)
            binding.featuresContainer.addView(view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }

        // The tracked value joins the string form of each EnabledFeature with commas.
        FireBaseTracker.getInstance(applicationContext)
            .trackNewOnBoardingEnabledFeaturesShown(enabledFeatureList.joinToString(","))
    }
}
