/*
 * Sends values from three flows to their UI handlers: change URIs from the debounced MediaStore
 * job, combo permission page states, and scan settings states. The kind given at construction
 * picks the branch. Both target and value are cast to the types that branch expects, so a
 * mismatched pair fails with a ClassCastException. A content change may open the screenshot share
 * screen. A permission state rebuilds the permission list and scrolls to the pending item. A scan
 * settings state redraws each settings row, then consumes any one-shot launch event by clearing it
 * in the view model before acting on it.
 */
package landedor

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.dispatch3.ResourceCache
import app.guard.SecurityHelper
import app.hub2.DeviceUtils
import app.lifecycle.ActivityLifecycleTracker
import app.log.AppGlobals
import app.log.Logger2
import app.permission.ComboPermissionsUiState
import app.permissions.ComboPermissionItemModel
import app.permissions.ItemClicker
import app.scan.ui.Event
import app.scan.ui.ProtectionLevel
import app.scan.ui.ScanSettingsFragment2
import app.scan.ui.ScanStatusFragment
import app.scan.ui.SdCardScanOption
import app.scan.ui.UiState
import app.sss.SssHelper
import com.pelsavio.tmmssuite.util.ActivityHelper
import app.util.AppUtils
import com.pelsavio.tmmssuite.landedor.ScreenShotShareActivity
import com.pelsavio.tmmssuite.consumer.main.ui.guide.PreInstallDemoActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity
import com.pelsavio.tmmssuite.consumer.scanner.gpblocker.StartPreInstallActivity
import com.pelsavio.tmmssuite.consumer.scanner.threat.ThreatScannerMain
import com.pelsavio.tmmssuite.consumer.scanner.threat.TrustAppListActivity
import com.pelsavio.tmmssuite.consumer.scanner.ui.CirclePermission
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

