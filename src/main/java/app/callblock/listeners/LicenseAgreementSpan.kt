/*
 * Provides a clickable text span that opens the CallBlock license agreement page built by
 * SecurityHelper. It uses the application context, so it needs no activity, and it draws without
 * the default underline.
 */
package app.callblock.listeners

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.guard.SecurityHelper
import app.log.AppGlobals
import app.util.AppUtils

class LicenseAgreementSpan : ClickableSpan() {
    override fun onClick(view: View) {
        val ctx = AppGlobals.appContext
        AppUtils.openUrl(ctx, SecurityHelper.buildMoreDetailUrl(ctx, "CallBlock", "LicenseAgreement"))
    }

    override fun updateDrawState(paint: TextPaint) {
        super.updateDrawState(paint)
        paint.isUnderlineText = false
    }
}
