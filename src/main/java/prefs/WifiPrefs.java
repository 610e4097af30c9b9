package prefs;

import category.CategorySelection;

/** The Wi-Fi checker's switch, as the checker screen stores it. */
public final class WifiPrefs {

    private WifiPrefs() {
    }

    /** The Wi-Fi checker is switched on ("wificheckerstatus", written when the switch changes). */
    public static boolean isEncryptModeOn() {
        return CategorySelection.isSelected();
    }
}
