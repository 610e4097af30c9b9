/*
 * Static helpers that wrap platform calls for launcher shortcuts and editors. They start
 * ShortcutInfo builders under a given ID, replace the app's dynamic shortcuts, and set the MIME
 * types an editor accepts for committed content.
 */
package app.shortcut.input;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;

public abstract class ShortcutHelper {

    /**
     * Replaces the whole dynamic set, so shortcuts missing from the list are removed.
     */
    public static void applyDynamicShortcuts(ShortcutManager shortcutManager, ArrayList shortcutInfos) {
        shortcutManager.setDynamicShortcuts(shortcutInfos);
    }

    public static ShortcutInfo.Builder createDialerShortcut(Context context) {
        return new ShortcutInfo.Builder(context, "Dialer");
    }

    public static ShortcutInfo.Builder createShortcut(Context context, String packageName) {
        return new ShortcutInfo.Builder(context, packageName);
    }

    public static ShortcutInfo.Builder createScanShortcut(Context context) {
        return new ShortcutInfo.Builder(context, "Scan");
    }

    public static void noop() {}

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        editorInfo.contentMimeTypes = mimeTypes;
    }
}
