/*
 * Immutable record of one usage row with a check count, block count, check time and package name.
 * It is keyed by a string id, which the short constructor fills with a random UUID and the long
 * one takes as given, as when rows are read back.
 */
package app.usage;

import java.util.UUID;

public final class UsageEntry {
    public final int mBlockCount;
    public final int mCheckCount;
    public final long mCheckTime;
    public final String mPkgName;
    public final String mUuid;

    public UsageEntry(int checkCount, int blockCount, long checkTime, String pkgName) {
        this(UUID.randomUUID().toString(), checkCount, blockCount, checkTime, pkgName);
    }

    public UsageEntry(String uuid, int checkCount, int blockCount, long checkTime, String pkgName) {
        this.mUuid = uuid;
        this.mCheckCount = checkCount;
        this.mBlockCount = blockCount;
        this.mCheckTime = checkTime;
        this.mPkgName = pkgName;
    }

    @Override
    public final String toString() {
        // Leaves out the id.
        return "mCheckCount: " + this.mCheckCount + ", mBlockCount: " + this.mBlockCount + ", mCheckTime: " + this.mCheckTime + ", mPkgName: " + this.mPkgName;
    }
}
