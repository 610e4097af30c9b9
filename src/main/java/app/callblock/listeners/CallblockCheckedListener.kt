/*
 * Handles a compound-button toggle by choosing one of three branches on the constructor mode, and
 * each branch casts the untyped holder to the type it needs. In the two call-block branches, the
 * store gets true only when CallBlockUtil reports the permissions as granted. Otherwise the branch
 * unchecks the box, asks the fragment to request permission and stores false, and then reports the
 * tap to FireBaseTracker. The third branch turns memory-card scanning on through ScanRecordManager
 * only when storage access is present. A holder of the wrong type for the mode throws
 * ClassCastException at the cast.
 */
package app.callblock.listeners

import android.Manifest
import android.content.Intent
import android.widget.CheckBox
import android.widget.CompoundButton
import app.callblock4.EmergencyContactStore
import app.log.DeviceUtil2
import app.manager.holder.RowAnimator
import app.permission.util.SystemUtils
import app.prefs.PrefsHolder
import app.scan3.ScanRecordManager
import app.timer.PrivacyViewHolder
import com.pelsavio.tmmssuite.consumer.main.ui.permission.AllowPermissionsActivity
import com.pelsavio.tmmssuite.debug.scantest.ScanTestActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import app.callblock.CallBlockUtil

/**
 * Checked change listener for CallBlock switches in CallBlockFragment.
 *
 * mode=0: block_scam switch listener
 * mode=1: block_spam switch listener
 * other: storage scan checkbox listener (holder is PrivacyViewHolder)
 */
class CallblockCheckedListener(
        private val holder: Any,
        private val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0 -> {
                val fragment = holder as CallBlockFragment
                if (isChecked) {
                    if (!CallBlockUtil.hasCallBlockPermissions()) {
                        (fragment.binding.badge as CheckBox).isChecked = false
                        fragment.requestCallBlockPermission()
                        EmergencyContactStore.store.putBoolean("block_scam", false)
                    } else {
                        EmergencyContactStore.store.putBoolean("block_scam", true)
                    }
                } else {
                    EmergencyContactStore.store.putBoolean("block_scam", false)
                }
                // The value passed to the tracker is the tapped state, so a tap that was rejected
                // for missing permissions is still reported as true.
                FireBaseTracker.getInstance(fragment.context).trackCallblockTapTurnOnScam(isChecked)
            }
            1 -> {
                val fragment = holder as CallBlockFragment
                if (isChecked) {
                    if (!CallBlockUtil.hasCallBlockPermissions()) {
                        (fragment.binding.panel as CheckBox).isChecked = false
                        fragment.requestCallBlockPermission()
                        EmergencyContactStore.store.putBoolean("block_spam", false)
                    } else {
                        EmergencyContactStore.store.putBoolean("block_spam", true)
                    }
                } else {
                    EmergencyContactStore.store.putBoolean("block_spam", false)
                }
                // As with scam, a rejected turn-on is still reported as true here.
                FireBaseTracker.getInstance(fragment.context).trackCallblockTapTurnOnSpam(isChecked)
            }
            else -> {
                val privacyHolder = holder as PrivacyViewHolder
                val manager = privacyHolder.scanManager as ScanRecordManager
                if (isChecked) {
                    val activity = privacyHolder.activity as ScanTestActivity
                    if (!SystemUtils.hasStorageAccess(activity)) {
                        ((privacyHolder.rowAnimator as RowAnimator).pendingAnimation as CheckBox).isChecked = false
                        val storageKey = PrefsHolder.permissionKey(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        val prefs = PrefsHolder.prefs
                        // A direct runtime request happens only when the flag stored under the
                        // WRITE_EXTERNAL_STORAGE key is false and the device is older than Android
                        // 11. In every other case the user goes to AllowPermissionsActivity,
                        // tagged with the "from_memory_card" source.
                        if (!prefs.getBoolean(storageKey, false) && !DeviceUtil2.isAndroid11OrLater()) {
                            SystemUtils.requestPermissionsAndSave(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                        } else {
                            val source = "from_memory_card"
                            val intent = Intent(activity, AllowPermissionsActivity::class.java)
                            intent.putExtra("is_source", source)
                            activity.startActivity(intent)
                        }
                    } else {
                        manager.setSdCardScanEnabled(true)
                    }
                } else {
                    // Turning the box off disables scanning with no permission check.
                    manager.setSdCardScanEnabled(false)
                }
            }
        }
    }
}
