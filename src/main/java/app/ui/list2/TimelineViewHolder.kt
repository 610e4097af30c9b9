/*
 * Holds one timeline list row and binds its child views once, at construction, according to
 * viewType. Type 1 fills a header holder, 0 a notification holder, and 2 a footer holder. Exactly
 * one of the three is non-null for these types; any other viewType leaves all three null. Callers
 * must check which holder is set before using it.
 */
package app.ui.list2

import com.pelsavio.tmmspersonal.R

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.certificate.CertCheckCallback
import app.dispatch2.InstanceIdStore
import app.wifi.db.AlertViews

class TimelineViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

	/**
	 * The same view as itemView, exposed as a Java field.
	 */
	@JvmField
	val view: View = itemView
	/**
	 * Kept so that binding code can tell which of the three holders is populated.
	 */
	@JvmField
	val viewType: Int = viewType
	@JvmField
	var headerHolder: InstanceIdStore? = null
	@JvmField
	var notificationHolder: AlertViews? = null
	@JvmField
	var footerHolder: CertCheckCallback? = null

	/**
	 * The view lookups run here, so they happen only when a holder is created, not on every
	 * rebind. Each branch also sets the unused holders to null explicitly.
	 */
	init {
		if (viewType == 1) {
			val temp = InstanceIdStore()
			temp.value = itemView.findViewById(2131364272) // R.id.tv_time_header
			headerHolder = temp
			notificationHolder = null
			footerHolder = null
		} else if (viewType == 0) {
			headerHolder = null
			val temp = AlertViews()
			temp.rootLayout = itemView.findViewById(2131363484) // R.id.rl_item_root
			temp.icon = itemView.findViewById(2131362627) // R.id.img_notification_icon
			temp.title = itemView.findViewById(2131364116) // R.id.tv_notification_title
			temp.content = itemView.findViewById(2131364115) // R.id.tv_notification_content
			temp.time = itemView.findViewById(2131364271) // R.id.tv_time
			notificationHolder = temp
			footerHolder = null
		} else if (viewType == 2) {
			headerHolder = null
			notificationHolder = null
			// The footer wraps the whole item view instead of single child views.
			footerHolder = CertCheckCallback(itemView)
		}
	}
}
