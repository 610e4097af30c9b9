package app.scan.ui

/**
 * Marks the activity that hosts the scanner settings tab (ThreatScannerMain); ScanSettingsFragment2
 * keeps its host under this type.
 */
interface SettingsChangedListener
