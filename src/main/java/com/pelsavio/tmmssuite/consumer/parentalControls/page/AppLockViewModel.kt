/*
 * Keeps the list of installed, launchable apps shown on an app-lock page and publishes it through
 * LiveData. Each entry is a map holding an icon, a name, a package name and a check state: 1 if
 * AppLockSettings holds the package, 2 otherwise. initialize fills the list on an IO coroutine,
 * then on the main thread sorts it, tells the listener and may lock the settings app. A package
 * broadcast receiver registered at construction adds or removes entries, and the callback from
 * registerAppCallback sends lock changes into updateAppState, which keeps the entry, checkedCount,
 * AppLockHelper and AppLockSettings in step. onCleared unregisters both the receiver and the
 * callback.
 */
package com.pelsavio.tmmssuite.consumer.parentalControls.page

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.pelsavio.tmmssuite.applock.AppLockCallbacks
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import f8.AppContextHolder
import app.log.PackageUtils
import com.pelsavio.vpn.utils.PermissionUtils
import device.PermissionChecker
import device.PackageResolver
import applocker.AppLockCallback
import applocker.AppLockHelper
import applocker.AppLockSettings
import app.util.CollectionUtils
import fragments.BaseFragment
import preferences.SortModes
import java.text.Collator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AppLockViewModel : ViewModel() {
    /**
     * Count of entries in state 1. addApp and updateAppState raise it, and every non-1 state
     * passed to updateAppState lowers it, including the 0 sent on package removal.
     */
    private var checkedCount: Int = 0
    private var listener: AppLockListener? = null
    private var appCallback: AppLockCallback? = null
    /**
     * Replaced in init by SortModes.defaultMode().
     */
    private var sortMode: Int = SORT_MODE_ALL_APPS
    /**
     * Each entry uses the keys "icon", "app_name", "package_name" and "app_check_state". Adding,
     * sorting and lockApp lock on this list.
     */
    private val appList: ArrayList<HashMap<String, Any>> = ArrayList<HashMap<String, Any>>()
    /**
     * Holds the same appList instance, so changes are published with CollectionUtils.notifyChanged
     * rather than by setting a new list.
     */
    val appListLiveData: MutableLiveData<ArrayList<HashMap<String, Any>>> =
        MutableLiveData<ArrayList<HashMap<String, Any>>>()
    val checkedCountLiveData: MutableLiveData<Int> = MutableLiveData<Int>()
    private val ownPackageName = PackageUtils.getOwnPackageName(AppContextHolder.get())

    /**
     * LiveData.setValue must run on the main thread, so this ViewModel must be created there.
     */
    init {
        setSortMode(SortModes.defaultMode())
        appListLiveData.setValue(appList)
        checkedCountLiveData.setValue(checkedCount)
    }

    /**
     * Registering the receiver is a side effect of creating the ViewModel. onCleared undoes it.
     */
    private val packageReceiver = createPackageReceiver()

    fun getSortMode(): Int {
        return sortMode
    }

    fun setSortMode(sortMode: Int) {
        SortModes.validate(sortMode)
        this.sortMode = sortMode
    }

    fun getListener(): AppLockListener? {
        return listener
    }

    fun setListener(l: AppLockListener?) {
        this.listener = l
    }

    /**
     * Only the last registered callback is kept in appCallback, and only that one is unregistered
     * in onCleared.
     */
    fun registerAppCallback() {
        val callback = object : AppLockCallback {
            override fun onAppStateChanged(
                pkgName: String,
                newStatus: Int,
                appInfo: Map<String, Any>
            ) {
                // When the settings app leaves state 1, the listener handles it instead of the
                // list. Setting it to state 1 still goes through updateAppState.
                if (pkgName == "com.android.settings" && newStatus != 1) {
                    if (listener != null) {
                        listener!!.onSettingsChanged(appInfo)
                    }
                } else {
                    updateAppState(pkgName, newStatus, appInfo)
                    // This runs after the list update, so the personal app's entry and count are
                    // already changed when its lock mode is set to 2.
                    if (newStatus == 1 && pkgName == "com.pelsavio.tmmspersonal") {
                        AppLockHelper.setLockMode("com.pelsavio.tmmspersonal", 2)
                    }
                }
            }
        }
        appCallback = callback
        AppLockCallbacks.register(callback)
    }

    @SuppressLint("InlinedApi", "WrongConstant")
    fun initialize() {
        viewModelScope.launch(Dispatchers.IO) {
            val pm = PackageUtils.getPackageManager()
            val pkgNames = PackageUtils.getPackageNames(
                AppContextHolder.get(),
                true
            )
            // The personal package is added to the list before lookup. It still has to pass
            // getPackageInfo and isLockableApp to get an entry.
            if (!pkgNames.contains("com.pelsavio.tmmspersonal")) {
                pkgNames.add("com.pelsavio.tmmspersonal")
            }
            // Clearing first means a repeated initialize does not duplicate entries.
            appList.clear()

            for (pkgName in pkgNames) {
                var pi: PackageInfo? = null
                try {
                    // A failed lookup only prints the stack trace, and pi stays null, so that
                    // package is skipped.
                    pi = pm.getPackageInfo(
                        pkgName,
                        PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                if (pi != null && isLockableApp(pi.applicationInfo!!)) {
                    // cache=false skips AppLockHelper caching. sort=false defers ordering to a
                    // single sort once the loop ends.
                    addApp(pi, pm, false, false)
                }
            }

            viewModelScope.launch(Dispatchers.Main.immediate) {
                sortAppList(getSortMode())
                if (listener != null) {
                    listener!!.onInitialized()
                }
                checkedCountLiveData.setValue(checkedCount)
                // This runs after the list is built, because lockApp finds the settings entry in
                // appList.
                lockSettingsIfNeeded()
            }
        }
    }

    /**
     * An app is lockable only if it has a non-empty package name, is not this app, is not excluded
     * by PermissionUtils, and has at least one activity from PackageResolver.queryActivities.
     */
    private fun isLockableApp(applicationInfo: ApplicationInfo): Boolean {
        return (!TextUtils.isEmpty(applicationInfo.packageName)
                && applicationInfo.packageName != ownPackageName && (!PermissionUtils.isExcludedPackage(
            AppContextHolder.get()!!, applicationInfo.packageName
        ) &&
                !PackageResolver.queryActivities(
                    AppContextHolder.get()!!,
                    applicationInfo.packageName
                ).isNullOrEmpty()
                ))
    }

    private fun createPackageReceiver(): BroadcastReceiver {
        val receiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // For example, a data URI "package:com.example.app" gives "com.example.app".
                val packageName = intent?.getData()?.getSchemeSpecificPart()

                intent?.action?.let {
                    when (it) {
                        Intent.ACTION_PACKAGE_ADDED -> {
                            // Added packages skip isLockableApp. sort=true puts the new entry in
                            // its sorted place.
                            addApp(
                                PackageUtils.getPackageInfo(packageName),
                                PackageUtils.getPackageManager(), false, true
                            )
                        }

                        Intent.ACTION_PACKAGE_REMOVED -> {
                            removeApp(packageName)
                        }
                    }
                }


                // This notifies for any received intent, including ones that changed nothing.
                CollectionUtils.notifyChanged(appListLiveData)
            }
        }

        val context = AppContextHolder.get()
        // With no context the receiver is returned unregistered.
        context?.let { _context ->
            val filter = IntentFilter().apply {
                addDataScheme("package")
                addAction(Intent.ACTION_PACKAGE_ADDED)
                addAction(Intent.ACTION_PACKAGE_REMOVED)
            }
            _context.registerReceiver(receiver, filter)
        }

        return receiver
    }

    fun showLockScreen() {
        AppLockHelper.showLockScreen()
    }

    @Synchronized
    private fun addApp(
        pi: PackageInfo,
        pm: PackageManager,
        cache: Boolean,
        sort: Boolean
    ) {
        val appInfo = HashMap<String, Any>()

        val icon: Drawable = pi.applicationInfo!!.loadIcon(pm)
        val label: CharSequence = pi.applicationInfo!!.loadLabel(pm)
        val packageName = pi.packageName

        appInfo["icon"] = icon
        appInfo["app_name"] = label
        appInfo["package_name"] = packageName

        // An app is marked locked only if AppLockSettings already holds it. Every caller here
        // passes cache=false.
        if (AppLockSettings.instance().contains(pi.applicationInfo!!.packageName)) {
            appInfo["app_check_state"] = 1

            if (cache) {
                AppLockHelper.addLockedApp(appInfo)
            }
        } else {
            appInfo["app_check_state"] = 2
        }
        synchronized(appList) {
            appList.add(appInfo)

            if (appInfo["app_check_state"] as Int == 1) {
                checkedCount++
            }

            if (sort) {
                sortAppList(getSortMode())
            }
        }
    }

    @Synchronized
    private fun removeApp(pkgName: String?) {
        // After the entry is removed, updateAppState(0) lowers checkedCount and drops the package
        // from AppLockHelper and AppLockSettings. Its own loop no longer finds the entry.
        if (pkgName == null || pkgName.isEmpty()) return

        for (appInfo in appList) {
            if (appInfo["package_name"] == pkgName) {
                appList.removeAt(appList.indexOf(appInfo))
                updateAppState(pkgName, 0, null)
                // Stopping right after removeAt also keeps the for-each iterator from throwing
                // ConcurrentModificationException.
                break // 找到并移除后即可跳出循环
            }
        }
    }

    private fun updateAppState(pkgName: String, newState: Int, appInfo: Map<String, Any>?) {
        updateAppState(pkgName, newState, appInfo, true)
    }

    /**
     * Only the first matching entry is changed. For example, with checkedCount 0 and the listener
     * showing, locking an app calls promptUnlock, sets the count to 1 and stores the package with
     * value 0.
     */
    private fun updateAppState(
        pkgName: String,
        newState: Int,
        appInfo: Map<String, Any>?,
        needShowLockScreen: Boolean
    ) {
        for (i in appList) {
            if (i["package_name"] as String == pkgName) {
                i["app_check_state"] = newState
                break
            }
        }
        CollectionUtils.notifyChanged(appListLiveData)

        // Any state other than 1 (2, or 0 from removal) is handled as an unlock.
        if (newState == 1) {
            // The unlock prompt appears only for the first locked app, only while the page is
            // showing, and only if the caller asked for it.
            if (needShowLockScreen && checkedCount == 0) {
                if (listener != null && listener!!.isShowing()) {
                    AppLockHelper.promptUnlock()
                }
            }
            checkedCount++
            checkedCountLiveData.setValue(checkedCount)
            if (appInfo != null) {
                AppLockHelper.addLockedApp(appInfo)
            }
            AppLockSettings.instance().put(pkgName, 0)
        } else {
            checkedCount--
            checkedCountLiveData.setValue(checkedCount)
            AppLockHelper.removeLockedApp(pkgName)
            AppLockSettings.instance().remove(pkgName)
        }

        // Only the protected-first order depends on the check state, so only that mode needs a
        // re-sort.
        if (getSortMode() == SORT_MODE_PROTECTED_FIRST) {
            sortAppList(getSortMode())
        }

        if (pkgName == "com.pelsavio.tmmspersonal") {
            AppLockHelper.onOwnAppStateChanged()
        }
    }

    fun sortAppList(sortMode: Int) {
        synchronized(appList) {
            // A new comparator is built for each call, from the mode passed in rather than the
            // stored one.
            appList.sortWith(AppSortComparator(sortMode))
            CollectionUtils.notifyChanged(appListLiveData)
        }
    }

    fun hasRequiredPermissions(): Boolean {
        // All three permissions are required. Checking stops at the first one that is missing.
        return (((PermissionChecker.hasUsageStatsPermission(
            AppContextHolder.get()
        )
                ) && PermissionChecker.hasOverlayPermission())
                && PermissionChecker.hasAccessibilityPermission(
            AppContextHolder.get()
        ))
    }

    fun openAllowPermissions(fragment: BaseFragment) {
        val intent = Intent(fragment.getActivity(), AllowPermissionsActivity::class.java)
        intent.putExtra("is_source", "from_parental_control")
        fragment.startActivity(intent)
    }

    fun checkLockAndPrompt() {
        // Prompts whenever AppLockSettings holds at least one package.
        if (CollectionUtils.toArray(AppLockSettings.instance()).isNotEmpty()) {
            AppLockHelper.promptUnlock()
        }
    }

    fun enableSettingsLock(appInfo: Map<String, Any>) {
        // Because the flag is set first, the next initialize skips lockSettingsIfNeeded. State 2
        // lowers checkedCount and removes settings from the locked stores.
        AppLockSettings.setLocked(true)
        updateAppState("com.android.settings", 2, appInfo)
    }

    private fun lockSettingsIfNeeded() {
        if (!AppLockSettings.isLocked()) {
            // updateValue=false means this automatic lock never shows the unlock prompt.
            lockApp("com.android.settings", false)
        }
    }

    private fun lockApp(packageName: String, updateValue: Boolean) {
        // 检查应用是否已经被锁定
        if (AppLockSettings.instance().contains(packageName)) {
            // 应用已经被锁定，直接返回
            return
        }

        // 遍历已安装的应用列表，查找指定包名的应用信息
        synchronized(appList) {
            for (app in appList) {
                if (app["package_name"] == packageName && app["app_check_state"] as Int == 2) {
                    // 更新应用锁定状态
                    updateAppState(packageName, 1, app, updateValue)
                    return  // 找到并更新后退出方法
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        AppLockCallbacks.unregister(appCallback)
        val context = AppContextHolder.get()
        // This uses the same application context the receiver was registered with.
        context?.unregisterReceiver(packageReceiver)
    }

    /**
     * A Collator for the default locale is created on every compare. For example, in
     * protected-first mode a state-1 "Zoo" sorts before a state-2 "Abc". Within the same state the
     * personal package comes first, and the rest follow by name.
     */
    class AppSortComparator(private val mode: Int) : Comparator<Map<String, Any>> {
        override fun compare(o1: Map<String, Any>, o2: Map<String, Any>): Int {
            val sCollator = Collator.getInstance()
            val s0 = o1["app_name"] as String
            val s1 = o2["app_name"] as String

            // Any mode other than SORT_MODE_ALL_APPS falls into the protected-first branch.
            if (mode == SORT_MODE_ALL_APPS) {
                // 只按ABC排序
                if (o1["package_name"] == "com.pelsavio.tmmspersonal") {
                    return -1
                }
                if (o2["package_name"] == "com.pelsavio.tmmspersonal") {
                    return 1
                }
                return sCollator.compare(s0, s1)
            } else {
                // 保护的应用在上，未保护的应用在下，且字母排序
                val check0 = o1["app_check_state"] as Int
                val check1 = o2["app_check_state"] as Int

                if (check0 == 1 && check1 == 2) {
                    return -1
                }
                if (check0 == 2 && check1 == 1) {
                    return 1
                }

                if (o1["package_name"] == "com.pelsavio.tmmspersonal") {
                    return -1
                }
                if (o2["package_name"] == "com.pelsavio.tmmspersonal") {
                    return 1
                }
                return sCollator.compare(s0, s1)
            }
        }
    }

    /**
     * isShowing decides whether updateAppState prompts for unlock. onSettingsChanged receives
     * settings-app changes away from state 1, and onInitialized fires once the first load has been
     * sorted.
     */
    interface AppLockListener {
        fun isShowing(): Boolean

        fun onSettingsChanged(appInfo: Map<String, Any>)

        fun onInitialized()
    }

    companion object {
        private const val SORT_MODE_PROTECTED_FIRST = 0
        private const val SORT_MODE_ALL_APPS = 1
    }
}
