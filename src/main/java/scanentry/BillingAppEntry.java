package scanentry;

/**
 * One row of mars_billing_app: a package and its isBilling flag. Field names follow the columns.
 */
public final class BillingAppEntry {
    public String id;
    public String packageName;
    public int isBilling;

    public BillingAppEntry(String id, String packageName, int isBilling) {
        this.id = id;
        this.packageName = packageName;
        this.isBilling = isBilling;
    }
}
