/*
 * Mutable holder for where a package came from: a billing code, origin type, two origin URLs and a
 * label. toString puts every field except the boolean isBillingApp on one line.
 */
package app.scan5;

public final class AppOriginInfo {
    public String packageName;
    public int billingAppCode;
    public int originType;
    public String originUrl;
    public String originUrlWeb;
    public String originLabel;
    public boolean isBillingApp;

    public final String toString() {
        return String.format("Pkg:%s, isBillingApp:%s, isOri:%d, oriURL:%s, oriURLWeb:%s, oriLabel:%s", this.packageName, Integer.valueOf(this.billingAppCode), Integer.valueOf(this.originType), this.originUrl, this.originUrlWeb, this.originLabel);
    }
}
