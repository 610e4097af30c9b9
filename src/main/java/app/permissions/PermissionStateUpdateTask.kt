/*
 * Each run advances the permission flow by one step for the item that findPendingItem returns.
 * With no pending item, it cancels and purges the timer and returns. If every check of the item
 * passes, the item is marked GRANTED in the UI state and ComboPermissionsActivity is started. The
 * two ids "psi_fraud_buster_dcn" and "psi_saga_dcn" also hide the container and drop the helper
 * fragment. After that, finishFlow decides whether to schedule more checks in 700 ms. Otherwise
 * the checks are walked in order, and at most one prompt is raised. pendingTag makes sure the same
 * prompt is not fired again on later runs.
 */
package app.permissions

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import app.permission.PermissionStatus
import app.permission.ComboPermissionsUiState
import app.permission.PermissionsItem
import app.billing.DeferredActionLambda
import com.pelsavio.tmmssuite.consumer.main.ui.permissions.ComboPermissionsActivity
import kotlinx.coroutines.flow.update

class PermissionStateUpdateTask(
    private val manager: ComboPermissionViewModel
) {
    suspend fun run() {
            val item = manager.findPendingItem()
            if (item == null) {
                // Cancelling the timer when nothing is pending stops the flow from polling an
                // empty queue.
                manager.timer?.cancel()
                manager.timer?.purge()
                return
            }

            // This result alone chooses between the grant path and the prompting loop below.
            val fullyAllowed = manager.allChecksPass(item)

            if (fullyAllowed) {
                // Rebuilds the list with only the matching id set to GRANTED. Other entries
                // keep their position.
                val updated = mutableListOf<PermissionsItem>()
                val uiState = manager.state
                // The loop rebuilds the list in its original order. Only the entry whose id
                // matches gets a GRANTED copy, and every other entry is kept as the same object.
                for (idx in 0 until uiState.value.permissionsItems.size) {
                    val entry = uiState.value.permissionsItems[idx]
                    val copy = if (item.id == entry.id) {
                        PermissionsItem.copyWithStatus(item, PermissionStatus.GRANTED)
                    } else {
                        entry
                    }
                    updated.add(copy)
                }

                val hostActivity = manager.activity
                if (hostActivity != null) {
                    // The activity is started before the state update. With no attached activity,
                    // only the state changes.
                    hostActivity.startActivity(Intent(hostActivity, ComboPermissionsActivity::class.java))
                }
                // The update stores a fresh ArrayList, so the state never holds the mutable
                // builder list.
                uiState.update { st -> ComboPermissionsUiState.copyWithPermissions(st, ArrayList(updated)) }

                if (item.id == "psi_fraud_buster_dcn") {
                    val act = manager.activity
                    if (act != null) {
                        // Catching Throwable means a failed cast or a failed fragment transaction
                        // is only printed, and the flow still reaches finishFlow.
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state.
                        try {
                            (act.binding.container as FrameLayout).setVisibility(View.GONE)
                            if (act.helper != null) {
                                val fm = act.supportFragmentManager
                                fm.beginTransaction().remove(act.helper!!).commitAllowingStateLoss()
                                // The helper is cleared after removal, so a later run finds null
                                // and skips the transaction.
                                act.helper = null
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }

                // finishFlow returns false while the flow is not done. In that case checks are
                // scheduled again 700 ms later.
                val finishedNow = manager.finishFlow()
                if (!finishedNow) {
                    manager.scheduleChecks(700)
                }

                // This id gets the same teardown as "psi_fraud_buster_dcn", and finishFlow is then
                // consulted again.
                if (item.id == "psi_saga_dcn") {
                    val act = manager.activity
                    if (act != null) {
                        try {
                            (act.binding.container as FrameLayout).setVisibility(View.GONE)
                            if (act.helper != null) {
                                val fm = act.supportFragmentManager
                                fm.beginTransaction().remove(act.helper!!).commitAllowingStateLoss()
                                act.helper = null
                            }
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                }

                val finished = manager.finishFlow()
                if (!finished) {
                    manager.scheduleChecks(700)
                }
            } else {
                val checks = item.permissions
                if (checks.isNotEmpty()) {
                    // The loop@ label lets return@loop leave the whole for loop. Each run
                    // therefore stops at the first failing check.
                    run loop@{
                        for (idx in checks.indices) {
                        val check = checks[idx]
                        val prim = manager.activity?.let { check.check.invoke(it) }
                        // prim is null when no activity is attached. Only an explicit false raises
                        // the primary prompt, so a missing activity falls through to the secondary
                        // test.
                        if (prim == false) {
                            val tag = check.key + "_primary"
                            // The tag is the check key plus a suffix, for example "camera" becomes
                            // "camera_primary". If that tag is already pending, nothing is shown
                            // again, but the loop still stops here.
                            if (manager.pendingTag != tag) {
                                manager.pendingTag = tag
                                val request = check.request
                                val explanation = check.explanation
                                // When an explanation exists, it is shown first. It receives a
                                // DeferredActionLambda that wraps the request with the argument 2,
                                // plus an empty callback. Without an explanation, the request is
                                // called directly with 101.
                                if (explanation != null) {
                                    val act = manager.activity
                                    if (act != null) {
                                        explanation(act, DeferredActionLambda(request, act, 2), {})
                                    }
                                } else {
                                    val act = manager.activity
                                    if (act != null) {
                                        request(act, 101)
                                    }
                                }
                            }
                            return@loop
                        }
                            val secondary = check.onChecked
                            // A secondary step is needed only when onChecked exists and returns
                            // false. If onChecked is null or no activity is attached, the check
                            // counts as satisfied and the loop moves to the next check.
                            val needsSecondary = if (secondary != null) {
                                val isEnough = manager.activity?.let { secondary.invoke(it) }
                                isEnough == false
                            } else {
                                false
                            }
                            if (needsSecondary) {
                                val tag = check.key + "_secondary"
                                if (manager.pendingTag != tag) {
                                    manager.pendingTag = tag
                                    // If onResult is null, the tag is still recorded but nothing
                                    // is shown.
                                    val onResult = check.onResult
                                    if (onResult != null) {
                                        val act = manager.activity
                                        if (act != null) {
                                            onResult.invoke(act)
                                        }
                                    }
                                }
                                return@loop
                            }
                        }
                    }
                }
            }
    }
}
