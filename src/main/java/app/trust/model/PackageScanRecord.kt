/*
 * Carries a package's scan data with a nullable name, URL and reputation detail; toString leaves
 * out the name.
 */
package app.trust.model

import reputation.ReputationDetail

class PackageScanRecord(
    val name: String?,
    val packageName: String,
    val url: String?,
    val entry: ReputationDetail?
) {
    override fun toString(): String {
        return "pkgName: " + this.packageName + ", url: " + this.url + ", entry: [" + this.entry + "]"
    }
}
