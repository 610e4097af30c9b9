/*
 * Holds the views of one footer card for an Epoxy model. bindView caches the root view, image and
 * title, then rounds the top two corners of the image container and gives it the box_footer image.
 * The lateinit fields can only be used after bindView has run.
 */
package com.pelsavio.tmmssuite.consumer.main.ui

import com.pelsavio.tmmspersonal.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.epoxy.EpoxyHolder
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.shape.CornerFamily
import app.util.AppUtils

class MainFooterCardHolder : EpoxyHolder() {
    lateinit var cardImage: ImageView
    lateinit var cardTitle: TextView
    lateinit var container: View


    override fun bindView(itemView: View) {

        this.container = itemView;
        this.cardImage = itemView.findViewById(R.id.footer_card_image);
        this.cardTitle = itemView.findViewById(R.id.footer_card_title);
        val imageView = itemView.findViewById<ShapeableImageView>(R.id.footer_card_image_container);
        // Both top corners use this 3dp radius, and the bottom corners keep the existing shape.
        val topLeftRadius: Float = AppUtils.dpToPx(itemView.context, 3f).toFloat()
        imageView.shapeAppearanceModel = imageView.shapeAppearanceModel
            .toBuilder()
            .setTopRightCorner(CornerFamily.ROUNDED,topLeftRadius)
            .setTopLeftCorner(CornerFamily.ROUNDED,topLeftRadius)
            .build()
        imageView.setImageResource(R.drawable.box_footer)

    }
}
