/*
 * Immutable pair of key and value strings, stored as given.
 */
package app.ui.model;

public final class StringPair {
    public final String key;
    public final String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
