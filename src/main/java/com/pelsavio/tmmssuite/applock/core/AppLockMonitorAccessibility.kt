/*
 * Watches accessibility events to work out which app is in the foreground, and passes each result
 * to AppLockManager as the change listener. That result is either a package name or an empty
 * TopPackageData. The constructor collects the home launcher packages, widens the service
 * configuration and publishes itself through a weak companion reference. switchMonitor must be
 * called with enable true and a host callback before events are processed, because
 * needToHandleEvent rejects everything while the monitor is disabled or has no callback. Only
 * window-content-changed events from packages outside the exempt lists report a package name;
 * every other event reports null.
 */
package com.pelsavio.tmmssuite.applock.core

import debug.DebugLog

import app.login.listeners.WelcomeActionCallback

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.view.accessibility.AccessibilityEvent

import applock.AppLockHostCallback
import app.lock3.AppLockListener
import app.lock3.AppLockManager
import app.lock3.LockExemptions
import app.license.LicenseUtils
import app.log.Logger2
import app.task4.TopPackageData

import com.pelsavio.android.base.accessibility.BatchAccessibilityHandler
import com.pelsavio.android.base.accessibility.ChildAccessibilityBase
import com.pelsavio.android.base.accessibility.LauncherPackageLoader
import com.pelsavio.android.base.accessibility.TmA11yService
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.context.ContextHolder

import tls.platform.AppScope

import org.apache.commons.lang3.ArrayUtils

