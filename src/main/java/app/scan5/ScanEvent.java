/*
 * Mutable display item with an icon resource, a label and a position that starts at 0.
 */
package app.scan5;

public final class ScanEvent {
    public int iconRes;
    public String label;
    public int position = 0;
}
