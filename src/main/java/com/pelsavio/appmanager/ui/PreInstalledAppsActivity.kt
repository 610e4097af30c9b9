/*
 * Lists system and updated-system packages that TrustedPackages does not report as trusted, in an
 * expandable list with two groups. onCreate builds an AppListAdapter whose group list and child
 * lists share one index order, makes this activity the list's pinned-header source through
 * getContainer and setContainerVisibility, registers a PackageMonitor, subscribes three
 * PackageEventHandler objects on the event bus under job, and starts a BackgroundTask. createItem
 * decides whether a PackageInfo becomes a ToggleAppInfo, and addPackage puts such an item into the
 * adapter and refreshes the size text. onDestroy undoes the monitor, handler and bus wiring made
 * in onCreate.
 */
package com.pelsavio.appmanager.ui

import com.pelsavio.tmmspersonal.R

import app.coroutine.EventBusHolder
import app.messages.DispatchHandler
import app.util.AppUtils
import app.log.Logger2
import app.info.AppViewHolder
import app.info.ToggleAppInfo
import app.crash.AppListAdapter
import app.crash.BackgroundTask
import app.crash.ContainerView
import app.crash.PackageEventHandler
import app.crash.ToggleHeaderHolder
import app.security.TrustedPackages
import app.graphics.DrawableUtils
import com.pelsavio.tmmssuite.core.util.PackageUtil

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.ProgressBar
import android.widget.TextView

import com.pelsavio.appmanager.util.ChildCheckChangeListener
import com.pelsavio.appmanager.util.PackageAddedEvent
import com.pelsavio.appmanager.util.PackageChangedEvent
import com.pelsavio.appmanager.util.PackageMonitor
import com.pelsavio.appmanager.util.PackageRemovedEvent
import com.pelsavio.tmmssuite.tracker.TrackedMenuActivity

import java.io.File
import java.util.ArrayList

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

