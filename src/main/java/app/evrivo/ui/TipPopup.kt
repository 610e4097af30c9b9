/*
 * Builds one of two unrelated objects that share the same fields. The first constructor inflates a
 * tip layout, shows the down arrow, measures the view and wraps it in a TipPopupWindow sized to
 * either its measured width or the screen width. When fullWidth is set it also restyles the tip,
 * and in both cases it wires the close icon. The second constructor keeps the views of a list row
 * and wires the row's edit, cancel and confirm buttons to listeners that receive this object.
 * disable() and enable() then toggle those buttons and detach or restore the adapter's listener.
 */
package app.evrivo.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.TaggedHolder
import app.guide.listener.DebouncedClickListener
import app.log.AppGlobals
import popup.TipCallback
import popup.TipPopupWindow
import app.util.AppUtils
import com.pelsavio.tmmssuite.consumer.main.ui.ClickAction
import ui.callbacks.OnDismissListener

class TipPopup {
    val anchor: View
    /**
     * Holds the tip string in the tip form and the RecyclerView in the row form; in the tip form
     * target holds the dismiss listener and callback the popup listener.
     */
    val tipText: Any?
    val target: Any?
    val callback: Any?
    val tipView: View
    val arrowDownView: ImageView
    val arrowUpView: ImageView
    val tipTextView: TextView
    /**
     * The close view in the tip form, or the fragment passed to the row form.
     */
    val owner: Any?
    val popupWindow: Any?

    constructor(
        anchor: View,
        tip: String,
        gravity: Int,
        handler: Handler?,
        dismissListener: OnDismissListener?,
        popupListener: TipCallback?,
        fullWidth: Boolean
    ) {
        this.anchor = anchor
        tipText = tip
        target = dismissListener
        callback = popupListener
        // AppGlobals.appContext must already be set; the !! throws otherwise.
        val context: Context = AppGlobals.appContext!!
        val inflater = LayoutInflater.from(context)
        // R.layout.tip_popup
        tipView = inflater.inflate(2131558910, null)
        // R.id.img_arrow_down
        arrowDownView = tipView.findViewById(2131362573)
        // R.id.img_arrow_up
        arrowUpView = tipView.findViewById(2131362577)
        // R.id.tv_tip
        tipTextView = tipView.findViewById(2131364273)
        // R.id.tip_close
        owner = tipView.findViewById<View>(2131363842)
        // The down arrow is shown and the up arrow hidden, and this constructor never switches
        // them.
        arrowUpView.visibility = View.GONE
        arrowDownView.visibility = View.VISIBLE
        // measure(0, 0) passes UNSPECIFIED for both dimensions, so measuredWidth is the width the
        // content wants, not limited by any parent.
        tipView.measure(0, 0)
        // Use the measured width unless it exceeds the screen or full width is requested
        popupWindow = if (tipView.measuredWidth <= AppUtils.getScreenWidth(context) && !fullWidth) {
            TipPopupWindow(anchor, tipView, gravity, tipView.measuredWidth)
        } else {
            // For example, on a 1080 px screen a tip that measures 300 px gets a 300 px window,
            // while a tip built with fullWidth, or one that measures 1200 px, gets a 1080 px
            // window.
            TipPopupWindow(anchor, tipView, gravity, AppUtils.getScreenWidth(context))
        }
        if (fullWidth) {
            // R.id.tip_container
            val container = tipView.findViewById<View>(2131363843) as ViewGroup
            container.setPadding(0, 0, AppUtils.dpToPx(AppGlobals.appContext, 18.0f), 0)
            tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f)
            val params = tipTextView.layoutParams as ViewGroup.MarginLayoutParams
            // leftMargin and marginStart both get the same 14 dp, so the margin holds whether or
            // not start margins are resolved.
            params.leftMargin = AppUtils.dpToPx(AppGlobals.appContext, 14.0f)
            params.marginStart = AppUtils.dpToPx(AppGlobals.appContext, 14.0f)
            params.topMargin = AppUtils.dpToPx(AppGlobals.appContext, 5.0f)
            // Assigning layoutParams again makes the view request a new layout with the changed
            // margins.
            tipTextView.layoutParams = params
            tipTextView.setPadding(0, 0, 0, AppUtils.dpToPx(AppGlobals.appContext, 15.0f))
            // The cast requires the close view's parent to be a RelativeLayout, and addRule below
            // relies on that type.
            val closeParams = (owner as View).layoutParams as RelativeLayout.LayoutParams
            closeParams.width = AppUtils.dpToPx(AppGlobals.appContext, 36.0f)
            closeParams.height = AppUtils.dpToPx(AppGlobals.appContext, 44.0f)
            (owner as View).setPadding(0, 0, 0, AppUtils.dpToPx(AppGlobals.appContext, 8.0f))
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL)
            (owner as View).layoutParams = closeParams
        }
        (popupWindow as PopupWindow).setBackgroundDrawable(ColorDrawable(0))
        // This is the same view that is stored in owner; its clicks go through
        // DebouncedClickListener, wrapping a ClickAction that receives this popup.
        tipView.findViewById<ImageView>(2131363842).setOnClickListener(DebouncedClickListener(ClickAction(this, 18)))
    }

    /**
     * In the row form, popupWindow holds the edit button, arrowDownView and arrowUpView hold
     * cancel and confirm, target holds the list adapter and callback holds its listener.
     * disable() and enable() cast on that layout, so they only work on objects built here.
     */
    constructor(
        owner: EvriVoLauncherFragment,
        position: Int,
        itemView: View,
        recyclerView: RecyclerView,
        editHandler: AppListAdapter2,
        holder: TaggedHolder?,
        titleView: TextView,
        editButton: TextView,
        cancelButton: ImageView,
        confirmButton: ImageView
    ) {
        this.owner = owner
        anchor = itemView
        // In this form tipText holds the RecyclerView, not text.
        tipText = recyclerView
        target = editHandler
        callback = holder
        tipTextView = titleView
        popupWindow = editButton
        arrowDownView = cancelButton
        arrowUpView = confirmButton
        // In this form tipView is a TextView found inside the row, not an inflated layout.
        tipView = itemView.findViewById<TextView>(2131364214)
        // Every listener receives this object, and the edit and confirm listeners also receive the
        // row position.
        editButton.setOnClickListener(EnterEditClickListener(this, position))
        cancelButton.setOnClickListener(ExitEditClickListener(this))
        confirmButton.setOnClickListener(ConfirmEditClickListener(this, position))
    }

    /**
     * Clears the adapter's listener, which enable() later restores from callback, so callback must
     * still hold the holder given to the row constructor.
     */
    fun disable() {
        (popupWindow as TextView).isEnabled = false
        arrowDownView.isEnabled = false
        arrowUpView.isEnabled = false
        (target as AppListAdapter2).listener = null
    }

    fun enable() {
        (popupWindow as TextView).isEnabled = true
        arrowDownView.isEnabled = true
        arrowUpView.isEnabled = true
        (target as AppListAdapter2).listener = callback as TaggedHolder?
    }
}
