/*
 * An AlertDialog subclass plus a Builder that reads a title, a message and one positive button
 * from string resource ids and applies them to a new dialog in create(). The nested
 * AlertDialogBuilder only makes the dialog package's builder available under this class's name and
 * adds nothing.
 */
package com.pelsavio.uicomponent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's simple alert: a title, a message and one positive button, built with
 * CustomDialog.Builder. AlertDialogBuilder is the app's general alert builder for richer dialogs.
 */
public class CustomDialog extends AlertDialog {

    /**
     * Protected, so dialogs come from Builder.create() or from subclasses rather than from any
     * caller.
     */
    protected CustomDialog(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder extends com.pelsavio.uicomponent.dialog.AlertDialogBuilder {
        public AlertDialogBuilder(Context context) {
            super(context);
        }
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The text is looked up through the context right away, so a bad resource id fails here
         * rather than in create().
         */
        public Builder setTitle(int titleId) {
            this.title = context.getText(titleId);
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = context.getText(messageId);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(textId);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog. A title or message that was never set is passed on as
         * null, and the positive button is added only if setPositiveButton was called.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            return dialog;
        }
    }
}
