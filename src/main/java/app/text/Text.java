/*
 * Adds no members; both constructors pass 0 to TextBase.
 */
package app.text;

public class Text extends TextBase {
    public Text() {
        super(0);
    }

    public Text(int i) {
        super(0);
    }
}
