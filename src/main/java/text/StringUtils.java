package text;

import java.text.NumberFormat;
import java.util.Locale;

/** Number formatting for chart labels, and on/off words for reported switch states. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Appends value with thousands separators (1234567 -> "1,234,567") and then suffix to sb. */
    public static String formatNumberWithComma(StringBuilder sb, int value, String suffix) {
        sb.append(NumberFormat.getIntegerInstance(Locale.US).format(value));
        if (suffix != null) {
            sb.append(suffix);
        }
        return sb.toString();
    }

    /** "On" or "Off", as a device switch state is reported to the support server. */
    public static String formatOnOffStatus(boolean on) {
        return on ? "On" : "Off";
    }
}
