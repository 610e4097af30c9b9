package app.privacyresult;

/**
 * Privacy and fake-app findings of one scanned file, filled by ScanPostTask from the engine's
 * ScanRequest and kept in VirusScanResult.privacyResult. The updated* fields hold the values after
 * a trusted-app upgrade check.
 */
public final class PrivacyResult {
	public int resultCode;
	public String signatureVersion;
	public String familyName;
	public int fakeFlag;
	public String fakePackageName;
	public String fakeAppName;
	public String fakeDetail;
	public String category;
	public String privacyBits;
	public int privacyLevel;
	public String updatedPrivacyBits;
	public int updatedPrivacyLevel;
	public String fileHash;
	public long scanTime;
}
