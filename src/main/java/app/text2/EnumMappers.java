/*
 * Static helpers that map between small integer codes and names or other codes, plus string
 * building used in logging. The name parsers reject null and unknown names with exceptions. The
 * int mappers either throw or return the text null for values they don't list, depending on the
 * method.
 */
package app.text2;

public abstract class EnumMappers {

    /**
     * Maps 1 to 10 to fixed codes, e.g. 3 gives 20 and 8 gives 25; any other value throws
     * NullPointerException via throw null.
     */
    public static int toCodeValue(int value) {
        switch (value) {
            case 1:
                return 10;
            case 2:
                return 21;
            case 3:
                return 20;
            case 4:
                return 22;
            case 5:
                return 23;
            case 6:
                return 26;
            case 7:
                return 27;
            case 8:
                return 25;
            case 9:
                return 30;
            case 10:
                return 31;
            default:
                throw null;
        }
    }

    /**
     * Subtracts an offset, scales, then shifts: (5 - 2) * 3 + 1 = 10.
     */
    public static float mapRange(float f2, float f3, float f4, float f5) {
        return (f2 - f3) * f4 + f5;
    }



    /**
     * Accepts only APP, PACKAGE or NONE, case-sensitive, giving 1, 2, 3.
     */
    public static int parseAppType(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("APP")) {
            return 1;
        }
        if (name.equals("PACKAGE")) {
            return 2;
        }
        if (name.equals("NONE")) {
            return 3;
        }
        throw new IllegalArgumentException("No enum constant com.pelsavio.tmmssuite.scan.data.info.PrivacyInfo.AppType.".concat(name));
    }

    /**
     * 对于未知 name 抛 IllegalArgumentException。
     */
    public static int parseAction(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }

        // Codes 1 to 9 in this order; toActionName reverses them, e.g. Main gives 7 and 7 gives
        // Main.
        if (name.equals("None"))               return 1;
        if (name.equals("InAppReport"))        return 2;
        if (name.equals("WebGuard"))           return 3;
        if (name.equals("SymeNix"))        return 4;
        if (name.equals("AppScan"))            return 5;
        if (name.equals("EvriVo"))           return 6;
        if (name.equals("Main"))               return 7;
        if (name.equals("FeatureScanResult"))  return 8;
        if (name.equals("OpenUrl"))            return 9;

        throw new IllegalArgumentException("No enum constant com.pelsavio.notificationcenter.model.PurchasedNotificationModel.Action." + name);
    }

    /**
     * 返回枚举名字字符串。
     */
    public static String toActionName(int ordinal) {
        // Must stay in step with parseAction; values outside 1 to 9 throw NullPointerException.
        switch (ordinal) {
            case 1:        return "None";
            case 2:        return "InAppReport";
            case 3:        return "WebGuard";
            case 4:        return "SymeNix";
            case 5:        return "AppScan";
            case 6:        return "EvriVo";
            case 7:        return "Main";
            case 8:        return "FeatureScanResult";
            case 9:        return "OpenUrl";
            default:   throw null;
        }
    }

    /**
     * Maps 1 to 9 to anchor names; other values throw NullPointerException.
     */
    public static String toAnchorName(int ordinal) {
        switch (ordinal) {
            case 1:         return "NONE";
            case 2:         return "LEFT";
            case 3:         return "TOP";
            case 4:         return "RIGHT";
            case 5:         return "BOTTOM";
            case 6:         return "BASELINE";
            case 7:         return "CENTER";
            case 8:         return "CENTER_X";
            case 9:         return "CENTER_Y";
            default:  throw null;
        }
    }


    /**
     * 返回枚举名字字符串，未知返回 "null"。
     */
    public static String toStatusLabel(int status) {
        // Unlike toActionName, an unknown value returns text instead of throwing.
        switch (status) {
            case 2:
                return "FINISHED";
            case 3:
                return "ERROR_STOPPED";
            case 1:
                return "INIT";
            default:
                return "null";
        }
    }

    public static String toPriorityLabel(int priority) {
        // Unknown values give the four-letter text null, not a null reference.
        switch (priority) {
            case 1:   return "HIGH";
            case 2:   return "MEDIUM";
            case 3:   return "LOW";
            default:     return "null";
        }
    }

    /**
     * 返回映射后的字符串，未知返回 "null"。
     */
    public static String toNetworkState(int networkState) {
        switch (networkState) {
            case 1:   return "IDLE";
            case 2:   return "CELL";
            case 3:   return "PHONE";
            case 4:   return "WIFI";
            case 5:   return "BLUETOOTH";
            case 6:   return "SCREEN";
            case 7:   return "APP";
            default: return "null";
        }
    }

    /**
     * Returns 1 to 3 unchanged; any other value throws NullPointerException.
     */
    public static int toSmallLevel(int level) {
        switch (level) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            default: throw null;
        }
    }

    /**
     * Same as toSmallLevel but accepts 4 as well.
     */
    public static int toNormalizedLevel(int level) {
        switch (level) {
            case 1: return 1;
            case 2: return 2;
            case 3: return 3;
            case 4: return 4;
            default: throw null;
        }
    }

    public static int hashWith(int seed, int factor, String other) {
        // Overflow wraps silently; e.g. seed 3, factor 31 and other "a" give (97 + 3) * 31 = 3100.
        // A null other throws NullPointerException.
        return (other.hashCode() + seed) * factor;
    }

    // ==========================
    // 字符串拼接 / 构建
    // ==========================

    public static String concat2(String a, String b) {
        // Null arguments appear as the text null, as with any + concatenation.
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat4(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    public static String concatPair(int a, int b, String sep, String tail) {
        // The order is sep, a, tail, b; e.g. (1, 2, "[", ",") gives [1,2.
        StringBuilder sb = new StringBuilder(sep);
        sb.append(a);
        sb.append(tail);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder buildLog(long counterBefore, String label, String numStr) {
        // Returns the builder unfinished so callers can append more; the output is label, counter,
        // numStr.
        StringBuilder sb = new StringBuilder(label);
        sb.append(counterBefore);
        sb.append(numStr);
        return sb;
    }

    public static String appendText(String prefix, String suffix) {
        // A null suffix is appended as the text null, which is what getDeviceId logs for a missing
        // Android ID.
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(suffix);
        return sb.toString();
    }
}
