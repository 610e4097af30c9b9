/*
 * Pairs a reputation detail with a package name, a URL and a flag for whether it needs reporting;
 * toString prints all four.
 */
package app.trust.model

import reputation.ReputationDetail

class PackageReportEntry(
    val entry: ReputationDetail,
    val packageName: String,
    val url: String,
    val needReport: Boolean
) {
    override fun toString(): String {
        return "pkgName: " + this.packageName + ", url: " + this.url + ", entry: [" + this.entry + "], needReport: [" + this.needReport + "]"
    }
}
