/*
 * Event PackageMonitor posts with an added package's name and its numeric event type.
 */
package com.pelsavio.appmanager.util

class PackageAddedEvent(packageName: String, eventType: Int) {
	@JvmField
	val packageName: String
	@JvmField
	val eventType: Int

	init {
		this.packageName = packageName
		this.eventType = eventType
	}
}
