/*
 * Mutable record of one scanned package: its name, a timestamp and a label.
 */
package app.scan5;

public final class ScanEntry {
    public String packageName;
    public long timestamp;
    public String label;
}
