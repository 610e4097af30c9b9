package app.packages

/**
 * Posted on the app bus when a flagged file leaves the result list (trusted by the user), so that
 * open result lists drop the row with this path.
 */
class AppRemovedEvent(@JvmField val path: String?)