open class PreInstalledAppsActivity : TrackedMenuActivity(), ExpandableListView.OnChildClickListener,
	ExpandableListView.OnGroupClickListener, ContainerView {
	/**
	 * Assigned in onCreate from AppUtils; createItem and addPackage read it, so neither may run
	 * before onCreate.
	 */
	private lateinit var packageManager: PackageManager
	lateinit var list: PinnedHeaderExpandableListView
	lateinit var adapter: AppListAdapter
	lateinit var countText: TextView
	/**
	 * Stays null if constructing the monitor throws; onDestroy checks for null before
	 * unregistering.
	 */
	var packageMonitor: PackageMonitor? = null
	lateinit var progressBar: ProgressBar
	/**
	 * Created on the first createItem call and reused for every later one.
	 */
	var trustedPackages: TrustedPackages? = null
	val iconSize = 48
	/**
	 * Cached header view, inflated once by getContainer.
	 */
	private var container: ViewGroup? = null

	/**
	 * Inflates the header layout on first call and returns the same view afterwards; -1 and -2 are
	 * MATCH_PARENT width and WRAP_CONTENT height.
	 */
	override fun getContainer(): ViewGroup? {
		if (container == null) {
			val inflater = LayoutInflater.from(this)
			container = inflater.inflate(R.layout.manager_list_header, null) as ViewGroup?
			container?.layoutParams = AbsListView.LayoutParams(-1, -2)
		}
		return container
	}

	/**
	 * Fills the pinned header for the group at position with its title plus ":" and its position
	 * number, then syncs expansion icons; a null group at that index throws at the !! below.
	 */
	override fun setContainerVisibility(position: Int) {
		val headerInfo = adapter.groups[position] as AppViewHolder?
		val layout = this.getContainer()
		val textView = layout!!.findViewById<TextView>(R.id.text)
		val categoryTena = layout.findViewById<TextView>(R.id.tena)
		textView.text = headerInfo!!.title.toString() + ":"
		categoryTena.text = "" + headerInfo.position
		ToggleHeaderHolder.setIconBackground(layout, list.isGroupExpanded(position))
		// Every group's own view gets its icon refreshed too, so in-list headers match the pinned
		// one after any expand or collapse.
		var index = 0
		val total: Int = adapter.groups.size
		while (index < total) {
			ToggleHeaderHolder.setIconBackground(
				(adapter.groups[index] as AppViewHolder).itemView,
				list.isGroupExpanded(index)
			)
			index++
		}
		list.requestLayout()
	}

	/**
	 * Returns an item only when pkgInfo is non-null, the app has FLAG_SYSTEM or
	 * FLAG_UPDATED_SYSTEM_APP, it is not trusted, and it is either enabled or disabled with
	 * enabledSetting 3; every other case returns null.
	 */
	fun createItem(pkgInfo: PackageInfo?): ToggleAppInfo? {
		if (pkgInfo != null) {
			val app = pkgInfo.applicationInfo
			// Either flag bit suffices; a plain user-installed app has neither, so the result is 0
			// and null is returned.
			if ((app.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0) {
				var needAdd: Boolean
				if (trustedPackages == null) {
					trustedPackages = TrustedPackages(applicationContext)
				}
				needAdd = !trustedPackages!!.isTrusted(pkgInfo.packageName)
				if (needAdd) {
					// A disabled app whose enabledSetting reads, say, 2 is dropped; only the value
					// 3 keeps it.
					if (!app.enabled) {
						try {
							val fieldSet = ApplicationInfo::class.java.getField("enabledSetting")
							val enabledFlag = fieldSet.getInt(app)
							// 3 is PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
							if (enabledFlag != 3) {
								needAdd = false
							}
						} catch (e: Exception) {
							e.printStackTrace()
						}
					}
					if (needAdd) {
						val ret = ToggleAppInfo()
						ret.pkgName = app.packageName
						ret.appName = app.loadLabel(packageManager) as String
						ret.icon = DrawableUtils.resize(this, app.loadIcon(packageManager), iconSize)
						ret.flags = app.flags
						ret.enabled2 = app.enabled
						ret.versionName = pkgInfo.versionName
						// dataSize holds a time, not a size: firstInstallTime, or when that is 0
						// or negative, the APK file's last-modified time.
						val ins = pkgInfo.firstInstallTime
						ret.dataSize = if (ins <= 0) File(pkgInfo.applicationInfo.sourceDir).lastModified() else ins
						var size: Long = 0
						// Any failure, including sizeCache not yet assigned, leaves codeSize at 0.
						try {
							size = sizeCache.getSize(app.packageName)
						} catch (e: Exception) {
						}

						ret.codeSize = size
						return ret as ToggleAppInfo?
					}
				}
			}
		}
		return null
	}

	/**
	 * Null or empty names return at once; an uninstalled package makes getPackageInfo throw, which
	 * is caught and printed.
	 */
	fun addPackage(pkgName: String?) {
		if (TextUtils.isEmpty(pkgName)) {
			return
		}
		try {
			val removes = createItem(packageManager.getPackageInfo(pkgName!!, 0))
			// Nothing changes for packages createItem rejects; otherwise the name goes to
			// removePackage before the new item is added with true.
			if (removes != null) {
				adapter.removePackage(pkgName)
				adapter.addItem(removes, true)
				// The count text always shows the adapter's total size after each accepted
				// package.
				countText.text = this.getString(R.string.FOUND_ACTIVE_APPS_N, Logger2.formatSize(adapter.totalSize()))
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	/**
	 * onDestroy clears all of its pending callbacks and messages.
	 */
	val handler = DispatchHandler(this, 3)

	/**
	 * Parent job for the three event-bus subscriptions; onDestroy cancels it through
	 * EventBusHolder.
	 */
	val job: CompletableJob = Job()
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.first_use)
		supportActionBar!!.setTitle(R.string.app_title)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		packageManager = AppUtils.getPackageManager()
		list = findViewById<View>(R.id.list) as PinnedHeaderExpandableListView
		// Group index 0 is the active header and index 1 the inactive header; both get position 0
		// and timestamp 0.
		val categorys = AppListAdapter()
		categorys.inflater = LayoutInflater.from(this@PreInstalledAppsActivity)
		categorys.activity = this
		val groups = ArrayList<AppViewHolder>()
		categorys.groups = groups
		val active = AppViewHolder()
		active.title = this@PreInstalledAppsActivity.getString(R.string.pre_installed_header_active)
		active.position = 0
		active.timestamp = 0L
		groups.add(active)
		val inactive = AppViewHolder()
		inactive.title = this@PreInstalledAppsActivity.getString(R.string.pre_installed_header_inactive)
		inactive.position = 0
		inactive.timestamp = 0L
		groups.add(inactive)
		// Child list 0 pairs with the active group and list 1 with the inactive group, matching
		// the group order above.
		val items = ArrayList<List<ToggleAppInfo>>(2)
		categorys.childLists = items
		val activeItems = ArrayList<ToggleAppInfo>()
		items.add(activeItems)
		val inactiveItems = ArrayList<ToggleAppInfo>()
		items.add(inactiveItems)
		adapter = categorys
		list.setAdapter(adapter)
		list.setOnHeaderUpdateListener(this@PreInstalledAppsActivity)
		list.setOnChildClickListener(this)
		list.setOnGroupClickListener(this)
		// Only the inactive group starts expanded.
		list.expandGroup(1)
		countText = findViewById(R.id.count) as TextView
		// SDK_INT above 23 means API 24 and later, where the count text is hidden.
		if (Build.VERSION.SDK_INT > 23) {
			countText.visibility = View.GONE
		}
		// A failed registration is logged and the screen carries on without the monitor.
		try {
			packageMonitor = PackageMonitor()
			packageMonitor?.register(this)
		} catch (e: Exception) {
			Logger2.logError("register PackageMonitor error " + e.message)
		}

		// All three handlers are tied to job; the second argument is 0, 1 and 2 for added, removed
		// and changed events.
		EventBusHolder.getInstance().subscribe(job, PackageAddedEvent::class.java, PackageEventHandler(this, 0))
		EventBusHolder.getInstance().subscribe(job, PackageRemovedEvent::class.java, PackageEventHandler(this, 1))
		EventBusHolder.getInstance().subscribe(job, PackageChangedEvent::class.java, PackageEventHandler(this, 2))
		progressBar = findViewById(R.id.progress) as ProgressBar
		this.countText.text = getString(R.string.SCANNING)
		// Assigned before the background task starts; as a companion field it is shared by every
		// instance, and the latest onCreate wins.
		sizeCache = ChildCheckChangeListener(this)
		BackgroundTask(this, 0).start()
	}

	/**
	 * Unregisters the monitor, marks the activity destroyed, drops queued handler work and cancels
	 * the bus subscriptions before the superclass teardown.
	 */
	override fun onDestroy() {
		if (packageMonitor != null) {
			packageMonitor?.unregister()
		}
		destroyed = true
		handler.removeCallbacksAndMessages(null)
		EventBusHolder.cancel(job)
		super.onDestroy()
	}

	/**
	 * Becomes true in onDestroy and is never reset.
	 */
	var destroyed = false

	/**
	 * Hands the clicked child's package name to PackageUtil.handleAppAction; returning true marks
	 * the click handled.
	 */
	override fun onChildClick(
		parent: ExpandableListView?,
		v: View?,
		groupPosition: Int,
		childPosition: Int,
		id: Long
	): Boolean {
		val item = adapter.getChild(groupPosition, childPosition) as ToggleAppInfo
		PackageUtil.handleAppAction(this, item.pkgName)
		return true
	}

	/**
	 * Toggles the group itself; returning true stops ExpandableListView from toggling it again,
	 * which would undo this change.
	 */
	override fun onGroupClick(
		parent: ExpandableListView?,
		v: View?,
		groupPosition: Int,
		id: Long
	): Boolean {
		if (parent!!.isGroupExpanded(groupPosition)) {
			parent.collapseGroup(groupPosition)
		} else {
			parent.expandGroup(groupPosition)
		}
		// The icon reflects the state after the toggle.
		ToggleHeaderHolder.setIconBackground(v, parent.isGroupExpanded(groupPosition))
		return true
	}

	companion object {
		lateinit var sizeCache: ChildCheckChangeListener
	}
}
