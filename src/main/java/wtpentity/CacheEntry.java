package wtpentity;

/**
 * A row of the Wi-Fi database's TrustedWifi table: a trusted access point by its BSSID and name.
 */
public final class CacheEntry {
    public final String id;
    public final String bssid;
    public final String name;
    public final long dateCreated;

    public CacheEntry(long dateCreated, String id, String bssid, String name) {
        this.dateCreated = dateCreated;
        this.id = id;
        this.bssid = bssid;
        this.name = name;
    }
}
