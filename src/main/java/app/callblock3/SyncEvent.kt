package app.callblock3

/** Posted after a remote lock command has been applied, so views re-read the lock settings. */
class SyncEvent
