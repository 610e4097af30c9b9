package tracking

/** How a browser's URL was read: from the address bar's view id, or by searching the page area. */
data class TrackGetUrlEvent(val source: Int)
