/*
 * Walks the user through a four-screen pre-install demo. clickCount tracks the current screen, and
 * each tap on either next button advances it, showing one of four frames and a matching subtitle.
 * onCreate binds the inflated views into an ActionBarHolder. When the license has expired, it
 * shows either the free-trial button or the renewal footer. On the last screen, the footer, the
 * container or the toolbar is shown, depending on license state and the pre-install scan
 * preference. The purchase buttons start request 834, and onActivityResult closes the demo when
 * that flow reports "k_auth_done".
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
import app.manager.holder.ActionBarHolder
import app.sss.SssHelper
import app.util.AppUtils
import viewutil.ViewLookup

import com.pelsavio.tmmssuite.consumer.scanner.gpblocker.StartPreInstallActivity
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.tracker.ABTest
import com.pelsavio.tmmssuite.tracker.BaseActivity

class PreInstallDemoActivity : BaseActivity() {
    lateinit var binding: ActionBarHolder

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Number of the demo screen currently shown, starting at 1. It is a plain field, so recreating
     * the activity resets it to 1.
     */
    var clickCount = 1

    /**
     * The free-trial, close and next branches return early. The activate and open branches fall
     * out of the when, and a null view or an unlisted id does nothing.
     */
    fun click(view: View?) {
        when (view?.id) {
            R.id.btn_freetrial -> {
                // The purchase intent is built and started only when showStatusPopupIfNeeded
                // returns false. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing purchase
                // activity in the task forward instead of stacking a new one.
                if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                    val intent = SssHelper.createPurchaseIntent(this, "pre_install_demo", false)
                    intent.putExtra("intent_extra_from_premium_features", true)
                    intent.putExtra("from", "preinstall_demo")
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivityForResult(intent, 834)
                }
                return
            }

            R.id.nav_icon -> {
                finish()
                return
            }

            // Both "next" buttons advance the demo by one screen
            2131362058, 2131362088 -> {
                // From 1, the first tap makes 2 and shows frameTwo, the second makes 3 and shows
                // frameThree, and the third makes 4 and shows frameFour. A count above 4 matches
                // no branch and leaves the screen unchanged.
                clickCount++
                if (clickCount == 2) {
                    binding.frameOne.visibility = View.GONE
                    binding.frameTwo.visibility = View.VISIBLE
                    binding.frameThree.visibility = View.GONE
                    binding.frameFour.visibility = View.GONE
                    binding.subtitleText.text = getString(R.string.pre_install_demo_screen_2)

                    // On screen 2, only secondButton of the two next buttons stays visible.
                    binding.fourthButton.visibility = View.GONE
                    binding.secondButton.visibility = View.VISIBLE
                    binding.footer.visibility = View.GONE

                } else if (clickCount == 3) {
                    binding.frameOne.visibility = View.GONE
                    binding.frameTwo.visibility = View.GONE
                    binding.frameThree.visibility = View.VISIBLE
                    binding.frameFour.visibility = View.GONE
                    binding.subtitleText.text = getString(R.string.pre_install_demo_screen_3)

                    binding.footer.visibility = View.GONE
                } else if (clickCount == 4) {

                    binding.frameOne.visibility = View.GONE
                    binding.frameTwo.visibility = View.GONE
                    binding.frameThree.visibility = View.GONE
                    binding.frameFour.visibility = View.VISIBLE
                    binding.subtitleText.text = getString(R.string.pre_install_demo_screen_4)

                    // These are the two views whose ids drive this branch. Hiding both on the last
                    // screen stops further advancing through the UI.
                    binding.fourthButton.visibility = View.GONE
                    binding.secondButton.visibility = View.GONE
                    // On the last screen, an expired license shows the renewal footer. Otherwise
                    // the footer stays hidden and either container or toolbar is shown, chosen by
                    // whether pre-install scan is on.
                    if (LicenseUtils.isLicenseExpired(this)) {
                        updateLoginState()
                    } else {
                        binding.footer.visibility = View.GONE
                        if (app.prefs.PrefsHolder.isPreInstallScanEnabled()) {
                            binding.container.visibility = View.VISIBLE
                        } else {
                            binding.toolbar.visibility = View.VISIBLE
                        }
                    }
                }
                return
            }

            R.id.btn_activate -> {
                // The intent is created before the status check. The "from" extra and the launch
                // happen only when no status popup is shown.
                val intent = SssHelper.createPurchaseIntent(this, "pre_install_demo", false)
                intent.putExtra("intent_extra_from_premium_features", true)
                if (!PaymentStatusManager.showStatusPopupIfNeeded(this)) {
                    intent.putExtra("from", "preinstall_demo")
                    startActivityForResult(intent, 834)
                }
            }

            R.id.btn_open -> {
                // Finishing after the launch takes the demo off the back stack.
                startActivity(Intent(this, StartPreInstallActivity::class.java))
                finish()
            }

        }
    }

    /**
     * Only request 834 is handled, and resultCode is ignored. The demo closes, with no transition
     * animation, only when data carries "k_auth_done" set to true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 834) {
            data?.apply {
                if (getBooleanExtra("k_auth_done", false)) {
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent, so this view becomes the content root.
        val view = layoutInflater.inflate(2131558470, null, false)
        // Bind the inflated layout; a missing view aborts with its resource name
        var id = R.id.btn_activate
        // Before each lookup, id is set to the view it will fetch. A null result exits via
        // return@bind with id pointing at the missing view, so the code after the block can name
        // it in the exception. Discarded lookups only check that the view exists. A view of the
        // wrong class makes the cast throw ClassCastException instead.
        run bind@{
            val firstButton = ViewLookup.findChildView(id, view) as Button? ?: return@bind
            id = 2131362058
            val secondButton = ViewLookup.findChildView(id, view) as Button? ?: return@bind
            id = R.id.btn_open
            ViewLookup.findChildView(id, view) as Button? ?: return@bind
            id = R.id.btn_freetrial
            val thirdButton = ViewLookup.findChildView(id, view) as Button? ?: return@bind
            id = 2131362088
            val fourthButton = ViewLookup.findChildView(id, view) as Button? ?: return@bind
            id = R.id.nav_icon
            ViewLookup.findChildView(id, view) as ImageView? ?: return@bind
            id = 2131362750
            ViewLookup.findChildView(id, view) as ImageView? ?: return@bind
            id = 2131362764
            ViewLookup.findChildView(id, view) as ImageView? ?: return@bind
            id = 2131362923
            ViewLookup.findChildView(id, view) as RelativeLayout? ?: return@bind
            id = 2131362941
            val toolbar = ViewLookup.findChildView(id, view) as LinearLayout? ?: return@bind
            id = 2131362942
            val container = ViewLookup.findChildView(id, view) as RelativeLayout? ?: return@bind
            id = 2131362954
            val frameOne = ViewLookup.findChildView(id, view) as FrameLayout? ?: return@bind
            id = 2131362955
            val frameTwo = ViewLookup.findChildView(id, view) as FrameLayout? ?: return@bind
            id = 2131362956
            val frameThree = ViewLookup.findChildView(id, view) as FrameLayout? ?: return@bind
            id = 2131362957
            val frameFour = ViewLookup.findChildView(id, view) as FrameLayout? ?: return@bind
            id = 2131362963
            val footer = ViewLookup.findChildView(id, view) as LinearLayout? ?: return@bind
            id = 2131363022
            ViewLookup.findChildView(id, view) as LinearLayout? ?: return@bind
            id = 2131363262
            ViewLookup.findChildView(id, view) as TextView? ?: return@bind
            id = 2131363263
            ViewLookup.findChildView(id, view) as RelativeLayout? ?: return@bind
            id = 2131364018
            val titleText = ViewLookup.findChildView(id, view) as TextView? ?: return@bind
            id = 2131364025
            ViewLookup.findChildView(id, view) as TextView? ?: return@bind
            id = 2131364059
            val subtitleText = ViewLookup.findChildView(id, view) as TextView? ?: return@bind
            id = 2131364290
            ViewLookup.findChildView(id, view) as TextView? ?: return@bind

            // The root must be a RelativeLayout. The holder's arguments are positional, so their
            // order must match its constructor's parameters.
            val root = view as RelativeLayout
            binding = ActionBarHolder(
                root, firstButton, secondButton, thirdButton, fourthButton,
                toolbar, container, frameOne, frameTwo, frameThree, frameFour,
                footer, titleText, subtitleText
            )
            setContentView(root)

            AppUtils.setupWindow(this, false, AppUtils.windowFlag, true)

            // When the license is not expired, the layout's own initial visibilities are kept.
            // When it has expired, fourthButton is always hidden, and either the free-trial button
            // or the renewal footer takes its place.
            if (LicenseUtils.isLicenseExpired(this)) {
                if (ABTest.isOptTrialMode(this)) {
                    binding.fourthButton.visibility = View.GONE
                    binding.thirdButton.visibility = View.VISIBLE

                } else {
                    binding.fourthButton.visibility = View.GONE
                    updateLoginState()
                }
            }
            // Returns from onCreate, so the throw below runs only after return@bind.
            return
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * Shows the renewal footer and sets its title and activate-button text. A logged-in user on a
     * free license gets the renew wording, and anyone else gets renew_hint and activate_n. binding
     * must already be set by onCreate, because reading the lateinit field earlier throws
     * UninitializedPropertyAccessException.
     */
    fun updateLoginState() {
        binding.footer.visibility = View.VISIBLE
        val instance = NetworkJobManager.getInstance(this)
        if (instance.isLogin() &&
            LicenseUtils.isFreeLicense(instance)
        ) {
            binding.titleText.setText(R.string.renew)
            binding.firstButton.setText(2131888074)

        } else {
            binding.titleText.setText(R.string.renew_hint)
            binding.firstButton.setText(R.string.activate_n)
        }
    }
}
