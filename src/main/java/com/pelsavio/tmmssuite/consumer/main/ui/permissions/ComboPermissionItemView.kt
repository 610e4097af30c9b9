/*
 * A RelativeLayout that inflates the card layout as its single child and exposes the card's title,
 * description and icon views through binding. Construction throws NullPointerException if any of
 * those views is absent from the layout. The itemId, status, title, description and clicker fields
 * only hold values; nothing here copies them into the views.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.permissions

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.permissions.ItemClicker
import com.pelsavio.tmmspersonal.R
import app.manager.holder.CardBinding
import app.permission.PermissionStatus
import viewutil.ViewLookup

class ComboPermissionItemView(context: Context, attrs: AttributeSet?, defStyleAttr: Int): RelativeLayout(context, attrs, defStyleAttr) {
    val binding: CardBinding
    var itemId: String? = null
    var status: PermissionStatus?
    var title: String? = null
    var description: String? = null
    var clicker: ItemClicker? = null

    init {
        // Inflated against this parent so its layout params are built, but not attached, so it can
        // be added explicitly as the only child.
        val view = LayoutInflater.from(context).inflate(R.layout.card, this, false)
        addView(view)
        // Every child view is required; report the first one that is missing
        val descriptionView = ViewLookup.findChildViewById(R.id.combo_description, view) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.combo_description))
        val iconView = ViewLookup.findChildViewById(R.id.combo_icon, view) as ImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.combo_icon))
        val titleView = ViewLookup.findChildViewById(R.id.combo_title, view) as TextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.combo_title))
        // The card root must be a ConstraintLayout or this cast throws ClassCastException; status
        // starts as NONE because its declaration has no initializer.
        binding = CardBinding(view as ConstraintLayout, descriptionView, iconView, titleView)
        status = PermissionStatus.NONE

    }
    companion object {
        const val DEFAULT_INDEX = 0
    }

}
