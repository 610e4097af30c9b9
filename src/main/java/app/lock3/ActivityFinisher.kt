/*
 * Finishes the wrapped activity when a self-lock event names it, matching either its own
 * underscore-prefixed class key or one fixed package name.
 */
package app.lock3

import androidx.fragment.app.FragmentActivity
import app.lock2.SelfLockListener

class ActivityFinisher(
    val suffix: String?,
    val activity: FragmentActivity
) : SelfLockListener {

    override fun onSelfLock(pkgName: String) {
        // The key is "_" plus the canonical class name, plus "_" and the suffix when the suffix is
        // non-empty; for example, class com.x.Main with suffix "a" gives "_com.x.Main_a".
        if (pkgName.equals(
                if (suffix == null || suffix.length == 0) "_" + activity.javaClass.canonicalName
                else "_" + activity.javaClass.canonicalName + "_" + suffix
            ) || pkgName.equals("com.pelsavio.tmmspersonal")) {
            activity.finish()
        }
    }
}
