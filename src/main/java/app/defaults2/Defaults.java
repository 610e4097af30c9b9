/*
 * Holds a zero default constant; loading the class also constructs a DbCursorUtil.
 */
package app.defaults2;

import app.preinstall.DbCursorUtil;

public abstract class Defaults {

    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new DbCursorUtil();
    }
}
