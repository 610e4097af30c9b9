package app.dispatch;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

import app.info.BaseAppInfo;
import app.sylaria.ActionItem;
import app.teltebex.ui.ListItem;

/**
 * The orders the app's lists are sorted in; kind picks one:
 * 1 pre-installed apps by label; 2 VPN list items by app label; 7 locales by their tag;
 * 8 map entries (e-mail address, time added) oldest first; 11 files oldest first;
 * 12 things-to-fix items least progress first; 13 things-to-fix items by title.
 */
public final class ComparatorFactory implements Comparator<Object> {
    public final int kind;

    public ComparatorFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        switch (kind) {
            case 1:
                return byText(((BaseAppInfo) first).appName, ((BaseAppInfo) second).appName);
            case 2:
                return byText(label((ListItem) first), label((ListItem) second));
            case 7:
                return String.valueOf(first).compareTo(String.valueOf(second));
            case 8:
                return Long.compare(number(((Map.Entry<?, ?>) first).getValue()),
                        number(((Map.Entry<?, ?>) second).getValue()));
            case 11:
                return Long.compare(((File) first).lastModified(), ((File) second).lastModified());
            case 12:
                return Float.compare(((ActionItem) first).getProgress(), ((ActionItem) second).getProgress());
            case 13:
                return byText(((ActionItem) first).getTitle(), ((ActionItem) second).getTitle());
            default:
                throw new IllegalStateException("no order of kind " + kind);
        }
    }

    private static int byText(String a, String b) {
        return Collator.getInstance().compare(a == null ? "" : a, b == null ? "" : b);
    }

    private static String label(ListItem item) {
        return item.appItem == null ? null : item.appItem.appName;
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
