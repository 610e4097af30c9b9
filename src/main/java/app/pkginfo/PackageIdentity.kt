/*
 * Wraps one package name in a read-only pkgName property.
 */
package app.pkginfo

class PackageIdentity(val pkgName: String)
