/*
 * Immutable snapshot of eleven scan-settings values: protection level, which scans are on, the SD
 * card option, expiry, the trusted-app count, a launch event and the PUA cleaner switch. copy
 * builds a changed snapshot from a field mask. equals, hashCode and toString each cover all eleven
 * fields, so snapshots with the same values compare equal and hash alike.
 */
package app.scan.ui;

import enums.ConstraintAnchorType;
import app.text2.EnumMappers;

public final class UiState {
    public final int protectionLevel;
    public final boolean isRealtimeScanOn;
    public final boolean isPreInstallScanOn;
    public final int realtimeScanCountLast30Days;
    public final boolean isAppPrivacyScanOn;
    public final boolean isStorageScanOn;
    /**
     * Only 1 and 2 have names in toString (ALL_FILES and ONLY_APKS); any other value prints as
     * null.
     */
    public final int sdCardScanOption;
    public final boolean isExpired;
    public final int trustAppsCount;
    /**
     * 0 is treated specially: hashCode adds 0 for it without calling ConstraintAnchorType, and
     * toString prints null for 0 or any value outside 1 to 7.
     */
    public final int launchEvent;
    public final boolean isPUACleanerOn;

    public UiState(int protectionLevel, boolean isRealtimeScanOn, boolean isPreInstallScanOn, int realtimeScanCountLast30Days, boolean isAppPrivacyScanOn, boolean isStorageScanOn, int sdCardScanOption, boolean isExpired, int trustAppsCount, int launchEvent, boolean isPUACleanerOn) {
        this.protectionLevel = protectionLevel;
        this.isRealtimeScanOn = isRealtimeScanOn;
        this.isPreInstallScanOn = isPreInstallScanOn;
        this.realtimeScanCountLast30Days = realtimeScanCountLast30Days;
        this.isAppPrivacyScanOn = isAppPrivacyScanOn;
        this.isStorageScanOn = isStorageScanOn;
        this.sdCardScanOption = sdCardScanOption;
        this.isExpired = isExpired;
        this.trustAppsCount = trustAppsCount;
        this.launchEvent = launchEvent;
        this.isPUACleanerOn = isPUACleanerOn;
    }

    // Each set bit of the mask keeps the matching field of uiState instead of the given value.
    public static UiState copy(UiState uiState, int i, boolean z, boolean z2, int i2, boolean z3, boolean z4, int i3, boolean z5, int i4, int i5, boolean z6, int i6) {
        // The bits from 1 to 1024 follow constructor order. To change only isExpired, pass mask
        // 2047 minus 128, which is 1919. Every other bit is then set, so the other ten fields come
        // from uiState and the values passed for them are ignored.
        return new UiState((i6 & 1) != 0 ? uiState.protectionLevel : i, (i6 & 2) != 0 ? uiState.isRealtimeScanOn : z, (i6 & 4) != 0 ? uiState.isPreInstallScanOn : z2, (i6 & 8) != 0 ? uiState.realtimeScanCountLast30Days : i2, (i6 & 16) != 0 ? uiState.isAppPrivacyScanOn : z3, (i6 & 32) != 0 ? uiState.isStorageScanOn : z4, (i6 & 64) != 0 ? uiState.sdCardScanOption : i3, (i6 & 128) != 0 ? uiState.isExpired : z5, (i6 & 256) != 0 ? uiState.trustAppsCount : i4, (i6 & 512) != 0 ? uiState.launchEvent : i5, (i6 & 1024) != 0 ? uiState.isPUACleanerOn : z6);
    }

