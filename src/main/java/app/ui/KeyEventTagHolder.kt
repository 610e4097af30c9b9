package app.ui

import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Per-view state for unhandled key events below API 28, kept as a view tag by
 * ViewUtils.handleUnhandledKeyEvent: the keys a view captured and the last event it handled.
 */
class KeyEventTagHolder {
    @JvmField
    var listenerViews: WeakHashMap<View, Boolean>? = null

    @JvmField
    var capturedKeys: SparseArray<WeakReference<View>>? = null

    @JvmField
    var lastKeyEvent: WeakReference<KeyEvent>? = null

    companion object {
        /** Views that registered an unhandled-key listener. */
        @JvmField
        val registeredViews = ArrayList<WeakReference<View>>()
    }
}
