/*
 * Runs a multi-step permission request flow whose items and statuses live in `state`, re-checked
 * by a repeating timer. `findPendingItem` picks the first item still NONE, and `skipRemaining`
 * marks that item SKIPPED and stops the timer. `finishFlow` acts only when nothing is pending: it
 * returns a result Intent to the attached activity, plays a completion animation and reports the
 * granted permissions. The activity must be attached through `setActivity` for checks and the
 * result to reach it. Without it, `allChecksPass` treats checks as passed and `finishFlow` only
 * cancels the timer and reports.
 */
package app.permissions

import android.animation.ValueAnimator
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.coroutine.EventBusHolder
import app.log.AppGlobals
import app.permission.ComboPermissionsConfig
import app.permission.ComboPermissionsUiState
import app.permission.PermissionStatus
import app.permission.PermissionsItem
import app.receiver.TimerTaskHandler
import app.ui.MultiAnimatorUpdateListener
import com.airbnb.lottie.LottieAnimationView
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import java.util.ArrayList
import java.util.Timer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ComboPermissionViewModel : ViewModel() {
    var permissionsConfig: ComboPermissionsConfig? = null
    private var flowId: String? = null
    val state = MutableStateFlow(
        ComboPermissionsUiState(
            pageDescription = "",
            permissionsItems = listOf()
        )
    )
    /**
     * Read-only view of `state`, so collectors see the current value at once and then every
     * update, but cannot emit into it.
     */
    val events = state.asSharedFlow()
    /**
     * Must be assigned before `onCleared` runs; `onCleared` reads its job inside the try, so any
     * throwable there is caught and printed.
     */
    lateinit var cbLogic: ComboPermissionsState
    private var flowType: String? = null
    @JvmField
    var activity: ComboPermissionsActivity? = null
    /**
     * Owned by `scheduleChecks`, which replaces it on each call; `finishFlow`, `skipRemaining` and
     * `onCleared` cancel it.
     */
    var timer: Timer? = null
    // Key of the request last sent by PermissionStateUpdateTask, so a pending request is not sent again.
    var pendingTag: String? = null
    // Track whether any permission in the current flow was skipped (declined) by the user.
    private var anySkipped = false

    fun setFlowType(type: String?) {
        flowType = type
    }
    fun setFlowId(id: String?) {
        flowId = id
    }
    fun setActivity(activity: ComboPermissionsActivity?) {
        this.activity = activity
    }
    
    override fun onCleared() {
        try {
            timer?.cancel()
            timer?.purge()
            EventBusHolder.unregister(cbLogic.job)
        }catch (e: Throwable){
            e.printStackTrace()
        }
    }

    /**
     * Returns false and changes nothing while any item still has status NONE; otherwise it cancels
     * the timer, sets the result, starts the animation, reports, and returns true.
     */
    fun finishFlow(): Boolean {
        val remaining = findPendingItem()
        if (remaining == null) {
            timer?.cancel()
            timer?.purge()
            activity?.let { act ->
                val output = Intent()
                // This list is checked against the activity's `flowType`, while the reporting
                // below switches on this model's `flowId`; both use the same five values.
                val needScanNoti = (act.flowType == "f_store_mob"
                        || act.flowType == "f_organic_full_classical"
                        || act.flowType == "f_organic_lite_classical"
                        || act.flowType == "f_organic_full_oot"
                        || act.flowType == "f_organic_lite_oot")

                output.putExtra("key_need_enable_noti_scan", needScanNoti)
                output.putExtra("key_from_onboard_permission", act.flowType == "f_store_mob")
                output.putExtra("r_from", act.flowType)
                output.putExtra("granted_permissions", act.viewModel.collectGrantedPermissions())
                
                // The result is only set here with code 10; the activity is not finished by this
                // method.
                act.setResult(10, output)

                with(act.binding) {
                    val lottieView = animationView as LottieAnimationView
                    // The guard keeps a repeated `finishFlow` call from restarting an animation
                    // that is already playing.
                    if (!lottieView.isAnimating) {
                        backgroundView.visibility = View.VISIBLE
                        lottieView.visibility = View.VISIBLE
                        lottieView.imageAssetsFolder = "anim/permission/"
                        lottieView.setAnimation("permission_complete.json")
                        lottieView.repeatCount = 0
                        val animator: ValueAnimator =
                            ValueAnimator.ofFloat(0f, 1f).setDuration(4000)
                        animator.addUpdateListener(MultiAnimatorUpdateListener(1, act, animator))
                        lottieView.playAnimation()
                        animator.start()
                    }
                }

            }
            // Report the completed flow
            val stepValue = "completed_all_granted"

            // Each granted key goes through `TRACK_SCREEN_EVENT` and the results are joined with
            // commas, so keys a and b give "T(a),T(b)".
            val grantedPermissionsFormatted =
                collectGrantedPermissions().joinToString(
                    separator = ",",
                    transform = TrackingMapperFunction.TRACK_SCREEN_EVENT
                )
            // Flow ids outside these five are not reported; either branch reports
            // "completed_with_skipped" once `skipRemaining` has marked any item.
            when (flowId) {
                "f_store_mob" -> {
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                        .trackMOBPermissionComplete(
                            if (anySkipped) "completed_with_skipped" else stepValue,
                            grantedPermissionsFormatted
                        )
                }
                "f_organic_full_classical", "f_organic_lite_classical",
                "f_organic_full_oot", "f_organic_lite_oot" -> {
                    FireBaseTracker.getInstance(AppGlobals.appContext)
                        .trackNewOnBoardingPermissionComplete(
                            if (anySkipped) "completed_with_skipped" else stepValue,
                            grantedPermissionsFormatted
                        )
                }
            }
            return true
        }
        return false
    }

    /**
     * Scans in list order and returns the first NONE item; returns null for an empty list or when
     * no item is NONE.
     */
    fun findPendingItem(): PermissionsItem? {
        state.value.permissionsItems.forEach { item ->
            if (item.status == PermissionStatus.NONE) {
                return item
            }
        }

        return null
    }

    /**
     * Flattens the keys of every GRANTED item in list order, keeping duplicates; for example,
     * items [GRANTED{a,b}, SKIPPED{c}] give [a, b], and no granted items give an empty list.
     */
    fun collectGrantedPermissions(): ArrayList<String> {
        val grantedPermissions = ArrayList<String>()
        state.value.permissionsItems.forEachIndexed { index, item ->
            if (item.status == PermissionStatus.GRANTED) {
                item.permissions.forEachIndexed { i, permissionItem ->
                    grantedPermissions.add(permissionItem.key)
                }
            }
        }
        return grantedPermissions
    }

    /**
     * An item passes only if each entry's `check` is not false and its `onChecked` is not false. A
     * missing lambda or a null activity yields null, which counts as passing for both, and an
     * empty permission list passes at once.
     */
    fun allChecksPass(item: PermissionsItem): Boolean {
        if (item.permissions.isEmpty()) return true

        for (permissionItem in item.permissions) {
            val checkPassed = permissionItem.check?.let { check ->
                activity?.let {
                    check(it)
                }
            } ?: true
            if (checkPassed == false) return false

            val onCheckedFailed = permissionItem.onChecked?.let { onChecked ->
                activity?.let {
                    onChecked(it)
                } == false
            } ?: false
            if (onCheckedFailed) return false
        }

        return true
    }
    /**
     * Cancels any earlier timer first so only one schedule runs; the new non-daemon timer fires
     * after `delay` ms and then every 700 ms, so a delay of 300 gives runs at 300, 1000, 1700 ms.
     */
    fun scheduleChecks(delay: Long) {
        timer?.cancel()
        timer?.purge()
        val t = Timer("combo_permissions_check", false)
        t.scheduleAtFixedRate(TimerTaskHandler(this@ComboPermissionViewModel, 6), delay, 700L)
        timer = t
    }

    // Marks the current pending permission as skipped
    fun skipRemaining() {
        // Nothing changes when no item is pending.
        val current = findPendingItem() ?: return
        val updated = state.value.permissionsItems.map { item ->
            if (item.id == current.id) {
                // Track as deny for the current permission being skipped
                if (item.status != PermissionStatus.SKIPPED) {
                    // Reports a deny for the skipped item and sets the flag that `finishFlow` uses
                    // to choose "completed_with_skipped".
                    FireBaseTracker.getInstance(AppGlobals.appContext).trackMOBPermissionDeny(item.id)
                    anySkipped = true
                }
                PermissionsItem.copyWithStatus(current, PermissionStatus.SKIPPED)
            } else {
                item
            }
        }
        // Publishes a new list copy, so `findPendingItem` moves on to the next NONE item.
        state.update { ComboPermissionsUiState.copyWithPermissions(it, ArrayList(updated)) }
        // The cancel runs on the main dispatcher; periodic checks stay stopped until
        // `scheduleChecks` is called again.
        viewModelScope.launch(Dispatchers.Main) {
            timer?.cancel()
        }
    }


}
