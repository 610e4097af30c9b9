package com.pelsavio.tmmssuite.wtp.accessibility

import android.view.accessibility.AccessibilityEvent
import app.log.AppGlobals
import app.util.AppUtils
import java.util.Collections

/**
 * Follows links that a "special" messaging app (one that opens links in an outside browser rather
 * than showing them itself) hands to a browser: an event of such an app, then an event of a
 * supported browser soon after, lock the pair (SpecialIMModel), so that the URL the browser shows
 * is checked and reported under the messaging app. Launcher and system UI events end a pending
 * pair.
 */
object SpecialIMManager {

    @JvmField
    val SPECIAL_IM_SET: Set<String> = setOf(
        "com.google.android.talk",
        "org.telegram.messenger",
        "com.viber.voip",
        "org.thoughtcrime.securesms"
    )

    /** The browsers that BrowserAccessibility supports; replaced by syncBrowserApps. */
    @JvmField
    val BROWSER_APP_SET: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())

    @JvmStatic
    val DEFAULT_LAUNCHER: String by lazy {
        AppGlobals.appContext?.let { AppUtils.getLauncherPackage(it) } ?: ""
    }

    /** The packages whose events the messaging-app handler passes on to newEvent. */
    @JvmStatic
    val CONFIG_FOR_IM_BLOCK: Set<String> by lazy {
        val packages = HashSet(SPECIAL_IM_SET)
        packages.add("com.android.systemui")
        if (DEFAULT_LAUNCHER.isNotEmpty()) {
            packages.add(DEFAULT_LAUNCHER)
        }
        packages
    }

    private val model = SpecialIMModel()

    @JvmStatic
    fun syncBrowserApps(browsers: Collection<String>) {
        synchronized(BROWSER_APP_SET) {
            BROWSER_APP_SET.clear()
            BROWSER_APP_SET.addAll(browsers)
        }
    }

    @JvmStatic
    fun newEvent(event: AccessibilityEvent) {
        val pkgName = event.packageName?.toString() ?: return
        synchronized(model) {
            when {
                SPECIAL_IM_SET.contains(pkgName) -> model.initIMInfo(pkgName)
                BROWSER_APP_SET.contains(pkgName) && model.isWaitingForBrowserEvents() ->
                    model.insertBrowserInfo(pkgName)
                else -> model.tryReset()
            }
        }
    }

    @JvmStatic
    fun isSpecialIMWaitingForDetection(): Boolean = synchronized(model) {
        model.isWaitingForBrowserDetection()
    }

    @JvmStatic
    fun getCurSpecialIMName(): String = synchronized(model) { model.imPkgName }

    @JvmStatic
    fun getCurBrowserPkgName(): String = synchronized(model) { model.browserName }

    @JvmStatic
    fun clearCache() {
        synchronized(model) {
            model.forceReset()
        }
    }
}
