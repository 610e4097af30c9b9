package app.defaultpolicy

import app.background.RemoteConfigManager2
import app.scanpolicy.ScanPolicy

/**
 * The scan policy that remote config supplies (keys pre_install_extra_rule2*). A missing or
 * unparsable version reads as 0.
 */
class DefaultScanPolicy : ScanPolicy {
    override fun version(): Int =
        RemoteConfigManager2.getValue("pre_install_extra_rule2_version")?.trim()?.toIntOrNull() ?: 0

    override fun rules(): String? = RemoteConfigManager2.getValue("pre_install_extra_rule2")

    override fun conditions(): String? = RemoteConfigManager2.getValue("pre_install_extra_rule2_condition")
}
