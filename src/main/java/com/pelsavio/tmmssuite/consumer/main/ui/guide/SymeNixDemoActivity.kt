/*
 * Shows a demo screen for the fraud-buster feature and sends the user on from it to purchase, to
 * the SymeNix screen, or back. onCreate inflates the layout, checks that its views exist, and puts
 * eight of them into a PermissionsBinding. It then shows one of three layouts, chosen from the
 * license state, the trial A/B test and the SMS and accessibility state. onCreate also reads
 * pageIndex from the launch intent, and click later uses it to choose a tracking "from" value or
 * the starting tab. onActivityResult closes the screen once the purchase flow reports that
 * authorization is done.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.guide

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.manager.holder.PermissionsBinding
import app.tutorial.ViewFinder
import app.util.AppUtils
import app.license.LicenseUtils
import app.license.PaymentStatusManager
import app.sss.SssHelper
import com.google.common.util.concurrent.e_2
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import hub.config.HubFeatureFlags

class SymeNixDemoActivity : BaseActivity() {

    /**
     * Set only in onCreate; click and onActivityResult never read it.
     */
    private lateinit var binding: PermissionsBinding

    companion object {
        const val DEFAULT_PAGE_INDEX = 0

        /** Opens the demo on page 1 when call blocking is included, else page 0 (as the feature cards do). */
        @JvmStatic
        fun launch(context: android.content.Context) {
            context.startActivity(Intent(context, SymeNixDemoActivity::class.java)
                .putExtra("page_index", if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0))
        }
    }

    /**
     * Holds DEFAULT_PAGE_INDEX until onCreate replaces it with the "page_index" extra.
     */
    private var pageIndex = DEFAULT_PAGE_INDEX

    /**
     * Dispatches on the clicked view's id; a null view or any other id falls through the when and
     * does nothing.
     */
    fun click(view: View?) {
        when (view?.id) {
            R.id.buttonShowDialogCancel -> {
                FireBaseTracker.getInstance(applicationContext).trackSymeNixDemoBtnClick("close")
                finish()
            }
            R.id.buttonShowDialogGrant -> {
                val callBlocked = HubFeatureFlags.isIncludingCallBlock()
                FireBaseTracker.getInstance(applicationContext).trackSymeNixDemoBtnClick("activate_now")
                val intent =
                    SssHelper.createPurchaseIntent(this, "fraud_buster_demo", false)
                intent.putExtra("intent_extra_from_premium_features", true)
                // The grant path builds the purchase intent before this check, but starts it only
                // when no status popup was shown.
                val showPopup = PaymentStatusManager.showStatusPopupIfNeeded(this)
                if (!showPopup) {
                    intent.putExtra(
                        "from",
                        if (pageIndex == (if (callBlocked) 1 else 0)) "fraud_buster_demo_sms" else "fraud_buster_demo_noti"
                    )
                    // Request code 834 is the value onActivityResult matches to recognise this
                    // flow's result.
                    startActivityForResult(
                        intent,
                        834
                    )
                }
            }
            R.id.buttonShowDialogAbout -> {
                FireBaseTracker.getInstance(applicationContext).trackSymeNixDemoBtnClick("open_now")
                // Maps the demo page to a SymeNix tab: with call blocking, pages 1 and 2 keep
                // their numbers, and without it they shift down by one (page 2 opens tab 1); any
                // other page opens tab 0.
                var initTabIndex = 0
                when (pageIndex) {
                    1 -> initTabIndex =
                        if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0
                    2 -> initTabIndex =
                        if (HubFeatureFlags.isIncludingCallBlock()) 2 else 1
                }
                val intent = Intent(this, SymeNixActivity::class.java)
                intent.putExtra("tab_index", initTabIndex)
                startActivity(intent)
                // Finishing after the start keeps the demo out of the back stack behind
                // SymeNixActivity.
                finish()
            }
            R.id.btnFreeTrial -> {
                FireBaseTracker.getInstance(applicationContext).trackSymeNixDemoBtnClick("free_trial")
                val showPopup = PaymentStatusManager.showStatusPopupIfNeeded(this)
                // Unlike the grant path, the intent is built only after the popup check passes.
                if (!showPopup) {
                    val intent =
                        SssHelper.createPurchaseIntent(
                            this,
                            "fraud_buster_demo",
                            false
                        )
                    intent.putExtra("intent_extra_from_premium_features", true)
                    if (pageIndex == (if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0)) {
                        intent.putExtra("from", "fraud_buster_demo_sms")
                    } else {
                        intent.putExtra("from", "fraud_buster_demo_noti")
                    }
                    // Only the free-trial path adds this flag, which brings an existing instance
                    // of the target activity to the front instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivityForResult(
                        intent,
                        834
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes, or results with no data, are ignored, so the demo stays
        // open.
        if (requestCode == 834 && data != null) {
            val isAuthDone =
                data.getBooleanExtra("k_auth_done", false)
            if (isAuthDone) {
                finish()
                // Zero animations make the demo close without a transition.
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent; the root must be a RelativeLayout, because setContentView below
        // casts it to one.
        val contentView = layoutInflater.inflate(R.layout.activity_symenix_demo, null )

        // Every listed view must be present in the layout, otherwise inflation fails
        fun <T : View> findRequiredView(id: Int): T {
            // Because T is erased, this cast is unchecked; a view of the wrong type fails only
            // when the result is assigned to a typed val.
            @Suppress("UNCHECKED_CAST")
            return ViewFinder.findChildViewById(id, contentView) as T?
                ?: throw NullPointerException(
                    "Missing required view with ID: " + contentView.resources.getResourceName(id)
                )
        }

        // Only the eight views kept here go into the binding; the other lookups just confirm those
        // ids exist.
        val grantButton: Button = findRequiredView(R.id.buttonShowDialogGrant)
        findRequiredView<Button>(R.id.buttonShowDialogAbout)
        val freeTrialButton: Button = findRequiredView(R.id.btnFreeTrial)
        findRequiredView<ImageView>(R.id.buttonShowDialogCancel)
        val demoImage: ImageView = findRequiredView(R.id.imageView_demo)
        findRequiredView<ImageView>(R.id.imageView_demo_hint)
        findRequiredView<ImageView>(R.id.imageView_fraud_buster_logo)
        findRequiredView<RelativeLayout>(R.id.layout_demo_header)
        val permissionLayout: LinearLayout = findRequiredView(R.id.permission_layout)
        val statusLayout: RelativeLayout = findRequiredView(R.id.status_layout)
        findRequiredView<FrameLayout>(R.id.layout_demo_image)
        findRequiredView<FrameLayout>(R.id.layout_demo_content)
        val licenseExpiredLayout: LinearLayout = findRequiredView(R.id.ll_license_expired)
        findRequiredView<LinearLayout>(R.id.ll_demo_buttons)
        findRequiredView<TextView>(R.id.tv_demo_hint)
        findRequiredView<RelativeLayout>(R.id.rl_demo_title)
        val titleView: TextView = findRequiredView(R.id.tv_title_permission)
        findRequiredView<TextView>(R.id.tv_title_demo)
        val messageView: TextView = findRequiredView(R.id.tv_message_permission)
        findRequiredView<TextView>(R.id.tv_status_message)

        binding = PermissionsBinding().apply {
            primaryButton = grantButton
            secondaryButton = freeTrialButton
            icon = demoImage
            firstLayout = permissionLayout
            secondLayout = statusLayout
            thirdLayout = licenseExpiredLayout
            title = titleView
            message = messageView
        }
        // Throws ClassCastException if the layout root is not a RelativeLayout.
        setContentView(contentView as RelativeLayout)
        AppUtils.applyChoice(this, false, AppUtils.choiceValue, true)
        // The call-block flag picks the demo image and message text, just as it decides the page
        // numbering in click.
        if (HubFeatureFlags.isIncludingCallBlock()) {
            binding.icon.setBackgroundResource(R.drawable.ic_call_fb_demo)
            binding.message.setText(R.string.symenix_demo_message_content_call)
        } else {
            binding.icon.setBackgroundResource(R.drawable.ic_fb_demo)
            binding.message.setText(R.string.symenix_demo_message_content_sms)
        }

        // A missing extra or a null intent gives page 0; the value is only used later, in click.
        pageIndex = intent?.getIntExtra("page_index", 0) ?: 0;
        if (LicenseUtils.isLicenseExpired(this)) {
            // In trial mode, an expired license shows just the free-trial button with all three
            // layouts hidden.
            if (ABTest.isOptTrialMode(this)) {
                binding.secondaryButton.visibility = View.VISIBLE
                binding.secondLayout.visibility = View.GONE
                binding.firstLayout.visibility = View.GONE
                binding.thirdLayout.visibility = View.GONE
            } else {
                binding.secondaryButton.visibility = View.GONE
                binding.secondLayout.visibility = View.GONE
                binding.firstLayout.visibility = View.GONE
                binding.thirdLayout.visibility = View.VISIBLE
                binding.thirdLayout.visibility = View.VISIBLE
                val manager = NetworkJobManager.getInstance(this)
                // A logged-in user on a free license sees the license-expired title and the
                // try-premium button; anyone else, whether logged out or not on a free license,
                // sees the purchase title and the upgrade button.
                if (manager.isLogin && LicenseUtils.isFreeLicense(manager)) {
                    binding.title.setText(R.string.fraud_buster_setting_license_expired)
                    binding.primaryButton.setText(R.string.symenix_try_premium_button)
                } else {
                    binding.title.setText(R.string.fraud_buster_purchase_premium_title)
                    binding.primaryButton.setText(R.string.ssp_subscription_upgrade_button)
                }
            }
        } else {
            // With a valid license, the second layout shows when SMS and accessibility are on, and the first
            // layout shows otherwise.
            if (e_2.isSmsAndAccessibilityEnabled(this)) {
                // The free-trial button is hidden in both valid-license cases, so it appears only
                // for an expired license in trial mode.
                binding.secondaryButton.visibility = View.GONE
                binding.secondLayout.visibility = View.VISIBLE
                binding.firstLayout.visibility = View.GONE
                binding.thirdLayout.visibility = View.GONE
            } else {
                binding.secondaryButton.visibility = View.GONE
                binding.secondLayout.visibility = View.GONE
                binding.firstLayout.visibility = View.VISIBLE
                binding.thirdLayout.visibility = View.GONE
            }
        }
    }
}
