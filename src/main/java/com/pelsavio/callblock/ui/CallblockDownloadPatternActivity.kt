/*
 * Shows a static screen that leads on to CallblockAddContactIntroActivity. onCreate inflates the
 * layout, checks that each of its twelve required views exists and sets it as content without
 * keeping any view reference. onClick moves on when the nextStep view is clicked.
 */
package com.pelsavio.callblock.ui

import com.pelsavio.tmmspersonal.R

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.log.Logger2
import app.tutorial.ViewFinder

import com.pelsavio.tmmssuite.tracker.BaseActivity

class CallblockDownloadPatternActivity : BaseActivity() {
    /**
     * Clicks on any other view are ignored. On nextStep the next intro screen opens and this one
     * closes, so pressing back does not return here.
     */
    fun onClick(v: View) {
        if (v.id == R.id.nextStep) {
            startActivity(Intent(this, CallblockAddContactIntroActivity::class.java))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView.
        requestWindowFeature(1)
        super.onCreate(savedInstanceState)
        val inflate = getLayoutInflater().inflate(R.layout.cb_download_pattern_ui, null, false)
        // Reports the first required child view that the layout lacks.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + inflate.resources.getResourceName(id))
        // These lookups exist only to fail fast: their results are discarded, and each missing
        // view throws a NullPointerException naming its resource.
        ViewFinder.findView(R.id.nextStep, inflate) as AppCompatTextView? ?: throw missingView(R.id.nextStep)
        ViewFinder.findView(R.id.stepOneIcon, inflate) as ImageView? ?: throw missingView(R.id.stepOneIcon)
        ViewFinder.findView(R.id.stepTwoIcon, inflate) as ImageView? ?: throw missingView(R.id.stepTwoIcon)
        ViewFinder.findView(R.id.stepThreeIcon, inflate) as ImageView? ?: throw missingView(R.id.stepThreeIcon)
        ViewFinder.findView(R.id.stepOneLayout, inflate) as RelativeLayout? ?: throw missingView(R.id.stepOneLayout)
        ViewFinder.findView(R.id.stepTwoLayout, inflate) as RelativeLayout? ?: throw missingView(R.id.stepTwoLayout)
        ViewFinder.findView(R.id.stepThreeLayout, inflate) as RelativeLayout? ?: throw missingView(R.id.stepThreeLayout)
        ViewFinder.findView(R.id.subtitleText, inflate) as TextView? ?: throw missingView(R.id.subtitleText)
        ViewFinder.findView(R.id.descriptionText, inflate) as TextView? ?: throw missingView(R.id.descriptionText)
        ViewFinder.findView(R.id.noteText, inflate) as TextView? ?: throw missingView(R.id.noteText)
        ViewFinder.findView(R.id.titleText, inflate) as TextView? ?: throw missingView(R.id.titleText)
        ViewFinder.findView(R.id.hintText, inflate) as TextView? ?: throw missingView(R.id.hintText)
        setContentView(inflate as RelativeLayout)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This logs under the tag CallDialerDownloadPatternActivity rather than the class name, so
        // filter logs by that tag.
        Logger2.log("CallDialerDownloadPatternActivity", "onDestroy")
    }
}
