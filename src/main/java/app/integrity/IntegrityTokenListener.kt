/*
 * Starts a Firebase Remote Config fetch after Play Integrity returns a token. The response and
 * this listener go into a WelcomeActionCallback. Completion of the fetch goes to TaskDispatcher
 * together with the shared instance ref, and failure goes to CallbackDispatcher with kind 4. If
 * getInstance throws, the ref stays null, no fetch starts, and neither dispatcher is called.
 */
package app.integrity

import app.background.TaskDispatcher
import app.callbacks2.CallbackDispatcher
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.log.AppLog
import app.login.listeners.WelcomeActionCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig as RemoteConfigClient
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityTokenResponse
import kotlin.jvm.internal.Ref

/**
 * Fetches remote config once a Play Integrity token response arrives.
 */
class IntegrityTokenListener(val remoteConfig: IntegrityHelper) : OnSuccessListener<Any> {

	/**
     * Called after Play Integrity returns a token response.
     */
    override fun onSuccess(result: Any) {
        // Any other result type fails here with ClassCastException.
        val response = result as IntegrityTokenResponse
        val callback = WelcomeActionCallback(this, response, 1)
        // A shared holder, so TaskDispatcher reads the same instance that started the fetch.
        val remoteConfigRef = Ref.ObjectRef<RemoteConfigClient?>()

        try {
            remoteConfigRef.element = RemoteConfigClient.getInstance()
        } catch (unused: IllegalStateException) {
            AppLog.logError("FirebaseRemoteConfig.getInstance exception")
        }

        // 3600 seconds is one hour; fetched values younger than that can be served from cache.
        val settings = FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build()
        remoteConfigRef.element?.setConfigSettingsAsync(settings)

        (remoteConfigRef.element?.fetch() as Task<Any?>?)
            ?.addOnCompleteListener(TaskDispatcher(remoteConfigRef, callback, 0))
            ?.addOnFailureListener(CallbackDispatcher(callback, 4))
    }
}
