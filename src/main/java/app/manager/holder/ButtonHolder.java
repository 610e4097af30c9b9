/*
 * Keeps the action button passed to the constructor as a final field so callers can reach it
 * later.
 */
package app.manager.holder;

import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;

public final class ButtonHolder {
    public final Button action;

    public ButtonHolder(Spinner spinner, Button button, Button actionButton, Switch firstSwitch, Switch secondSwitch,
            Switch thirdSwitch, Switch fourthSwitch) {
        this.action = actionButton;
    }
}
