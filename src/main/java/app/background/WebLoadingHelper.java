/*
 * Shows a blocking progress dialog while a CommonWebView loads and arms a five-minute timeout that
 * finishes the activity if loading never completes; dismissDialogAndTimer undoes both, and
 * HelpWebViewClient calls it at half progress or on an error.
 */
package app.background;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.CountDownTimer;

import app.account.listeners.DialogKeyListener;
import app.receiver.DialogCancelListener;

import com.pelsavio.tmmssuite.CommonWebView;

public final class WebLoadingHelper  {

    public static final long WEB_LOADING_TIMEOUT = 300000;

    // --- 1. The Field Inventory ---
    public CommonWebView webView;
    public ProgressDialog progressDialog;
    public CountDownTimer timer;

    /**
     * webView must be set before this call, since it is the dialog's context and the source of its
     * message string.
     */
    public final void startLoading() {

        // Start a timeout timer
        this.timer = new TimeoutCountDownTimer(this, WEB_LOADING_TIMEOUT);
        this.timer.start();

        // Show the progress dialog to the user
        if (this.progressDialog == null || !this.progressDialog.isShowing()) {
            CommonWebView c = this.webView;
            this.progressDialog = new ProgressDialog(c);

            Resources resources = c.getResources();
            String message = resources.getString(2131888725);

            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(true);
            // Not cancelable, so back presses and outside taps do not close it directly.
            progressDialog.setCancelable(false);

            // Attach Key Listener
            DialogKeyListener keyListener = new DialogKeyListener(this, 2);
            progressDialog.setOnKeyListener(keyListener);

            // Attach Cancel Listener
            DialogCancelListener cancelListener = new DialogCancelListener(this, 7);
            progressDialog.setOnCancelListener(cancelListener);

            // Show
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void dismissDialogAndTimer() {
        // Dismiss progress dialog
        ProgressDialog pd = progressDialog;
        // The field becomes null only after a successful dismiss, so a dialog that failed to close
        // stays referenced and is checked again next time.
        if (pd != null && pd.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                // Ignore
            }
        }

        // Cancel the timer
        try {
            CountDownTimer t = timer;
            if (t != null) {
                t.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
