/*
 * Adapts a DialogInterface.OnClickListener to a view click. It reports the dialog and the button
 * code given at construction, then dismisses the dialog if its autoDismiss flag is set.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.view.View;

public final class DialogButtonClickListener implements View.OnClickListener {

    public final DialogInterface.OnClickListener listener;
    public final SingleChoiceDialog dialog;
    public final int which;

    public DialogButtonClickListener(DialogInterface.OnClickListener listener, SingleChoiceDialog dialog, int which) {
        this.listener = listener;
        this.dialog = dialog;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        // The listener must be non-null; DialogBuilder only creates this class with a non-null
        // listener.
        this.listener.onClick(this.dialog, this.which);
        if (this.dialog.autoDismiss) {
            this.dialog.dismiss();
        }
    }
}
