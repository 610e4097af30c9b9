/*
 * Saves edits on the contact edit screen. It loads the stored contact list, overwrites the entry
 * at the activity's index with the current number and names, saves and notifies, then closes the
 * screen.
 */
package app.callblock.listeners;

import android.view.View;

import app.callblock4.EmergencyContactStore;
import app.callblock4.TripleKey;

import com.pelsavio.callblock.ui.EditScamAlertContactActivity;

import java.util.ArrayList;

public final class SaveContactClickListener implements View.OnClickListener {

    public final EditScamAlertContactActivity activity;

    public SaveContactClickListener(EditScamAlertContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ArrayList<TripleKey> contacts = EmergencyContactStore.loadContacts();
        EditScamAlertContactActivity activity = this.activity;
        int index = activity.index;
        // The index must point at an existing entry, or get throws before anything is saved.
        TripleKey item = contacts.get(index);
        item.third = activity.number;
        item.second = activity.lastName;
        item.first = activity.firstName;
        EmergencyContactStore.saveContactsAndNotify(contacts);
        activity.finish();
    }
}
