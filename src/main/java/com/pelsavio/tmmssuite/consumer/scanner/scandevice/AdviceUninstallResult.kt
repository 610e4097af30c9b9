/*
 * Shows the apps and files a scan recommended for removal as a checklist, and removes files on
 * request, asking for storage access where needed. onCreate copies the scan items from
 * ScanningResultActivity.itemsForMode, wraps each in an unchecked SelectableItem for
 * UninstallListAdapter, and attaches click listeners and event-bus handlers that receive this
 * activity. deleteFile tries a plain delete, then a stored tree URI, and otherwise starts
 * AllowPermissionsActivity with request code 0x14. onActivityResult retries that delete with the
 * returned URI and saves the grant in PrefsHolder. onResume closes the screen once the list is
 * missing or empty, and onDestroy cancels the subscriptions and the package monitor.
 */
package com.pelsavio.tmmssuite.consumer.scanner.scandevice

import com.pelsavio.tmmspersonal.R
import app.alert.ScanAlertHelper
import app.coroutine.EventBusHolder
import app.debug.ItemClickListener
import app.dialog2.DialogBuilder
import app.guide.listener.DebouncedClickListener
import app.log.Logger2
import app.packages.AppPackage
import app.packages.AppRemovedEvent
import app.packages.TrustedAppRequest
import app.prefs.PrefsHolder
import app.receiver.DialogClickHandler
import app.util.AppUtils
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ListView
import com.pelsavio.appmanager.util.PackageMonitor
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import scan.result.ui.SelectableItem
import scan.result.ui.UninstallClickListener
import scan.result.ui.UninstallListAdapter
import scan.result.ui.UninstallResultHandler
import security.scan.ScanItem2
import kotlinx.coroutines.Job
import java.io.File
import java.util.ArrayList

class AdviceUninstallResult : TrackedActivity() {

    var packageMonitor: PackageMonitor? = null
    /**
     * Path of the last file that a plain delete could not remove; onActivityResult reads it to
     * retry the delete after access is granted.
     */
    var filePath: String? = null
    /**
     * Explicit reference to this activity, passed to the package monitor and the settings dialog
     * handler.
     */
    val activity: AdviceUninstallResult = this
    var selectAllBox: CheckBox? = null
    var emptyView: View? = null
    var skipButton: Button? = null
    var uninstallButton: Button? = null
    var resultList: ListView? = null
    var adapter: UninstallListAdapter? = null
    var scanResults: ArrayList<ScanItem2>? = null
    /**
     * Set to true on every successful path in deleteFile and never reset here, so it records
     * whether any delete has succeeded.
     */
    var fileRemoved: Boolean = false
    /**
     * Key for the event-bus subscriptions made in onCreate; onDestroy unsubscribes everything
     * registered under it.
     */
    val job = Job()

