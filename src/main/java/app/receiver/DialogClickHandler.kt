/*
 * Routes dialog button clicks to follow-up work, chosen by the kind passed with the target object.
 * Each branch casts target to the type it expects, so a mismatched pair throws ClassCastException
 * on click. The clicked position is never read, so every button this listener is attached to does
 * the same thing. Some branches dismiss the dialog themselves; others leave that to the dialog or
 * the callback.
 */
package app.receiver

import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.pelsavio.tmmspersonal.R
import com.pelsavio.tmmssuite.consumer.main.ui.AuthResultCallback
import com.pelsavio.tmmssuite.consumer.main.ui.PremiumFeaturesPurchaseActivity
import com.pelsavio.tmmssuite.consumer.main.ui.TransferLicenseViewHolder
import com.pelsavio.tmmssuite.consumer.main.ui.oot.OOTPromotionActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.ApplockScreenViewOIDC
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.AdviceUninstallResult
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanDetailActivity
import com.pelsavio.tmmssuite.consumer.scanner.scandevice.ScanningResultActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.uicomponent.BaseListActivity
import app.lock2.AppLockSettings
import app.scan.ui.ScanStatusFragment
import app.background.RemoteConfigManager2
import app.background.RemoteConfigDefaults
import app.background.TimeoutCountDownTimer
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.debugtools.ConfigSyncRequest
import app.debugtools.RemoteConfigInfo
import app.dialog2.BaseListTask
import app.log.Logger2
import app.license.LicenseUtils
import app.crash2.AppAuthManager
import app.protection.LostDeviceHelper

class DialogClickHandler(val target: Any, val kind: Int) : DialogInterface.OnClickListener {

    /**
     * Wraps a plain callback; kind 5 makes onClick invoke it with the clicked dialog.
     */
    constructor(function: Function1<DialogInterface, Unit>) : this(function, 5)

    override fun onClick(dialog: DialogInterface?, position: Int) {
        when (kind) {
            0 -> LostDeviceHelper.onConfirm(target as FragmentActivity)
            1 -> {
                BaseListTask(target as BaseListActivity<*>, 0).execute()
            }
            2 -> {
                val activity = target as OOTPromotionActivity
                dialog!!.dismiss()
                activity.startFakeSignIn()
            }
            3 -> {
                // Resets one remote config entry by key, where target carries the key of the entry
                // shown in the dialog.
                val item: RemoteConfigInfo = target as RemoteConfigInfo
                val configKey = item.configKey

                // Only the first edited entry with this key is reset to its cloud value
                for (next in RemoteConfigDefaults.defaults) {
                    if (!next.configKey.equals(configKey) || !next.isEdited) {
                        continue
                    }
                    // decodeString gets null as its default, so a key missing from the cloud store
                    // leaves the entry's value null after the reset.
                    val cloudValueStore = RemoteConfigManager2.cloudValueStore
                    val key = next.configKey
                    // The cloud value is read before the key is removed from either store.
                    next.value = cloudValueStore.decodeString(key, null)
                    next.isEdited = false
                    RemoteConfigManager2.editedKeysStore.removeValueForKey(key)
                    cloudValueStore.removeValueForKey(key)
                    val cloudValue = next.value
                    Logger2.debug("RemoteConfigMgr", "resetValueToCloud: " + next.keyName + "->" + cloudValue)
                    break
                }

                // Saving and the sync event run even when no edited entry matched the key, so
                // listeners are told to refresh either way.
                RemoteConfigDefaults.saveCurrentData()
                EventBus.post(EventBusHolder.get(), ConfigSyncRequest())
            }
            4 -> {
                val activity = target as PremiumFeaturesPurchaseActivity
                dialog!!.dismiss()
                activity.openMainEntry()
            }
            5 -> {
                val function = target as Function1<DialogInterface, Unit>
                // The callback receives the dialog and decides itself whether to dismiss it.
                function.invoke(dialog!!)
            }
            6 -> {
                val holder = target as TransferLicenseViewHolder
                val license = holder.license
                // The progress dialog is shown and the timeout timer started before the transfer
                // begins; the timer is stored in license.timeoutTimer, replacing any earlier
                // reference.
                license.showProgressDialog()
                license.timeoutTimer = TimeoutCountDownTimer(license, 5).start()
                license.jobManager.startExtTransferLicense(false, holder.deviceInfo)
            }
            7 -> {
                val view = target as ApplockScreenViewOIDC

                dialog?.dismiss()

                val context = view.getContext()

                // The view's context is passed both as the context and as its toString text;
                // AuthResultCallback built with the view and 1 receives the auth outcome.
                AppAuthManager.verifyAuth(context, view.getContext().toString(), true, true, AuthResultCallback(view, 1))

                // substring(1) drops the first character of pkgName. An empty pkgName makes it throw.
                val procName = view.pkgName.substring(1)

                // Lock type 2 records a forgotten-PIN click; any other lock type is tracked as a
                // forgotten pattern.
                if (AppLockSettings.getLockType() == 2) {
                    FireBaseTracker.getInstance(view.getContext()).trackForgotPinContinueClick(procName)
                } else {
                    FireBaseTracker.getInstance(view.getContext()).trackForgotPatternContinueClick(procName)
                }
            }
            8 -> {
                val result = target as AdviceUninstallResult

                // Opens the system document-tree picker. The result comes back to this activity's
                // onActivityResult with request code 20, and the toast (duration 1 is
                // Toast.LENGTH_LONG) tells the user what to grant. Kinds 9 and 10 do the same for
                // the other two scan screens.
                val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
                result.startActivityForResult(intent, 20)
                Toast.makeText(result, result.getResources().getString(R.string.scan_saf_grant_hint2), 1).show()
                dialog!!.dismiss()
            }
            9 -> {
                val activity = target as ScanDetailActivity

                val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
                activity.startActivityForResult(intent, 20)
                Toast.makeText(activity, activity.getResources().getString(R.string.scan_saf_grant_hint2), 1).show()
                dialog!!.dismiss()
            }
            10 -> {
                val activity = target as ScanningResultActivity

                val intent = Intent("android.intent.action.OPEN_DOCUMENT_TREE")
                activity.startActivityForResult(intent, 20)
                Toast.makeText(activity, activity.getResources().getString(R.string.scan_saf_grant_hint2), 1).show()
                dialog!!.dismiss()
            }
            else -> {
                // Any kind above 10 or below 0 lands here. The license is enforced with the
                // fragment's app context, then the dialog closes and the hosting activity
                // finishes; activity!! throws if the fragment is detached.
                val fragment = target as ScanStatusFragment

                LicenseUtils.enforceLicense(fragment.appContext)

                dialog!!.dismiss()

                fragment.activity!!.finish()
            }
        }
    }
}
