/*
 * Mutable holder pairing a text label with a count that starts at zero.
 */
package app.resources2;

public final class LabelEntry {
    public String label;
    public int count;

    public LabelEntry(String str) {
        this.label = str;
    }

    public LabelEntry() {}
}
