/*
 * Collects dialog settings in public fields and turns them into a SingleChoiceDialog when create()
 * is called. Callers set fields directly or through the resource-id setters, which resolve text
 * through the stored context at the moment they are called. create() reads each field once and
 * hides any view whose content is empty. Each button that is shown is wired through a
 * DialogButtonClickListener wrapped in a DebouncedClickListener. Field changes made after create()
 * do not reach a dialog that is already built, and show2() builds a new dialog on every call.
 */
package app.dialog2;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import app.guide.listener.DebouncedClickListener;

import java.util.ArrayList;

public final class DialogBuilder {

    /**
     * Used both to build the dialog and by every resource-id setter to resolve text and string
     * arrays.
     */
    public final Context context;
    // Negative means the dialog's default theme
    public final int theme;

    /**
     * Both flags start true in either constructor; create() reads them for the dialog's
     * autoDismiss and cancel settings.
     */
    public boolean cancelable;
    public boolean canceledOnTouchOutside;

    public View customView;

    public CharSequence title;
    public CharSequence message;
    /**
     * When non-null this takes precedence over message in create(), and message is then ignored.
     */
    public SpannableStringBuilder spannedMessage;

    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnKeyListener keyListener;

    public CharSequence positiveText;
    public CharSequence negativeText;
    public CharSequence neutralText;

    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener neutralListener;

    public CharSequence[] items;
    /**
     * Index of the item shown checked; a value outside the items array leaves every item
     * unchecked.
     */
    public int selectedIndex;
    /**
     * Set only by setItems; create() reads items.length when this is true, so items must be
     * non-null by then.
     */
    public boolean hasItems;
    public DialogInterface.OnClickListener itemsListener;

    public DialogBuilder(Context context) {
        this.cancelable = true;
        this.canceledOnTouchOutside = true;
        // A negative theme makes create() use the SingleChoiceDialog constructor that takes no
        // theme.
        this.theme = -1;
        this.context = context;
    }

    // The theme argument is ignored; a fixed dialog style resource is used.
    public DialogBuilder(Context context, int theme) {
        this.cancelable = true;
        this.canceledOnTouchOutside = true;
        this.context = context;
        this.theme = 2131952223;
    }

