/*
 * onCreate turns the "is_source" extra into a fixed list of permission kinds through kindsFor and
 * makes one PermissionItem per kind. onResume then re-reads every kind through isGranted, so each
 * return from a settings page opened by openSetting refreshes the rows and may close the screen.
 * permissionItems is the state that the row click and the recheck share, indexed by list position.
 * Because kindsFor never returns an empty list and the first check runs in the first onResume, a
 * caller whose permissions are all granted already sees the screen close at once. For example,
 * "from_call_block" gives one row of kind 6, which counts as granted when the usage-stats app op
 * is allowed.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.permission

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.dialog2.SettingsListAdapter
import com.airbnb.lottie.LottieAnimationView
import com.pelsavio.tmmspersonal.R

/**
 * Lists the permissions that the feature named by the "is_source" extra needs, each with its
 * state, and opens the system setting for a row when it is tapped. The screen closes with
 * RESULT_OK once every listed permission is granted.
 */
class AllowPermissionsActivity : AppCompatActivity() {

    /**
     * Null when the extra is absent, which kindsFor maps to the accessibility row alone.
     */
    @JvmField var source: String? = null
    @JvmField val permissionItems = ArrayList<PermissionItem>()
    lateinit var animationView: LottieAnimationView
    lateinit var containerLayout: View
    private lateinit var adapter: SettingsListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allow_permissions)
        source = intent.getStringExtra("is_source")
        animationView = findViewById<LottieAnimationView>(R.id.animation_view)!!
        containerLayout = findViewById<View>(R.id.container_layout)!!
        adapter = SettingsListAdapter(this, 1)
        val list = findViewById<ListView>(R.id.permission_list)!!
        list.adapter = adapter
        // The row position is used directly as an index into permissionItems, so the list rows
        // must follow that list one to one and in the same order.
        list.setOnItemClickListener { _, _, position, _ -> openSetting(permissionItems[position].kind) }
        for (kind in kindsFor(source)) {
            // Every row starts at status 0; the real state is filled in by onResume.
            permissionItems.add(PermissionItem(kind, 0))
        }
    }

    override fun onResume() {
        super.onResume()
        var allGranted = true
        for (item in permissionItems) {
            item.status = if (isGranted(this, item.kind)) 1 else 0
            // isGranted runs before the && on each pass, so every item is rechecked even after one
            // fails, and allGranted stays true only if each status is 1.
            allGranted = allGranted && item.status == 1
        }
        adapter.notifyDataSetChanged()
        if (allGranted) {
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun openSetting(kind: Int) {
        when (kind) {
            KIND_ACCESSIBILITY -> startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
            KIND_OVERLAY -> openOverlayPermissionSettings(this)
            // Both usage kinds share this page and the app-op check in isGranted; they differ only
            // in their kind value.
            KIND_USAGE_STATS, KIND_USAGE_STATS_CALL -> startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            // From API 30 the all-files access page is opened for this package; older versions
            // fall back to the app details page.
            KIND_ALL_FILES -> if (Build.VERSION.SDK_INT >= 30) {
                startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:$packageName")))
            } else {
                openAppDetailsSettings(this)
            }
            // No result callback is handled here with request code 100; the new state is picked up
            // by the next onResume check.
            KIND_STORAGE -> requestPermissions(arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
            else -> openAppDetailsSettings(this)
        }
    }

    companion object {
        @JvmField val TAG: String = "AllowPermissionsActivity"

        /**
         * Kind codes stored in PermissionItem.kind; KIND_STORAGE and any code not listed here are
         * checked as the write-storage runtime permission.
         */
        const val KIND_ACCESSIBILITY = 1
        const val KIND_OVERLAY = 3
        const val KIND_USAGE_STATS = 4
        const val KIND_USAGE_STATS_CALL = 6
        const val KIND_STORAGE = 7
        const val KIND_ALL_FILES = 13

        /** The permissions each calling feature needs, in the order they are listed. */
        @JvmStatic
        fun kindsFor(source: String?): List<Int> = when (source) {
            "from_parental_control_app_lock", "from_parental_control_web_filter", "from_check_permission_notification" ->
                listOf(KIND_ACCESSIBILITY, KIND_USAGE_STATS, KIND_OVERLAY)
            "from_pre_install", "from_system_tuner", "from_app_freeze", "from_pay_guard", "from_fraud_buster", "from_content_shield" ->
                listOf(KIND_ACCESSIBILITY, KIND_USAGE_STATS)
            "from_app_manager_freq" -> listOf(KIND_USAGE_STATS)
            "from_call_block" -> listOf(KIND_USAGE_STATS_CALL)
            "from_app_manager_apk", "from_memory_card", "from_collect_log" -> listOf(KIND_STORAGE)
            "from_scan_result", "from_scan_advice", "from_scan_detail", "from_apk_manager", "from_remote_wipe" -> listOf(KIND_ALL_FILES)
            else -> listOf(KIND_ACCESSIBILITY)
        }

        @JvmStatic
        fun isGranted(context: Context, kind: Int): Boolean = when (kind) {
            KIND_ACCESSIBILITY -> {
                val enabled = Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
                // Enabled services are stored as "package/class" component names, so any enabled
                // service of this package counts; a null setting means none are enabled.
                enabled != null && enabled.contains(context.packageName + "/")
            }
            KIND_OVERLAY -> Settings.canDrawOverlays(context)
            KIND_USAGE_STATS, KIND_USAGE_STATS_CALL -> {
                val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) ==
                    AppOpsManager.MODE_ALLOWED
            }
            // From API 30 all-files access is the external-storage-manager state; below that it is
            // the write-storage runtime permission.
            KIND_ALL_FILES -> if (Build.VERSION.SDK_INT >= 30) Environment.isExternalStorageManager()
                else context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            else -> context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

        /** Opens the system page where this app may be allowed to draw over other apps. */
        @JvmStatic
        fun openOverlayPermissionSettings(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start the settings
            // page.
            context.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /** Opens this app's page in the system settings. */
        @JvmStatic
        fun openAppDetailsSettings(context: Context) {
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
