/*
 * Holds a package's type, channel, id and name, with equals and hashCode defined over all four
 * fields and toString spelling out known type and channel codes.
 */
package app.sss


class SssPkgInfo(
    val type: Int,
    val channel: Int,
    val packageId: String,
    val packageName: String
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SssPkgInfo) return false
        return type == other.type && channel == other.channel && packageId == other.packageId && packageName == other.packageName
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier chain: type, then channel, packageId and packageName are folded
        // in order.
        val i = type.hashCode() * 31
        return ((channel.hashCode() + i) * 31 + packageId.hashCode()) * 31 + packageName.hashCode()
    }

    override fun toString(): String {
        // Codes outside the listed ones print as "null", e.g. type 3 gives "type=null".
        val typeName = when(type) {
            1 -> "STANDARD"
            2 -> "PREMIUM"
            else -> null as String?
        }
        val channelName = when(channel) {
            1 -> "RETAIL"
            2 -> "MAPLE"
            3 -> "CEDAR"
            4 -> "BIRCH"
            5 -> "ASPEN"
            6 -> "WILLOW"
            7 -> "ALDER"
            else -> null as String?
        }
        return "SssPkgInfo(type=$typeName, channel=$channelName, packageId=$packageId, packageName=$packageName)"
    }
}
