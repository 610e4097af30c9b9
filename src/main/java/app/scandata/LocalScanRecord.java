package app.scandata;

/**
 * A row of local_scan_returns: the scan result of one package or file, kept so that an unchanged
 * one (same version, size and modification time) is not scanned again.
 */
public final class LocalScanRecord {
    public final String packageName;
    public final int versionCode;
    public final long fileSize;
    public final long lastModified;
    public final int isMalware;
    public final String malwareName;
    public final String patternVersionCode;
    public final long scannedTime;

    public LocalScanRecord(String packageName, int versionCode, long fileSize, long lastModified,
            int isMalware, String malwareName, String patternVersionCode, long scannedTime) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.fileSize = fileSize;
        this.lastModified = lastModified;
        this.isMalware = isMalware;
        this.malwareName = malwareName;
        this.patternVersionCode = patternVersionCode;
        this.scannedTime = scannedTime;
    }
}
