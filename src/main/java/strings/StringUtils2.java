/*
 * Stateless static helpers in four groups: the int-first builders put the prefix before the value,
 * whatever the parameter order; the builder-taking ones append to the caller's StringBuilder and
 * return it or its text; the comparisons wrap String.regionMatches; and the sums and size tables
 * compute only from their arguments.
 */
package strings;

import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Small string, text and arithmetic helpers that the app's classes share: string building in the
 * order each caller names its parts, case-aware comparisons, and a few layout and size sums.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    // ---- building: prefix given after the value ----

    public static String concat(int value, String prefix) {
        // The value comes second in the result although it is the first argument: concat(5, "n=")
        // gives "n=5".
        return prefix + value;
    }

    public static String concat(String head, Object tail) {
        // A null tail appears as "null", as in any string concatenation.
        return head + tail;
    }

    public static String concat2(String head, String tail) {
        return head + tail;
    }

    /**
     * Returns the builder unfinished so the caller can keep appending.
     */
    public static StringBuilder concat(String head, Object middle, String tail) {
        return new StringBuilder(head).append(middle).append(tail);
    }

    public static String concat(StringBuilder builder, Object a, Object b) {
        // Changes the passed builder: a and b stay in it after the returned text is taken.
        return builder.append(a).append(b).toString();
    }

    public static String concat(int value, String prefix, String middle, Object tail) {
        // The order is prefix, value, middle, tail: concat(3, "a", "b", "c") gives "a3bc".
        return prefix + value + middle + tail;
    }

    /**
     * Same result as concat(int, String), as are the five methods that follow.
     */
    public static String withPrefix(int value, String prefix) {
        return prefix + value;
    }

    public static String prefixInt(int value, String prefix) {
        return prefix + value;
    }

    public static String formatType(int value, String prefix) {
        return prefix + value;
    }

    public static String formatLog(int value, String prefix) {
        return prefix + value;
    }

    public static String formatCount(int value, String prefix) {
        return prefix + value;
    }

    public static String toStringWithPrefix(int value, String prefix) {
        return prefix + value;
    }

    /**
     * Prepends pad once and does not pad to a width: padLeft(7, "0") gives "07", padLeft(12, "0")
     * gives "012".
     */
    public static String padLeft(int value, String pad) {
        return pad + value;
    }

    /**
     * Wraps the value: formatRetry(2, "retry ", "/3") gives "retry 2/3".
     */
    public static String formatRetry(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * Yields a finished String, the same as formatRetry.
     */
    public static String newBuilder(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    // ---- building: parts in the order given ----

    public static StringBuilder builderOf(Object head, String tail) {
        // String.valueOf turns a null head into "null"; passing a null String straight to the
        // StringBuilder constructor would throw.
        return new StringBuilder(String.valueOf(head)).append(tail);
    }

    public static StringBuilder builderOf(String head, Object middle, String tail) {
        // Here head goes straight to the constructor, so a null head throws NullPointerException,
        // while middle and tail may be null.
        return new StringBuilder(head).append(middle).append(tail);
    }

    /**
     * Same as builderOf(String, Object, String), as are concatToBuilder and joinToBuilder with
     * three parts.
     */
    public static StringBuilder joinParts(String head, Object middle, String tail) {
        return new StringBuilder(head).append(middle).append(tail);
    }

    public static StringBuilder concatToBuilder(String head, Object middle, String tail) {
        return new StringBuilder(head).append(middle).append(tail);
    }

    public static StringBuilder joinToBuilder(String head, Object middle, String tail) {
        return new StringBuilder(head).append(middle).append(tail);
    }

    /**
     * Same as builderOf(Object, String), as are buildMessage, prefixed, appendSeparated and
     * joinWith.
     */
    public static StringBuilder joinToBuilder(Object head, String tail) {
        return new StringBuilder(String.valueOf(head)).append(tail);
    }

    public static StringBuilder buildMessage(Object head, String tail) {
        return new StringBuilder(String.valueOf(head)).append(tail);
    }

    public static StringBuilder prefixed(Object head, String tail) {
        return new StringBuilder(String.valueOf(head)).append(tail);
    }

    public static StringBuilder appendSeparated(Object head, String separator) {
        // The separator is appended once after head; nothing follows it until the caller appends
        // more.
        return new StringBuilder(String.valueOf(head)).append(separator);
    }

    public static StringBuilder joinWith(Object head, String separator) {
        return new StringBuilder(String.valueOf(head)).append(separator);
    }

    public static StringBuilder buildUrl(String head, Object middle, String tail) {
        // The URL helpers append base then path with no separator, so the caller supplies any "/".
        return new StringBuilder(head).append(middle).append(tail);
    }

    public static String buildUrl(StringBuilder builder, Object base, Object path) {
        return builder.append(base).append(path).toString();
    }

    public static String buildUrlPath(StringBuilder builder, Object base, Object path) {
        return builder.append(base).append(path).toString();
    }

    public static String appendUrl(StringBuilder builder, Object base, Object path) {
        return builder.append(base).append(path).toString();
    }

    public static String concatWithLong(StringBuilder builder, String head, long value) {
        // A long is appended in plain decimal, with no grouping.
        return builder.append(head).append(value).toString();
    }

    public static String appendToString(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String appendAndBuild(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static String appendTail(StringBuilder builder, Object value, String tail) {
        return builder.append(value).append(tail).toString();
    }

    public static StringBuilder appendBoth(StringBuilder builder, String a, Object b) {
        return builder.append(a).append(b);
    }

    public static String appendAll(StringBuilder builder, Object a, Object b, Object c) {
        return builder.append(a).append(b).append(c).toString();
    }

    public static String join(StringBuilder builder, Object a, Object b, Object c) {
        return builder.append(a).append(b).append(c).toString();
    }

    public static String buildString(StringBuilder builder, String tail, Object value) {
        // Unlike its neighbours, value is appended before tail even though tail is passed first.
        return builder.append(value).append(tail).toString();
    }

    public static String concatStrings(Object a, Object b, Object c) {
        // String.valueOf(a) makes the expression text from the start, so a null a gives "null" and
        // the three parts are joined as text, never added as numbers.
        return String.valueOf(a) + b + c;
    }

    public static String wrap(String head, Object middle, String tail) {
        return head + middle + tail;
    }

    public static String buildAuthorization(String scheme, String token, String signature) {
        // The parts are joined with nothing between them, so any space after the scheme must
        // already be in scheme.
        return scheme + token + signature;
    }

    // ---- logging ----

    public static int logWithTag(String message, Object value, String tag) {
        // Returns what Log.d returns; the tag is the last argument here.
        return Log.d(tag, message + value);
    }

    public static int debugLog(String message, Object value, String tag) {
        return Log.d(tag, message + value);
    }

    // ---- comparisons ----

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // Compares prefix with the start of s without making a substring; a prefix longer than s
        // gives false, and a null s or prefix throws.
        return s.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        // A suffix longer than s gives a negative offset, for which regionMatches returns false;
        // an empty suffix always matches.
        return s.regionMatches(ignoreCase, s.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean contains(String s, String part, boolean ignoreCase) {
        if (!ignoreCase) return s.contains(part);
        // Tries each start index at which part still fits: for s of length 5 and part of length 2,
        // i runs from 0 to 3; an empty part matches at i = 0.
        for (int i = 0; i + part.length() <= s.length(); i++) {
            if (s.regionMatches(true, i, part, 0, part.length())) return true;
        }
        return false;
    }

    public static boolean equals(String a, String b, boolean ignoreCase) {
        // Two nulls are equal and a null a with a non-null b is not; a non-null a with a null b
        // gives false from equals or equalsIgnoreCase.
        if (a == null) return b == null;
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b, boolean ignoreCase) {
        // Delegates to equals, so ignoreCase still decides the comparison.
        return equals(a, b, ignoreCase);
    }

    public static boolean areEqual(String a, String b, boolean ignoreCase) {
        return equals(a, b, ignoreCase);
    }

    public static boolean equalsText(String a, String b, boolean ignoreCase) {
        return equals(a, b, ignoreCase);
    }

    public static String replace(String s, String target, String replacement) {
        return s.replace(target, replacement);
    }

    // ---- lists, layout sums, sizes ----

    /** The n-th element counted from the end: 1 is the last. */
    public static Object elementFromEnd(int n, List<?> list) {
        // n counts from 1: in a list of 4, n = 1 reads index 3 and n = 4 reads index 0; n of 0 or
        // above the size throws IndexOutOfBoundsException.
        return list.get(list.size() - n);
    }

    /** (outer - inner) / divisor + offset: centres a length inside another, then shifts it. */
    public static int adjustOffset(int outer, int inner, int divisor, int offset) {
        // Integer division truncates toward zero: adjustOffset(100, 31, 2, 4) is 69 / 2 = 34, plus
        // 4, so 38; a divisor of 0 throws ArithmeticException.
        return (outer - inner) / divisor + offset;
    }

    public static int clampPosition(int outer, int inner, int divisor, int offset) {
        // Same formula as adjustOffset, with no bound applied to the result; centerOffset and
        // computeInset are the same again.
        return (outer - inner) / divisor + offset;
    }

    public static int centerOffset(int outer, int inner, int divisor, int offset) {
        return (outer - inner) / divisor + offset;
    }

    public static int computeInset(int outer, int inner, int divisor, int offset) {
        return (outer - inner) / divisor + offset;
    }

    /** Bytes in one unit: 1 terabytes, 2 gigabytes, 3 megabytes, 4 kilobytes, 5 bytes. */
    public static long unitBytes(int unit) {
        // Each step is a factor of 1024, as the shifts show: unit 3 gives 1 << 20 = 1048576 bytes,
        // and any other unit throws.
        switch (unit) {
            case 1: return 1L << 40;
            case 2: return 1L << 30;
            case 3: return 1L << 20;
            case 4: return 1L << 10;
            case 5: return 1L;
            default: throw new IllegalArgumentException("unit " + unit);
        }
    }

    /** AES key length in bytes for key strength 1 (128-bit), 2 (192-bit) or 3 (256-bit). */
    public static int getKeyLength(int keyStrength) {
        // Bytes are bits divided by 8: 128 / 8 = 16, 192 / 8 = 24, 256 / 8 = 32.
        switch (keyStrength) {
            case 1: return 16;
            case 2: return 24;
            case 3: return 32;
            default: throw new IllegalArgumentException("key strength " + keyStrength);
        }
    }

    /** MAC length in bytes for the same key strengths: it equals the key length. */
    public static int getMacLength(int keyStrength) {
        // Goes through getKeyLength, so an unknown strength throws the same
        // IllegalArgumentException.
        return getKeyLength(keyStrength);
    }

    public static FragmentTransaction beginTransaction(FragmentManager manager, Object unused) {
        // The second argument is ignored; the new transaction does nothing until the caller
        // commits it.
        return manager.beginTransaction();
    }

    public static FragmentTransaction newTransaction(FragmentManager manager, Object unused) {
        // Same as beginTransaction.
        return manager.beginTransaction();
    }
}
