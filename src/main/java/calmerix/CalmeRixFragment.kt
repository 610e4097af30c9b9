/*
 * Base fragment for hosts that implement SafeInstaller; it declares callbacks for an install's
 * scan result, cancellation, permission check and failure.
 */
package calmerix

import androidx.fragment.app.Fragment
import com.pelsavio.tmmssuite.antimalware.ui.calmerix.SafeInstaller
import security.scan.VirusScanResult

abstract class CalmeRixFragment : Fragment() {
    /**
     * Casts the host activity on each read; it throws when detached or when the host is not a
     * SafeInstaller.
     */
    val safeInstaller: SafeInstaller
        get() = activity as SafeInstaller

    abstract fun onInstallResult(result: VirusScanResult?, path: String?, packageName: String?)
    abstract fun onInstallCancelled()
    abstract fun isInstallAllowed(): Boolean
    abstract fun onInstallFailed(reason: String?)
}
