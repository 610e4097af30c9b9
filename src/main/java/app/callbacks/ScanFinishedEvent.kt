package app.callbacks

/**
 * Posted on the default event bus once a manual scan has finished (TaskRunnable kind 0). The
 * scan's foreground service waits for it to stop itself.
 */
class ScanFinishedEvent
