package app.ui.model;

/**
 * One blocked or flagged web address in the report: the category label as title, the URL as body
 * and when it happened.
 */
public final class ShortcutUrl {
    public final String title;
    public final String body;
    public final long timestamp;

    public ShortcutUrl(String title, String body, long timestamp) {
        this.title = title;
        this.body = body;
        this.timestamp = timestamp;
    }
}
