/*
 * Lists APK files from storage in an expandable list with two groups, and swaps the list for a
 * permission prompt when storage access is missing. onCreate builds an ApkInfoLoader whose file
 * limit grows with the device memory class. onCreateView builds the adapter, wires the list,
 * button and event-bus listeners, and then either requests the storage permission or shows the
 * prompt. loadData clears the adapter and starts the loader on a new thread, and onResume runs it
 * again once access appears after the prompt. tryDeleteApk deletes a file directly or through a
 * stored document-tree URI, falling back to a picker activity whose result onActivityResult
 * handles.
 */
package app.crash


import com.pelsavio.tmmspersonal.R
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ExpandableListView.OnChildClickListener
import android.widget.ExpandableListView.OnGroupClickListener
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.coroutine.EventBusHolder
import app.dialog.DialogButtonListener
import app.dialog2.DialogBuilder
import app.dispatch.TaskRunner
import app.guide.listener.DebouncedClickListener
import app.info.AppInfo
import app.info.AppViewHolder
import app.log.DeviceUtil2
import app.log.Logger2
import app.messages.DispatchHandler
import app.permission.util.SystemUtils
import app.prefs.PrefsHolder
import app.receiver.ClickDispatcher
import app.usage2.ApkInfoLoader
import app.util.AppUtils
import com.pelsavio.appmanager.ui.PinnedHeaderExpandableListView
import com.pelsavio.appmanager.util.PackageAddedEvent
import com.pelsavio.appmanager.util.PackageChangedEvent
import com.pelsavio.appmanager.util.PackageMonitor
import com.pelsavio.appmanager.util.PackageRemovedEvent
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import java.io.File
import java.util.ArrayList

