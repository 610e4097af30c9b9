/*
 * Fetches Firebase Remote Config at most once per hour and installs the app's own entries from
 * RemoteConfigDefaults as defaults. Completion goes to a TaskDispatcher of kind 1. It merges the
 * fetched strings with any locally edited values from editedKeysStore, sets fetchSucceeded and
 * reports a Boolean to the caller. getValue reads only the in-memory RemoteConfigDefaults list, so
 * it returns merged values once a fetch has completed, and default values before that.
 */
package app.background

import app.debugtools.RemoteConfigInfo
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as RemoteConfigClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.Ref
import app.callbacks2.CallbackDispatcher
import com.pelsavio.tmmssuite.core.sys.Logger

abstract class RemoteConfigManager2 {
    companion object {
        /**
         * The shown code only sets this to true, from TaskDispatcher after a successful fetch.
         */
        @JvmField
        var fetchSucceeded: Boolean = false

        /**
         * Keyed by configKey; when a key is present here, the merge in TaskDispatcher keeps the
         * stored string instead of the fetched one.
         */
        @JvmField
        val editedKeysStore: MMKV = MMKV.mmkvWithID("remote_config_manager_edited_keys")

        @JvmField
        val cloudValueStore: MMKV = MMKV.mmkvWithID("remote_config_manager_edited_keys_cloud_value")

        /**
         * Fetches the remote config with a minimum fetch interval of 3600 seconds (1 hour).
         *
         * @param fetchConnectionTimeoutInSeconds applied to the fetch settings only when positive
         */
        @JvmStatic
        fun fetchConfig(fetchConnectionTimeoutInSeconds: Long, callback: Function1<Boolean, Unit>) {
            // The holder is passed to TaskDispatcher, which reads element when the fetch
            // completes. If getInstance throws, element stays null, every later call is skipped
            // through ?., and the callback is not invoked.
            val firebaseRemoteConfig = Ref.ObjectRef<RemoteConfigClient?>()
            try {
                firebaseRemoteConfig.element = RemoteConfigClient.getInstance()
            } catch (e: IllegalStateException) {
                Logger.warn("FirebaseRemoteConfig.getInstance exception")
            }
            val cacheExpiration: Long = 3600L // one hour
            val settings = FirebaseRemoteConfigSettings.Builder()

            settings.setMinimumFetchIntervalInSeconds(cacheExpiration)
            // Zero or negative values leave the library's fetch timeout in place.
            if (fetchConnectionTimeoutInSeconds > 0) {
                settings.setFetchTimeoutInSeconds(fetchConnectionTimeoutInSeconds)
            }
            val remoteConfigSettings = settings.build()
            // The settings task is not kept.
            firebaseRemoteConfig.element?.setConfigSettingsAsync(remoteConfigSettings)
            // associate maps configKey to value, so if two entries share a configKey the later one
            // wins.
            try {
                // the defaults are the app's own config entries
                firebaseRemoteConfig.element?.setDefaultsAsync(RemoteConfigDefaults.defaults.associate { it.configKey to it.value })
            } catch (e: Exception) {
                Logger.warn("FirebaseRemoteConfig setDefaultsAsync failed")
                e.printStackTrace()
            }

            // Kind 1 selects the branch that merges values and invokes the callback with true or
            // false.
            val onCompleteListener = TaskDispatcher(
                firebaseRemoteConfig,
                callback,
                1
            )
            val fetchTask = firebaseRemoteConfig.element?.fetch() as Task<Any?>?
            val addOnCompleteTask = fetchTask?.addOnCompleteListener(
                onCompleteListener
            )
            // The failure listener goes on the task returned by addOnCompleteListener, and the
            // same callback is handed to CallbackDispatcher with kind 5.
            addOnCompleteTask?.addOnFailureListener(CallbackDispatcher(callback, 5))
        }

        /**
         * Retrieves value from RemoteConfigManager's internal data store, not directly from
         * Firebase.
         */
        @JvmStatic
        fun getValue(key: String): String? {
            // Linear search taking the first entry whose configKey matches; returns null both when
            // no entry matches and when the entry's value is null.
            var result: String? = null
            var remoteKey: String? = null
            val keyList = RemoteConfigDefaults.defaults
            for (uiDataItem: RemoteConfigInfo in keyList) {
                if (uiDataItem.configKey == key) {
                    result = uiDataItem.value
                    remoteKey = uiDataItem.keyName
                    break
                }
            }
            Logger.debug("RemoteConfigMgr", "getValue: $remoteKey->$result")
            return result
        }
    }

}
