/*
 * Shows a one-time intro screen for the fraud buster feature and records that it has been seen.
 * onCreate inflates the layout, checks that its views exist, applies the shared window setup and
 * hides two of its text views. Both tapping the OK button and destroying the activity store false
 * under should_show_fraud_buster_intro, so any exit that destroys the activity also clears the
 * flag.
 */
package com.pelsavio.tmmssuite.consumer.wtp.symenix.ui

import com.pelsavio.tmmspersonal.R

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.accessibility.AccessibilityBatchConfig
import app.log.Logger2
import app.tutorial.ViewFinder
import app.util.AppUtils
import com.pelsavio.tmmssuite.tracker.BaseActivity

class SymeNixIntroActivity : BaseActivity() {
    /**
     * Public with a single View parameter, the form android:onClick handlers take; only okBtn has
     * an effect and other ids are ignored.
     */
    fun onClick(v: View) {
        when (v.getId()) {
            R.id.okBtn -> {
                // The flag is written before finish, and onDestroy writes the same value again.
                AccessibilityBatchConfig.preferences.putBoolean("should_show_fraud_buster_intro", false)
                finish()
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Each lookup throws with the resource name if the view is absent; only the two text views
        // hidden below are kept.
        val view = layoutInflater.inflate(2131558454, null, false)
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        ViewFinder.findChildViewById(2131362081, view) as TextView? ?: throw missingView(2131362081)
        val firstText = ViewFinder.findChildViewById(2131362085, view) as TextView?
            ?: throw missingView(2131362085)
        ViewFinder.findChildViewById(2131362605, view) as ImageView? ?: throw missingView(2131362605)
        ViewFinder.findChildViewById(2131363083, view) as LinearLayout? ?: throw missingView(2131363083)
        ViewFinder.findChildViewById(2131363978, view) as TextView? ?: throw missingView(2131363978)
        val secondText = ViewFinder.findChildViewById(2131364080, view) as TextView?
            ?: throw missingView(2131364080)
        ViewFinder.findChildViewById(2131364274, view) as TextView? ?: throw missingView(2131364274)
        setContentView(view as FrameLayout)
        AppUtils.setupWindow(this)
        // Both texts are hidden on every creation, so the layout shows them only if other code
        // makes them visible again.
        secondText.setVisibility(View.GONE)
        firstText.setVisibility(View.GONE)
    }

    override fun onDestroy() {
        super.onDestroy()
        AccessibilityBatchConfig.preferences
            .putBoolean("should_show_fraud_buster_intro", false)
        Logger2.info("SymeNixIntroActivity", "onDestroy")
    }
}
