/*
 * Routes a dialog button click to one of several actions, chosen by the `kind` code given at
 * construction. The `argument` and `target` fields are untyped and are cast to whatever that kind
 * needs. Kind 0 saves an edited remote config value, 2 hands password input to the about page, 3
 * checks a lock-screen PIN and relaunches the app lock, and 4 unlocks the preset settings entry.
 * Any other kind dismisses the dialog and starts auth verification.
 */
package app.debugtools

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import android.widget.EditText
import callback.LoginCallback
import app.background.RemoteConfigDefaults
import app.background.RemoteConfigManager2
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.crash2.AppAuthManager
import app.lock.ui.AppLockFragment
import app.lock2.AppLockManager
import app.lock2.AppLockSettings
import app.log.AppLog
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder
import com.google.android.exoplayer2.ui.TrackSelectionView
import com.pelsavio.tmmssuite.consumer.main.ui.AboutPageActivity
import com.pelsavio.tmmssuite.consumer.parentalControls.lockscreen.AppLockScreenView
import java.util.HashMap

/**
 * Each `kind` expects a fixed pair of types in `argument` and `target`; a mismatched pair fails
 * with ClassCastException inside onClick.
 */
class DialogClickListener(
    val argument: Any,
    val target: Any,
    val kind: Int
) : DialogInterface.OnClickListener {

    /**
     * Takes the target first and the EditText second, then swaps them into the primary order, so
     * `argument` still ends up holding the EditText.
     */
    constructor(target: KeyEvent.Callback, argument: EditText, kind: Int) : this(argument, target, kind)

	/**
	 * `which` is never read, so every button of the dialog runs the same action.
	 */
	override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
			// ExoPlayer's track-selection dialog: TrackSelectionDialogBuilder.build() wires its own
			// button listener, which reports the view's choice to the builder's callback.
			1 -> return
			2 -> {
                (target as AboutPageActivity).handlePasswordInput(dialog, argument as EditText)
                return
			}
			3 -> {
                val appLockScreenView = target as AppLockScreenView
                val editText = argument as EditText
                val input = editText.getText().toString()
                val controller = appLockScreenView.pinController
                // Unlock when the entered password is accepted
                if (controller.verifyHashedPassword(input, false)) {
                    // The success path needs a non-null dialog because of the `!!`.
                    dialog!!.dismiss()
                    // The lock type is reset and the stored password timestamps are cleared before
                    // the lock is launched again for the controller's package and source.
                    AppLockSettings.setLockType(0)
                    controller.passwordTimestampPrefs.edit().clear().apply()
                    // Launch app lock
                    val targetPackage = controller.source
                    AppLockManager.launchLock(
                        true,
                        true,
                        controller.packageName,
                        targetPackage,
                        "v_1"
                    )
                } else {
                    // A rejected entry only empties the field, so the dialog stays open for
                    // another try.
                    editText.setText("")
                }
                return
			}
			4 -> {
                val appLockFragment = argument as AppLockFragment
                val componentList = target as HashMap<String, Any?>
                val viewModel = appLockFragment.viewModel
                // The unlock flag is persisted before the view model updates the settings package
                // with the given component map.
                AppLockSettings.prefs.encode("is_preset_setting_unlocked", true)
                viewModel.setAppLockState("com.android.settings", 2, componentList, true)
                return
            }
			0 -> {
                val remoteConfigManager2 = target as RemoteConfigInfo
                val str = (argument as EditText).getText().toString()

                // If the typed text equals the current value, nothing is saved and no sync event
                // is sent.
                if (str != remoteConfigManager2.value) {
                    // Mark config as edited
                    val keyName = remoteConfigManager2.configKey
                    // A linear search by configKey; only the first matching default is changed.
                    for (element in RemoteConfigDefaults.defaults) {
                        if (element.configKey == keyName) {
                            // Store original value
                            val originalValue = element.isEdited
                            val originalKey = element.configKey
                            // The pre-edit value is saved only on the first edit. For example,
                            // with value "a", editing to "b" stores "a"; a later edit to "c"
                            // leaves "a" in cloudValueStore.
                            if (!originalValue) {
                                RemoteConfigManager2.cloudValueStore.encode(originalKey, element.value)
                            }

                            element.value = str
                            element.isEdited = true

                            // Save edited config info
                            RemoteConfigManager2.editedKeysStore.encode(originalKey, str)

                            AppLog.log(
                                "RemoteConfigMgr",
                                "setValueByForce: ${element.keyName}->${element.value}"
                            )
                            break
                        }
                    }

                    // This runs even when no default matched the key, and it comes before the sync
                    // event is posted.
                    RemoteConfigDefaults.saveCurrentData()

                    // Post a sync request event
                    EventBus.sendRxBusEvent(EventBusHolder.getDefault(), ConfigSyncRequest())
                }
                return
            }
			else -> {
                // Fallback for any other kind: the dialog is dismissed if present, then verifyAuth
                // gets the activity and its toString() as the second argument.
                val bodyElement = argument as Activity
                val callback = target as LoginCallback
                if (dialog != null) {
                    dialog.dismiss()
                }
                AppAuthManager.verifyAuth(
                    bodyElement,
                    bodyElement.toString(),
                    false,
                    false,
                    callback
                )
            }
		}
	}
}
