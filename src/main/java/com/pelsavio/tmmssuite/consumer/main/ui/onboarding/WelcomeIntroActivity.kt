/*
 * Runs the welcome intro of onboarding, listing a few feature cards in a RecyclerView with a
 * single Get started button that hands off to the OOT flow. The card set depends on the A/B trial
 * setting, the welcome mode, the license state and a skip flag in the intent. The cards become
 * WelcomeIntroFeatureModel entries in a WelcomeIntroController. The button picks a quick skip,
 * quick permit or quick OOBE path. A non-canceled result for request 103 is passed back to this
 * screen's caller, and is also posted on the event bus when the screen was launched with
 * k_from_oot.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.onboarding

import com.pelsavio.tmmspersonal.R

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.guide.listener.DebouncedClickListener
import app.intro.LayoutOobeWelcomeIntroBinding
import app.license.LicenseUtils
import app.log.AppGlobals
import app.log.Logger2
import app.onboarding.EditionType
import app.onboarding.EnabledFeatureList
import app.onboarding.WelcomeIntroController
import app.onboarding.WelcomeIntroFeatureItem
import app.onboarding.WelcomeIntroFeatureModel
import app.tutorial.ViewFinder
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import java.util.ArrayList
import java.util.Arrays

class WelcomeIntroActivity : TrackedActivity() {

    companion object {
        private const val TAG = "WelcomeIntroActivity"

        /**
         * Process-wide flag, true only between this screen's onResume and onPause, so other code
         * can tell whether the intro is in the foreground.
         */
        @JvmField
        var isResumed = false
    }

    private lateinit var binding: LayoutOobeWelcomeIntroBinding
    private lateinit var adapter: WelcomeIntroController
    /**
     * Read from k_from_oot near the end of onCreate. It chooses the source tag for the click and
     * whether the result is also posted on the event bus.
     */
    private var fromOot = false
    val isFromOot: Boolean get() = fromOot

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // k_source is only logged.
        val sourceType = intent.getStringExtra("k_source")
        Logger2.log(TAG, "launch from ${sourceType ?: "null"}")

        val view = layoutInflater.inflate(R.layout.layout_oobe_welcome_intro, null, false)
        val getStarted = ViewFinder.findChildViewById(R.id.get_started, view) as Button?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.get_started)
            )
        // contentBg is checked without a cast, so any View type is accepted.
        val contentBg = ViewFinder.findChildViewById(R.id.content_bg, view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.content_bg)
            )
        val details = ViewFinder.findChildViewById(R.id.details, view) as RecyclerView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.details)
            )
        // The title is only checked for presence and not stored.
        ViewFinder.findChildViewById(R.id.title, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.title)
            )
        val root = view as RelativeLayout
        // The binding is filled field by field; only the button, the background and the list are
        // stored.
        val introBinding = LayoutOobeWelcomeIntroBinding()
        introBinding.getStarted = getStarted
        introBinding.contentBg = contentBg
        introBinding.details = details
        binding = introBinding
        setContentView(root)
        binding.details.layoutManager = LinearLayoutManager(this)
        // The controller holds the model list and is set as the RecyclerView adapter.
        val controller = WelcomeIntroController(this)
        adapter = controller
        binding.details.adapter = controller

        // mode is read once here and captured by the click listener below, so the path chosen on
        // click matches the cards that were shown.
        val mode = ABTest.welcomeIntroMode()

        val items = ArrayList<WelcomeIntroFeatureItem>()
        val isTmmsExpired = LicenseUtils.isLicenseExpired(applicationContext)
        // Card sets: without the opt-out trial, LITE shows scam and threats, and other modes show
        // scam, Wi-Fi checker and web guard. With the opt-out trial, a skip flag or an expired
        // license shows threats plus tuner (LITE) or threats, Wi-Fi checker and tuner (other
        // modes). Otherwise it shows scam plus web guard (LITE) or scam, Wi-Fi checker and web
        // guard (other modes).
        if (!ABTest.isOptOutTrial()) {
            if (mode == EditionType.LITE) {
                items.add(
                    WelcomeIntroFeatureItem(
                        "avoid_scam_fraud",
                        R.drawable.oobe_avoid_scam_icon,
                        R.string.sms_oobe_avoid_scams_fraud_title,
                        R.string.sms_oobe_avoid_scams_fraud_summary_nemo,
                    )
                )
                items.add(
                    WelcomeIntroFeatureItem(
                        "stop_threats",
                        R.drawable.oobe_stop_threats_icon,
                        R.string.sms_label_stop_threats,
                        R.string.sms_desc_stop_threats2,
                    )
                )
            } else {
                items.add(
                    WelcomeIntroFeatureItem(
                        "avoid_scam_fraud",
                        R.drawable.oobe_avoid_scam_icon,
                        R.string.sms_oobe_avoid_scams_fraud_title,
                        R.string.enabled_feature_name_fraud_buster
                    )
                )
                items.add(
                    WelcomeIntroFeatureItem(
                        "wi_fi_checker",
                        R.drawable.oobe_wifi_checker_icon,
                        R.string.privacy_advisor_wrc_title,
                        R.string.privacy_advisor_wrc_summary
                    )
                )
                items.add(
                    WelcomeIntroFeatureItem(
                        "web_guard",
                        R.drawable.oobe_web_guard_icon,
                        R.string.feature_name_web_guard,
                        R.string.feature_desc_web_guard
                    )
                )
            }
        } else {
            if (mode == EditionType.LITE) {
                // k_from_oot_skip defaults to false, so without the extra only an expired license
                // selects the threats-and-tuner set.
                if (intent.getBooleanExtra("k_from_oot_skip", false) || isTmmsExpired) {
                    items.add(
                        WelcomeIntroFeatureItem(
                            "stop_threats",
                            R.drawable.oobe_stop_threats_icon,
                            R.string.sms_label_stop_threats,
                            R.string.sms_desc_stop_threats2
                        )
                    )
                    items.add(
                        WelcomeIntroFeatureItem(
                            "system_tuner",
                            R.drawable.system_tuner_oobe,
                            R.string.ssu_settings_name,
                            R.string.ssu_settings_desc
                        )
                    )
                } else {
                    items.add(
                        WelcomeIntroFeatureItem(
                            "avoid_scam_fraud",
                            R.drawable.oobe_avoid_scam_icon,
                            R.string.sms_oobe_avoid_scams_fraud_title,
                            R.string.enabled_feature_name_fraud_buster,
                        )
                    )
                    items.add(
                        WelcomeIntroFeatureItem(
                            "web_guard",
                            R.drawable.oobe_web_guard_icon,
                            R.string.feature_name_web_guard,
                            R.string.feature_desc_web_guard
                        )
                    )
                }
            } else {
                if (intent.getBooleanExtra("k_from_oot_skip", false) || isTmmsExpired) {
                    items.add(
                        WelcomeIntroFeatureItem(
                            "stop_threats",
                            R.drawable.oobe_stop_threats_icon,
                            R.string.sms_label_stop_threats,
                            R.string.sms_desc_stop_threats2,
                        )
                    )
                    items.add(
                        WelcomeIntroFeatureItem(
                            "wi_fi_checker",
                            R.drawable.oobe_wifi_checker_icon,
                            R.string.privacy_advisor_wrc_title,
                            R.string.privacy_advisor_wrc_summary
                        )
                    )
                    items.add(
                        WelcomeIntroFeatureItem(
                            "system_tuner",
                            R.drawable.system_tuner_oobe,
                            R.string.ssu_settings_name,
                            R.string.ssu_settings_desc
                        )
                    )
                } else {
                    items.add(
                        WelcomeIntroFeatureItem(
                            "avoid_scam_fraud",
                            R.drawable.oobe_avoid_scam_icon,
                            R.string.sms_oobe_avoid_scams_fraud_title,
                            R.string.enabled_feature_name_fraud_buster
                        )
                    )
                    items.add(
                        WelcomeIntroFeatureItem(
                            "wi_fi_checker",
                            R.drawable.oobe_wifi_checker_icon,
                            R.string.privacy_advisor_wrc_title,
                            R.string.privacy_advisor_wrc_summary
                        )
                    )
                    items.add(
                        WelcomeIntroFeatureItem(
                            "web_guard",
                            R.drawable.oobe_web_guard_icon,
                            R.string.feature_name_web_guard,
                            R.string.feature_desc_web_guard
                        )
                    )
                }
            }
        }

        // rebuild the epoxy model list from the feature items and notify the adapter
        val models = adapter.models
        // Clearing first leaves the list holding exactly the cards built below.
        models.clear()
        val size = items.size
        for (index in 0 until size) {
            val item = items[index]
            val model = WelcomeIntroFeatureModel()
            model.position = 0
            model.total = 0
            model.imgRes = 0
            model.title = null
            model.desc = null
            // The id is the list index, so ids are unique within one build.
            model.id(index.toLong())
            model.imgRes = item.imageResId
            // Strings are resolved through the host passed to the controller, cast to Context.
            val context: Context = adapter.host as Context
            val title = context.getString(item.titleResId)
            model.title = title
            val desc = context.getString(item.descResId)
            model.desc = desc
            // position and total give each card its place, e.g. three items give positions 0, 1
            // and 2, each with total 3.
            model.position = index
            val total = items.size
            model.total = total
            models.add(model)
        }
        // One notify after the loop publishes the whole rebuilt list at once.
        adapter.notifyModelsChanged()

        // Reports the mode code, read again from ABTest, and the card names joined by commas, such
        // as avoid_scam_fraud,web_guard.
        FireBaseTracker.getInstance(AppGlobals.appContext).trackWelcomeIntroPageShown(
            ABTest.welcomeIntroMode().code,
            items.joinToString(",") { it.name }
        )

        fromOot = intent.getBooleanExtra("k_from_oot", false)
        binding.getStarted.setOnClickListener(DebouncedClickListener { clicked ->
            val licenseStatus = LicenseUtils.getLicenseStatusString(clicked.context)
            val userId = AppGlobals.getUserIdProvider().getUserId()
            // fromOot chooses the source tag passed to every OOT call.
            val source = if (fromOot) {
                "oobe_welcome_intro"
            } else {
                "newtab_oobe_welcome_intro"
            }
            // Paths: with the opt-out trial, LITE skips and other modes permit the types from
            // getTCNPermitType. Without it, LITE permits only the first MSS product type and other
            // modes start the quick OOBE.
            if (ABTest.isOptOutTrial()) {
                if (mode == EditionType.LITE) {
                    OOTActivity.quickSkip(clicked.context, source)
                } else {
                    OOTActivity.quickPermit(
                        clicked.context,
                        CertificateUtil.getTCNPermitType(clicked.context),
                        licenseStatus,
                        userId,
                        source
                    )
                }
            } else {
                if (mode == EditionType.LITE) {
                    OOTActivity.quickPermit(
                        clicked.context,
                        Arrays.asList(CertificateUtil.PRODUCT_TYPE_MSS[0]),
                        licenseStatus,
                        userId,
                        source
                    )
                } else {
                    OOTActivity.startQuickOOBE(clicked.context, source)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Companion.isResumed = true
    }

    override fun onPause() {
        super.onPause()
        Companion.isResumed = false
    }

    /**
     * Not calling super is what keeps Back from finishing the activity.
     */
    override fun onBackPressed() {
        // back press is ignored on this screen
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 103 with any result other than RESULT_CANCELED is handled; everything
        // else is left to the superclass call above.
        if (requestCode == 103 &&
            resultCode != Activity.RESULT_CANCELED
        ) {
            val from = data?.getStringExtra("r_from")
            // Both extras are null when data is null.
            val grantedPermissions = data?.getStringArrayListExtra("granted_permissions")

            Logger2.log(TAG,
                "back with result from $from, granted permissions: ${grantedPermissions?.joinToString()}")

            // The reply always carries granted_permissions, an empty list when none came back, so
            // the caller never reads a missing extra.
            val intent = Intent()
            intent.putExtra(
                "granted_permissions",
                grantedPermissions ?: ArrayList<String>()
            )
            // The notification-scan flag is forwarded only when the child set it to true.
            if (data != null && data.getBooleanExtra(
                    "key_need_enable_noti_scan",
                    false
                )
            ) {
                intent.putExtra("key_need_enable_noti_scan", true)
            }
            // The result is reported as RESULT_OK whatever non-canceled code the child returned.
            setResult(Activity.RESULT_OK, intent)

            // Only an OOT launch also broadcasts the granted list on the event bus, and this
            // passes null when no list came back.
            if (fromOot) {
                EventBus.post(
                    EventBusHolder.scope(),
                    EnabledFeatureList(
                        grantedPermissions
                    )
                )
            }
            // Closing here returns the result set above to this screen's caller.
            finish()
        }
    }

}
