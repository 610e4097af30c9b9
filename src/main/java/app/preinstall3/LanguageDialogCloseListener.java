/*
 * Closes the given LanguageNotSupportDialog by calling its finish method whenever the view this
 * listener is attached to is clicked.
 */
package app.preinstall3;

import android.view.View;

import com.pelsavio.tmmssuite.consumer.scanner.gpblocker.LanguageNotSupportDialog;

public final class LanguageDialogCloseListener implements View.OnClickListener {
    public final LanguageNotSupportDialog dialog;

    public LanguageDialogCloseListener(LanguageNotSupportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.finish();
    }
}
