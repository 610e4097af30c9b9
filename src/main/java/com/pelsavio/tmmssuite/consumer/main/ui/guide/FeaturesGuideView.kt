/*
 * Builds the features guide card: init inflates features_guide_view into this layout, checks that
 * each required child exists, and stores the views in binding under its own field names. Integer
 * and callback fields hold state for other code, and the item and scroll properties are aliases
 * that read and write those same fields. When the view leaves the window it reports a dismissal to
 * the tracker.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.guide

import com.pelsavio.tmmspersonal.R

import app.log.AppGlobals
import app.guide.FeaturesGuideCallback
import viewbinding.FeaturesGuideViewBinding
import app.tutorial.ViewFinder
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.util.AppUtils

class FeaturesGuideView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    companion object {
        const val defaultId = 0
    }

    /**
     * Assigned once in init; the mapping renames views, so guide_title becomes linkText and
     * guide_image becomes closeButton.
     */
    val binding: FeaturesGuideViewBinding

    init {
        AppUtils.isAppInstalled(context, "com.android.chrome")
        // Passing this as parent with attachToRoot false gives the root layout params from this
        // LinearLayout; addView below then attaches it.
        val view = LayoutInflater.from(context).inflate(
            R.layout.features_guide_view,
            this,
            false
        )
        addView(view)
        fun missingView(id: Int) = NullPointerException(
            "Missing required view with ID: ".plus(view.resources.getResourceName(id))
        )
        // Every view of the layout must be present; the first missing one fails
        val space = ViewFinder.findChildViewById(R.id.guide_space, view) as Space?
            ?: throw missingView(R.id.guide_space)
        val title = ViewFinder.findChildViewById(R.id.guide_title, view) as TextView?
            ?: throw missingView(R.id.guide_title)
        val firstText = ViewFinder.findChildViewById(R.id.guide_first_text, view) as AppCompatTextView?
            ?: throw missingView(R.id.guide_first_text)
        val image = ViewFinder.findChildViewById(R.id.guide_image, view) as ImageView?
            ?: throw missingView(R.id.guide_image)
        val indicator = ViewFinder.findChildViewById(R.id.guide_indicator, view) as FeaturesGuideIndicator?
            ?: throw missingView(R.id.guide_indicator)
        val header = ViewFinder.findChildViewById(R.id.guide_header, view) as RelativeLayout?
            ?: throw missingView(R.id.guide_header)
        // guide_label is only checked for presence and is not kept in binding.
        ViewFinder.findChildViewById(R.id.guide_label, view) as TextView?
            ?: throw missingView(R.id.guide_label)
        val list = ViewFinder.findChildViewById(R.id.guide_list, view) as RecyclerView?
            ?: throw missingView(R.id.guide_list)
        val secondText = ViewFinder.findChildViewById(R.id.guide_second_text, view) as AppCompatTextView?
            ?: throw missingView(R.id.guide_second_text)
        val footer = ViewFinder.findChildViewById(R.id.guide_footer, view) as LinearLayout?
            ?: throw missingView(R.id.guide_footer)
        // Throws ClassCastException here if the layout root is not a LinearLayout, before binding
        // is assigned.
        view as LinearLayout
        val guideBinding = FeaturesGuideViewBinding()
        guideBinding.bottomSpace = space
        guideBinding.linkText = title
        guideBinding.actionButton = firstText
        guideBinding.closeButton = image
        guideBinding.indicator = indicator
        guideBinding.loginLayout = header
        guideBinding.recyclerView = list
        guideBinding.signInText = secondText
        guideBinding.footerLayout = footer
        binding = guideBinding
    }

    var firstIndex: Int = defaultId
    var secondIndex: Int = defaultId
    @JvmField var enabled = false
    @JvmField var count = defaultId
    /**
     * lastIndex and pendingIndex start at -1, so itemContentWidth and scrollOffset read -1 until
     * set.
     */
    @JvmField var lastIndex: Int = -1
    @JvmField var pendingIndex: Int = -1
    @JvmField var callback: FeaturesGuideCallback? = null
    // The card layout values FirstTipActivity sets, read by the adapter and scroll listener under the names above.
    var itemWidth: Int get() = firstIndex; set(value) { firstIndex = value }
    /**
     * Each alias shares its field's storage: setting itemWidth to 300 makes firstIndex 300.
     */
    var itemHeight: Int get() = secondIndex; set(value) { secondIndex = value }
    var itemContentWidth: Int get() = lastIndex; set(value) { lastIndex = value }
    var scrollOffset: Int get() = pendingIndex; set(value) { pendingIndex = value }
    /**
     * currentPosition shares count, so both start at 0 and a write through either name shows in
     * the other.
     */
    var currentPosition: Int get() = count; set(value) { count = value }

    /**
     * Fires on every detach, including a later one after re-attaching, and uses the application
     * context from AppGlobals rather than this view's.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        FireBaseTracker.getInstance(AppGlobals.appContext).trackFeelingCuriousDismiss()
    }
}
