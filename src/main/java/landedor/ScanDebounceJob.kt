/*
 * Turns MediaStore image change notifications into a flow of URIs and hands them, debounced, to
 * ScanEventCollector with kind 0, which runs the screenshot handling on this JobState.
 */
package landedor

import android.database.ContentObserver
import android.net.Uri
import android.provider.MediaStore
import app.log.AppGlobals
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.debounce

/**
 * Watches image content changes and hands each one, debounced, to the screenshot handling.
 */
public suspend fun JobState.runScanDebounceJob() {
        // debounce(500L) keeps only the last URI after 500 ms without a new change. For example,
        // changes at 0, 200 and 400 ms emit just the third URI, at 900 ms.
        channelFlow<Uri> {
            val resolver = AppGlobals.appContext!!.contentResolver
            val observer = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    if (uri != null) {
                        trySend(uri)
                    }
                }
            }
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
            // awaitClose keeps the flow open until collection is cancelled, and only then
            // unregisters the observer.
            awaitClose { resolver.unregisterContentObserver(observer) }
        }.debounce(500L).collect(
            ScanEventCollector(this, 0)
        )
}
