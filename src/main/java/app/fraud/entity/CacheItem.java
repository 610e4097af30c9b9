package app.fraud.entity;

/**
 * One row of the Web Guard rating cache (table WtpCache): a url with its type, category, risk
 * level, score and wildcard level, kept for ttl milliseconds from dateCreated.
 */
public final class CacheItem {
    public final int type;
    public final int category;
    public final int level;
    public final long ttl;
    public final long dateCreated;
    public final String id;
    public final String url;
    public final int score;
    public final int wildcardLevel;

    public CacheItem(int type, int category, int level, long ttl, long dateCreated, String id, String url, int score,
            int wildcardLevel) {
        this.type = type;
        this.category = category;
        this.level = level;
        this.ttl = ttl;
        this.dateCreated = dateCreated;
        this.id = id;
        this.url = url;
        this.score = score;
        this.wildcardLevel = wildcardLevel;
    }
}
