package com.pelsavio.tmmssuite.consumer.main.ui

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.report.list.CompositeAdapter

/**
 * Spans for a header/footer CompositeAdapter (mode 2) on a grid: header and footer rows take the
 * whole row, the wrapped adapter's items one span each.
 */
class SpanSizeLookup(
    private val adapter: CompositeAdapter,
    private val layoutManager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val headers = (adapter.items as List<*>).size
        val inner = (adapter.wrapped as RecyclerView.Adapter<*>).itemCount
        return if (position < headers || position >= headers + inner) layoutManager.spanCount else 1
    }
}
