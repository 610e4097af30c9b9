/*
 * An immutable row value that LauncherViews.insert builds from a NotificationEntry and hands to
 * its insert adapter. The constructor assigns the fields by position, so callers must pass the
 * arguments in field order.
 */
package app.store;

/**
 * A row of notification_history: one notification the notification center lists.
 */
public final class PatternHolder {
    public final int notificationId;
    public final String notiIcon;
    public final String notiTitle;
    public final String notiContent;
    /**
     * LauncherViews.insert fills titleRaw through needConcatContent from the entry's vibrate,
     * sound, silent and autoCancel flags, in that order.
     */
    public final boolean titleRaw;
    public final boolean contentRaw;
    public final boolean needConcatTitle;
    public final boolean needConcatContent;
    public final String titleConcatJson;
    public final String contentConcatJson;
    public final String intentUri;
    public final int intentType;
    /**
     * Filled from the entry's enabled flag. LauncherViews.updateEnabled rewrites this column for a
     * given notificationId.
     */
    public final boolean unread;
    public final boolean clickable;
    public final int category;
    public final long date;

    public PatternHolder(int notificationId, String notiIcon, String notiTitle, String notiContent,
            boolean titleRaw, boolean contentRaw, boolean needConcatTitle, boolean needConcatContent,
            String titleConcatJson, String contentConcatJson, String intentUri, int intentType,
            boolean unread, boolean clickable, int category, long date) {
        this.notificationId = notificationId;
        this.notiIcon = notiIcon;
        this.notiTitle = notiTitle;
        this.notiContent = notiContent;
        this.titleRaw = titleRaw;
        this.contentRaw = contentRaw;
        this.needConcatTitle = needConcatTitle;
        this.needConcatContent = needConcatContent;
        this.titleConcatJson = titleConcatJson;
        this.contentConcatJson = contentConcatJson;
        this.intentUri = intentUri;
        this.intentType = intentType;
        this.unread = unread;
        this.clickable = clickable;
        this.category = category;
        this.date = date;
    }
}
