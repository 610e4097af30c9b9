/*
 * Defines one feature row for the welcome intro. It inflates a layout with a title, description,
 * image and bottom space into this LinearLayout and hands those children to a RowViewHolder.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.onboarding

import com.pelsavio.tmmspersonal.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import app.manager.holder.RowViewHolder
import app.tutorial.ViewFinder

class WelcomeIntroFeatureView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    LinearLayout(context, attrs, defStyle) {
    val binding: RowViewHolder
    /**
     * These fields match the ones set on WelcomeIntroFeatureModel; this class stores them but does
     * not copy them into the child views.
     */
    var position = 0
    var total = 0
    var imgRes = 0
    var title: String? = null
    var desc: String? = null

    init {
        // Inflated without attaching, then added as this layout's single child. Each lookup throws
        // NullPointerException with the resource name if the view is missing.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_oobe_welcome_intro_feature, this, false)
        this.addView(view)
        val bottomSpace = ViewFinder.findChildViewById(R.id.bottom_space, view) as Space?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.bottom_space)
            )
        val introDesc = ViewFinder.findChildViewById(R.id.intro_desc, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.intro_desc)
            )
        val introImg = ViewFinder.findChildViewById(R.id.intro_img, view) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.intro_img)
            )
        val introTitle = ViewFinder.findChildViewById(R.id.intro_title, view) as TextView?
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.intro_title)
            )
        // Arguments follow the lookup order: space, description, image, title.
        binding = RowViewHolder(bottomSpace, introDesc, introImg, introTitle)
    }
}
