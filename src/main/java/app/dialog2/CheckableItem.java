/*
 * One SingleChoiceDialog entry: the text it shows and whether it is selected.
 */
package app.dialog2;

public final class CheckableItem {
    public boolean checked;
    public CharSequence text;
}
