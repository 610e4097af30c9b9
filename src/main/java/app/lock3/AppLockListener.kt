package app.lock3

import app.task4.TopPackageData

/** Gets the app that is now in the foreground, as the accessibility monitor sees it. */
interface AppLockListener {
    fun deliver(data: TopPackageData)
}
