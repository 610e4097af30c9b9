package app.auth

import app.callblock.CallBlockUtil
import app.callblock.listeners.CallBlockFragment
import com.pelsavio.tmmssuite.consumer.uicomponent.Switcher
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import ui.callbacks.OnSwitcherChangedListener

/**
 * The call-block switch of CallBlockFragment (kind 7). Only a user toggle acts: the
 * programmatic setChecked in updateNotificationSwitch reports itself with isManualUserAction
 * false and is ignored, so storing the state does not loop back here.
 */
class SangforAuthHelperCallback(private val fragment: CallBlockFragment, private val kind: Int) :
    OnSwitcherChangedListener {

    override fun onSwitcherChanged(switcher: Switcher?, isChecked: Boolean, isManualUserAction: Boolean) {
        if (!isManualUserAction) {
            return
        }
        if (isChecked) {
            FireBaseTracker.getInstance(fragment.context).trackCallblockSwitchClicked("open")
            // Without the permissions the switch stays off until the permission screen returns.
            if (CallBlockUtil.hasCallBlockPermissions()) {
                fragment.updateNotificationSwitch(true)
                fragment.refreshCallBlockUi()
            } else {
                fragment.updateNotificationSwitch(false)
                fragment.requestCallBlockPermission()
            }
        } else {
            FireBaseTracker.getInstance(fragment.context).trackCallblockSwitchClicked("close")
            fragment.updateNotificationSwitch(false)
            fragment.refreshCallBlockUi()
        }
    }
}
