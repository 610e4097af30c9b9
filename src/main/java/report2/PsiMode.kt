package report2

/**
 * Classification of the monitored and VPN-supported packages that ReportUIDataContainer fills
 * once (loaded) and reads while it counts WTP scans and URLs. Each bucket is kept twice, as a
 * list in insertion order and as a set for lookups.
 */
object PsiMode {
    @JvmField var loaded = false
    @JvmField val enabledApps = ArrayList<String>()
    @JvmField val excludedApps = ArrayList<String>()
    @JvmField val pkgInList = ArrayList<String>()
    @JvmField val inListSet = HashSet<String>()
    @JvmField val whitelisted = ArrayList<String>()
    @JvmField val whitelistedSet = HashSet<String>()
    @JvmField val socialAppsCandidates = ArrayList<String>()
    @JvmField val socialSet = HashSet<String>()
    @JvmField val otherApps = ArrayList<String>()
    @JvmField val otherSet = HashSet<String>()
}
