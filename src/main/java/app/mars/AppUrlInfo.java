package app.mars;

/**
 * What the MARS cloud reports for a scanned app: the result code and text, its behaviour, the risk
 * levels, the privacy leak, whether it is a billing app, and the original app it may imitate (type,
 * label, package and store links).
 */
public final class AppUrlInfo {
    /** The MARS result code; 404 when the cloud gave no answer. */
    public int statusCode;
    public String description;
    public String behaviorText;
    /** Risk level of the app: 0 none, 1 low, 2 medium, 3 high. */
    public int vulnerabilityLevel;
    /** Privacy risk level of the app. */
    public int privacyLevel;
    public String leakInfo;
    /** "1" for a billing app. */
    public String billingFlag;
    /** The original app that this one may imitate. */
    public int type;
    public String label;
    public String url;
    public String urlWeb;
    public String originalAppPkgName;
    public int isOriginal;

    public int getRiskLevel() {
        return vulnerabilityLevel;
    }

    public String getRealAppUrl() {
        return url;
    }

    public String getRealAppUrlWeb() {
        return urlWeb;
    }
}
