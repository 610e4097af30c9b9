package app.text;

/**
 * Root of the Text helper chain; each subclass passes 0, which nothing reads.
 */
public abstract class TextBase {
    public TextBase(int unused) {
    }
}
