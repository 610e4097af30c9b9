/*
 * Inflates the promote banner layout into this RelativeLayout and wires two debounced click
 * handlers. A tap anywhere on the banner goes to an ActionClickListener, and a tap on the close
 * image goes to a ClickAction built with this view.
 */
package com.pelsavio.tmmssuite.consumer.mitarix.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import app.guide.listener.DebouncedClickListener
import app.permission.ActionClickListener
import app.tutorial.ViewFinder
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction

class MitaRixPromoteBanner(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        // The layout is inflated with attachToRoot false and then added explicitly, so the
        // inflated root itself is the single child.
        val inflate =
            LayoutInflater.from(context)
                .inflate(R.layout.things_to_fix_promote_banner_layout, this, false)
        addView(inflate)

        // The close image is required: if the layout lacks it, construction fails with a
        // NullPointerException that names the missing resource.
        val promoteBannerCloseImg = ViewFinder.findChildViewById(
            R.id.banner_close_img, inflate
        ) as ImageView?
            ?: throw NullPointerException(
                "Missing required view with ID: " +
                    inflate.resources.getResourceName(R.id.banner_close_img)
            )
        val promoteLayout = inflate as FrameLayout
        // Both listeners are wrapped in DebouncedClickListener so that rapid repeated taps are
        // filtered before they reach the action.
        setOnClickListener(DebouncedClickListener(ActionClickListener(context, 3)))
        val clickAction = ClickAction(this, 15)
        promoteBannerCloseImg.setOnClickListener(DebouncedClickListener(clickAction))
    }
}
