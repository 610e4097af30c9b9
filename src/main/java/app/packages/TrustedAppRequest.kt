package app.packages

/**
 * Posted on the app bus when the user trusts a flagged app, so that open result lists drop it.
 */
class TrustedAppRequest(@JvmField val packageName: String?)
