/*
 * Closes the email-editing screen on click without saving. Only the save listener writes the
 * address, so any typed text is dropped.
 */
package app.dialog;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.antitheft.snoop.ui.EditEmailAddressActivity;

final public class FinishActivityListener implements View.OnClickListener {
    final public EditEmailAddressActivity activity;

    public FinishActivityListener(EditEmailAddressActivity editEmailAddressActivity) {
        activity = editEmailAddressActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        activity.finish();
    }
}
