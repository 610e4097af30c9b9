package app.progress

/** Told each time a progress ring has reached a new value; firstUpdate is true only the first time. */
fun interface ProgressCallback {
    fun onProgressUpdated(firstUpdate: Boolean)
}
