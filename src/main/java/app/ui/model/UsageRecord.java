/*
 * Immutable record of a package name and the time it was last used.
 */
package app.ui.model;

public final class UsageRecord {
    public final String packageName;
    public final long lastUsed;

    public UsageRecord(String packageName, long lastUsed) {
        this.packageName = packageName;
        this.lastUsed = lastUsed;
    }
}
