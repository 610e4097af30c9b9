package app.request;

import android.content.pm.PackageInfo;

import java.io.File;

/**
 * One target of a scan (an APK file or an installed package) and what the engine and the cloud
 * lookup found for it. The scan jobs fill the target fields, MarsFileScanner the results, and
 * ScanPostTask reads both.
 */
public final class ScanRequest {
    // the target
    public File file;
    public long fileSize;
    public PackageInfo packageInfo;
    /** The cache key of the target: its path or package name. */
    public String target;
    public String appName;
    public String fileHash;
    /** "ManualScan" or "RealTimeScan". */
    public String scanType;
    /** Where the target was found: "Storage", "Installed". */
    public String source;
    public int targetType;
    public boolean forceScan;
    public long storageNotifyTime;
    public String keyword;
    public String note;

    // the result
    public int resultCode;
    public int riskLevel;
    public int subLevel;
    public int sampleId;
    public long scanTimeMs;
    public long scanCost;
    public String scanKey;
    public String rawMarsKey;
    public String threatName;
    public String virusName;
    public String virusFamily;
    public String familyName;
    public String category;
    public String majorType;
    public String minorType;
    public String displayType;
    public String detailA;
    public String detailB;
    public String extraInfo;
    public int extraScore;
    public String engineVersion;
    public String patternVersion;
    public String signatureVersion;
    public String privacyBits;
    public String ransomFlag;
    public String ransomInfo1;
    public String ransomInfo2;
    public String ransomInfo3;
    public int fakeFlag;
    public String fakePackageName;
    public String fakeAppName;
    public String fakeDetail;

    // repackaged-app result
    public int repackStatus;
    public int repackLevel;
    public int repackCount;
    public int repackScore;
    // The repack strings start empty: ScanPostTask builds a RepackResultInfo (non-null strings)
    // for level 0 as well, when the cloud sent no repack details.
    public String repackName = "";
    public String repackAppName;
    public String repackPackage;
    public String repackCert;
    public String repackVersion;
    public String repackDetail = "";
    public String repackPath = "";
    public String repackSign = "";
    public String repackHash = "";

    // vulnerability result
    public int vulLevel;
    public int vulScore;
    public String vulId;
    public String vulName;
    public String vulType;
    public String vulPath;
    public String vulVersion;
    public String vulDetail;
}
