/*
 * Screen for adding or editing a scam-alert contact with a first name, last name and phone number.
 * onCreate switches to edit mode when an index extra is present, prefills the inputs and attaches
 * the matching save listener. updateSaveButton enables saving only when both names are non-empty
 * and the number passes a pattern check. With unsaved changes, back and home open a confirmation
 * dialog instead of leaving. On narrower screens a global layout listener watches for the soft
 * keyboard and toggles padding.
 */
package com.pelsavio.callblock.ui;

import app.log.AppGlobals;
import app.log.Logger2;

import app.account.listeners.FieldFocusChangeListener;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsavio.tmmssuite.tracker.FireBaseTracker;
import com.pelsavio.tmmssuite.tracker.TrackedActivity;

import app.callblock3.ViewUtils;
import app.callblock.listeners.ContactDialogCallback;
import app.callblock.listeners.ContactFieldTextWatcher;
import app.callblock.listeners.PaddingToggleTask;
import app.callblock.listeners.SaveContactClickListener;
import app.callblock.listeners.ScamContactSaveListener;
import app.transition.TransitionHelper;
import app.util.AppUtils;

public class EditScamAlertContactActivity extends TrackedActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * An EXTRA_INDEX other than -1 selects edit mode; only in that mode do the other three extras
     * prefill the inputs.
     */
    public static final String EXTRA_INDEX = "com.pelsavio.callblock.ui.EditScamAlertContactActivity.EXTRA_INDEX";
    public static final String EXTRA_LAST = "com.pelsavio.callblock.ui.EditScamAlertContactActivity.EXTRA_LAST";
    public static final String EXTRA_FIRST = "com.pelsavio.callblock.ui.EditScamAlertContactActivity.EXTRA_FIRST";
    public static final String EXTRA_NUMBER = "com.pelsavio.callblock.ui.EditScamAlertContactActivity.EXTRA_NUMBER";
    private static final String TAG = "EditScamAlertContactActivity";

    private static final int MODE_ADD = 1;
    private static final int MODE_EDIT = 2;

    public EditText firstNameInput, lastNameInput, numberInput;
    public TextView hintView;
    public Button saveButton;
    public RelativeLayout rootLayout;
    public LinearLayout contentLayout;
    /**
     * Largest root layout height seen so far, used as the baseline for detecting the keyboard.
     */
    public int maxHeight = 0;
    public int editMode = MODE_ADD;
    /**
     * Reset at the end of onCreate, after the prefilling setText calls, so the screen starts with
     * no unsaved changes.
     */
    public boolean changed = false;
    public int index = -1;
    public String number = "";
    public String firstName = "";
    public String lastName = "";
    /**
     * onGlobalLayout posts a PaddingToggleTask only when the measured keyboard state differs from
     * this flag.
     */
    public boolean keyboardClosed = true;

    // let the confirmation dialogs go back without the unsaved-changes check
    public static void backWithoutSaving(EditScamAlertContactActivity activity) {
        activity.superOnBackPressed();
    }

    public static void closeWithoutSaving(EditScamAlertContactActivity activity) {
        activity.superOnBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger2.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();

        this.setContentView(2131558445);

        AppUtils.enableEdgeToEdge(this);

        saveButton = this.findViewById(2131362006);
        rootLayout = this.findViewById(2131363526);
        contentLayout = this.findViewById(2131362928);
        numberInput = this.findViewById(2131362322);

        numberInput.addTextChangedListener(new ContactFieldTextWatcher(this, 0));
        numberInput.setOnFocusChangeListener(new FieldFocusChangeListener(this, 3));

        hintView = this.findViewById(2131364141);
        hintView.setVisibility(View.GONE);
        lastNameInput = this.findViewById(2131362317);
        lastNameInput.addTextChangedListener(new ContactFieldTextWatcher(this, 1));
        firstNameInput = this.findViewById(2131362316);
        firstNameInput.addTextChangedListener(new ContactFieldTextWatcher(this, 2));

        FireBaseTracker.replaceActivityName("EditScamAlertContactActivity", "/MainUi/SymeNix/Calls/ScamAlertContact/Add");

        // The hasExtra checks leave missing values as "" instead of the null that getStringExtra
        // returns, so updateSaveButton can call isEmpty and matches safely.
        if (getIntent() != null) {
            index = getIntent().getIntExtra(EXTRA_INDEX, -1);
            number = getIntent().hasExtra(EXTRA_NUMBER) ? getIntent().getStringExtra(EXTRA_NUMBER) : "";
            firstName = getIntent().hasExtra(EXTRA_FIRST) ? getIntent().getStringExtra(EXTRA_FIRST) : "";
            lastName = getIntent().hasExtra(EXTRA_LAST) ? getIntent().getStringExtra(EXTRA_LAST) : "";
            if (index != -1) {
                editMode = MODE_EDIT;
                numberInput.setText(number);
                firstNameInput.setText(firstName);
                lastNameInput.setText(lastName);
                FireBaseTracker.replaceActivityName("EditScamAlertContactActivity", "/MainUi/SymeNix/Calls/ScamAlertContact/Edit");
            }
        }
        // Keyboard detection is attached only when AppUtils.getScreenWidth reports 1280 or less;
        // onDestroy removes it under the same test.
        if (AppUtils.getScreenWidth(this) <= 1280) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        // Add mode saves through ScamContactSaveListener and focuses the number input; edit mode
        // saves through SaveContactClickListener.
        switch (editMode) {
            case MODE_ADD:
                getSupportActionBar().setTitle(2131886540);
                saveButton.setText(2131886239);
                saveButton.setOnClickListener(new ScamContactSaveListener(this));
                numberInput.requestFocus();
                break;
            case MODE_EDIT:
                getSupportActionBar().setTitle(2131886583);
                saveButton.setText(2131888220);
                saveButton.setOnClickListener(new SaveContactClickListener(this));
                break;
        }
        changed = false;
        updateSaveButton();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Only edit mode has an options menu; returning false in add mode shows none.
        if (editMode == MODE_EDIT) {
            getMenuInflater().inflate(2131623937, menu);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onGlobalLayout() {
        // the soft keyboard shows as a drop in the root layout height
        maxHeight = Math.max(maxHeight, rootLayout.getHeight());
        // Example: if 200 dp comes to 600 px, a root shrinking from 2000 to 1300 px (a 700 px
        // drop) counts as keyboard open. A 400 px drop counts as closed.
        int maxKeyboardHeight = AppUtils.dpToPx(AppGlobals.appContext, 200.0F);
        int heightChanged = maxHeight - rootLayout.getHeight();
        if (heightChanged > maxKeyboardHeight) {
            if (keyboardClosed) {
                runOnUiThread(new PaddingToggleTask(this, 1));
            }
        } else {
            if (!keyboardClosed) {
                runOnUiThread(new PaddingToggleTask(this, 0));
            }
        }
    }

    @Override
    public final void onDestroy() {
        // Any exception from removing the listener is swallowed, so super.onDestroy still runs.
        try {
            if (AppUtils.getScreenWidth(this) <= 1280) {
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public final void updateSaveButton() {
        // The number must be 0 plus 9 or 10 more digits and must not continue with the listed two-
        // or three-digit prefixes. "0312345678" passes, "0201234567" fails the first lookahead and
        // "0800123456" fails the second.
        if (this.firstName.isEmpty() || this.lastName.isEmpty()
                || !number.matches("^0(?!10|20|30|40|60)(?!120|130|140|150|160|180|190|450|570|750|800|910|990)\\d{9,10}$")) {
            this.saveButton.setEnabled(false);
            saveButton.setAlpha(0.5F);
        } else {
            this.saveButton.setEnabled(true);
            saveButton.setAlpha(1.0F);
        }

    }

    @Override
    public final void onBackPressed() {
        // Unsaved changes route back through the dialog; without them, back leaves at once.
        if (changed) {
            ViewUtils.showEditContactDialog(this, new ContactDialogCallback(this, 2));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home without changes falls through to the default handling. The other item runs its
        // callback inside a transition and still falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                if (changed) {
                    ViewUtils.showEditContactDialog(this, new ContactDialogCallback(this, 0));
                    return true;
                }
                break;
            case 2131362692:
                TransitionHelper.runWithTransition(this, new ContactDialogCallback(this, 1));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
