package app.text;

/**
 * Root of the Strings helper chain; each subclass passes 0, which nothing reads.
 */
public abstract class StringsBase {
    public StringsBase(int unused) {
    }
}
