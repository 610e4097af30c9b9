/*
 * Shows a one-time call block intro screen with a got-it button. onCreate inflates the layout,
 * checks five required views, sets the layout as content and applies AppUtils.setupWindow. Both
 * the got-it click and onDestroy store false under should_show_callblock_intro.
 */
package com.pelsavio.callblock.ui

import com.pelsavio.tmmspersonal.R

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.callblock4.EmergencyContactStore
import app.log.Logger2
import app.util.AppUtils
import app.tutorial.ViewFinder

import com.pelsavio.tmmssuite.tracker.BaseActivity

class CallblockIntroActivity : BaseActivity() {
    fun onClick(v: View) {
        if (v.id == R.id.gotItButton) {
            EmergencyContactStore.store.putBoolean(
                "should_show_callblock_intro", false
            )
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        requestWindowFeature(1)
        super.onCreate(savedInstanceState)
        val inflate = getLayoutInflater().inflate(R.layout.cb_introduce_ui, null, false)
        // Reports the first required child view that the layout lacks.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id))
        // These lookups only confirm that the views exist, and each missing one throws an
        // exception naming its resource.
        ViewFinder.findView(R.id.gotItButton, inflate) as TextView? ?: throw missingView(R.id.gotItButton)
        ViewFinder.findView(R.id.introImage, inflate) as ImageView? ?: throw missingView(R.id.introImage)
        ViewFinder.findView(R.id.contentLayout, inflate) as LinearLayout? ?: throw missingView(R.id.contentLayout)
        ViewFinder.findView(R.id.descriptionText, inflate) as TextView? ?: throw missingView(R.id.descriptionText)
        ViewFinder.findView(R.id.titleText, inflate) as TextView? ?: throw missingView(R.id.titleText)
        setContentView(inflate as FrameLayout)
        AppUtils.setupWindow(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.log("CallblockIntroActivity", "onDestroy")
        // This repeats the write from onClick, so leaving by back or any other route also clears
        // the flag. onDestroy also runs when the activity is recreated, for example on rotation,
        // so that clears the flag as well.
        EmergencyContactStore.store.putBoolean(
            "should_show_callblock_intro",
            false
        )
    }
}
