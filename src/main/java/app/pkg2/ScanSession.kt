package app.pkg2

import security.scan.VirusScanResult

/**
 * One install-time scan of a package: the result the scanner gave for it. ActionCallback kind 3
 * hands it on, and InsertCalmeRixHistoryAction records it as a "Safe Install" history row.
 */
class ScanSession(@JvmField val virusScanResult: VirusScanResult)
