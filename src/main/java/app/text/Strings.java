/*
 * Adds no members; both constructors pass 0 to StringsMore.
 */
package app.text;

public class Strings extends StringsMore {
    public Strings() {
        super(0);
    }

    public Strings(int i) {
        super(0);
    }
}
