/*
 * Appends one value to a StringBuilder, through transform when given, otherwise by the value's
 * type.
 */
package app.text;

import java.io.IOException;

import kotlin.jvm.functions.Function1;

public class TextAppender {
    public TextAppender() {
    }

    public static void appendValue(StringBuilder sb, Object v, Function1 transform) throws IOException {
        if (transform != null) {
            // The transform's result must be a CharSequence or the cast throws ClassCastException.
            sb.append((CharSequence) transform.invoke(v));
        } else {
            // null takes the CharSequence path, and StringBuilder.append of a null CharSequence
            // writes "null".
            boolean decided = (v == null);
            if (!decided) {
                decided = (v instanceof CharSequence);
            }
            if (decided) {
                sb.append((CharSequence) v);
            } else {
                // A Character is appended as its char rather than through String.valueOf.
                if (v instanceof Character) {
                    char ch = ((Character) v).charValue();
                    sb.append(ch);
                } else {
                    // Any other value goes through String.valueOf, e.g. Integer 42 appends "42".
                    sb.append((CharSequence) String.valueOf(v));
                }
            }
        }
    }

    public TextAppender(int i) {
    }
}
