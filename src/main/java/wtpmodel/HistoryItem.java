package wtpmodel;

/**
 * One row of the Web Guard history (table WtpHistory): a blocked url, the app it came from, its
 * category, risk level and block time.
 */
public final class HistoryItem {
    public final int type;
    public final int category;
    public final int riskLevel;
    public final int purged;
    public final long blockTime;
    public final String id;
    public final String blockUrl;
    public final String pkgName;

    public HistoryItem(int type, int category, int riskLevel, int purged, long blockTime, String id, String blockUrl,
            String pkgName) {
        this.type = type;
        this.category = category;
        this.riskLevel = riskLevel;
        this.purged = purged;
        this.blockTime = blockTime;
        this.id = id;
        this.blockUrl = blockUrl;
        this.pkgName = pkgName;
    }
}