    public final SingleChoiceDialog create() {
        SingleChoiceDialog dialog;
        Context context = this.context;
        if (this.theme >= 0) {
            dialog = new SingleChoiceDialog(context, this.theme);
        } else {
            dialog = new SingleChoiceDialog(context);
        }
        // DialogButtonClickListener checks autoDismiss after each button callback to decide
        // whether to dismiss the dialog.
        dialog.autoDismiss = this.cancelable;
        dialog.setCancelable(this.canceledOnTouchOutside);
        // Touch-outside cancelling is only turned on here, never turned off, so a false flag
        // leaves the dialog's own default in place.
        if (this.canceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(true);
        }
        // 8 is View.GONE; this builder always hides the icon.
        dialog.iconView.setVisibility(8);
        CharSequence charSequence = this.title;
        // TextUtils.isEmpty treats null and empty text alike, so either one hides the title view.
        if (!TextUtils.isEmpty(charSequence)) {
            dialog.titleView.setText(charSequence);
        } else {
            dialog.titleView.setVisibility(8);
        }
        charSequence = null;
        if (!TextUtils.isEmpty(charSequence)) {
            dialog.extraTextView.setVisibility(0);
            dialog.extraTextView.setText(charSequence);
        } else {
            dialog.extraTextView.setVisibility(8);
        }
        CharSequence charSequence2 = this.spannedMessage;
        if (charSequence2 != null) {
            dialog.messageView.setText(charSequence2);
        } else {
            charSequence2 = this.message;
            if (charSequence2 != null) {
                dialog.messageView.setText(charSequence2);
            } else {
                dialog.messageView.setVisibility(8);
            }
        }
        View v = this.customView;
        if (v != null) {
            dialog.setView(v);
        }
        // Counts the visible buttons
        int v2 = 0;
        DialogButtonClickListener buttonListener;
        // Buttons are set up in the order negative, positive, neutral, and each passes its
        // DialogInterface button code (-2, -1, -3) to the callback. A button with no listener
        // still gets a DebouncedClickListener, which then wraps null.
        if (!TextUtils.isEmpty(this.negativeText)) {
            dialog.negativeButton.setText(this.negativeText);
            DialogInterface.OnClickListener listener = this.negativeListener;
            if (listener == null) {
                buttonListener = null;
            } else {
                buttonListener = new DialogButtonClickListener(listener, dialog, -2);
            }
            dialog.negativeButton.setOnClickListener(new DebouncedClickListener(buttonListener));
            v2 = 0 + 1;
        } else {
            dialog.negativeButton.setVisibility(8);
        }
        if (!TextUtils.isEmpty(this.positiveText)) {
            v2 += 1;
            dialog.positiveButton.setText(this.positiveText);
            DialogInterface.OnClickListener listener2 = this.positiveListener;
            if (listener2 == null) {
                buttonListener = null;
            } else {
                buttonListener = new DialogButtonClickListener(listener2, dialog, -1);
            }
            dialog.positiveButton.setOnClickListener(new DebouncedClickListener(buttonListener));
        } else {
            dialog.positiveButton.setVisibility(8);
        }
        if (!TextUtils.isEmpty(this.neutralText)) {
            v2 += 1;
            dialog.neutralButton.setText(this.neutralText);
            DialogInterface.OnClickListener listener3 = this.neutralListener;
            if (listener3 == null) {
                buttonListener = null;
            } else {
                buttonListener = new DialogButtonClickListener(listener3, dialog, -3);
            }
            dialog.neutralButton.setOnClickListener(new DebouncedClickListener(buttonListener));
        } else {
            dialog.neutralButton.setVisibility(8);
        }
        // The dialog's customView is hidden only when no button text was given. For example,
        // setting only a positive text leaves v2 at 1, so it stays shown.
        if (v2 < 1) {
            dialog.customView.setVisibility(8);
        }
        // For items {A, B, C} with selectedIndex 1, only B is built checked, and
        // dialog.selectedIndex is given the same index.
        if (this.hasItems) {
            CharSequence[] items = this.items;
            int selectedIndex = this.selectedIndex;
            DialogInterface.OnClickListener itemsListener = this.itemsListener;
            dialog.listView.setVisibility(0);
            dialog.items = new ArrayList<>();
            int i = 0;
            while (i < items.length) {
                CheckableItem item = new CheckableItem();
                item.text = items[i];
                item.checked = selectedIndex == i;
                dialog.items.add(item);
                i += 1;
            }
            dialog.selectedIndex = selectedIndex;
            dialog.multiChoice = true;
            dialog.showSelectors = true;
            dialog.itemClickListener = itemsListener;
            SettingsListAdapter adapter = new SettingsListAdapter(dialog, 0);
            dialog.adapter = adapter;
            dialog.listView.setAdapter(adapter);
            // The dialog itself is the list's item click listener, and choice mode 1 is
            // ListView.CHOICE_MODE_SINGLE.
            dialog.listView.setOnItemClickListener(dialog);
            dialog.listView.setDividerHeight(0);
            dialog.listView.setChoiceMode(1);
        }
        // Cancel and dismiss listeners are set even when null, while the key listener is set only
        // when present.
        dialog.setOnCancelListener(this.cancelListener);
        dialog.setOnDismissListener(this.dismissListener);
        DialogInterface.OnKeyListener keyListener = this.keyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    public final void setMessage(int resId) {
        // Text is resolved now and stored as a value, not kept as a resource id.
        this.message = this.context.getText(resId);
    }

    public final void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        this.negativeText = this.context.getText(resId);
        this.negativeListener = listener;
    }

    public final void setNeutralButton(int resId, DialogInterface.OnClickListener listener) {
        this.neutralText = this.context.getText(resId);
        this.neutralListener = listener;
    }

    public final void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        this.positiveText = this.context.getText(resId);
        this.positiveListener = listener;
    }

    public final void setItems(int resId, int selected, DialogInterface.OnClickListener listener) {
        // Also sets hasItems, which is what makes create() build the list; selected follows the
        // same range rule as selectedIndex.
        this.items = this.context.getResources().getTextArray(resId);
        this.itemsListener = listener;
        this.selectedIndex = selected;
        this.hasItems = true;
    }

    public final void setTitle(int resId) {
        this.title = this.context.getText(resId);
    }

    public final void show2() {
        // Builds a fresh dialog on every call and shows it.
        create().show();
    }
}
