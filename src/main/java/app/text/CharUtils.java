/*
 * Character helpers for radix validation and whitespace tests.
 */
package app.text;

import kotlin.ranges.IntRange;

public class CharUtils {
    public CharUtils() {
    }

    public static void checkRadix(int radix) {
        // Accepts 2 through 36 inclusive; radix 1 throws "radix 1 was not in valid range 2..36".
        if (!new IntRange(2, 36).contains(radix)) {
            StringBuilder message = new StringBuilder("radix " + radix + " was not in valid range ");
            message.append(new IntRange(2, 36));
            throw new IllegalArgumentException(message.toString());
        }
    }

    public static final boolean isWhitespaceChar(char ch) {
        // Also counts Unicode space characters such as U+00A0, which Character.isWhitespace
        // rejects.
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    public CharUtils(int i) {
    }
}
