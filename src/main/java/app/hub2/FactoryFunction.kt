/*
 * Supplies a new ScanAlertFragment each time it is invoked.
 */
package app.hub2

import app.preinstall.ScanAlertFragment

internal object FactoryFunction : () -> ScanAlertFragment {
    override fun invoke(): ScanAlertFragment {
        return ScanAlertFragment()
    }
}
