/*
 * Keeps the app entries shown on the lock page and a count of locked ones, exposing both through
 * LiveData. Lock changes are written to AppLockSettings preferences and
 * app.lock3.AppLockManager.lockStates. Construction restores the saved sort order and registers a
 * package add/remove receiver, which onCleared unregisters. Entries carry state 1 for locked and 2
 * for unlocked. appListLiveData holds the same list object as appList, so in-place edits are
 * published by setting the value again.
 */
package app.lock.ui

import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.info.AppComparator
import app.lock2.AppLockCallbacks
import app.lock2.AppLockManager
import app.lock2.AppLockSettings
import app.log.AppGlobals
import app.hub2.ReceiverRegistrar
import app.util3.WebSecurityUtils
import com.pelsavio.tmmssuite.consumer.parentalControls.page.SystemBroadcastReceiver
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher

class AppLockViewModel : ViewModel() {
    /**
     * Incremented for each locked entry in addAppInfo and moved by one in setAppLockState.
     * setAppLockState also publishes it through lockedCountLiveData.
     */
    var lockedCount: Int = 0
    var page: AppLockFragment? = null
    var changeListener: OwnerHolder? = null
    /**
     * Passed to AppComparator. setAppLockState re-sorts only when it is 0.
     */
    var sortOrder: Int
    /**
     * addAppInfo and sortAppList hold this list's lock while changing it.
     */
    val appList: ArrayList<HashMap<String, Any?>>
    val appListLiveData: MutableLiveData<ArrayList<HashMap<String, Any?>>>
    val lockedCountLiveData: MutableLiveData<Int>
    val ownPackageName: String
    val receiver: SystemBroadcastReceiver

    init {
        ownPackageName = AppGlobals.appContext!!.packageName
        sortOrder = AppLockSettings.prefs.decodeInt("app_lock_list_sort", 0)
        // Writing back the value just read leaves the key stored, with 0 when it was absent.
        AppLockSettings.prefs.encode("app_lock_list_sort", sortOrder)
        appList = ArrayList()
        appListLiveData = MutableLiveData<ArrayList<HashMap<String, Any?>>>().also { it.setValue(appList) }
        lockedCountLiveData = MutableLiveData<Int>().also { it.setValue(lockedCount) }
        receiver = SystemBroadcastReceiver(this)
        registerSystemBroadcastReceiver()
    }

    override fun onCleared() {
        // Drops changeListener from the pending callbacks so it is not kept after the ViewModel is
        // cleared.
        changeListener?.let { AppLockCallbacks.pendingCallbacks.remove(it) }
        AppGlobals.appContext?.unregisterReceiver(receiver)
    }

    @Synchronized
    fun addAppInfo(packageInfo: PackageInfo?, packageManager: PackageManager?, sortAfterAdd: Boolean) {
        // A null package is ignored, and a non-null one must have applicationInfo or the !!
        // throws.
        if (packageInfo == null) return
        val map = HashMap<String, Any?>()
        map["icon"] = packageInfo.applicationInfo!!.loadIcon(packageManager)
        map["app_name"] = packageInfo.applicationInfo!!.loadLabel(packageManager)
        map["package_name"] = packageInfo.packageName

        // The package counts as locked when its name is a key in lockedAppsPrefs, whatever the
        // stored value.
        if (AppLockSettings.lockedAppsPrefs.contains(packageInfo.applicationInfo!!.packageName)) {
            map["app_check_state"] = 1
        } else {
            map["app_check_state"] = 2
        }

        synchronized(appList) {
            appList.add(map)
            if (map["app_check_state"] as Int == 1) {
                lockedCount += 1
            }
            // Passing false lets a bulk scan add every entry and sort once at the end.
            if (sortAfterAdd) {
                sortAppList(sortOrder)
            }
        }
    }

    fun sortAppList(sortOrder: Int) {
        synchronized(appList) {
            appList.sortWith(AppComparator(sortOrder))
            // Setting the same list again notifies observers after the in-place sort.
            appListLiveData.setValue(appListLiveData.value)
        }
    }

    fun setAppLockState(
        packageName: String, lockState: Int,
        lockInfo: HashMap<String, Any?>?,
        captchaDialogShown: Boolean
    ) {
        var idx = -1
        // Linear search for the first entry with this package. The count and preferences below
        // change even when no entry matches.
        for (i in appList.indices) { if ((appList[i]["package_name"] as String) == packageName) { idx = i; break } }
        if (idx != -1) { appList[idx]["app_check_state"] = lockState }
        appListLiveData.setValue(appListLiveData.value)
        if (lockState == 1) {
            // Monitoring starts only when this is the first lock after the captcha dialog and the
            // page's switch is checked. For example, count 0 plus a checked switch enables
            // monitoring, then the count becomes 1.
            if (captchaDialogShown && lockedCount == 0) {
                val page = this.page
                if (page != null) {
                    if ((page.binding!!.listView as Switcher).checked) {
                        AppLockManager.enableMonitoring(true)
                    }
                }
            }
            // Pre-increment, so observers receive the new count.
            lockedCountLiveData.setValue(++lockedCount)
            if (lockInfo != null) {
                val pkg = lockInfo["package_name"] as String
                val infoMap = HashMap<String, Any?>()
                infoMap["app_lock_state"] = 0
                // Keyed by lockInfo's package name, which may differ from packageName.
                app.lock3.AppLockManager.lockStates[pkg] = infoMap
            }
            // The key's presence, not the stored 0, is what addAppInfo reads as locked.
            AppLockSettings.lockedAppsPrefs.encode(packageName, 0)
        } else {
            // Any state other than 1 is handled as an unlock.
            lockedCountLiveData.setValue(--lockedCount)
            app.lock3.AppLockManager.lockStates.remove(packageName)
            AppLockSettings.lockedAppsPrefs.removeValueForKey(packageName)
        }
        if (sortOrder == 0) {
            sortAppList(sortOrder)
        }
        if (packageName == "com.pelsavio.tmmspersonal") {
            // Only changes to this one fixed package refresh the personal-app flag.
            app.lock3.AppLockManager.refreshPersonalAppFlag()
        }
    }

    private fun registerSystemBroadcastReceiver() {
        // From Android 13 on, registration goes through ReceiverRegistrar; earlier versions use
        // registerReceiver. Both filters match the package scheme so that add and remove
        // broadcasts arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppGlobals.appContext?.let {
                val filter = IntentFilter().apply {
                    addDataScheme("package")
                    addAction("android.intent.action.PACKAGE_ADDED")
                    addAction("android.intent.action.PACKAGE_REMOVED")
                }
                ReceiverRegistrar.register(it, receiver, filter)
            }
        } else {
            AppGlobals.appContext?.let {
                val filter = IntentFilter().apply {
                    addDataScheme("package")
                    addAction("android.intent.action.PACKAGE_ADDED")
                    addAction("android.intent.action.PACKAGE_REMOVED")
                }
                it.registerReceiver(receiver, filter)
            }
        }
    }
}
