package app.ui

import android.view.View
import java.util.WeakHashMap

/**
 * Shared state for unhandled key events. ViewUtils.handleUnhandledKeyEvent reads viewMap before it
 * dispatches; the per-view state itself lives in each view's KeyEventTagHolder tag.
 */
object UnhandledKeyEventHelper {
    @JvmField
    val viewMap = WeakHashMap<View, Boolean>()
}
