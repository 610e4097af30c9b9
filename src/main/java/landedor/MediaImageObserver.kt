/*
 * Registers a CursorChangeObserver, built with the producer scope and a main-looper Handler, on
 * the external images URI and its descendants. It then suspends until the channel closes and
 * unregisters the observer.
 */
package landedor

import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import app.cursor.CursorChangeObserver
import app.log.AppGlobals
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class MediaImageObserver {
    suspend fun ProducerScope<Unit>.observeMediaImages() {
        val handler = Handler(Looper.getMainLooper())
        val observer = CursorChangeObserver(this, handler)

        // If appContext or its contentResolver is null, nothing is registered, but the function
        // still suspends in awaitClose.
        AppGlobals.appContext?.contentResolver?.let {
            it.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                true,
                observer
            )
        }
        // release the observer once the channel is closed
        awaitClose {
            AppGlobals.appContext?.contentResolver?.unregisterContentObserver(observer)
        }
    }
}
