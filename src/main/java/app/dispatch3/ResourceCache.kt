package app.dispatch3

import android.content.res.Resources
import androidx.core.content.res.ResourcesCompat

/** Colours by resource id, read without a theme on every API level. */
object ResourceCache {
    @JvmStatic
    fun getColor(resources: Resources, id: Int): Int = ResourcesCompat.getColor(resources, id, null)
}
