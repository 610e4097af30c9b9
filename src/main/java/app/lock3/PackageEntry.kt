package app.lock3

/**
 * The lock-screen manager's entry in AppLockCallbacks.observers: while it is registered, a package
 * that is removed also has its lock screen taken down (see PackageCleanupTask).
 */
class PackageEntry