    /**
     * Takes a full path, not a private file name. A missing file counts as removed and returns
     * true. Otherwise the order is a direct delete, then a delete through the stored tree URI.
     * Only when both fail does it start the permission screen and return false, so the caller gets
     * no result yet.
     */
    override fun deleteFile(path: String): Boolean {

        try {
            val file = File(path)
            if (!file.exists()) {
                fileRemoved = true
                return true
            }

            if (file.delete()) {
                fileRemoved = true
                return true
            }

            // Saved before the permission request so the retry in onActivityResult knows which
            // file to delete.
            filePath = path

            // If a grant is recorded but the stored URI string is empty, nothing is launched and
            // the method falls through to return false.
            if (PrefsHolder.isExternalStoragePermissionGranted()) {
                // external sdcard can access
                val uriString = PrefsHolder.prefs.getString("external_storage_uri", null)
                if (!TextUtils.isEmpty(uriString)) {
                    val treeUri = Uri.parse(uriString)
                    Logger2.log(logTag, "uri string:" + uriString + ", uri name:" + treeUri)
                    if (AppUtils.deleteWithTreeUri(this, treeUri, filePath)) {
                        fileRemoved = true
                        return true
                    }
                    // The stored tree URI could not delete the file, so access is requested again.
                    val intent: Intent? = Intent(this@AdviceUninstallResult, AllowPermissionsActivity::class.java)
                    intent!!.putExtra("is_source", "from_scan_advice")
                    startActivityForResult(intent, 0x14)
                }
            } else {
                // user select delete this file, we ask user to grant external sdcard permission
                val intent: Intent? = Intent(this@AdviceUninstallResult, AllowPermissionsActivity::class.java)
                intent!!.putExtra("is_source", "from_scan_advice")
                startActivityForResult(intent, 0x14)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached after a permission screen was started, after a failed delete with an empty
        // stored URI, or after an exception.
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Removes the first scan item whose filePath equals the returned KEY_FILE_PATH.
        if (requestCode == 0x02 && resultCode == Activity.RESULT_OK) {
            val filePath = data!!.getStringExtra("KEY_FILE_PATH")
            for (n in 0 until scanResults!!.size) {
                if (scanResults!![n].filePath == filePath) {
                    scanResults!!.removeAt(n)
                    ScanAlertHelper.scheduleReminder(this)
                    adapter!!.notifyDataSetChanged()
                    if (adapter!!.items.isEmpty()) {
                       emptyView!!.visibility = View.GONE
                    } else {
                        emptyView!!.visibility = View.VISIBLE
                    }
                    // The loop bound was fixed before the removal, so continuing would shift the
                    // indices and could run past the end of the list.
                    break
                }
            }
        }

        // Result of the permission screen started with the same code 0x14 in deleteFile.
        if (requestCode == 0x14 && resultCode == Activity.RESULT_OK) {
            // grant permission for external sdcard
            val uriString = data!!.getStringExtra("uri")
            if (!TextUtils.isEmpty(uriString)) {
                val treeUri = Uri.parse(uriString)
                val treeName = "treeUri:" + treeUri.toString()
                Logger2.log(logTag, treeName)
                if (AppUtils.deleteWithTreeUri(this, treeUri, filePath)) {
                    // file is removed
                    ScanAlertHelper.scheduleReminder(this)
                    adapter!!.removeByPath(filePath)
                    // Keeps only the read and write grant bits of the result intent, so the
                    // persisted permission covers just those.
                    val takeFlags = data.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    contentResolver.takePersistableUriPermission(treeUri, takeFlags)
                    // The grant and tree URI are saved only after a delete through the new URI
                    // succeeds, so a URI that cannot delete is never stored.
                    PrefsHolder.setExternalStoragePermissionGranted(true)
                    PrefsHolder.setExternalStorageUri(treeUri.toString())
                    Logger2.log(logTag, "set permission grant:" + treeUri.toString())
                }
            } else {
                // No URI came back, so a dialog explains that access was not granted and offers a
                // settings button.
                val d = DialogBuilder(this)
                d.setMessage(R.string.external_sdcard_permission_not_granted)
                d.setNegativeButton(R.string.ok, ActionClickListener(17))
                d.setPositiveButton(R.string.setting, DialogClickHandler(activity, 0x8))

                d.create().show()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setBackgroundDrawable(null)
        getSupportActionBar()!!.setTitle(R.string.my_apps_advice)
        AppUtils.setupActivity(this)

        setContentView(R.layout.fragment_recommended_uninstall)

        scanResults = ArrayList()
        // When this is null, nothing below runs and adapter stays null, so onResume finishes the
        // activity at once.
        val bundle = ScanningResultActivity.itemsForMode
        if (bundle != null) {
            scanResults!!.addAll(bundle)

            val logInfo = "List size:" + scanResults!!.size
            Logger2.log(logTag, logInfo)

            // register event bus, according to coroutine lifecycle
            EventBusHolder.instance().subscribe(job, AppPackage::class.java, UninstallResultHandler(this, 0))
            EventBusHolder.instance().subscribe(job, TrustedAppRequest::class.java, UninstallResultHandler(this, 1))
            EventBusHolder.instance().subscribe(job, AppRemovedEvent::class.java, UninstallResultHandler(this, 2))
            // A failed registration is only logged; the list still works without the package
            // monitor.
            try {
                packageMonitor = PackageMonitor()
                packageMonitor!!.register(activity)
            } catch (e: Exception) {
                Logger2.logError(logTag, "register PackageMonitor error " + e.message)
            }

            emptyView = findViewById(R.id.empty_text)
            selectAllBox = findViewById(R.id.select_all_box)
            skipButton = findViewById(R.id.skip_btn)
            uninstallButton = findViewById(R.id.uninstall_btn)
            resultList = findViewById(R.id.result_list)
            val listAdapter = UninstallListAdapter()
            listAdapter.items = ArrayList<Any?>()
            listAdapter.activity = this
            // Each scan item becomes one unchecked row; for example, three scan items give three
            // rows, all unchecked.
            for (i in 0 until scanResults!!.size) {
                val selectableItem = SelectableItem()
                selectableItem.checked = false
                selectableItem.info = scanResults!![i]
                listAdapter.items.add(selectableItem)
            }
            adapter = listAdapter
            listAdapter.activity = this
            resultList!!.adapter = listAdapter
            selectAllBox!!.setOnClickListener(
                    DebouncedClickListener(UninstallClickListener(this, 0)))
            resultList!!.onItemClickListener = ItemClickListener(this, 2)
            uninstallButton!!.setOnClickListener(
                    DebouncedClickListener(UninstallClickListener(this, 1)))
            skipButton!!.setOnClickListener(
                    DebouncedClickListener(UninstallClickListener(this, 2)))
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the three handlers subscribed under job, so they stop calling into this finished
        // activity.
        EventBusHolder.unsubscribe(job)

        if (packageMonitor != null) {
            packageMonitor!!.unregister()
        }

        if (resultList != null) {
            resultList = null
        }
    }

    override fun onResume() {
        super.onResume()

        // Covers both a missing item list from onCreate and a list whose rows have all been
        // removed.
        if (adapter == null || adapter!!.count == 0) {
            finish()
        }
    }

    companion object {

        /**
         * Shared tag for every log call in this class.
         */
        val logTag = Logger2.tagFor(AdviceUninstallResult::class.java)

    }

}