open class AppApkFragment : SortableFragment(), OnChildClickListener, OnGroupClickListener,
    ContainerView {
    /**
     * Key for all three event-bus subscriptions made in onCreateView; onDestroy passes it to
     * EventBusHolder.unsubscribe to drop them together.
     */
    val job: CompletableJob = Job()
    /**
     * These lateinit views are assigned only in onCreateView, so showAppList, showPermissionPrompt
     * and onResume throw if they run before the view exists.
     */
    lateinit var  normalView: View
    lateinit var  permissionView: View
    lateinit var  permissionHint: View
    lateinit var  grantButton: Button
    lateinit var  selectAllCheckBox: CheckBox
    var adapter: AppListAdapter2? = null
    var packageMonitor: PackageMonitor? = null
    /**
     * Path whose direct File.delete failed; onActivityResult deletes it through the tree URI that
     * comes back with request code 20.
     */
    var pendingApkPath: String? = null
    var apkLoader: ApkInfoLoader? = null
    var containerView: ViewGroup? = null
    var statusText: TextView? = null
    lateinit var appList: PinnedHeaderExpandableListView
    var progressBar: ProgressBar? = null
    /**
     * Gets message 0 at the start of each loadData; onDestroy removes its pending messages and
     * callbacks.
     */
    val handler =  DispatchHandler(this, 1)
    var items: ArrayList<*>? = null
    /**
     * True while the permission prompt replaces the list; showAppList restores the list only when
     * it is set, and onResume reloads only when it is set.
     */
    var waitingForPermission = false
    /**
     * Throws if called before onCreateView has created the adapter.
     */
    override fun applySort(type: SortType, ascending: Boolean) {
        adapter!!.sortItems(type, ascending)
    }
    /**
     * Inflates the pinned header row once and then reuses it; -1 and -2 are MATCH_PARENT width and
     * WRAP_CONTENT height.
     */
    override fun getContainer(): ViewGroup {
            if (containerView == null) {
                containerView = LayoutInflater.from(activity)
                    .inflate(R.layout.row2, null) as ViewGroup
                containerView!!.layoutParams =
                    AbsListView.LayoutParams(
                        -1, -2
                    )
            }
            return containerView!!
        }

    /**
     * Fills the pinned header for one group with its title, ": " and the formatted timestamp, then
     * its position number, and then refreshes the expand icon on every group's header view.
     */
    override fun setContainerVisibility(groupPosition: Int) {
        val holder = adapter!!.groups[groupPosition] as AppViewHolder
        val container: ViewGroup = this.getContainer()
        val textView = container.findViewById<TextView>(R.id.rowTitle)
        val countText = container.findViewById<TextView>(R.id.ivCenterIcon)

        val formattedTime = Logger2.formatTime(holder.timestamp)

        val stringBuilder = StringBuilder()
        stringBuilder.append(holder.title).append(": ").append(formattedTime)

        val stringBuilder2 = SpannableString(
            stringBuilder
        )

        // The span starts at total length minus the time length, so only the time turns red; for
        // "APKs: 12:00" (11 chars) and a 5-char time it covers 6 to 11.
        stringBuilder2.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(container.context, R.color.red)),
            stringBuilder2.length - formattedTime.length,
            stringBuilder2.length,
            18
        )
        textView.text = stringBuilder2


        // Shows the group's position number; onCreateView sets it to 0 for both groups.
        countText.text = "" + holder.position
        ToggleHeaderHolder.setIconBackground(container, appList.isGroupExpanded(groupPosition))
        // Every group's own header view is refreshed as well, so all expand icons match the
        // current expanded state.
        var i = 0
        while (i < adapter!!.groups.size) {
            val group = adapter!!.groups[i] as AppViewHolder
            ToggleHeaderHolder.setIconBackground(group.itemView, appList.isGroupExpanded(i))
            i++
        }
        appList.requestLayout()
    }

    /**
     * Does nothing without storage access. When access exists and the loader is present, it
     * restores the list view, resets the shared icon counter, and starts a scan only if external
     * storage is mounted read-write or read-only.
     */
    override fun loadData() {
        if (SystemUtils.hasStorageAccess(requireActivity())) {
            handler.obtainMessage(0).sendToTarget()
            if (adapter != null) {
                adapter!!.clearItems()
            }
            val loader = apkLoader
            if (loader != null) {
                // Needed because onResume reaches loadData right after access is granted, while
                // the prompt is still showing.
                showAppList()
                // iconLoadCount lives in the companion, so it is shared by all loaders and has to
                // be reset for each scan.
                ApkInfoLoader.iconLoadCount = 0
                val externalStorageState = Environment.getExternalStorageState()
                if ("mounted" != externalStorageState && "mounted_ro" != externalStorageState) {
                    // No readable external storage: report it to the fragment's handler
                    loader.listener!!.handler.obtainMessage(2).sendToTarget()
                } else {
                    // The scan runs on a new thread rather than on the calling thread.
                    Thread(TaskRunner(loader, 9)).start()
                }
            }
        }
    }

    /**
     * Undoes showPermissionPrompt, but only on API 23 and up, while attached and when the prompt
     * flag is set; in any other state it changes nothing.
     */
    fun showAppList() {
        if (Build.VERSION.SDK_INT >= 23 && isAdded && !isDetached && waitingForPermission) {
            waitingForPermission = false
            if (adapter != null) {
                adapter!!.clearItems()
            }
            permissionView.setVisibility(View.GONE)
            permissionHint.setVisibility(View.GONE)
            normalView.setVisibility(View.VISIBLE)
            appList.setVisibility(View.VISIBLE)
            grantButton.setEnabled(true)
            selectAllCheckBox.setEnabled(true)
        }
    }

    /**
     * Collects the file path of each listed APK in any group whose package name equals the given
     * one, then parses each file again and replaces its entry by removing it and adding it back. A
     * null name changes nothing.
     */
    fun removePackage(packageName: String?) {
        val adapter = adapter!!
        val filesToRemove = ArrayList<String>()

        if (packageName != null) {
            for (i in 0 until adapter.groups.size) {
                // Children lists match groups by index, so children must hold at least groups.size
                // lists, as onCreateView sets up.
                val children = adapter.children[i] as List<AppInfo>
                for (appInfo in children) {
                    val name = appInfo.pkgName
                    if (name != null && name == packageName) filesToRemove.add(appInfo.filePath)
                    else continue
                }
            }
        }
        // Paths are gathered first and the adapter is changed only afterwards, so the child lists
        // are not changed while they are being iterated.
        for (filePath in filesToRemove) {
            // When parsing returns null the existing entry stays as it is.
            val appInfo = apkLoader!!.parseApkInfo(filePath)
            if (appInfo != null) {
                adapter.removeItem(appInfo.filePath)
                adapter.addItem(appInfo, true)
            }
        }
    }

    /**
     * Runs only on API 23 and up while attached: it sets the prompt flag, shows the prompt with a
     * debounced click listener, hides the list and disables the grant button and the unchecked
     * select-all box.
     */
    fun showPermissionPrompt() {
        if (Build.VERSION.SDK_INT >= 23 && isAdded && !isDetached) {
            waitingForPermission = true
            permissionView.findViewById<TextView>(R.id.perm_desc).setText(
                R.string.permission_hint_external_apk_granting
            )
            permissionHint.setVisibility(View.VISIBLE)
            permissionView.setVisibility(View.VISIBLE)
            permissionView.setOnClickListener(DebouncedClickListener(AllowPermissionListener(this)))
            normalView.setVisibility(View.GONE)
            appList.setVisibility(View.GONE)
            grantButton.setEnabled(false)
            selectAllCheckBox.setChecked(false)
            selectAllCheckBox.setEnabled(false)
        }
    }

    /**
     * Handles only request code 20 with RESULT_OK (-1). It deletes pendingApkPath through the
     * returned tree URI; if that fails it shows a dialog with cancel and settings buttons. A
     * missing intent or "uri" extra throws NullPointerException, which is caught and printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20 && resultCode == -1) {
            try {
                val uri = Uri.parse(data!!.getStringExtra("uri"))
                Logger2.info("AppAPKFragment", "treeUri:$uri")
                if (AppUtils.deleteByTreeUri(
                        activity,
                        uri,
                        pendingApkPath
                    )
                ) {
                    adapter!!.removeItem(pendingApkPath)
                    // Masking with 3 keeps only the read and write URI grant flags, which are the
                    // ones takePersistableUriPermission accepts.
                    val takeFlags = data.flags and 3
                    activity!!.contentResolver
                        .takePersistableUriPermission(uri, takeFlags)
                    // Saving the grant and URI lets tryDeleteApk delete later files without
                    // launching the picker again.
                    PrefsHolder.setExternalStorageGranted(true)
                    PrefsHolder.setExternalStorageUri(uri.toString())
                    Logger2.info("AppAPKFragment", "set permission grant:$uri")
                } else {
                    val dialog =
                        DialogBuilder(
                            activity
                        )
                    dialog.setMessage(R.string.notification_cannot_write_apk_under_folder)
                    dialog.setNegativeButton(R.string.cancel, DialogButtonListener(19))
                    dialog.setPositiveButton(
                        R.string.settings,
                        DialogClickListener(this, 1)
                    )
                    dialog.create().show()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Toggles the checkbox of the tapped row through the holder stored in its tag; rows without a
     * holder are ignored, and the click is always consumed.
     */
    override fun onChildClick(
        parent: ExpandableListView,
        view: View,
        groupPosition: Int,
        childPosition: Int,
        id: Long
    ): Boolean {
        val holder = view.tag as AppItemViewHolder?
        if (holder != null) {
            val checkBox = holder.checkBox
            checkBox.setChecked(!checkBox.isChecked)
        }
        return true
    }

    /**
     * Resets the loader's fields, gives it the activity and package manager, sets the file limit
     * from the memory class, and registers this fragment as its listener last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = 1
        val activity = activity
        val loader = ApkInfoLoader()
        loader.listener = null
        loader.limitReached = false
        loader.maxCount = 0
        loader.count = 0
        loader.activity = activity
        loader.packageManager = activity!!.packageManager
        ApkInfoLoader.iconLoadCount = 0
        // memoryClass is the per-app heap limit in megabytes; for example 128 gives 2500 files,
        // 100 gives 1500, and 20 falls through to 300.
        val memoryClass = (activity.getSystemService("activity") as ActivityManager).memoryClass
        // The more memory the app may use, the more APK files are listed
        val maxApkCount = when {
            memoryClass >= 256 -> 5000
            memoryClass >= 192 -> 3000
            memoryClass >= 128 -> 2500
            memoryClass >= 96 -> 1500
            memoryClass >= 64 -> 1200
            memoryClass >= 48 -> 1000
            memoryClass >= 24 -> 500
            else -> 300
        }
        Logger2.debug(
            ApkInfoLoader.logTag,
            "Max Memory size: $memoryClass, supported max apk files: $maxApkCount"
        )
        loader.maxCount = maxApkCount
        apkLoader = loader
        // loadData later sends message 2 through this listener's handler when storage is not
        // mounted.
        loader.listener = this
    }
    /**
     * Builds the adapter with two groups, each with an empty child list at the same index, then
     * finds the views and attaches the listeners. It registers the package monitor and the three
     * event subscriptions, expands the groups and checks storage access.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.cfg_tabs_layout, null)
        appList = rootView.findViewById(R.id.expandable_list)
        val appListAdapter = AppListAdapter2()
        appListAdapter.sortFragment = this
        val context: Context? = activity
        appListAdapter.inflater = LayoutInflater.from(context)
        appListAdapter.groups = ArrayList<Any?>()
        val group = AppViewHolder()
        group.title = context!!.getString(R.string.apk_group_title)
        group.position = 0
        group.timestamp = 0L
        appListAdapter.groups.add(group)

        val group2 = AppViewHolder()
        group2.title = context.getString(R.string.label_checkBoxDnsCache)
        group2.position = 0
        group2.timestamp = 0L
        appListAdapter.groups.add(group2)

        // Child lists line up with groups by index, and removePackage and the adapter rely on
        // that.
        appListAdapter.children = ArrayList<Any?>(2)
        val child = ArrayList<Any>()
        appListAdapter.children.add(child)
        val child2 = ArrayList<Any>()
        appListAdapter.children.add(child2)
        adapter = appListAdapter
        appListAdapter.appFragment = this

        permissionView = rootView.findViewById(R.id.install_permission)
        permissionHint = rootView.findViewById(R.id.apk_location_hint)
        normalView = rootView.findViewById(R.id.reset_update_url)

        progressBar = rootView.findViewById(R.id.progress_text) as ProgressBar
        statusText = rootView.findViewById(R.id.switchLayout)
        appList.setAdapter(appListAdapter)
        appList.setOnHeaderUpdateListener(this)
        appList.setOnChildClickListener(this)
        appList.setOnGroupClickListener(this)
        // A registration failure is only logged, so the fragment keeps working without package
        // updates.
        try {
            packageMonitor = PackageMonitor()
            packageMonitor!!.register(
                requireActivity()
            )
        } catch (e: Exception) {
            Logger2.error("AppAPKFragment", "register PackageMonitor error " + e.message)
        }

        // The three subscriptions share job and differ only in the callback code: 0 for added, 1
        // for removed, 2 for changed packages.
        EventBusHolder.get()
            .subscribe(
               job, PackageAddedEvent::class.java, ItemSelectCallback(this, 0) )
        EventBusHolder.get()
            .subscribe(
               job, PackageRemovedEvent::class.java, ItemSelectCallback(this, 1))
        EventBusHolder.get()
            .subscribe(
               job, PackageChangedEvent::class.java, ItemSelectCallback(this, 2))
        // Before any group is expanded, the flat count equals the number of groups, so each group
        // is expanded once.
        val groupCount = appList.count

        for (i in 0 until groupCount) {
            appList.expandGroup(i)
        }
        grantButton = rootView.findViewById(R.id.granting_button)
        selectAllCheckBox = rootView.findViewById(R.id.select_all_checkbox)
        grantButton.setOnClickListener(DebouncedClickListener(ClickDispatcher(this, 3)))
        selectAllCheckBox.setOnClickListener(DebouncedClickListener(SelectAllListener(this)))
        // Without access on versions before Android 11, WRITE_EXTERNAL_STORAGE is requested only
        // if the stored preference shows it was never requested; otherwise the prompt is shown.
        if (!SystemUtils.hasStorageAccess(requireActivity())) {
            if (!DeviceUtil2.isAndroid11OrLater()) {
                val permission = "android.permission.WRITE_EXTERNAL_STORAGE"
                val hasRequested = PrefsHolder.prefs.getBoolean(
                    PrefsHolder.permissionKey(
                        permission
                    ), false
                )
                if (!hasRequested) {
                    val permissions = ArrayList<String>()
                    permissions.add(permission)
                    SystemUtils.requestPermissionsAndSave(
                        requireActivity(),
                        permissions.toTypedArray<String>(),
                        100
                    )
                    // This early return leaves the list visible with waitingForPermission false,
                    // so no prompt appears while the system request is open.
                    return rootView
                }
            }
            showPermissionPrompt()
        }
        return rootView
    }

    /**
     * Sets the loader's limitReached flag and then clears the handler queue and event
     * subscriptions before the base teardown.
     */
    override fun onDestroy() {
        if (apkLoader != null) {
            apkLoader!!.limitReached = true
        }
        handler.removeCallbacksAndMessages(null)
        EventBusHolder.unsubscribe(job)
        super.onDestroy()
    }

    /**
     * The monitor is unregistered with the view because onCreateView registered it.
     */
    override fun onDestroyView() {
        packageMonitor?.unregister()
        super.onDestroyView()
    }

    /**
     * Toggles the group by hand and updates its icon; returning true stops the default handling,
     * which would toggle the group a second time.
     */
    override fun onGroupClick(parent: ExpandableListView,
                              view: View, groupPosition: Int, id: Long): Boolean {
        if (parent.isGroupExpanded(groupPosition)) {
            parent.collapseGroup(groupPosition)
        } else {
            parent.expandGroup(groupPosition)
        }
        ToggleHeaderHolder.setIconBackground(view, parent.isGroupExpanded(groupPosition))
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        menu.findItem(R.id.menu_refresh).setVisible(false)
    }

    /**
     * Reloads only when the prompt was shown and access now exists; while the prompt flag is set,
     * select-all is unchecked either way.
     */
    override fun onResume() {
        super.onResume()
        val hasAccess = SystemUtils.hasStorageAccess(requireActivity())
        if (waitingForPermission) {
            if (hasAccess) {
                loadData()
            }
            selectAllCheckBox.setChecked(false)
        }
    }

    companion object {
        const val INITIAL_STATE = 0

        /**
         * Returns true if the file is absent, deleted directly, or deleted through the stored tree
         * URI. Returns false when it starts AllowPermissionsActivity with request code 20, or when
         * any exception occurs; a null path, for example, makes File throw NullPointerException.
         */
        @JvmStatic
        fun tryDeleteApk(fragment: AppApkFragment, apkPath: String?): Boolean {
            var tryDeleteApk2 =  false
            try {
                val apkFile = File(apkPath)
                if (!apkFile.exists()) {
                    return true
                }
                if (!apkFile.delete()) {
                    // Stored before the picker starts so onActivityResult knows which file to
                    // delete.
                    fragment.pendingApkPath = apkPath
                    if (!PrefsHolder.isExternalStorageGranted()) {
                        val intent =
                            Intent(fragment.activity, AllowPermissionsActivity::class.java)
                        intent.putExtra("is_source", "from_apk_manager")
                        fragment.startActivityForResult(intent, 20)
                        return false
                    }
                    val string = PrefsHolder.prefs.getString("external_storage_uri", null)
                    val parsedUri = Uri.parse(string)
                    Logger2.info("AppAPKFragment", "uri string:$string, uri name:$parsedUri")
                    if (!AppUtils.deleteByTreeUri(
                            fragment.activity,
                            parsedUri,
                            apkPath
                        )
                    ) {
                        // Clears the stored grant, so the next attempt goes straight to the picker
                        // branch above.
                        PrefsHolder.setExternalStorageGranted(false)
                        PrefsHolder.setExternalStorageUri(null)
                        val selectUriIntent = Intent(
                            fragment.activity,
                            AllowPermissionsActivity::class.java
                        )
                        selectUriIntent.putExtra("is_source", "from_apk_manager")
                        fragment.startActivityForResult(
                            selectUriIntent,
                            20
                        )
                        return false
                    }
                }
                // Reached after a direct delete or a successful tree-URI delete.
                tryDeleteApk2 = true
                return tryDeleteApk2
            } catch (e: Exception) {
                // Any failure counts as not deleted
            }
            return tryDeleteApk2
        }
    }
}
