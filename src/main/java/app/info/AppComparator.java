package app.info;

import java.text.Collator;
import java.util.Comparator;
import java.util.Map;

/**
 * Orders the app lists.
 * <p>
 * {@code AppComparator(sortOrder)} orders the app lock list, whose entries are maps with
 * "app_name", "package_name" and "app_check_state" (1 locked, 2 unlocked): order 0 puts locked apps
 * first, any other order lists all apps by name; within that this app comes first.
 * <p>
 * {@code AppComparator(0, kind)} orders the app manager lists, times {@link #direction} (1
 * ascending, -1 descending): kinds 0 size, 1 name and 2 date compare {@link AppInfo}s (APK size,
 * label, APK time); kinds 3 size, 4 name, 5 last use and 6 use frequency compare
 * {@link RecentAppInfo}s.
 */
public final class AppComparator implements Comparator<Object> {
    private static final String OWN_PACKAGE = "com.pelsavio.tmmspersonal";

    private final boolean lockList;
    public final int kind;
    public int direction = 1;

    public AppComparator(int sortOrder) {
        this.lockList = true;
        this.kind = sortOrder;
    }

    public AppComparator(byte unused, int kind) {
        this.lockList = false;
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        Collator collator = Collator.getInstance();
        if (lockList) {
            Map<?, ?> a = (Map<?, ?>) first;
            Map<?, ?> b = (Map<?, ?>) second;
            if (kind == 0) {
                int stateA = (Integer) a.get("app_check_state");
                int stateB = (Integer) b.get("app_check_state");
                if (stateA != stateB) {
                    return stateA == 1 ? -1 : stateB == 1 ? 1 : 0;
                }
            }
            if (OWN_PACKAGE.equals(a.get("package_name"))) {
                return -1;
            }
            if (OWN_PACKAGE.equals(b.get("package_name"))) {
                return 1;
            }
            return collator.compare(String.valueOf(a.get("app_name")), String.valueOf(b.get("app_name")));
        }
        int result;
        switch (kind) {
            case 0:
                result = Long.compare(((AppInfo) first).apkSize, ((AppInfo) second).apkSize);
                break;
            case 1:
                result = collator.compare(name(((AppInfo) first).appName), name(((AppInfo) second).appName));
                break;
            case 2:
                result = Long.compare(((AppInfo) first).apkTime, ((AppInfo) second).apkTime);
                break;
            case 3:
                result = Long.compare(size((RecentAppInfo) first), size((RecentAppInfo) second));
                break;
            case 4:
                result = collator.compare(name(((RecentAppInfo) first).appName), name(((RecentAppInfo) second).appName));
                break;
            case 5:
                result = Long.compare(((RecentAppInfo) first).lastUsedTime, ((RecentAppInfo) second).lastUsedTime);
                break;
            default:
                result = Integer.compare(((RecentAppInfo) first).frequency, ((RecentAppInfo) second).frequency);
                break;
        }
        return result * direction;
    }

    private static String name(String label) {
        return label == null ? "" : label;
    }

    private static long size(BaseAppInfo info) {
        return info.cacheSize + info.codeSize + info.dataSize;
    }
}
