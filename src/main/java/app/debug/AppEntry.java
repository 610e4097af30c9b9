/*
 * Holds an entry's title, summary, icon, selection flag and last-used time. toString returns the
 * title alone when the summary is empty or equal to it, and otherwise the title, a newline and the
 * summary.
 */
package app.debug;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import strings.StringUtils2;

public final class AppEntry {
    public String title;
    public String summary;
    public Drawable icon;
    public boolean selected;
    public long lastUsed;

    @Override
    public final String toString() {
        String primary = title;
        return TextUtils.isEmpty(summary) || title.equals(summary)
                ? primary
                : StringUtils2.builderOf(primary, "\n")
                        .append(summary).toString();
    }
}
