/*
 * Shows a paged Wi-Fi checker walkthrough that reveals one of four frames at a time as the user
 * advances, then sends the user to a purchase screen or to the checker itself. onCreate inflates
 * the layout, gathers its views into the ActionBarHolder kept in binding, and adjusts the first
 * page's buttons and footer when the license is expired and the premium A/B flag is on. click uses
 * binding and the shared step counter to switch pages or launch other activities, and both
 * onCreate and the last page call refreshStatusText to fill the footer. A purchase started with
 * request code 834 reports back through onActivityResult, which closes this screen once
 * authorization is done.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.guide

import app.manager.holder.ActionBarHolder
import app.tutorial.ViewFinder
import app.license.LicenseUtils
import app.license.PaymentStatusManager
import app.sss.SssHelper
import app.util.AppUtils
import com.google.common.util.concurrent.e_2
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.wtp.wifisecurity.ui.WtpWifiCheckerActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.BaseActivity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

class WifiCheckerDemoActivity : BaseActivity() {
    /**
     * Assigned in onCreate. Any access before that throws UninitializedPropertyAccessException, so
     * click and refreshStatusText depend on onCreate having run.
     */
    lateinit var binding: ActionBarHolder
    // Current page of the demo, advanced by the next buttons.
    var step: Int = 1

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and attachToRoot false. The view gets its parent only when
        // setContentView is called below.
        val rootView = layoutInflater.inflate(2131558498, null, false)
        // Every view of the layout must be present; a missing one fails with its resource name.
        val firstButton = findRequiredView(2131362008, rootView) as Button
        val secondButton = findRequiredView(2131362058, rootView) as Button
        // The result is discarded, but the call still checks that the view exists and that it
        // casts to Button, throwing if either check fails.
        findRequiredView(2131362065, rootView) as Button
        val thirdButton = findRequiredView(2131362082, rootView) as Button
        val fourthButton = findRequiredView(2131362088, rootView) as Button
        findRequiredView(2131362182, rootView) as ImageView
        findRequiredView(2131362750, rootView) as ImageView
        findRequiredView(2131362764, rootView) as ImageView
        findRequiredView(2131362923, rootView) as RelativeLayout
        val toolbar = findRequiredView(2131362941, rootView) as LinearLayout
        val container = findRequiredView(2131362942, rootView) as RelativeLayout
        findRequiredView(2131362948, rootView) as FrameLayout
        val frameOne = findRequiredView(2131362954, rootView) as FrameLayout
        val frameTwo = findRequiredView(2131362955, rootView) as FrameLayout
        val frameThree = findRequiredView(2131362956, rootView) as FrameLayout
        val frameFour = findRequiredView(2131362957, rootView) as FrameLayout
        val footer = findRequiredView(2131362963, rootView) as LinearLayout
        findRequiredView(2131363022, rootView) as LinearLayout
        findRequiredView(2131363262, rootView) as TextView
        findRequiredView(2131363263, rootView) as RelativeLayout
        val titleText = findRequiredView(2131364018, rootView) as TextView
        findRequiredView(2131364025, rootView) as TextView
        val subtitleText = findRequiredView(2131364059, rootView) as TextView
        findRequiredView(2131364290, rootView) as TextView
        // The layout's root must be a RelativeLayout, or this cast throws.
        val root = rootView as RelativeLayout
        // Only these fourteen views are kept for later use; the other lookups above serve only as
        // presence checks.
        binding = ActionBarHolder(
            root,
            firstButton, secondButton, thirdButton, fourthButton,
            toolbar, container,
            frameOne, frameTwo, frameThree, frameFour,
            footer, titleText, subtitleText
        )

        setContentView(root)
        AppUtils.applyWindowStyle(this, false, AppUtils.defaultStyle, true)
        // When either condition is false, the layout's own default visibilities and texts stay in
        // place.
        if(LicenseUtils.isLicenseExpired(this) && ABTest.isWiFiCheckerPremiumMUI()) {

            // In trial mode the third button is shown in place of the fourth, and the footer is
            // left as the layout set it.
            if (ABTest.isOptTrialMode(this)) {
                binding.fourthButton.visibility = View.GONE
                binding.thirdButton.visibility = View.VISIBLE
            } else {
                binding.fourthButton.visibility = View.GONE
                refreshStatusText()
            }
        }
    }

    /**
     * Turns a null lookup result into an exception naming the missing resource, so a layout
     * mismatch fails at startup and not later in click.
     */
    private fun findRequiredView(id: Int, rootView: View): View =
        ViewFinder.findChildViewById(id, rootView)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

    /**
     * Makes the footer visible and picks the title and first-button texts. It is called from
     * onCreate and from page 4 of click.
     */
    fun refreshStatusText() {
        binding.footer.visibility = View.VISIBLE
        val nwJobMgr : NetworkJobManager = NetworkJobManager.getInstance(this)
        // A logged-out user, or one whose license is not free, gets the main title and a close
        // label.
        if (nwJobMgr.isLogin() && LicenseUtils.isFreeLicense(nwJobMgr)) {
            binding.titleText.setText(R.string.wifi_checker_expired_title)
            binding.firstButton.setText(R.string.sss_start_a_new_sub_title)
        } else {
            binding.titleText.setText(R.string.wifichecker_main_title)
            binding.firstButton.setText(R.string.close)
        }

    }

    /**
     * A null view gives a null id, so no branch matches and nothing happens.
     */
    fun click(view: View?) {
        when (view?.id) {
            R.id.main_title_setting -> finish()
            R.id.secondbutton,
            R.id.thirdbutton -> {
                // step is incremented before the when, so the first click moves from 1 to page 2.
                // step never decreases, and values above 4 match no branch, so later clicks change
                // nothing visible.
                step++
                when (step) {
                    2 -> {
                        binding.frameOne.visibility = View.GONE
                        binding.frameTwo.visibility = View.VISIBLE
                        binding.frameThree.visibility = View.GONE
                        binding.frameFour.visibility = View.GONE
                        binding.subtitleText.text = getString(R.string.connect_public_wifi)
                        binding.fourthButton.visibility = View.GONE
                        binding.secondButton.visibility = View.VISIBLE
                        binding.footer.visibility = View.GONE
                    }
                    3 -> {
                        binding.frameOne.visibility = View.GONE
                        binding.frameTwo.visibility = View.GONE
                        binding.frameThree.visibility = View.VISIBLE
                        binding.frameFour.visibility = View.GONE
                        binding.subtitleText.text = getString(R.string.issued_with_open_wifi)
                        binding.footer.visibility = View.GONE
                    }
                    4 -> {
                        binding.frameOne.visibility = View.GONE
                        binding.frameTwo.visibility = View.GONE
                        binding.frameThree.visibility = View.GONE
                        binding.frameFour.visibility = View.VISIBLE
                        binding.subtitleText.text = getString(R.string.easily)
                        binding.fourthButton.visibility = View.GONE
                        binding.secondButton.visibility = View.GONE
                        // Uses the same condition as onCreate. If it holds, the footer keeps the
                        // status text. Otherwise the footer is hidden and either container or
                        // toolbar is shown, depending on e_2.isWifiCheckerEnabled.
                        if(LicenseUtils.isLicenseExpired(this) && ABTest.isWiFiCheckerPremiumMUI()) {
                            refreshStatusText()
                        } else {
                            binding.footer.visibility = View.GONE
                            if(e_2.isWifiCheckerEnabled(this)) {
                                binding.container.visibility = View.VISIBLE
                            } else {
                                binding.toolbar.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
            R.id.fistbutton -> {
                // The purchase screen opens only when showStatusPopupIfNeeded returns false,
                // meaning no status popup took its place.
                if(!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                    val intent = SssHelper.createPurchaseIntent(
                        this,
                        "wifi_checker_demo",
                        false
                    )
                    intent.putExtra("intent_extra_from_premium_features", true)
                    intent.putExtra("from", "wifi_checker_demo")
                    // REORDER_TO_FRONT brings an existing instance of the purchase activity
                    // forward instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivityForResult(intent, 834)
                }
            }
            R.id.secondbutton_for_ab_title -> {
                // Unlike the branch above, the intent is built before the popup check, and it gets
                // no reorder flag.
                val intent = SssHelper.createPurchaseIntent(this, "wifi_checker_demo", false)
                intent.putExtra("intent_extra_from_premium_features", true)
                if(!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                    intent.putExtra("from", "wifi_checker_demo")
                    startActivityForResult(intent, 834)
                }
            }
            // Finishing right after the launch removes the demo from the back stack, so Back does
            // not return to it.
            R.id.firstbutton -> {
                startActivity(Intent(this, WtpWifiCheckerActivity::class.java))
                finish()
            }
        }
    }

    companion object {
        /**
         * Passed as both animation resources to overridePendingTransition; 0 means no animation.
         */
        const val ZERO = 0
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for the purchase request started in click are handled. The result code is
        // not checked, and a result with no data is ignored.
        if (requestCode == 834 && data != null) {
            val authDone = data.getBooleanExtra("k_auth_done", false)
            if (authDone) {
                this.finish()
                // Called after finish so that this screen closes with no exit animation.
                this.overridePendingTransition(ZERO, ZERO)
            }
        }
    }
}
