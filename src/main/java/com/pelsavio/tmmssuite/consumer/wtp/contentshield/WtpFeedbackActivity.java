/*
 * Presents a feedback form whose input starts filled with a default text and whose submit button
 * starts disabled. The button is wired to a ClickDispatcher, and the input to a
 * FocusChangeListener. Both the back key and the home menu item go through confirmExit.
 * confirmExit closes at once when nothing new was typed, and otherwise asks for confirmation.
 * onDestroy dismisses progressDialog through AppUtils.
 */
package com.pelsavio.tmmssuite.consumer.wtp.contentshield;

import com.pelsavio.tmmspersonal.R;

import app.receiver.DialogDismissListener;
import app.receiver.ClickDispatcher;

import app.guide.listener.DebouncedClickListener;

import app.guard.SecurityHelper;

import app.teltebex.ui.FocusChangeListener;
import app.teltebex.ui.FeedbackDialogClickListener;

import app.dialog2.DialogBuilder;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.util.AppUtils;

public class WtpFeedbackActivity extends TrackedActivity {

    /**
     * Assigned 0 in the static block and not read in this class.
     */
    public static final int STABILITY;
    public EditText feedbackInput;
    public Button submitButton;
    /**
     * Stays null unless assigned elsewhere. onDestroy passes it to AppUtils.dismissDialog either
     * way.
     */
    public ProgressDialog progressDialog = null;

    static {
        STABILITY = 0;
    }

    /**
     * The input is trimmed first, so whitespace-only input counts as empty. contains is used
     * rather than equals, so input that still includes the default text exits without asking. Any
     * exception while building or showing the dialog is swallowed, and the page then stays open.
     */
    public final void confirmExit() {
        try {
            String text = this.feedbackInput.getText().toString().trim();
            if (TextUtils.isEmpty(text) || text.contains(this.getString(R.string.account_protection_feedback_default_text))) {
                finish();
                return;
            }
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(R.string.account_protection_dlg_title_feedback_exit);
            dialogBuilder.setMessage(R.string.account_protection_dlg_body_feedback_exit);
            dialogBuilder.setNegativeButton(R.string.cancel, new FeedbackDialogClickListener(this, 0));
            dialogBuilder.setPositiveButton(R.string.ok, new DialogDismissListener(5));
            dialogBuilder.canceledOnTouchOutside = true;
            dialogBuilder.create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows an error dialog with only a cancel button. As in confirmExit, any exception is
     * swallowed and nothing is shown.
     */
    public final void showErrorDialog() {
        try {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setTitle(R.string.account_protection_feedback_activity_error_dialog_title);
            dialogBuilder.setMessage(R.string.account_protection_feedback_activity_error_dialog_body);
            dialogBuilder.setNegativeButton(R.string.cancel, new DialogDismissListener(6));
            dialogBuilder.canceledOnTouchOutside = true;
            dialogBuilder.create().show();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wtp_feedback);
        this.feedbackInput = this.findViewById(R.id.learn_more_input);
        this.submitButton = this.findViewById(R.id.btn_action);
        // The submit button starts disabled. It is enabled by listener code outside this class.
        this.submitButton.setEnabled(false);
        this.submitButton.setOnClickListener(new DebouncedClickListener(new ClickDispatcher(this, 6)));
        // Turning off horizontal scrolling and allowing unlimited lines lets long feedback wrap
        // across several lines.
        this.feedbackInput.setHorizontallyScrolling(false);
        this.feedbackInput.setMaxLines(Integer.MAX_VALUE);
        TextView termsText = this.findViewById(R.id.feature_desc_complete);
        // The terms string is formatted with the URL from buildMoreDetailUrl and parsed as HTML.
        // LinkMovementMethod makes the resulting links tappable.
        termsText.setText(Html.fromHtml(this.getString(R.string.account_protection_webguard_feedback_dialog_terms, new Object[]{SecurityHelper.buildMoreDetailUrl(this, "Full", "SiteSafety")})));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        this.feedbackInput.setText(R.string.account_protection_feedback_default_text);
        this.feedbackInput.setOnFocusChangeListener(new FocusChangeListener(this, 0));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppUtils.dismissDialog(this.progressDialog);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true, so the activity closes only if confirmExit
        // finishes it. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.confirmExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
