/*
 * Formats a Date with one shared formatter and writes the text to the ScalarContext as a string.
 */
package encoders.json;

import encoders.api.ScalarContext;
import encoders.api.ScalarEncoder;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a Date as an ISO 8601 string in UTC with milliseconds, e.g. 2020-01-31T23:59:59.000Z.
 */
public final class DateEncoder implements ScalarEncoder {
    private static final DateFormat FORMAT;

    static {
        // Locale.US keeps the digits ASCII whatever the default locale is. With UTC and a literal
        // Z, Date(0) gives 1970-01-01T00:00:00.000Z.
        FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public void encode(Object obj, Object context) throws IOException {
        String text;
        // SimpleDateFormat is not thread-safe, so each call locks FORMAT. A non-Date obj throws
        // ClassCastException.
        synchronized (FORMAT) {
            text = FORMAT.format((Date) obj);
        }
        ((ScalarContext) context).writeString(text);
    }
}
