/*
 * Adds no members; both constructors pass 0 to StringsBase.
 */
package app.text;

public class StringsCommon extends StringsBase {
    public StringsCommon() {
        super(0);
    }

    public StringsCommon(int i) {
        super(0);
    }
}
