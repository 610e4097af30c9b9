/*
 * Handles dialog button presses on the contact edit screen as a Kotlin function callback. The mode
 * chosen at construction decides what happens when the dialog passes itself in.
 */
package app.callblock.listeners;

import android.app.AlertDialog;

import app.callblock4.EmergencyContactStore;
import app.callblock4.TripleKey;

import com.pelsavio.callblock.ui.EditScamAlertContactActivity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

public final class ContactDialogCallback implements Function1 {

    public final int mode;
    public final EditScamAlertContactActivity activity;

    public ContactDialogCallback(EditScamAlertContactActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object obj) {
        EditScamAlertContactActivity activity = this.activity;
        switch (mode) {
            case 0:
                AlertDialog dialog = (AlertDialog) obj;
                EditScamAlertContactActivity.backWithoutSaving(activity);
                break;
            case 1:
                AlertDialog dialog1 = (AlertDialog) obj;
                // Mode 1 deletes the contact: it reloads the stored list, removes the entry at the
                // activity's index, saves and notifies, then closes the screen. The index must be
                // a valid position or remove throws.
                ArrayList<TripleKey> contacts = EmergencyContactStore.loadContacts();
                contacts.remove(activity.index);
                EmergencyContactStore.saveContactsAndNotify(contacts);
                activity.finish();
                break;
            // Every mode other than 0 or 1 ends up here.
            default:
                AlertDialog dialog2 = (AlertDialog) obj;
                EditScamAlertContactActivity.closeWithoutSaving(activity);
                break;
        }
        return null;
    }
}
