/*
 * Holds a single package name as an immutable value.
 */
package app.pkg2

class PackageInfo2(val pkgName: String)
