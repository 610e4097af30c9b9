/*
 * Closes the remote-config debug dialog, if one is open, and clears its reference. The event
 * argument is ignored, and one shared instance is used as the subscriber.
 */
package app.debugtools


import app.crash.ChildClickListener
class DismissDialogAction : (ChildClickListener) -> Unit {
    companion object {
        val instance = DismissDialogAction()
    }

    override fun invoke(it: ChildClickListener) {
        RemoteConfigDebugDialog.dialog?.dismiss()
        RemoteConfigDebugDialog.dialog = null 
    }
}
