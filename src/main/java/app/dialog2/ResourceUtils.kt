package app.dialog2

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

/** Sizes of the system bars, read from the platform's resources and theme. */
object ResourceUtils {

    /** A dimension of the platform ("android") resources, in pixels, or 0 when it is not defined. */
    @JvmStatic
    fun getDimensionByName(resources: Resources, name: String): Int {
        val id = resources.getIdentifier(name, "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    @JvmStatic
    fun getResourceDimension(resources: Resources, name: String): Int = getDimensionByName(resources, name)

    @JvmStatic
    fun getStatusBarHeight(context: Context): Int = getDimensionByName(context.resources, "status_bar_height")

    /** The theme's action bar height, in pixels, or 0 when the theme sets none. */
    @JvmStatic
    fun getSystemInset(context: Context): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        } else {
            0
        }
    }
}
