/*
 * Wraps one package name string, exposed to Java as a public field.
 */
package app.packages

class AppPackage(@JvmField val packageName: String)
