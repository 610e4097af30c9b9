/*
 * Wraps a package name; toString prints it after a "pkgName: " prefix.
 */
package app.trust.model

class PackageKey(val packageName: String) {
    override fun toString(): String {
        return "pkgName: " + this.packageName
    }
}
