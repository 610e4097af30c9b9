/*
 * Persists emergency contacts as one JSON array string in an MMKV store, each TripleKey becoming
 * an object with first_name, last_name and number fields, and reads them back in the same order.
 * saveContactsAndNotify writes the list before posting an EmergencyContactsChangedEvent on the
 * default EventBus, so the store already holds the new list when the event is posted. The same
 * store also holds per-key last pattern dates.
 */
package app.callblock4

import org.greenrobot.eventbus.EventBus
import com.tencent.mmkv.MMKV
import events.EmergencyContactsChangedEvent
import org.json.JSONArray
import org.json.JSONObject

object EmergencyContactStore {
    @JvmField
    val store = MMKV.mmkvWithID("callblock_mmkv")

    fun saveContacts(contacts: ArrayList<TripleKey>) {
        val jsonArray = JSONArray()
        for (contact in contacts) {
            val jsonObject = JSONObject()
            // If a put fails, the object stays partly filled but is still appended, so positions
            // in the saved array match the input list.
            try {
                jsonObject.put("first_name", contact.first)
                jsonObject.put("last_name", contact.second)
                jsonObject.put("number", contact.third)
            } catch (e: Exception) {
            }
            jsonArray.put(jsonObject)
        }
        store.putString("emergency_contacts", jsonArray.toString())
    }

    // Missing fields are read as empty strings; a broken entry ends the list there.
    @JvmStatic
    fun loadContacts() = arrayListOf<TripleKey>().apply {
        try {
            // When nothing has been stored the parse fails and the returned list stays empty.
            val jsonArray = JSONArray(store.getString("emergency_contacts", ""))
            for (index in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(index)
                val firstName = try {
                    jsonObject.getString("first_name")
                } catch (e: Exception) {
                    ""
                }
                val lastName = try {
                    jsonObject.getString("last_name")
                } catch (e: Exception) {
                    ""
                }
                val number = try {
                    jsonObject.getString("number")
                } catch (e: Exception) {
                    ""
                }
                add(TripleKey(firstName, lastName, number))
            }

        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun saveContactsAndNotify(contacts: ArrayList<TripleKey>) {
        saveContacts(contacts)
        EventBus.getDefault().post(EmergencyContactsChangedEvent())
    }

    @JvmStatic
    fun getLastPatternDate(key: String): String? {
        // Returns an empty string, not null, when this key has never been written.
        return store.getString("last_pattern_date_$key", "")
    }

}
