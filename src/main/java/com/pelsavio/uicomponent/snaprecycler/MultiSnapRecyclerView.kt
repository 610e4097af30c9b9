package com.pelsavio.uicomponent.snaprecycler

import androidx.recyclerview.widget.RecyclerView
import list.snap.SnapListener

/**
 * Built with a null context and attribute set.
 */
class MultiSnapRecyclerView protected constructor() : RecyclerView(null, null) {
    /**
     * The body is empty, so the listener is never stored.
     */
    fun setOnSnapListener(listener: SnapListener) {}
}
