/*
 * Implements one Task completion listener whose behaviour is chosen by kind. Kinds 0 and 1 write
 * the fetched Remote Config strings into the RemoteConfigDefaults entries, letting values from
 * editedKeysStore override them. They persist the merged list, and only then report to the
 * callback. The merge runs whether or not the fetch succeeded, and only the reported result
 * depends on task.isSuccessful. Any other kind treats the task as a Play in-app review request and
 * launches the review flow.
 */
package app.background

import android.app.Activity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.tencent.mmkv.MMKV
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import com.pelsavio.tmmssuite.core.sys.Logger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as RemoteConfigClient

/**
 * Shared callback implementation; [kind] selects which behaviour each callback method runs.
 */
class TaskDispatcher(
    val primary: Any?,
    val secondary: Any?,
    val kind: Int,
) :
    OnCompleteListener<Any?>
{
    /**
     * primary and secondary are cast according to kind, so a wrong pairing throws
     * ClassCastException here.
     */
    override fun onComplete(task: Task<Any?>) {
        when (this.kind) {
            0 -> {
                // The ref's element must hold a non-null client, or the cast on the following
                // lines throws.
                val configRef = primary as Ref.ObjectRef<*>
                val callback = secondary as Function1<String?, *>
                val client = configRef.element as RemoteConfigClient
                // Read before the merge and passed to the callback only on success.
                val str: String? = client.getString("integrity_key")
                val entries = RemoteConfigDefaults.defaults
                for (entry in entries) {
                    val e: String? = client.getString(entry.configKey)
                    val store: MMKV = RemoteConfigManager2.editedKeysStore
                    val str2: String = entry.configKey
                    // If editedKeysStore holds the key, or the entry is already
                    // flagged, the entry stays flagged and takes the stored value (null default)
                    // instead of the remote string.
                    if (store.containsKey(str2) || entry.isEdited) {
                        // Once flagged, an entry stays flagged on every later merge. For example,
                        // if "x" is stored as "abc", its value becomes "abc" whatever the fetch
                        // returned. If it is flagged but absent from the store, its value becomes
                        // null.
                        entry.isEdited = true
                        entry.value = store.decodeString(str2, null)
                    }
                    else {
                        entry.value = e
                    }
                }
                // Saved before the callback runs, so the callback sees the merged data already
                // persisted.
                RemoteConfigDefaults.saveCurrentData()
                if (task.isSuccessful) {
                    RemoteConfigManager2.fetchSucceeded = true
                    Logger.info("RemoteConfigMgr", "Fetch Successful.")
                    callback.invoke(str)
                } else {
                    Logger.debug("RemoteConfigMgr", "Fetch Failed(1).")
                    // On failure the callback gets null instead of the integrity key.
                    callback.invoke(null)
                }
            }
            // Same merge as kind 0, but it reports true or false; this is the kind fetchConfig
            // uses.
            1 -> {
                val configRef = primary as Ref.ObjectRef<*>
                val function = secondary as Function1<Boolean, *>
                val entries = RemoteConfigDefaults.defaults
                for (entry in entries) {
                    val client = configRef.element as RemoteConfigClient
                    val e = client.getString(entry.configKey)
                    val store = RemoteConfigManager2.editedKeysStore
                    if (store.containsKey(entry.configKey) || entry.isEdited) {
                        entry.isEdited = true
                        entry.value = store.decodeString(entry.configKey, null)
                    }
                    else {
                        entry.value = e
                    }
                }
                RemoteConfigDefaults.saveCurrentData()
                // fetchSucceeded is set only on success, and the early return keeps the false call
                // from also running.
                if (task.isSuccessful) {
                    RemoteConfigManager2.fetchSucceeded = true
                    Logger.info("RemoteConfigMgr", "Fetch Successful.")
                    function.invoke(true)
                    return
                }
                Logger.debug("RemoteConfigMgr", "Fetch Failed(1).")
                function.invoke(false)
            }
            else -> {
                // Any kind other than 0 or 1: primary is a ReviewManager, secondary an Activity,
                // and the task is a review-info request.
                val manager = primary as ReviewManager
                val activity = secondary as Activity
                if (task.isSuccessful) {
                    Logger.log("GoogleReviewHelper", "requestReviewFlow successful.")
                    // task.result is cast to ReviewInfo, which is valid only because this runs
                    // after isSuccessful is true.
                    val requestReviewFlow = manager.launchReviewFlow(activity, task.result as ReviewInfo)
                    requestReviewFlow.addOnCompleteListener { Logger.log("GoogleReviewHelper", "review flow completed.") }
                    return
                }
                // A failed request is only logged, and no review flow is shown.
                Logger.log("GoogleReviewHelper", "requestReviewFlow failed, " + task.exception)
                return
            }
        }
    }
}
