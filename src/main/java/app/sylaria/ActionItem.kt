/*
 * Mutable holder for one action entry's text, progress, icon, flags, tag and handlers; onClick has
 * the same (Context, Any?) shape as the share and MitaRix action objects.
 */
package app.sylaria

import android.content.Context

import androidx.annotation.DrawableRes

import kotlin.jvm.internal.Lambda

class ActionItem {
    var title: String? = null

    var summary: String? = null // Optional
    var progress = 100f

    var actionLabel: String? = null

    @DrawableRes
    var iconRes: Int = 2131231762

    var enabled: Boolean = true
    var visible: Boolean = false
    var hidden: Boolean = false
    var badged: Boolean = false

    var tag: String? = null
    var onClick: Function2<Context, Any?, Unit>? = null
    var sheet: Lambda<*>? = null
}
