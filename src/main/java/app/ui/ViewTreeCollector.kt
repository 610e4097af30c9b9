/*
 * Yields a view, then each descendant depth first in child order, inside a sequence builder.
 */
package app.ui

import android.view.View
import android.view.ViewGroup

internal suspend fun SequenceScope<View>.collectViewTree(view: View) {

    yield(view)

    if (view is ViewGroup) {

        for (i in 0 until view.childCount) collectViewTree(view.getChildAt(i))
    }

}
