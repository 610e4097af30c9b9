package app.teltebex.ui;

import app.connectivity.WifiCloserSettings;

/**
 * The row kind comes from which field is set, checked in this order: level of 0 or more, then
 * appItem, then info. A row with none of them is the feature-demo row.
 */
public final class ListItem {
    public int level = -1;
    public AppItem appItem = null;
    public WifiCloserSettings info = null;
    public boolean enabled = true;

    public final String toString() {
        if (this.level >= 0) {
            return "Level: " + this.level;
        } else if (this.appItem != null) {
            return this.appItem.toString();
        } else {
            // The demo row prints as an empty string.
            return this.info != null ? this.info.toString() : "";
        }
    }
}
