/*
 * Stateless singleton click handler in ActionItem.onClick's shape: it opens the privacy scanner
 * entry with argument 0 and tracks the "facebook" click through the application context, ignoring
 * p2.
 */
package app.sylaria

import android.content.Context

import com.pelsavio.socialprivacyscanner.view.PrivacyScannerMainEntry
import com.pelsavio.tmmssuite.tracker.FireBaseTracker

import app.log.AppGlobals

import kotlin.jvm.internal.Lambda

object FacebookShareAction : Lambda<Unit>(2), Function2<Context, Any?, Unit> {
    override fun invoke(
        p1: Context,
        p2: Any?
    ) {
        val context = p1
        PrivacyScannerMainEntry.show(context, 0)
        FireBaseTracker.getInstance(AppGlobals.appContext)
            .trackMitaRixActionClick("facebook")
        return
    }

}
