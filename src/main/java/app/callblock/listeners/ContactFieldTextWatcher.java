/*
 * Watches the three input fields of the contact edit screen, with the mode picking the field: 0 is
 * the number, 1 is the last name, anything else is the first name. Each edit marks the activity
 * changed, copies the text into the matching activity field, shows the input bold when it is
 * non-empty and normal when empty, and then refreshes the save button. Only the number field also
 * validates its content and toggles a hint view.
 */
package app.callblock.listeners;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

import com.pelsavio.callblock.ui.EditScamAlertContactActivity;

public final class ContactFieldTextWatcher implements TextWatcher {

    public final int mode;
    public final EditScamAlertContactActivity activity;

    public ContactFieldTextWatcher(EditScamAlertContactActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Nothing happens after a change in any mode; all the work is done in onTextChanged.
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This is also a no-op in every mode.
        switch (mode) {
            case 0:
                return;
            case 1:
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        EditScamAlertContactActivity activity = this.activity;
        switch (mode) {
            case 0:
                // The flag is set on every edit, even one that restores the original text.
                activity.changed = true;
                String newNumber = s.toString();
                activity.number = newNumber;
                if (!newNumber.isEmpty()) {
                    // From API 28 a typeface can be built with an explicit weight, so weight 700
                    // (bold) keeps the current italic style. Older versions fall back to the plain
                    // bold default, which drops italics.
                    if (Build.VERSION.SDK_INT >= 28) {
                        TextView numberInput = activity.numberInput;
                        boolean isItalic = numberInput.getTypeface().isItalic();
                        Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, 700, isItalic);
                        numberInput.setTypeface(boldTypeface);
                    } else {
                        activity.numberInput.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    TextView numberInput = activity.numberInput;
                    boolean isItalic = numberInput.getTypeface().isItalic();
                    Typeface normalTypeface = Typeface.create(Typeface.DEFAULT, 400, isItalic);
                    numberInput.setTypeface(normalTypeface);
                } else {
                    activity.numberInput.setTypeface(Typeface.DEFAULT);
                }
                // The save button is refreshed only after the new number is stored, so it sees the
                // current value.
                activity.updateSaveButton();
                // Text of nine characters or fewer is not checked and the hint stays hidden.
                if (!TextUtils.isEmpty(activity.number) && activity.number.length() > 9) {
                    String num = activity.number;
                    // The pattern needs a leading 0 followed by 9 or 10 more digits, and it
                    // rejects numbers whose digits after the 0 start with one of the listed
                    // prefixes. For example, 0312345678 passes and hides the hint, while
                    // 0101234567 fails on the 10 prefix and shows it.
                    if (num.matches("^0(?!10|20|30|40|60)(?!120|130|140|150|160|180|190|450|570|750|800|910|990)\\d{9,10}$")) {
                        // 8 is View.GONE; the 0 below is View.VISIBLE.
                        activity.hintView.setVisibility(8);
                        return;
                    } else {
                        activity.hintView.setVisibility(0);
                        return;
                    }
                } else {
                    activity.hintView.setVisibility(8);
                    return;
                }
            case 1:
                // Last-name mode works like the number branch but has no validation or hint
                // handling.
                activity.changed = true;
                String newLastName = s.toString();
                activity.lastName = newLastName;
                if (!newLastName.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        TextView lastNameInput = activity.lastNameInput;
                        boolean isItalic = lastNameInput.getTypeface().isItalic();
                        Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, 700, isItalic);
                        lastNameInput.setTypeface(boldTypeface);
                    } else {
                        activity.lastNameInput.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    TextView lastNameInput = activity.lastNameInput;
                    boolean isItalic = lastNameInput.getTypeface().isItalic();
                    Typeface normalTypeface = Typeface.create(Typeface.DEFAULT, 400, isItalic);
                    lastNameInput.setTypeface(normalTypeface);
                } else {
                    activity.lastNameInput.setTypeface(Typeface.DEFAULT);
                }
                activity.updateSaveButton();
                return;
            default:
                // The default branch handles the first name in the same way.
                activity.changed = true;
                String newFirstName = s.toString();
                activity.firstName = newFirstName;
                if (!newFirstName.isEmpty()) {
                    if (Build.VERSION.SDK_INT >= 28) {
                        TextView firstNameInput = activity.firstNameInput;
                        boolean isItalic = firstNameInput.getTypeface().isItalic();
                        Typeface boldTypeface = Typeface.create(Typeface.DEFAULT, 700, isItalic);
                        firstNameInput.setTypeface(boldTypeface);
                    } else {
                        activity.firstNameInput.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                } else if (Build.VERSION.SDK_INT >= 28) {
                    TextView firstNameInput = activity.firstNameInput;
                    boolean isItalic = firstNameInput.getTypeface().isItalic();
                    Typeface normalTypeface = Typeface.create(Typeface.DEFAULT, 400, isItalic);
                    firstNameInput.setTypeface(normalTypeface);
                } else {
                    activity.firstNameInput.setTypeface(Typeface.DEFAULT);
                }
                activity.updateSaveButton();
                return;
        }
    }
}
