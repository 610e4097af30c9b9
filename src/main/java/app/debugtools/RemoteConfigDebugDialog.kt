/*
 * Holds and shows the single remote-config debug dialog, built around a RemoteConfigDebugMenuView.
 * The first access to this object runs init, which subscribes DismissDialogAction to
 * ChildClickListener events, so any such event closes the open dialog. The dialog reference is
 * cleared either by that subscriber or by the dialog's own dismiss listener.
 */
package app.debugtools


import app.crash.ChildClickListener
import uninstall.CancelAction
import android.content.Context
import com.pelsavio.tmmssuite.debug.RemoteConfigDebugMenuView
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

object RemoteConfigDebugDialog {
    var dialog: AlertDialog? = null
    /**
     * The job is passed to the EventBus subscription in init.
     */
    val job: CompletableJob = Job()

    @JvmStatic
    fun show(context: Context) {
        val builder = AlertDialog.Builder(context)
        val view = RemoteConfigDebugMenuView(context)
        builder.setTitle(null as CharSequence?)
        builder.setView(view)
        builder.setOnCancelListener(CancelAction(view, 1))
        // Clearing the reference on dismiss keeps it from pointing at a closed dialog, whichever
        // way the dialog was closed.
        builder.setOnDismissListener { dialog = null }
        val itemDialog = builder.create()
        // A second show() overwrites the reference, so only the newest dialog can be closed
        // through this object.
        dialog = itemDialog
        itemDialog?.show()
    }

    init {
        EventBus.subscribe(EventBusHolder.scope(), job, null, 
            ChildClickListener::class.java, DismissDialogAction.instance, 2)
    }
}
