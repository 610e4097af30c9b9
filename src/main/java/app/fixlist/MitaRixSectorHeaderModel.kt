/*
 * Styles a things-to-fix sector header: bind reads text and isExpiredSector, then shows the
 * holder's TextView either as all-red plain text or as dark text with one coloured digit run, in
 * the layout and holder supplied below.
 */
package app.fixlist


import com.pelsavio.tmmspersonal.R
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.ViewParent
import androidx.core.content.ContextCompat
import com.airbnb.epoxy.EpoxyAttribute
import com.airbnb.epoxy.EpoxyModelWithHolder

/**
 * Header model for a things-to-fix sector. An expired sector shows its whole text in red;
 * otherwise the first run of digits in the text is highlighted.
 */
class MitaRixSectorHeaderModel : EpoxyModelWithHolder<MitaRixHeaderHolder>() {

    @JvmField
    @EpoxyAttribute
    var text: String = ""

    @JvmField
    @EpoxyAttribute
    var isExpiredSector: Boolean = false

    override fun bind(holder: MitaRixHeaderHolder) {
        val text: String = this.text
        val isExpiredSector: Boolean = this.isExpiredSector
        holder.headerTextView.apply {
            // The dark colour is set first so that a reused view that last showed an expired
            // sector does not keep the red in the normal branch.
            setTextColor(Color.parseColor("#222222"))

            if (isExpiredSector) {
                setText(text)
                setTextColor(Color.parseColor("#f22b0c"))
            } else {
                val appContext: Context = context
                var startIndex = -1
                var endIndex = -1

                // Finds the first run of consecutive digits and stops at the first non-digit after
                // it: for "Fix 12 of 30", startIndex is 4 and endIndex is 5, so "30" is not
                // coloured.
                for (i in text.indices) {
                    if (text[i].isDigit()) {
                        if (startIndex < 0) {
                            startIndex = i
                        }
                        endIndex = i
                    } else if (startIndex >= 0 && !text[i].isDigit()) {
                        break
                    }
                }
                val span = SpannableString(text)
                // Both indices stay -1 when the text has no digit, and the text is then shown with
                // no span.
                if (startIndex >= 0 && endIndex >= 0) {
                    val color: Int = ContextCompat.getColor(appContext, R.color.things_to_fix_tms_header_item_n_color)
                    // The span end is exclusive, hence endIndex + 1, so the example colours
                    // positions 4 until 6.
                    span.setSpan(ForegroundColorSpan(color), startIndex, endIndex + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
                setText(span)
            }
        }
    }

    override fun createNewHolder(parent: ViewParent): MitaRixHeaderHolder = MitaRixHeaderHolder()

    override fun getDefaultLayout(): Int {
        return R.layout.fixlist_header_default
    }

    override fun unbind(holder: MitaRixHeaderHolder) {}
}
