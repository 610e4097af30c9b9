package ui

import android.view.View

/** Told when the view it serves is attached to or detached from its window. */
interface LockStateListener {
    fun onViewAttached(view: View)

    fun onViewDetached()
}
