/*
 * Defers one of two calls until invoke runs, with the constructor used deciding which. The manager
 * constructor sets mode 0, and invoke then calls StickyHeaderLinearLayoutManager.u with the
 * position. The host constructor sets mode 1, and invoke builds an IndexedEntry from the position
 * and the host's field a, cast to EntrySource.
 */
package app.stickyheader

import androidx.work.B_2
import app.entries.IndexedEntry
import app.sources.EntrySource
import com.airbnb.epoxy.stickyheader.StickyHeaderLinearLayoutManager
import kotlin.jvm.functions.Function0

class StickyHeaderProductLambda : Function0<Any?> {
    private val mode: Int
    private val position: Int
    private val source: Any

    constructor(manager: StickyHeaderLinearLayoutManager, position: Int) {
        mode = 0
        this.position = position
        source = manager
    }

    constructor(position: Int, host: B_2) {
        mode = 1
        this.position = position
        source = host
    }

    override fun invoke(): Any? {
        return when (mode) {
            0 -> StickyHeaderLinearLayoutManager.u(source as StickyHeaderLinearLayoutManager, position)
            else -> IndexedEntry(position, (source as B_2).a as EntrySource)
        }
    }
}
