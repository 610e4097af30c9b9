/*
 * When bound to a view, underlines all the text the TextView already holds and attaches a click
 * listener built from a ClickAction for this holder.
 */
package app.fixlist


import com.pelsavio.tmmspersonal.R
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.TextView
import app.guide.listener.DebouncedClickListener
import com.airbnb.epoxy.EpoxyHolder
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction

class UnderlinedTextHolder : EpoxyHolder() {
    override fun bindView(itemView: View) {
        val textView = itemView.findViewById<TextView>(R.id.tv_textview)
        // Null text becomes an empty string, so the underline span then has zero length.
        val originalText = textView.text?.toString() ?: ""
        val spannable = SpannableString(originalText)
        spannable.setSpan(
            UnderlineSpan(),
            0,
            spannable.length,
            0
        )

        textView.text = spannable
        val clickAction = ClickAction(this, 16)
        textView.setOnClickListener(DebouncedClickListener(clickAction))
    }
}