    public final boolean equals(Object other) {
        // The same reference returns true, and anything that is not a UiState, null included,
        // returns false. Otherwise all eleven fields must match.
        if (this != other) {
            if (other instanceof UiState) {
                UiState uiState = (UiState) other;
                return this.protectionLevel == uiState.protectionLevel && this.isRealtimeScanOn == uiState.isRealtimeScanOn && this.isPreInstallScanOn == uiState.isPreInstallScanOn && this.realtimeScanCountLast30Days == uiState.realtimeScanCountLast30Days && this.isAppPrivacyScanOn == uiState.isAppPrivacyScanOn && this.isStorageScanOn == uiState.isStorageScanOn && this.sdCardScanOption == uiState.sdCardScanOption && this.isExpired == uiState.isExpired && this.trustAppsCount == uiState.trustAppsCount && this.launchEvent == uiState.launchEvent && this.isPUACleanerOn == uiState.isPUACleanerOn;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Multiply-by-31 chain over all fields in constructor order, with booleans counting as 1
        // or 0. protectionLevel and sdCardScanOption always go through
        // ConstraintAnchorType.ordinal, and launchEvent does too unless it is 0.
        int d = ConstraintAnchorType.ordinal(this.protectionLevel) * 31;
        // i starts at 1 and is set to 0 below when isPUACleanerOn is false, giving the last term.
        int i = 1;
        int i2 = (d + (this.isRealtimeScanOn ? 1 : 0)) * 31;
        int i3 = this.isPreInstallScanOn ? 1 : 0;
        int i4 = (((i2 + i3) * 31) + this.realtimeScanCountLast30Days) * 31;
        int i5 = this.isAppPrivacyScanOn ? 1 : 0;
        int i6 = (i4 + i5) * 31;
        int i7 = this.isStorageScanOn ? 1 : 0;
        int d2 = (ConstraintAnchorType.ordinal(this.sdCardScanOption) + ((i6 + i7) * 31)) * 31;
        int i8 = this.isExpired ? 1 : 0;
        int i9 = (((d2 + i8) * 31) + this.trustAppsCount) * 31;
        int i10 = this.launchEvent;
        int d3 = (i9 + (i10 == 0 ? 0 : ConstraintAnchorType.ordinal(i10))) * 31;
        if (!this.isPUACleanerOn) {
            i = 0;
        }
        return d3 + i;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UiState(protectionLevel=");
        // Only protectionLevel is labelled through EnumMappers; the other two coded fields are
        // turned into names inline below.
        sb.append(EnumMappers.toPriorityLabel(this.protectionLevel));
        sb.append(", isRealtimeScanOn=");
        sb.append(this.isRealtimeScanOn);
        sb.append(", isPreInstallScanOn=");
        sb.append(this.isPreInstallScanOn);
        sb.append(", realtimeScanCountLast30Days=");
        sb.append(this.realtimeScanCountLast30Days);
        sb.append(", isAppPrivacyScanOn=");
        sb.append(this.isAppPrivacyScanOn);
        sb.append(", isStorageScanOn=");
        sb.append(this.isStorageScanOn);
        sb.append(", sdCardScanOption=");
        int i = this.sdCardScanOption;
        sb.append(i != 1 ? i != 2 ? "null" : "ONLY_APKS" : "ALL_FILES");
        sb.append(", isExpired=");
        sb.append(this.isExpired);
        sb.append(", trustAppsCount=");
        sb.append(this.trustAppsCount);
        sb.append(", launchEvent=");
        int i2 = this.launchEvent;
        // The nested ternary reads outward: 1 APP_PRIVACY_EXPIRED, 2 ALLOW_PERMISSIONS, 3
        // DIRECT_STORAGE_PERMISSION, 4 PRE_INSTALL, 5 PRE_INSTALL_EXPIRED, 6 TRUST_APPS, 7
        // TRUST_APPS_EXPIRED. For example, launchEvent 4 fails the first three tests and prints
        // PRE_INSTALL.
        sb.append(i2 != 1 ? i2 != 2 ? i2 != 3 ? i2 != 4 ? i2 != 5 ? i2 != 6 ? i2 != 7 ? "null" : "TRUST_APPS_EXPIRED" : "TRUST_APPS" : "PRE_INSTALL_EXPIRED" : "PRE_INSTALL" : "DIRECT_STORAGE_PERMISSION" : "ALLOW_PERMISSIONS" : "APP_PRIVACY_EXPIRED");
        sb.append(", isPUACleanerOn=");
        sb.append(this.isPUACleanerOn);
        sb.append(")");
        return sb.toString();
    }
}
