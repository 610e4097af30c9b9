/*
 * Renders one app entry in a grid cell from a map: bindAppInfo reads the icon, name and check
 * state, turns the icon into a square bitmap, picks the lock marker image and sets a debounced
 * click listener. equals, hashCode and toString include appInfo, so Epoxy's diffing treats an
 * entry with a changed map as a changed model. The pre- and post-bind hooks compare the model
 * against the state recorded when it was added to the controller.
 */
package app.lock.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import app.guide.listener.DebouncedClickListener
import android.view.ViewParent
import com.airbnb.epoxy.EpoxyController
import com.airbnb.epoxy.EpoxyModel
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.airbnb.epoxy.EpoxyViewHolder
import com.airbnb.epoxy.GeneratedModel
import com.pelsavio.tmmssuite.consumer.main.ui.FooterClickListener

class AppLockGridModel : EpoxyModelWithHolder<AppLockViewHolder>(), GeneratedModel<AppLockViewHolder> {
    /**
     * Keys read when binding: "icon" (Drawable), "app_name", "app_check_state" (Int). It must be
     * set before binding, or checkNotNull throws.
     */
    var appInfo: HashMap<String, Any?>? = null

    override fun getDefaultLayout(): Int {
        return 2131558773
    }

    override fun addTo(controller: EpoxyController) {
        super.addTo(controller)
        // Records the model's state when it is added, giving the pre- and post-bind validations a
        // baseline.
        addWithDebugValidation(controller)
    }

    override fun createNewHolder(parent: ViewParent): AppLockViewHolder {
        return AppLockViewHolder()
    }

    override fun bind(holder: AppLockViewHolder) {
        bindAppInfo(holder)
    }

    override fun bind(holder: AppLockViewHolder, payloads: List<Any>) {
        // Payloads are ignored and every partial update rebinds the whole cell.
        bindAppInfo(holder)
    }

    override fun id(id: Long): EpoxyModel<AppLockViewHolder> {
        super.id(id)
        return this
    }

    override fun handlePreBind(holder: EpoxyViewHolder, model: AppLockViewHolder, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position)
    }

    override fun handlePostBind(model: AppLockViewHolder, position: Int) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position)
    }

    override fun unbind(holder: AppLockViewHolder) {
        // Nothing to release when the holder is unbound.
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        if (other !is AppLockGridModel || !super.equals(other)) {
            return false
        }
        // Two models are equal when both maps are null or the maps compare equal.
        return !(if (appInfo == null) other.appInfo != null else appInfo != other.appInfo)
    }

    override fun hashCode(): Int = (super.hashCode() * 28629151 + if (appInfo != null) appInfo.hashCode() else 0)

    override fun toString(): String = "AppLockGridModel_{appInfo=$appInfo}${super.toString()}"

    fun bindAppInfo(holder: AppLockViewHolder) {
        val information = checkNotNull(appInfo)
        // The holder's size is 0 until bindView runs, and 0 falls back to 200 px.
        val iconSize = holder.iconSize.let { if (it > 0.0f) it else 200f }.toInt()
        val drawable = information["icon"] as Drawable
        // Drawables without a positive intrinsic width and height get a 1x1 bitmap to draw into.
        var bitmap: Bitmap? = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
            Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        } else {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        val bitmapDrawable = drawable as? BitmapDrawable
        // A BitmapDrawable's own bitmap is reused directly. Any other drawable is drawn onto the
        // new bitmap at full bounds.
        if (bitmapDrawable?.bitmap != null) {
            bitmap = bitmapDrawable.bitmap
        } else if (bitmap != null) {
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
        } else {
            bitmap = null
        }

        if (bitmap != null) {
            // Scaled to an iconSize square without filtering. For example, a 192x192 icon with
            // iconSize 200 becomes 200x200.
            holder.appIcon.setImageBitmap(
                Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false)
            )
        } else {
            holder.appIcon.setImageBitmap(null)
        }

        holder.appName.text = information["app_name"] as String
        val state = information["app_check_state"] as Int
        // State 1 is the locked state set by AppLockViewModel, and any other value shows the
        // second image.
        holder.lockIcon.setImageResource(if (state == 1) 2131230982 else 2131230981)
        // The listener gets the map and the state captured at bind time.
        @Suppress("UNCHECKED_CAST")
        holder.layoutView.setOnClickListener(DebouncedClickListener(FooterClickListener(information as HashMap<String, Any>, state)))
    }
}
