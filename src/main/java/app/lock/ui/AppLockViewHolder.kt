/*
 * Holds one grid cell's views, looked up once in bindView, and an icon size derived from the
 * context. AppLockGridModel.bindAppInfo reads all of them.
 */
package app.lock.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.log.Logger2
import com.airbnb.epoxy.EpoxyHolder

class AppLockViewHolder : EpoxyHolder() {
    /**
     * Stays 0 until bindView runs.
     */
    var iconSize = 0f
    lateinit var appIcon: ImageView
    lateinit var appName: TextView
    lateinit var lockIcon: ImageView
    lateinit var layoutView: View

    override fun bindView(itemView: View) {
        val context = itemView.context
        // Logger2.q's result for 70 is scaled by 0.7.
        iconSize = (Logger2.q(context, 70.0f) * 0.7f).toFloat()
        // R.id.iv_app_icon
        appIcon = itemView.findViewById<ImageView>(2131362717)
        // R.id.tv_app_name
        appName = itemView.findViewById<TextView>(2131363918)
        // R.id.iv_locked_mark
        lockIcon = itemView.findViewById<ImageView>(2131362754)
        // R.id.layout_item
        layoutView = itemView.findViewById<View>(2131362838)
    }
}
