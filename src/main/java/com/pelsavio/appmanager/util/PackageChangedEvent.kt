/*
 * Event carrying a changed package's name and uid, posted by PackageMonitor for PACKAGE_CHANGED
 * broadcasts.
 */
package com.pelsavio.appmanager.util

class PackageChangedEvent(packageName: String?, components: Array<String>, uid: Int) {
	@JvmField
	val packageName: String?
	@JvmField
	val uid: Int

	init {
		this.packageName = packageName
		this.uid = uid
	}
}
