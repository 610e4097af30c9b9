/*
 * A ConstraintLayout that inflates the feature-entry layout, adds it as a child, and checks that
 * five required child views exist before it finishes construction. The icon, the text and the
 * second icon are kept in binding, and the two guidelines are only checked. feature starts null
 * and is not set here.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import app.evrivo.core.PayloadHolder
import app.tutorial.ViewFinder

class AllFeaturesEntryView(context: Context, attrs: AttributeSet?, style: Int) : ConstraintLayout(context, attrs, style) {

    val binding: PayloadHolder
    var feature: FeatureContent? = null

    init {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated without attaching, so the explicit addView below adds the root exactly once.
        val root = layoutInflater.inflate(R.layout.all_features_list_entry, this, false)
        addView(root)
        // Look up the required child views; the id tried last names the missing one
        binding = run {
            // Example: if the icon exists but the text view does not, missingId holds 2131362400
            // when the throw runs.
            var missingId = 2131362395
            val icon = ViewFinder.findChildViewById(2131362395, root) as ImageView?
            if (icon != null) {
                missingId = 2131362400
                val text = ViewFinder.findChildViewById(2131362400, root) as AppCompatTextView?
                if (text != null) {
                    missingId = 2131362402
                    val secondIcon = ViewFinder.findChildViewById(2131362402, root) as ImageView?
                    if (secondIcon != null) {
                        missingId = 2131364377
                        // The guidelines are only checked for presence; neither goes into binding.
                        if (ViewFinder.findChildViewById(2131364377, root) as Guideline? != null) {
                            missingId = 2131364378
                            if (ViewFinder.findChildViewById(2131364378, root) as Guideline? != null) {
                                // A root of another type fails here with ClassCastException rather
                                // than the NullPointerException below.
                                root as ConstraintLayout
                                return@run PayloadHolder(icon, text, secondIcon, 1)
                            }
                        }
                    }
                }
            }
            // getResourceName turns the id into its resource name for the message.
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(missingId))
        }
    }
}
