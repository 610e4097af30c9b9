package app.fixcheck

/** Told when a run of things-to-fix checks starts and when it has finished. */
interface FixCheckListener {
    fun onStarted(durationMs: Int)

    fun onFinished(totalCount: Int)
}
