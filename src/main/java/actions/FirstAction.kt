package actions

/** Posted on the app bus after each failed app-lock unlock (AppLockBase.reportUnlockFailure). */
class FirstAction
