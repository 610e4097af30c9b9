/*
 * Immutable value holding a label, an enabled flag, a width and a height; the constructor takes
 * width and height before enabled.
 */
package app.featurelist;

public final class ConnectionSettings {

    public final String label;
    public final boolean enabled;
    public final int width;
    public final int height;

    public ConnectionSettings(String label, int width, int height, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
        this.width = width;
        this.height = height;
    }
}
