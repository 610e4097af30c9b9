/*
 * Adds no members; both constructors pass 0 to StringsExtra.
 */
package app.text;

public class StringsMore extends StringsExtra {
    public StringsMore() {
        super(0);
    }

    public StringsMore(int i) {
        super(0);
    }
}
