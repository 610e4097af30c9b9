/*
 * Shows a feature demo screen whose bottom area is one of three option blocks or a free-trial
 * button, chosen once in onCreate from license expiry, an A/B trial flag and whether protection
 * can run. click handles taps on the screen's buttons. Each tap is logged as a button event under
 * a fixed label, and then the screen either closes, opens EvriVoActivity, or starts a purchase
 * flow with request code 834. onActivityResult closes the screen without animation when that
 * purchase flow returns with "k_auth_done" set to true. binding is filled only in onCreate, and
 * click does not read it.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.guide

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.license.LicenseUtils
import app.license.PaymentStatusManager
import app.sss.SssHelper
import app.util.AppUtils
import viewutil.ViewLookup

import com.pelsavio.billingsecurity.ui.EvriVoActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.BaseActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import databinding.PayGuardDemoBinding

class EvriVoDemoActivity : BaseActivity() {
    lateinit var binding: PayGuardDemoBinding

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Dispatches on the tapped view's id. A null view, or any id not listed here, falls into the
     * empty else branch and does nothing.
     */
    fun click(v: View?) {
        when (v?.id) {
            R.id.nav_icon -> {
                FireBaseTracker.getInstance(applicationContext)
                    .trackEvriVoDemoBtnClick("close")
                finish()
            }
            R.id.btn_open -> {
                FireBaseTracker.getInstance(applicationContext)
                    .trackEvriVoDemoBtnClick("open_now")
                // Finishing right after the launch takes the demo off the back stack, so pressing
                // back from EvriVoActivity does not return here.
                val intent = Intent(this, EvriVoActivity::class.java)
                startActivity(intent)
                finish()
            }
            R.id.btn_activate -> {
                FireBaseTracker.getInstance(applicationContext)
                    .trackEvriVoDemoBtnClick("activate_now")
                // The intent is built before the status check. The "from" extra is added, and the
                // purchase screen started, only when showStatusPopupIfNeeded returns false.
                val intent = SssHelper.createPurchaseIntent(this, "pay_guard_demo", false)
                intent.putExtra("intent_extra_from_premium_features", true)
                if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                    intent.putExtra("from", "pay_guard_demo")
                    startActivityForResult(intent, 834)
                }
            }
            // Works like activate, but builds the intent only after the status check. It also adds
            // FLAG_ACTIVITY_REORDER_TO_FRONT, so an instance of the purchase activity already in
            // the task is brought forward instead of a new one being stacked.
            R.id.btn_freetrial -> {
                FireBaseTracker.getInstance(applicationContext)
                    .trackEvriVoDemoBtnClick("free_trial")
                if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                    val intent = SssHelper.createPurchaseIntent(this, "pay_guard_demo", false)
                    intent.putExtra("intent_extra_from_premium_features", true)
                    intent.putExtra("from", "pay_guard_demo")
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivityForResult(intent, 834)
                }
            }
            else -> {}
        }
    }

    /**
     * Only request 834, which both purchase branches use, is handled. resultCode is ignored, and a
     * null data or a missing or false "k_auth_done" leaves the demo open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 834) {
            data?.apply {
                if (getBooleanExtra("k_auth_done", false)) {
                    finish()
                    // Zero animations after finish() suppress the closing transition.
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated with no parent, so the returned view becomes the activity's content root below.
        val view = layoutInflater.inflate(2131558469, null, false)
        // Bind the inflated layout; a missing view aborts with its resource name
        var id = R.id.btn_activate
        // Each lookup first stores its id in id. A null result then leaves the block through
        // return@bind with id naming the missing view, and the code after the block throws.
        // Lookups whose result is discarded only check that the view exists. A view that exists
        // with a different class makes the as-cast throw ClassCastException instead.
        run bind@{
            val btnActivate = ViewLookup.findChildView(id, view) as Button? ?: return@bind
            id = R.id.btn_open
            ViewLookup.findChildView(id, view) as Button? ?: return@bind
            id = R.id.btn_freetrial
            val btnFreetrial = ViewLookup.findChildView(id, view) as Button? ?: return@bind
            id = R.id.nav_icon
            ViewLookup.findChildView(id, view) as ImageView? ?: return@bind
            id = 2131362750
            ViewLookup.findChildView(id, view) as ImageView? ?: return@bind
            id = 2131362764
            ViewLookup.findChildView(id, view) as ImageView? ?: return@bind
            id = 2131362923
            ViewLookup.findChildView(id, view) as RelativeLayout? ?: return@bind
            id = 2131362941
            val llOption1 = ViewLookup.findChildView(id, view) as LinearLayout? ?: return@bind
            id = 2131362942
            val llOption2 = ViewLookup.findChildView(id, view) as RelativeLayout? ?: return@bind
            id = 2131362948
            ViewLookup.findChildView(id, view) as FrameLayout? ?: return@bind
            id = 2131362954
            ViewLookup.findChildView(id, view) as FrameLayout? ?: return@bind
            id = 2131362963
            val llOption3 = ViewLookup.findChildView(id, view) as LinearLayout? ?: return@bind
            id = 2131363022
            ViewLookup.findChildView(id, view) as LinearLayout? ?: return@bind
            id = 2131363262
            ViewLookup.findChildView(id, view) as TextView? ?: return@bind
            id = 2131363263
            ViewLookup.findChildView(id, view) as RelativeLayout? ?: return@bind
            id = 2131364018
            val tvTitle = ViewLookup.findChildView(id, view) as TextView? ?: return@bind
            id = 2131364025
            ViewLookup.findChildView(id, view) as TextView? ?: return@bind
            id = 2131364059
            ViewLookup.findChildView(id, view) as TextView? ?: return@bind
            id = 2131364290
            ViewLookup.findChildView(id, view) as TextView? ?: return@bind

            // The layout root must be a RelativeLayout, or this cast throws.
            val root = view as RelativeLayout
            binding = PayGuardDemoBinding(root, btnActivate, btnFreetrial, llOption1, llOption2, llOption3, tvTitle)
            setContentView(root)

            AppUtils.setupWindow(this, false, AppUtils.windowFlag, true)

            // Exactly one of the four areas is left visible. An expired license in trial mode
            // shows btnFreetrial, and an expired license otherwise shows llOption3. A license that
            // is not expired shows llOption2 when protection can run and llOption1 when it cannot.
            if (LicenseUtils.isLicenseExpired(this)) {
                if (ABTest.isOptTrialMode(this)) {
                    binding.btnFreetrial.visibility = View.VISIBLE
                    binding.llOption2.visibility = View.GONE
                    binding.llOption1.visibility = View.GONE
                    binding.llOption3.visibility = View.GONE
                } else {
                    binding.btnFreetrial.visibility = View.GONE
                    binding.llOption2.visibility = View.GONE
                    binding.llOption1.visibility = View.GONE
                    binding.llOption3.visibility = View.VISIBLE

                    binding.llOption3.visibility = View.VISIBLE

                    val instance = NetworkJobManager.getInstance(this)
                    // A logged-in user on a free license sees the renew title and the alternate
                    // button text. Everyone else sees renew_hint and activate_n.
                    if (instance.isLogin() &&
                        LicenseUtils.isFreeLicense(instance)
                    ) {
                        binding.tvTitle.setText(R.string.renew)
                        binding.btnActivate.setText(2131888074)
                    } else {
                        binding.tvTitle.setText(R.string.renew_hint)
                        binding.btnActivate.setText(R.string.activate_n)
                    }
                }
            } else if (app.billing2.AppUtils.canRunProtection(this)) {
                binding.btnFreetrial.visibility = View.GONE
                binding.llOption2.visibility = View.VISIBLE
                binding.llOption1.visibility = View.GONE
                binding.llOption3.visibility = View.GONE
            } else {
                binding.btnFreetrial.visibility = View.GONE
                binding.llOption2.visibility = View.GONE
                binding.llOption1.visibility = View.VISIBLE
                binding.llOption3.visibility = View.GONE
            }
            // Returns from onCreate itself, so the throw below is reached only through
            // return@bind.
            return
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
