package app.scan.ui

/** Kotlin callers copy a [UiState] with named values; every value left out is kept. */
fun UiState.copy(
    protectionLevel: Int = this.protectionLevel,
    isRealtimeScanOn: Boolean = this.isRealtimeScanOn,
    isPreInstallScanOn: Boolean = this.isPreInstallScanOn,
    realtimeScanCountLast30Days: Int = this.realtimeScanCountLast30Days,
    isAppPrivacyScanOn: Boolean = this.isAppPrivacyScanOn,
    isStorageScanOn: Boolean = this.isStorageScanOn,
    sdCardScanOption: Int = this.sdCardScanOption,
    isExpired: Boolean = this.isExpired,
    trustAppsCount: Int = this.trustAppsCount,
    launchEvent: Int = this.launchEvent,
    isPUACleanerOn: Boolean = this.isPUACleanerOn,
): UiState = UiState(
    protectionLevel, isRealtimeScanOn, isPreInstallScanOn, realtimeScanCountLast30Days, isAppPrivacyScanOn,
    isStorageScanOn, sdCardScanOption, isExpired, trustAppsCount, launchEvent, isPUACleanerOn
)