// Collects values of one of three flows; kind selects how the target handles them
public class ScanEventCollector(public val target: Any, public val kind: Int) :
    FlowCollector<Any?> {
    /**
     * Kind 0 is what runScanDebounceJob passes and kind 1 selects the permission handler. Every
     * other kind value falls to the scan settings branch.
     */
    override suspend fun emit(value: Any?): Unit {
        when (kind) {
            0 -> (target as JobState).onContentChanged(value as Uri)
            1 -> onPermissionsState(target as ComboPermissionsActivity, value as ComboPermissionsUiState)
            else -> (target as ScanSettingsFragment2).onScanSettingsState(value as UiState)
        }
    }

    private companion object {
        /**
         * Handles one debounced change URI and does nothing unless the app is in the foreground. A
         * URI whose path ends with "media" is skipped, because the collection URI itself ends that
         * way while an item URI carries an id after it. If DeviceUtils.getScreenshotPath yields a
         * path, the share screen receives it as "filePath". If it yields null, the URI itself is
         * passed as "fileUri", but only when its path contains "image".
         */
        private fun JobState.onContentChanged(uri: Uri) {
            // only react while the app is in the foreground
            if (ActivityLifecycleTracker.instance.isForeground) {
                Log.d("ScreenshotDetection", "onContentChanged: Uri ${uri.path}")
                if (uri.path != null && !uri.path!!
                        .endsWith("media")
                ) {
                    val pathName = DeviceUtils.getScreenshotPath(uri, true)
                    // An empty path passes this null check but is dropped by the isEmpty test
                    // below, so in that case no screen opens and neither extra is sent.
                    if (pathName != null) {
                        // Paths containing "LandeDor" are skipped so the share screen never
                        // opens for files under such a path.
                        if (!TextUtils.isEmpty(pathName) && !pathName.contains("LandeDor")) {
                            Log.d("ScreenshotDetection", "screenshot file:$pathName")
                            Log.d("LandedorHelpUtils", "onScreenCaptured path:$pathName")
                            // Starting an activity from the application context requires
                            // FLAG_ACTIVITY_NEW_TASK. NO_HISTORY keeps the share screen out of the
                            // back stack once the user leaves it.
                            val context = AppGlobals.appContext!!
                            context.startActivity(
                                Intent(
                                    context, ScreenShotShareActivity::class.java
                                ).putExtra("filePath", pathName)
                                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    } else {
                        // no file path known, hand over the content uri instead
                        if (uri.path != null && uri.path!!.contains("image")) {
                            val context = AppGlobals.appContext!!
                            context.startActivity(
                                Intent(context, ScreenShotShareActivity::class.java).putExtra(
                                    "fileUri", uri
                                ).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    }
                }
            }
        }

        /**
         * Redraws the combo permission page: the description text, the circle icon, the adapter
         * models and the scroll position. The icon is drawn with 0.5f while some item is still
         * pending and with 1.0f otherwise.
         */
        private fun onPermissionsState(activity: ComboPermissionsActivity, uiState: ComboPermissionsUiState) {
            (activity.binding.tvDescription as TextView).text = uiState.pageDescription
            if (activity.viewModel.findPendingItem() != null) {
                (activity.binding.circlePermission as CirclePermission).setIcon(activity, 2131231882, 0.5f)
            } else {
                (activity.binding.circlePermission as CirclePermission).setIcon(activity, 2131231882, 1.0f)
            }

            // rebuild the list models
            val adapter = activity.adapter!!
            val models = adapter.models
            // The models are cleared and rebuilt from scratch, so the list mirrors
            // uiState.permissionsItems in the same order. Each model uses item.id both as its
            // model id and as its permission id, and every model shares the adapter host as its
            // clicker.
            models.clear()
            for (item in uiState.permissionsItems) {
                val model = ComboPermissionItemModel()
                model.id(item.id)
                model.permissionId(item.id)
                model.title(item.title)
                model.status(item.status)
                model.clicker(adapter.host as ItemClicker)
                model.description(item.description)
                models.add(model)
            }
            // notifyModelsChanged has to follow the rebuild so that the adapter picks up the new
            // model list.
            adapter.notifyModelsChanged()

            // scroll to the pending item, if there is one
            val viewModel = activity.viewModel
            // The index is looked up in the view model's current state, not in the uiState
            // argument. indexOf returns -1 when the item is absent, and then no scroll happens.
            val pendingItem = viewModel.findPendingItem()
            val index = if (pendingItem != null) {
                viewModel.uiState.value.permissionsItems.indexOf(pendingItem)
            } else {
                -1
            }
            if (index >= 0) {
                activity.layoutManager.scrollToPosition(index)
            }
        }

        /**
         * Redraws each scan settings row from state. binding is nullable and every access goes
         * through ?., so when the view is gone those calls are skipped instead of failing. After
         * the rows, the host's status fragment is refreshed and a pending launch event is handled
         * once.
         */
        private fun ScanSettingsFragment2.onScanSettingsState(state: UiState) {
            val binding = binding

            // Protection level
            when (state.protectionLevel) {
                // Each level marks exactly one of the three a-views with 2131231025 and the other
                // two with 2131231026, bolds the matching b-view and sets its own label. For
                // example, Level2 highlights textView1a and bolds textView1b.
                ProtectionLevel.Level1 -> {
                    binding?.textView0a?.setBackgroundResource(2131231025)
                    binding?.textView1a?.setBackgroundResource(2131231026)
                    binding?.textView2a?.setBackgroundResource(2131231026)
                    binding?.textView0b?.setTypeface(null, Typeface.BOLD)
                    binding?.textView1b?.setTypeface(null, Typeface.NORMAL)
                    binding?.textView2b?.setTypeface(null, Typeface.NORMAL)
                    binding?.tvProtectionLevel?.text = getString(2131887864)
                }

                ProtectionLevel.Level2 -> {
                    binding?.textView0a?.setBackgroundResource(2131231026)
                    binding?.textView1a?.setBackgroundResource(2131231025)
                    binding?.textView2a?.setBackgroundResource(2131231026)
                    binding?.textView0b?.setTypeface(null, Typeface.NORMAL)
                    binding?.textView1b?.setTypeface(null, Typeface.BOLD)
                    binding?.textView2b?.setTypeface(null, Typeface.NORMAL)
                    binding?.tvProtectionLevel?.text = getString(2131887863)
                }

                ProtectionLevel.Level3 -> {
                    binding?.textView0a?.setBackgroundResource(2131231026)
                    binding?.textView1a?.setBackgroundResource(2131231026)
                    binding?.textView2a?.setBackgroundResource(2131231025)
                    binding?.textView0b?.setTypeface(null, Typeface.NORMAL)
                    binding?.textView1b?.setTypeface(null, Typeface.NORMAL)
                    binding?.textView2b?.setTypeface(null, Typeface.BOLD)
                    binding?.tvProtectionLevel?.text = getString(2131887862)
                }
            }
            // Realtime scan
            val realtimeScanItem = binding?.ckRealtimeScanItem as CheckBox?
            realtimeScanItem?.isChecked = state.isRealtimeScanOn
            val textRealtimeSummary = binding?.tvRealtimeSummary as TextView?
            textRealtimeSummary?.text = if (state.isRealtimeScanOn) {
                // The count chooses between two format strings: 0 or 1 uses 2131888057, and 2 or
                // more uses 2131888056. format(count) then fills the number in, so a count of 5
                // gives the second string with 5.
                val count = state.realtimeScanCountLast30Days
                if (count <= 1) {
                    getString(2131888057)
                        .format(count)
                } else
                getString(2131888056)
                    .format(count)
            } else
                getString(2131886816)
            // The summary colour follows the same on/off switch as the summary text above.
            binding?.run {
                (tvRealtimeSummary as TextView).setTextColor(
                    if (state.isRealtimeScanOn) ContextCompat.getColor(requireContext(), 2131100059)
                    else ContextCompat.getColor(requireContext(), 2131100045)
                )
            }

            // Pre-Install Scan
            if (state.isExpired) {
                // isExpired is checked first, so an expired state shows the expiry text even when
                // isPreInstallScanOn is true. SecurityHelper.isCesspEnabled only chooses which of
                // the two expiry strings appears.
                binding?.tvPreInstallScan?.setTextColor(
                    ResourceCache.getColor(
                        resources,
                        2131100059
                    )
                )
                binding?.tvPreInstallSummary?.text =
                    getString(if (SecurityHelper.isCesspEnabled()) 2131887954 else 2131887953)
                binding?.tvPreInstallSummary?.setTextColor(
                    ResourceCache.getColor(
                        resources,
                        2131100004
                    )
                )
            } else if (state.isPreInstallScanOn) {
                // When not expired, the on and off branches differ only in the shared colour and
                // the summary string.
                binding?.tvPreInstallScan?.setTextColor(
                    ResourceCache.getColor(
                        resources,
                        2131100058
                    )
                )
                binding?.tvPreInstallSummary?.setTextColor(
                    ResourceCache.getColor(
                        resources,
                        2131100058
                    )
                )
                binding?.tvPreInstallSummary?.text = getString(2131886853)
            } else {
                binding?.tvPreInstallScan?.setTextColor(
                    ResourceCache.getColor(
                        resources,
                        2131100059
                    )
                )
                binding?.tvPreInstallSummary?.setTextColor(
                    ResourceCache.getColor(
                        resources,
                        2131100059
                    )
                )
                binding?.tvPreInstallSummary?.text = getString(2131886816)
            }
            // App Privacy
            val appPrivacyScanItem = binding?.ckAppPrivacyScan as CheckBox?
            appPrivacyScanItem?.isChecked = state.isAppPrivacyScanOn
            if (state.isExpired) {
                binding?.tvAppPrivacyScan?.setTextColor(ResourceCache.getColor(resources, 2131100059))
                binding?.tvAppPrivacySummary?.text =
                    getString(if (SecurityHelper.isCesspEnabled()) 2131887954 else 2131887953)
                binding?.tvAppPrivacySummary?.setTextColor(ResourceCache.getColor(resources, 2131100004))
                // INVISIBLE hides the checkbox but keeps its space in the layout, so the row does
                // not shift while isExpired is true.
                appPrivacyScanItem?.visibility = View.INVISIBLE
            } else {
                appPrivacyScanItem?.visibility = View.VISIBLE
                binding?.tvAppPrivacyScan?.setTextColor(ResourceCache.getColor(resources, 2131100058))
                if (state.isAppPrivacyScanOn) {
                    binding?.tvAppPrivacySummary?.setTextColor(ResourceCache.getColor(resources, 2131100059))
                    binding?.tvAppPrivacySummary?.text = getString(2131886340)
                } else {
                    binding?.tvAppPrivacySummary?.setTextColor(ResourceCache.getColor(resources, 2131100045))
                    binding?.tvAppPrivacySummary?.text = getString(2131886816)
                }
            }
            // Potentially Unwanted App
            val puaCleaner = binding?.puaParent as RelativeLayout?
            puaCleaner?.visibility = View.VISIBLE
            // The potentially unwanted app row is always made visible and styled the same way.
            // Only its checked state depends on state.isPUACleanerOn.
            val puaCleanerItem = binding?.ckPuaScanItemCheckbox as CheckBox?
            puaCleanerItem?.isChecked = state.isPUACleanerOn
            puaCleanerItem?.visibility = View.VISIBLE
            binding?.tvPuaScanItemTitle?.setTextColor(ResourceCache.getColor(resources, 2131100058))
            (binding?.tvPuaNote as TextView?)?.setTextColor(ResourceCache.getColor(resources, 2131100059))
            (binding?.tvPuaNote as TextView?)?.text = getString(2131888020)
            // Memory Card
            val memCardScanItem = binding?.ckMemCardScan as CheckBox?
            memCardScanItem?.isChecked = state.isStorageScanOn
            // The open-settings button shows only when the storage scan is off and
            // AppUtils.hasStorageAccess returns false.
            binding?.btOpenSetting?.visibility =
                if (!state.isStorageScanOn &&
                    !AppUtils.hasStorageAccess(AppGlobals.appContext)
                ) View.VISIBLE else View.GONE
            binding?.dividerHorizontal2?.visibility = if (state.isStorageScanOn) View.VISIBLE else View.GONE
            (binding?.tvMemCardSummary as TextView?)?.text = if (state.isStorageScanOn) {
                // The summary has three cases: scan on, scan off with storage access, and scan off
                // without storage access.
                getString(2131888268)
            } else {
                if (AppUtils.hasStorageAccess(AppGlobals.appContext)) {
                    getString(2131888267)
                } else {
                    getString(2131886264)
                }
            }
            val sdCardScanItem = binding?.tvSdCardScan as TextView?
            sdCardScanItem?.text = when (state.sdCardScanOption) {
                // The when covers both SdCardScanOption values, so it is exhaustive without an
                // else branch.
                SdCardScanOption.QuickScan -> getString(2131888262)
                SdCardScanOption.FullScan -> getString(2131888263)
            }
            // Trust applications
            (binding?.tvTrustAppList as TextView?)?.setTextColor(ResourceCache.getColor(resources, 2131100058))
            (binding?.tvTrustAppCount as TextView?)?.setTextColor(ResourceCache.getColor(resources, 2131100058))
            val trustAppCount = binding?.tvTrustAppCount as TextView?
            trustAppCount?.text = ActivityHelper.pluralText(
                requireContext(),
                2131888203,
                2131888202,
                state.trustAppsCount
            )
            // Let the status fragment of the host refresh itself
            val host = listener as ThreatScannerMain?
            if (host != null) {
                // The status fragment is looked up by id in the host activity. If the host or the
                // fragment is missing, the refresh is skipped.
                val statusFragment =
                    host.supportFragmentManager.findFragmentById(2131363831) as ScanStatusFragment?
                if (statusFragment != null) {
                    Logger2.d(ScanStatusFragment.TAG, "onStatusChanged")
                    statusFragment.updateStatus()
                }
            }
            // Launch events
            val launchEvent = state.launchEvent
            // Clearing launchEvent before acting makes the event one-shot. The update emits a new
            // state, which comes back through this method with launchEvent null, so the same
            // screen is not launched twice.
            if (launchEvent != null) {
                // Reset launch event
                viewModel.uiState.update {
                    it.copy(launchEvent = null)
                }
                when (launchEvent) {
                    // Both purchase events build their intent with SssHelper and differ only in
                    // the source tag string.
                    Event.PurchaseAppPrivacy -> {
                        startActivity(
                            SssHelper.createPurchaseIntent(
                                requireActivity(),
                                "scan_setting_app_privacy",
                                false
                            )
                        )
                    }

                    Event.StorageScanPermission -> {
                        with(Intent(requireActivity(), AllowPermissionsActivity::class.java)) {
                            putExtra("is_source", "from_memory_card")
                            startActivity(this)
                        }
                    }

                    Event.StorageScanGrantPermissions -> {
                        AppUtils.requestPermissionsAndSave(
                            requireActivity(),
                            listOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).toTypedArray(),
                            100
                        )
                    }
                    Event.StartPreInstallScan -> {
                        startActivity(
                            Intent(
                                requireActivity(),
                                StartPreInstallActivity::class.java
                            )
                        )
                    }
                    Event.PurchasePreInstall -> {
                        startActivity(Intent(requireActivity(), PreInstallDemoActivity::class.java))
                    }
                    Event.StartTrustedAppList -> {
                        // With zero trusted apps the event is still consumed, but nothing opens.
                        if (state.trustAppsCount > 0) {
                            startActivity(
                                Intent(
                                    requireActivity(),
                                    TrustAppListActivity::class.java
                                )
                            )
                        }
                    }
                    Event.PurchaseTrustApp -> {
                        startActivity(
                            SssHelper.createPurchaseIntent(
                                requireActivity(),
                                "scan_setting_trust_app",
                                false
                            )
                        )
                    }
                }
            }
        }
    }
}
