/*
 * Turns package broadcasts into event-bus posts. register stores the context and registers this
 * receiver with the shared packageFilter; unregister reverses that, and calling either twice in a
 * row throws IllegalStateException. onReceive reads the package name from the intent's data URI
 * and posts PackageAddedEvent, PackageRemovedEvent or PackageChangedEvent, or other objects for
 * restart and external-storage actions. eventType is instance state that each broadcast may
 * overwrite, so it holds only the most recent value.
 */
package com.pelsavio.appmanager.util

import bridge.Bridge
import app.cache.BoundedCache
import app.alert.handler.DefaultAppHandler
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.log.Logger2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

open class PackageMonitor : BroadcastReceiver() {
	/**
	 * Non-null exactly while registered; both register and unregister test it to reject a repeated
	 * call.
	 */
	var context: Context? = null
	/**
	 * Last type code set in onReceive: 1 for a replacing add, 3 for a plain add or remove, 2 for
	 * restart and external-storage actions.
	 */
	var eventType = 0
	/**
	 * The context is stored before registerReceiver runs, so a second call throws even if the
	 * first registration failed.
	 */
	fun register(context: Context) {
		Logger2.logDebug(TAG, "PackageMonitor register")
		if (this.context != null) {
			throw IllegalStateException("Already registered")
		} else {
			this.context = context
			// On API 33 and above, the receiver is registered as exported. Below that,
			// registerReceiver is called without flags.
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(this as BroadcastReceiver, packageFilter, Context.RECEIVER_EXPORTED)
			} else {
				context.registerReceiver(this as BroadcastReceiver, packageFilter)
			}
		}
	}

	/**
	 * Clears the stored context after unregistering, so register may be called again later.
	 */
	fun unregister() {
		Logger2.logDebug(TAG, "PackageMonitor unregister")
		val currentContext = context
		if (currentContext == null) {
			throw IllegalStateException("Not registered")
		} else {
			currentContext.unregisterReceiver(this as BroadcastReceiver)
			context = null
		}
	}

	/**
	 * Compares the action against each known string in turn; unknown actions post nothing.
	 */
	override fun onReceive(context: Context?, intent: Intent) {
		val action = intent.action
		Logger2.logDebug(TAG, "PackageMonitor action:" + action)
		if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
			val data = intent.data
			// For a data URI like package:com.example.app, schemeSpecificPart yields
			// com.example.app; no data means nothing is posted.
			val pkgName = if (data != null) data.schemeSpecificPart else null
			if (pkgName != null) {
				// An app update arrives as an add with REPLACING true and gets eventType 1; a
				// fresh install gets 3.
				val replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false)
				eventType = if (replacing) 1 else 3
				val eventBus = EventBusHolder.getInstance()
				EventBus.post(eventBus, PackageAddedEvent(pkgName, eventType))
			}
		} else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
			// Removals that are part of a replace are skipped, so an update yields only the added
			// event, and the re-read extra below is false, giving eventType 3.
			if (!intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
				val data = intent.data
				val pkgName = if (data != null) data.schemeSpecificPart else null
				if (pkgName != null) {
					val replacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false)
					eventType = if (replacing) 1 else 3
					val eventBus = EventBusHolder.getInstance()
					EventBus.post(eventBus, PackageRemovedEvent(pkgName, eventType))
				}
			}
		} else if ("android.intent.action.PACKAGE_CHANGED".equals(action)) {
			val data = intent.data
			val pkgName = if (data != null) data.schemeSpecificPart else null
			// uid falls back to 0 when the extra is absent.
			val uid = intent.getIntExtra("android.intent.extra.UID", 0)
			val components = intent.getStringArrayExtra("android.intent.extra.changed_component_name_list")
			if (pkgName != null) {
				val eventBus = EventBusHolder.getInstance()
				EventBus.post(eventBus, PackageChangedEvent(pkgName, components!!, uid))
			}
		} else if ("android.intent.action.PACKAGE_RESTARTED".equals(action)) {
			// A restart posts a Bridge object rather than a package event.
			eventType = 2
			val eventBus = EventBusHolder.getInstance()
			val data = intent.data
			val pkgName = if (data != null) data.schemeSpecificPart else null
			intent.getIntExtra("android.intent.extra.UID", 0)
			EventBus.post(eventBus, Bridge())
		} else {
			val changedPackages: Array<String>?
			if ("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE".equals(action)) {
				changedPackages = intent.getStringArrayExtra("android.intent.extra.changed_package_list")
				eventType = 2
				if (changedPackages != null) {
					val eventBus = EventBusHolder.getInstance()
					EventBus.post(eventBus, BoundedCache(15))
					var index = 0
					val count = changedPackages.size
					while (index < count) {
						val pkgName = changedPackages[index]
						EventBus.post(EventBusHolder.getInstance(), PackageAddedEvent(pkgName, 2))
						++index
					}
				}
			} else if ("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE".equals(action)) {
				changedPackages = intent.getStringArrayExtra("android.intent.extra.changed_package_list")
				eventType = 2
				if (changedPackages != null) {
					val eventBus = EventBusHolder.getInstance()
					EventBus.post(eventBus, DefaultAppHandler(15))
					var index = 0
					val count = changedPackages.size
					while (index < count) {
						val pkgName = changedPackages[index]
						EventBus.post(EventBusHolder.getInstance(), PackageRemovedEvent(pkgName, 2))
						++index
					}
				}
			}
		}
	}

	/**
	 * The filter is built once at class load and shared by every instance.
	 */
	companion object {
		@JvmField
		val TAG: String = Logger2.tagFor(PackageMonitor::class.java)
		@JvmField
		val packageFilter: IntentFilter = IntentFilter()
		init {
			// Filled in here but never registered
			val externalFilter = IntentFilter()
			packageFilter.addAction("android.intent.action.PACKAGE_ADDED")
			packageFilter.addAction("android.intent.action.PACKAGE_REMOVED")
			packageFilter.addAction("android.intent.action.PACKAGE_CHANGED")
			packageFilter.addAction("android.intent.action.PACKAGE_RESTARTED")
			// Package broadcasts carry package: URIs, and a filter with no scheme matches only
			// intents without data, so without this line none of the four actions would be
			// delivered.
			packageFilter.addDataScheme("package")
			externalFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE")
			externalFilter.addAction("android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE")
		}
	}
}
