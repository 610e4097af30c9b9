/*
 * Builds one row of the enabled-features list. It inflates an icon-and-label layout into this
 * FrameLayout and hands the two child views to an IconLabelHolder, so the caller can set the text
 * and image after constructing the row. Construction fails at once if either child is absent.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.onboarding

import com.pelsavio.tmmspersonal.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.manager.holder.IconLabelHolder
import app.tutorial.ViewFinder

class EnabledFeatureItem(context: Context, attrs: AttributeSet?, defStyle: Int) :
    FrameLayout(context, attrs, defStyle) {

    val binding: IconLabelHolder

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_oobe_enable_permissions_item, this, false)
        this.addView(view)
        val icon = ViewFinder.findChildViewById(R.id.feature_icon, view) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.feature_icon)
            )
        val label = ViewFinder.findChildViewById(R.id.feature_name, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.feature_name)
            )
        // The holder takes the label first and the icon second, the reverse of the lookup order
        // above.
        binding = IconLabelHolder(label, icon)
    }
}
