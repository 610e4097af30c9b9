package applock

/**
 * The host that switches the app lock monitor on (AppLockMonitorAccessibility.switchMonitor); the
 * monitor reads the host's application through app.context.ContextHolder.
 */
interface AppLockHostCallback
