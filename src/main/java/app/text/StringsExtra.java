/*
 * Adds no members; both constructors pass 0 to StringsCommon.
 */
package app.text;

public class StringsExtra extends StringsCommon {
    public StringsExtra() {
        super(0);
    }

    public StringsExtra(int i) {
        super(0);
    }
}
