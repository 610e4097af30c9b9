/*
 * Receives the set of selected items when a ChoiceDialog is confirmed.
 */
package app.report2;

import java.util.HashSet;

public interface SelectionCallback {
    void onSelectionChanged(HashSet selected);
}