class AppLockMonitorAccessibility(
    service: AccessibilityService,
    config: AccessibilityServiceInfo
) : ChildAccessibilityBase(
    service,
    WORK_ON_SDK
), BatchAccessibilityHandler {
    private val context: Context
    private val launchers: Array<String>
    /**
     * A null assignment is ignored, so a callback that has been set stays until another non-null
     * one replaces it; switchMonitor(false, null) leaves the previous callback in place.
     */
    var hostCallback: AppLockHostCallback? = null
        internal set(value) {
            if (value != null) {
                field = value
            }
        }
    /**
     * Set only by switchMonitor; while it is false, needToHandleEvent drops every event.
     */
    private var enabled = false
    /**
     * Receives every TopPackageData from onA11yChanges; it starts as AppLockManager and nothing
     * here reassigns it.
     */
    private var changesCallback: AppLockListener? = AppLockManager
    private var pauseTimestamp: Long = 0

    init {
        context = m_Service.applicationContext
        val pkMgr = service.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        val pkgList = mutableListOf<String>()
        // Home launchers except the settings app
        pkMgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).forEach {
            if (it.activityInfo.packageName != "com.android.settings") pkgList.add(it.activityInfo.packageName)
        }
        // Fixed at construction, so launchers installed later are not in this list.
        launchers = pkgList.toTypedArray()
        setServiceConfig(config)
        // Published at the end of init, after every field is set; the weak reference does not keep
        // the monitor alive.
        Companion.instance = WeakReference(this)
    }

    /**
     * An event is handled only if the base class accepts it, the monitor is enabled and the
     * license has not expired. With no host callback, let yields null, the elvis gives true and
     * the negation gives false, so a missing callback blocks every event. The callback is cast to
     * ContextHolder and its application to TmmsBaseApplication, so any other callback type throws
     * ClassCastException.
     */
    override fun needToHandleEvent(event: AccessibilityEvent?): Boolean {
        val ret = super.needToHandleEvent(event) && enabled &&
            !(hostCallback?.let { LicenseUtils.isLicenseExpired((it as ContextHolder).application as TmmsBaseApplication) } ?: true)
        return ret
    }

    @SuppressLint("CheckResult")
    override fun onAccessibilityEvent(event: AccessibilityEvent?, what: Long) {
        Logger2.info("AppLock-ACC----------" + event?.packageName)
        event?.packageName?.let {
            // From Android Q on, events from the settings app and from the settings intelligence
            // package count as no foreground app; below Q both tests are always true.
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || it != "com.android.settings") &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || it != "com.google.android.settings.intelligence")
            ) {
                // Only window-content-changed events can name a package; every other event type
                // reports null.
                if (event.eventType == TYPE_WINDOW_CONTENT_CHANGED) {
                    // System UI, Google search, home launcher and com.pelsavio.tmmspersonal
                    // packages report null, and so does any event that arrives while there is no
                    // host callback.
                    if (!ArrayUtils.contains(LockExemptions.systemUiPackages, it) && !ArrayUtils.contains(LockExemptions.googleSearchPackages, it) &&
                        !ArrayUtils.contains(launchers, it) && hostCallback != null && it != "com.pelsavio.tmmspersonal"
                    ) {
                        // Messenger packages set LockExemptions.enabled to true before they
                        // report; every other lockable package sets it to false.
                        if (ArrayUtils.contains(LockExemptions.messengerPackages, it.toString())) {
                            val s = it.toString()
                            val isFacebook = s == "com.facebook.orca"
                            // True when contentDescription is null or empty. For example, a
                            // com.facebook.orca event with the description "Chats" makes this
                            // false, so null is reported; the same event with no description
                            // reports the package.
                            val isNonContent = event.contentDescription?.isNotEmpty() != true
                            if (isFacebook && !isNonContent) {
                                onA11yChanges(TopPackageData(null, null))
                            } else {
                                LockExemptions.enabled = true
                                onA11yChanges(
                                    TopPackageData(
                                        it.toString(),
                                        "none-acc"
                                    )
                                )
                            }
                        } else {
                            LockExemptions.enabled = false
                            onA11yChanges(
                                TopPackageData(
                                    it.toString(),
                                    "none-acc"
                                )
                            )
                        }
                    } else {
                        onA11yChanges(TopPackageData(null, null))
                    }
                } else {
                    onA11yChanges(TopPackageData(null, null))
                }
            } else {
                onA11yChanges(TopPackageData(null, null))
            }
        } ?: onA11yChanges(TopPackageData(null, null))
    }

    override fun getBatchId(): Long {
        return 0
    }

    /**
     * Null or empty package names produce no log line. Every change goes on to the lock manager.
     */
    private fun onA11yChanges(topPackage: TopPackageData) {
        topPackage.packageName?.let {
            if (it.isNotEmpty()) Logger2.info("AppLock-ACC-" + topPackage.packageName)
        }
        changesCallback?.deliver(topPackage)
    }

    /**
     * Adds window-content-changed to the event types, generic feedback and the not-important-views
     * flag with bitwise or, so bits already set are kept. It then assigns the config back to the
     * service so the changes take effect.
     */
    fun setServiceConfig(config: AccessibilityServiceInfo?) {
        config?.run {
            eventTypes = eventTypes or TYPE_WINDOW_CONTENT_CHANGED
        }
        config!!.feedbackType = config.feedbackType or AccessibilityServiceInfo.FEEDBACK_GENERIC
        config.flags = config.flags or AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS
        m_Service.serviceInfo = config
    }

    /**
     * The service's ready flag changes, and launchers are loaded, only when enable differs from
     * the current flag. Enabling starts LauncherPackageLoader on the IO dispatcher with a
     * WelcomeActionCallback built from the service and its info, so two calls with true load
     * launchers once. enabled and hostCallback are updated on every call.
     */
    fun switchMonitor(enable: Boolean, callback: AppLockHostCallback?) {
        if ((m_Service as TmA11yService).serviceReady != enable) {
            DebugLog.log("applock packages-----> ", "TMMS-A11y", enable)
            (m_Service as TmA11yService).serviceReady = enable
            (m_Service as TmA11yService).serviceInfo?.let { info ->
                if (enable) {
                    val action = WelcomeActionCallback(m_Service as TmA11yService, info, 2)
                    AppScope.scope.launch(Dispatchers.IO) {
                        LauncherPackageLoader(
                            m_Service as TmA11yService,
                            action
                        ).load()
                    }
                }
            }
        }
        enabled = enable
        hostCallback = callback
        m_Service as TmA11yService
    }

    companion object {
        /**
         * Each constructor overwrites it with the newest monitor; get() may return null once that
         * monitor is collected.
         */
        @JvmStatic
        var instance: WeakReference<AppLockMonitorAccessibility>? = null

        private const val DEFAULT_EVENTS = AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
        const val WORK_ON_SDK = 16
    }
}
