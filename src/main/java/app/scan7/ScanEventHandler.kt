/*
 * Turns events into real-time scan tasks and puts them on TaskScheduler's scan queue, with
 * switchId choosing how p1 is read. An id of 0 expects a FileEvent and queues a scan of that
 * storage file. Any other id expects an InstalledPackage, posts two subscriber events and queues a
 * scan of the package's APK. The companion's two shared instances cover both cases.
 */
package app.scan7

class ScanEventHandler(private val switchId: Int) : (Any?) -> Unit {
        override fun invoke(p1: Any?) {
            when (switchId) {
                0 -> {
                    val event = p1 as app.pkg2.FileEvent
                    val path = event.path
                    // Events without a path, or with a size of 0, are dropped before anything is
                    // queued.
                    if (path == null || path.isEmpty()) return
                    val size = event.size
                    if (size == 0L) return
                    val file = java.io.File(path)
                    val req = app.request.ScanRequest()
                    req.file = file
                    req.fileSize = size
                    req.targetType = 2
                    req.source = "Storage"
                    req.scanType = "RealTimeScan"
                    val task = app.task.DispatchTask()
                    task.payload = null
                    task.target = req
                    val executor = app.callbacks.TaskScheduler.instance
                    // An interrupt during put is only printed, and this task is not queued.
                    try { executor.scanTasksQueue.put(task) } catch (e: java.lang.InterruptedException) { e.printStackTrace() }
                }
                else -> {
                    val pkg = p1 as app.pkginfo.InstalledPackage
                    val name = pkg.pkgName
                    app.coroutine.EventBus.post(app.coroutine.EventBusHolder.instance(), app.callbacks.EventSubscriber())
                    app.coroutine.AnalyticsTrackerFallback.post(app.coroutine.AnalyticsTrackerFallback.getInstance(), app.callbacks.EventSubscriber())
                    // pi stays null when the context is missing or the lookup throws, for example
                    // for a package that is no longer installed; in that case nothing is queued.
                    var pi: android.content.pm.PackageInfo? = null
                    try {
                        val pm = app.log.AppGlobals.appContext?.packageManager
                        pi = pm?.getPackageInfo(name, 64)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // skip system apps
                    if (pi?.applicationInfo != null && (pi.applicationInfo.flags and 1) <= 0) {
                        // The scan target is the APK at sourceDir with the package info attached;
                        // unlike file events, no size or source is set here.
                        val sourceDir = pi.applicationInfo.sourceDir
                        val file = java.io.File(sourceDir)
                        val req = app.request.ScanRequest()
                        req.file = file
                        req.packageInfo = pi
                        req.scanType = "RealTimeScan"
                        val task = app.task.DispatchTask()
                        task.payload = null
                        task.target = req
                        val executor = app.callbacks.TaskScheduler.instance
                        try { executor.scanTasksQueue.put(task) } catch (e: java.lang.InterruptedException) { e.printStackTrace() }
                    }
                }
            }
        }

        companion object {
            val fileScanHandler = ScanEventHandler(0)
            val packageScanHandler = ScanEventHandler(1)
        }
    }
