package app.defaults2;

/**
 * Loading this class constructs one DbCursorUtil as a side effect of its static initializer.
 */
public abstract class Defaults {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new DbCursorUtil();
    }
}
