/*
 * Tracks a short window in which a special input-method event must be followed by a browser event.
 * initIMInfo opens the window in WAITING_FOR_BROWSER_EVENTS, insertBrowserInfo records the browser
 * and moves to LOCKED_FOR_BROWSER_DETECTION, and both query methods check the fields and the
 * elapsed wall-clock time. tryReset clears everything unless the locked window is still valid.
 */
package com.pelsavio.tmmssuite.wtp.accessibility

class SpecialIMModel(
    var imPkgName: String = "",
    var browserName: String = "",
    var specialIMEventTime: Long = 0,
    var browserEventTime: Long = 0,
    var imState: SpecialIMDetectionState = SpecialIMDetectionState.STATE_EMPTY
) {
    fun forceReset() {
        imPkgName = ""
        browserName = ""
        specialIMEventTime = 0
        browserEventTime = 0
        imState = SpecialIMDetectionState.STATE_EMPTY
    }

    /**
     * Clears every field first so no browser data from an earlier window survives, then stamps the
     * IM event time.
     */
    fun initIMInfo(pkgName: String) {
        forceReset()
        imPkgName = pkgName
        browserName = ""
        specialIMEventTime = System.currentTimeMillis()
        browserEventTime = 0
        imState = SpecialIMDetectionState.WAITING_FOR_BROWSER_EVENTS
    }

    /**
     * Sets the browser fields and the locked state whatever the current state is; timing is only
     * checked later.
     */
    fun insertBrowserInfo(pkgName: String) {
        browserName = pkgName
        browserEventTime = System.currentTimeMillis()
        imState = SpecialIMDetectionState.LOCKED_FOR_BROWSER_DETECTION
    }

    /**
     * IM at 1000 and browser at 2500 give a delta of 1500, inside 0 to 2000; a clock of 6000 gives
     * 3500, under 5000, so true, while at 8000 it is 5500 and false.
     */
    fun isWaitingForBrowserDetection(): Boolean {
        val delta = browserEventTime - specialIMEventTime
        val lastbrOut = System.currentTimeMillis() - browserEventTime
        return imPkgName.isNotEmpty()
                && browserName.isNotEmpty()
                && specialIMEventTime > 0
                && browserEventTime > 0
                && delta > 0 && delta < 2000
                && lastbrOut > 0 && lastbrOut < 5000
                && imState == SpecialIMDetectionState.LOCKED_FOR_BROWSER_DETECTION
    }

    /**
     * True only while no browser event is recorded and the IM stamp is between 1 and 1999 ms old.
     */
    fun isWaitingForBrowserEvents(): Boolean {
        val lastImOut = System.currentTimeMillis() - specialIMEventTime
        return imPkgName.isNotEmpty()
                && browserName.isEmpty()
                && specialIMEventTime > 0
                && browserEventTime == 0L
                && lastImOut > 0 && lastImOut < 2000
                && imState == SpecialIMDetectionState.WAITING_FOR_BROWSER_EVENTS
    }

    fun tryReset() {
        if (isWaitingForBrowserDetection()) {
            return
        }
        forceReset()
    }
}
