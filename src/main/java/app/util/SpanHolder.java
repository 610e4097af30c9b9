/*
 * Holds a text string together with an int array; both public fields start as null.
 */
package app.util;

public final class SpanHolder {
    public String text;
    public int[] values;
}
