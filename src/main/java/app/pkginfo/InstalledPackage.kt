/*
 * Holds a single package name, exposed read-only as pkgName.
 */
package app.pkginfo

class InstalledPackage(val pkgName: String)
