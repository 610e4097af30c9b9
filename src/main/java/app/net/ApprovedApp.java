/*
 * Immutable record of one approved app: a string id, its app name, its package name and the
 * approval time as a long.
 */
package app.net;

public final class ApprovedApp {
    public final String id;

    public final String appName;

    public final String packageName;

    public final long approvedDate;

    public ApprovedApp(long approvedDate, String id, String appName, String packageName) {
        this.id = id;
        this.appName = appName;
        this.packageName = packageName;
        this.approvedDate = approvedDate;
    }
}
