package com.pelsavio.uicomponent.snaprecycler

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import list.snap.SnapListener

/**
 * Built from a layout, with the context and attribute set it is inflated with.
 */
class MultiSnapRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {
    /**
     * The body is empty, so the listener is never stored.
     */
    fun setOnSnapListener(listener: SnapListener) {}
}
