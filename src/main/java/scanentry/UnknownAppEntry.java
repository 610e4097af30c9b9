package scanentry;

/**
 * One row of mars_unknown_app: a package and its two flags, isUnkown (the column's spelling) and
 * isEverTrust. Field names follow the columns.
 */
public final class UnknownAppEntry {
    public int isUnknown;
    public int isEverTrust;
    public String id;
    public String packageName;

    public UnknownAppEntry(int isUnknown, int isEverTrust, String id, String packageName) {
        this.isUnknown = isUnknown;
        this.isEverTrust = isEverTrust;
        this.id = id;
        this.packageName = packageName;
    }
}
