/*
 * Applies a lock mode for one package to each pending owner callback. For the settings package
 * with any mode other than 1, it changes no state and instead shows a dialog with a go-to-enable
 * button and a cancel button. For every other case it sets the lock state on each owner's host.
 * Locking this app itself with mode 1 also sets lock state 2 in the lock3 manager.
 */
package app.lock2


import app.lock.ui.OwnerHolder
import com.pelsavio.tmmspersonal.R
import androidx.fragment.app.Fragment
import app.debugtools.DialogClickListener
import app.dialog2.DialogBuilder
import app.lock3.AppLockManager
import app.dialog.DialogButtonListener

class AppLockApplier(
    private val pkgName: String,
    private val mode: Int,
    private val appInfo: HashMap<String, Any?>,
) {
    fun apply() {
        // Loops over a copied list so the callbacks can change during the loop; an entry that is
        // not an OwnerHolder throws when it is reached.
        for (owner in AppLockCallbacks.pendingCallbacks.toList() as List<OwnerHolder>) {
            val viewModel = owner.host
            if (pkgName == "com.android.settings" && mode != 1) {
                val frag: Fragment? = viewModel.page
                // No dialog appears when the host has no page fragment.
                if (frag != null) {
                    DialogBuilder(frag.activity).run {
                        setMessage(R.string.access_protection_permission_tips)
                        setNegativeButton(R.string.go_to_enable, DialogClickListener(frag, appInfo, 4))
                        setPositiveButton(R.string.cancel, DialogButtonListener(12))
                        create().show()
                    }
                }
            } else {
                viewModel.setAppLockState(pkgName, mode, appInfo, true)
                if (mode == 1 && pkgName == "com.pelsavio.tmmspersonal") {
                    AppLockManager.setLockState(2, "com.pelsavio.tmmspersonal")
                }
            }
        }
    }
}
