/*
 * Holds the title text and button of one list row.
 */
package app.ui.email;

import android.widget.Button;
import android.widget.TextView;

public final class EmailRowHolder {
    public TextView title;
    public Button button;
}
