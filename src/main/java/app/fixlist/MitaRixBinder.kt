/*
 * Sets an action item's title, description and icon on the views passed in, plus its two buttons
 * when they are given. The holders that extend this class share it. For items titled "ScanResult",
 * the leading digits of the action label are shown in white.
 */
package app.fixlist


import com.pelsavio.tmmspersonal.R
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.coroutine.EventBus
import app.guide.ActionClickListener
import app.guide.listener.DebouncedClickListener
import app.sylaria.ActionItem
import com.airbnb.epoxy.EpoxyHolder

abstract class MitaRixBinder : EpoxyHolder() {
    companion object {
        fun bind(data: ActionItem, busContext: EventBus?, titleView: TextView, descView: TextView, iconView: ImageView, mainButton: Button?, ignoreButton: TextView?) {
            titleView.setText(data.summary)

            if ("ScanResult" == data.title) {
                val context = descView.context
                val actionLabel = data.actionLabel ?: ""
                // Highlight the leading run of digits
                var i = 0
                // The loop stops at the first non-digit, so "12 issues" gives i = 2 and colors
                // "12". A label with no leading digit gives i = 0, an empty span.
                while (i < actionLabel.length && Character.isDigit(actionLabel[i])) {
                    i++
                }
                val spannableString = SpannableString(actionLabel)
                spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)), 0, i, 0x11)
                descView.setText(spannableString)
            } else {
                descView.setText(data.actionLabel)
            }

            iconView.setImageResource(data.iconRes)
            // The buttons are nullable, so callers without buttons can skip them. Only text and
            // icon are set then.
            mainButton?.setVisibility(if (data.hidden) View.GONE else View.VISIBLE)
            mainButton?.setText(data.tag)
            mainButton?.setOnClickListener(DebouncedClickListener(ActionClickListener(data, mainButton, 22)))
            ignoreButton?.setVisibility(if (data.visible) View.VISIBLE else View.GONE)
            // This listener is built from the event bus, while the main button's listener gets the
            // button view.
            ignoreButton?.setOnClickListener(DebouncedClickListener(ActionClickListener(busContext, data, 23)))
        }
    }

}
