/*
 * Carries one scan verdict for a file or installed app: file facts, virus flags and names, app
 * identity and optional results from other checks, all public and set by callers. Every field
 * starts as null, false or 0 except version, which starts as an empty string.
 */
package security.scan;

import android.content.pm.PackageInfo;

import app.mars.AppUrlInfo;
import app.privacyresult.PrivacyResult;
import app.repack.result.RepackResultInfo;
import app.repack.result.VulResultInfo;

public final class VirusScanResult {
	public String filePath = null;
	public long fileSize = 0;
	public boolean isExternal = false;
	public boolean isVirus = false;
	public boolean isFake = false;
	public String virusName = null;
	public String virusMajorType = null;
	public String virusMinorType = null;
	public boolean trusted;
	public String behavior = null;
	public String appName = null;
	public String packageName = null;
	public String version = "";
	public PackageInfo packageInfo = null;
	public AppUrlInfo marsResult = null;
	public RepackResultInfo repackResult = null;
	public VulResultInfo vulnerability = null;
	public boolean scanned = false;
	public String extraInfo = null;
	public String fileHash = null;
	public String engineVersion = null;
	public String patternVersion = null;
	public PrivacyResult privacyResult = null;
	/**
	 * Covers only the file and verdict fields, with trusted printed under the label bTrusted.
	 */
	public final String summarizeFile() {
		return "filePath: " + this.filePath + ", fileSize: " + this.fileSize + ", isExternal: " + this.isExternal +
				   ", isVirus: " + this.isVirus + ", isFake: " + this.isFake + ", virusName: " + this.virusName +
				   ", virusMajorType: " + this.virusMajorType + ", virusMinorType: " + this.virusMinorType +
				   ", bTrusted: " + this.trusted + ", behavior: " + this.behavior;
	}

	/**
	 * Adds app identity and the linked result objects, which print through their own toString;
	 * scanned, extraInfo, fileHash, engineVersion, patternVersion and privacyResult are left out.
	 */
	@Override
	public final String toString() {
		return this.summarizeFile() + ", appName: " + this.appName + ", pkgName: " + this.packageName +
				   ", version: " + this.version + ", pkgInfo: " + this.packageInfo +
				   ", marsResult: " + this.marsResult + ", repack: " + this.repackResult +
				   ", vul: " + this.vulnerability;
	}
}
