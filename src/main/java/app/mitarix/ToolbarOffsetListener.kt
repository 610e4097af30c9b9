package app.mitarix

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import app.text2.EnumMappers
import com.google.android.material.appbar.AppBarLayout
import com.pelsavio.tmmssuite.consumer.mitarix.MitaRixActivity

/**
 * Listens to vertical offset changes of the [com.google.android.material.appbar.AppBarLayout]
 * in the Things To Fix screen, synchronising the toolbar background, header alpha,
 * and title text size with the collapsing banner position.
 */
class ToolbarOffsetListener(
    private val activity: MitaRixActivity
) : AppBarLayout.OnOffsetChangedListener {

    /**
     * topMargin is the AppBar vertical offset: 0 when fully expanded, growing more negative while
     * collapsing.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, topMargin: Int) {
        val tag = MitaRixActivity.TAG

        activity.applyTopMargin(topMargin)

        val binding = activity.binding

        // Move header to follow the AppBar offset
        val headerParams = binding.headerContainer.getLayoutParams() as ViewGroup.MarginLayoutParams
        headerParams.topMargin = topMargin
        activity.binding.headerContainer.setLayoutParams(headerParams)

        // Compute collapse fraction: 0 = fully expanded, 1 = fully collapsed
        val rawFraction = -topMargin.toFloat() / activity.headerHeight.toFloat()
        val collapseF = when {
            rawFraction > 1f -> 1f
            rawFraction < 0f -> 0f
            else -> rawFraction
        }

        // Update toolbar background colour
        val toolbar = activity.supportActionBar
        if (toolbar != null) {
            val alphaInt = (collapseF * 255f).toInt()
            // Builds an ARGB string for white with alpha from the fraction. A fraction of 0.5
            // gives alpha 127, "#7fffffff"; a fraction of 1 gives "#ffffffff".
            val colorStr = String.format("#%02x%02x%02x%02x", alphaInt, 255, 255, 255)
            val color = Color.parseColor(colorStr)
            toolbar.setBackgroundDrawable(ColorDrawable(color))
        }

        // Compute title alpha: fades out over the last 5% of the collapse
        val titleAlpha = if (collapseF < 0.95f) {
            1f
        } else {
            (1 - collapseF) / 0.05f
        }

        // Apply alpha to header and content layout
        binding.headerContainer.setAlpha(titleAlpha)
        binding.contentLayout.setAlpha(titleAlpha)

        // Adjust title text size in state 2
        if (activity.licenseState == 2) {
            // The title size follows titleAlpha, and only licenseState 2 changes it. Other states
            // keep the layout's size.
            val textSize = EnumMappers.mapRange(1f, titleAlpha, 4f, 14f)
            binding.titleText.setTextSize(1, textSize)  // 1 = TypedValue.COMPLEX_UNIT_DIP
        }
    }
}
