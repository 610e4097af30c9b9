/*
 * Draws a numeric label such as "3." in the leading margin of a paragraph's first line, and
 * reserves a fixed-width margin for it on every line.
 */
package app.util

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import java.util.HashMap
import kotlin.math.max

class NumberedListSpan(private val number: Int, private val indent: Int) : LeadingMarginSpan {

    /**
     * Margin width in pixels before the extra indent; the label is centred on the point this far
     * right of x.
     */
    private val indentWidth = 15
    /**
     * Maps the number to the top of the line where it was drawn. Since number never changes within
     * one span, this map holds at most one entry.
     */
    private val positions = HashMap<Int, Int>()

    /**
     * Same width for first and later lines, so wrapped lines align under the first; for example,
     * indent 20 gives 15 + 20 = 35.
     */
    override fun getLeadingMargin(first: Boolean): Int {
        return indentWidth + indent
    }

    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int,
        baseline: Int, bottom: Int, text: CharSequence?,
        start: Int, end: Int, first: Boolean, l: Layout?) {

        if (first) {
            // The number is drawn only on the line top where it was first seen
            if (!positions.containsKey(number) || positions[number] == top) {
                positions[number] = top
                val label = "$number."
                // Centres the label at x + 15: for x 0 and a label 40 wide, numX is 0 + 15 - 20 =
                // -5, which the left-to-right clamp below raises to 0.
                var numX = x + indentWidth - p.measureText(label) / 2
                // dir is -1 for right-to-left layouts, so the position is negated there and the
                // clamp is skipped.
                numX *= dir
                if (dir > 0) {
                    numX = max(numX, 0.0f)
                }
                c.drawText(label, numX, baseline.toFloat(), p)
            }
        }
    }
}
