/*
 * On click, builds a contact from the edit screen's three text fields, appends it to the stored
 * list unless an equal one exists, saves, and closes the screen.
 */
package app.callblock.listeners

import android.view.View

import app.callblock4.EmergencyContactStore
import app.callblock4.TripleKey
import com.pelsavio.callblock.ui.EditScamAlertContactActivity

class ScamContactSaveListener(@JvmField val activity: EditScamAlertContactActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {

        val contact = TripleKey(
            activity.firstNameInput.text.toString(),
            activity.lastNameInput.text.toString(),
            activity.numberInput.text.toString()
        )

        val contacts = EmergencyContactStore.loadContacts()
        for (i in contacts.indices) {
            if (contacts[i] == contact) {
                activity.finish()
                return
            }
        }

        // Reached only when no stored entry equals the new one, so repeated saves of the same
        // input add it once.
        contacts.add(contact)
        EmergencyContactStore.saveContactsAndNotify(contacts)
        activity.finish()
    }
}
