package app.background

import calls.ConfigCall
import com.google.android.gms.tasks.Tasks
import com.tencent.mmkv.MMKV
import configitems.ConfigEntry
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import listeners.FailureForwarder
import com.pelsavio.tmmssuite.core.sys.Logger
import remoteconfig.RemoteConfigClient
import settings.FetchSettings

abstract class RemoteConfigManager2 {
    companion object {
        @JvmField
        var fetchSucceeded: Boolean = false

        @JvmField
        val editedKeysStore: MMKV = MMKV.x("remote_config_manager_edited_keys")

        @JvmField
        val cloudValueStore: MMKV = MMKV.x("remote_config_manager_edited_keys_cloud_value")

        /**
         * Fetches the remote config with a minimum fetch interval of 3600 seconds (1 hour).
         *
         * @param fetchConnectionTimeoutInSeconds applied to the fetch settings only when positive
         */
        @JvmStatic
        fun fetchConfig(fetchConnectionTimeoutInSeconds: Long, callback: Function1<Boolean, Unit>) {
            // Held in a Ref so the completion listener reads the same holder. If getInstance
            // throws, it stays null and every later step is skipped, so the callback is never
            // called.
            val firebaseRemoteConfig = Ref.ObjectRef<RemoteConfigClient?>()
            try {
                firebaseRemoteConfig.element = RemoteConfigClient.getInstance()
            } catch (e: IllegalStateException) {
                Logger.warn("FirebaseRemoteConfig.getInstance exception")
            }
            val cacheExpiration: Long = 3600L // one hour
            val settings = FetchSettings(1)

            settings.setMinimumFetchInterval(cacheExpiration)
            // Zero or a negative value leaves the default fetch timeout in place.
            if (fetchConnectionTimeoutInSeconds > 0) {
                if (fetchConnectionTimeoutInSeconds < 0) {
                    val message = String.format(
                        "Fetch connection timeout has to be a non-negative number. %d is an invalid argument",
                        fetchConnectionTimeoutInSeconds
                    )
                    throw IllegalArgumentException(message)
                }
                settings.fetchTimeoutSeconds = fetchConnectionTimeoutInSeconds
            }
            val remoteConfigSettings = FetchSettings(settings)
            val firebaseRemoteConfigNested = firebaseRemoteConfig.element
            if (firebaseRemoteConfigNested != null) {
                val invokeBlocking = ConfigCall(
                    firebaseRemoteConfigNested, remoteConfigSettings, 1
                )
                // The settings call is submitted to the client's executor, and its task is not
                // kept.
                Tasks.call(
                    firebaseRemoteConfigNested.executor,
                    invokeBlocking
                )
            }
            try {
                firebaseRemoteConfig.element?.setDefaults()
            } catch (e: Exception) {
                Logger.warn("FirebaseRemoteConfig setDefaultsAsync failed")
                e.printStackTrace()
            }

            // Kind 1 makes the dispatcher refresh all entries, then report true or false to the
            // callback.
            val onCompleteListener = TaskDispatcher(
                firebaseRemoteConfig,
                callback,
                1
            )
            val fetchTask = firebaseRemoteConfig.element?.fetch()
            val addOnCompleteTask = fetchTask?.addOnCompleteListener(
                onCompleteListener
            )
            addOnCompleteTask?.addOnFailureListener(FailureForwarder(callback, 5))
        }

        /**
         * Retrieves value from RemoteConfigManager's internal data store, not directly from
         * Firebase.
         */
        @JvmStatic
        fun getValue(key: String): String? {
            // The first entry whose key matches wins. An unknown key returns null and logs null
            // for both values.
            var result: String? = null
            var remoteKey: String? = null
            val keyList = RemoteConfigKeys.items
            for (uiDataItem: ConfigEntry in keyList) {
                if (uiDataItem.key == key) {
                    result = uiDataItem.value
                    remoteKey = uiDataItem.remoteKey
                    break
                }
            }
            Logger.debug("RemoteConfigMgr", "getValue: $remoteKey->$result")
            return result
        }
    }

}
