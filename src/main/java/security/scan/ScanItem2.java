package security.scan;

/**
 * One threat or privacy finding of a scan, as listed on the result screens and in the Pay Guard
 * app list. type is 1 for an installed app and 2 for a file.
 */
public class ScanItem2 {
    public int type;
    public String packageName;
    public String appName;
    public String filePath;
    public String virusName;
    /** The threat's label, e.g. the part before ":" in a scan result detail, or "Privacy". */
    public String virusType;
    public String detail;
    public int fileType;
    public int privacyLevel;
    public int leakBits;
    public int behaviorBits;
    public String marsLeak;
    public String behaviorBitmap;
    public String newAddLeak;
    public int newAddPrivacyLevel;

    public ScanItem2(int type) {
        this.type = type;
    }
}
