package app.integrity

import app.background.TaskDispatcher
import app.callbacks2.CallbackDispatcher
import zip.FetchSettingsBuilder
import app.log.AppLog
import app.login.listeners.WelcomeActionCallback
import app.remoteconfig.RemoteConfigClient
import app.tasks.FetchTask
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Tasks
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
        val response = result as IntegrityTokenResponse
        val callback = WelcomeActionCallback(this, response, 1)
        // Stays null if getInstance throws, and every later step checks for null.
        val remoteConfigRef = Ref.ObjectRef<RemoteConfigClient?>()

        try {
            remoteConfigRef.element = RemoteConfigClient.getInstance()
        } catch (unused: IllegalStateException) {
            AppLog.logError("FirebaseRemoteConfig.getInstance exception")
        }

        val builder = FetchSettingsBuilder(1)
        // 3600 seconds is one hour.
        builder.setFetchIntervalSeconds(3600L)
        val settings = FetchSettingsBuilder(builder)

        val client = remoteConfigRef.element
        if (client != null) {
            // Runs on the client's own executor.
            Tasks.call(client.executor, FetchTask(client, settings, 1))
        }

        remoteConfigRef.element?.initialize()

        // Completion and failure both reach the callback built from the token response.
        remoteConfigRef.element?.fetch()
            ?.addOnCompleteListener(TaskDispatcher(remoteConfigRef, callback, 0))
            ?.addOnFailureListener(CallbackDispatcher(callback, 4))
    }
}
