package lock

/**
 * Posted on the app bus by AppLockBlankActivity each time it resumes; shouldStart is true only on
 * the first resume after it was created or stopped. The lock screen's fingerprint view listens for it.
 */
class PatternHolder(@JvmField val shouldStart: Boolean)
