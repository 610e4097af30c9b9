/*
 * Answers call-blocking events posted on an EventBus: it checks phone numbers, records check
 * results in call history, and forwards download, contact, registration and report requests to
 * NetworkJobManager. When the network is available, a NumberGroup check is sent online in one
 * call. Offline, each number is classified in turn by contact name, then the block pattern file,
 * then the yellow page pattern file, and one CheckResultHolder is posted per number.
 * onCheckPhoneResultEvent subscribes to that same holder type, passes it to
 * CallIncomingReceiver.afterCheck and rewrites call-history rows stored under its raw number.
 * Pattern file names are read from EmergencyContactStore.store and resolved under the app files
 * directory.
 */
package app.callblock

import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.callblock.event.CheckResultHolder
import app.callblock.event.GetContactsEvent
import app.callblock.event.GetYellowBookInfoEvent
import app.callblock.event.NumberGroup
import app.callblock.event.NumberInfo
import app.callblock.event.RegisterEvent
import app.callblock.event.StateInfo
import app.callblock.event.UpdateContactsEvent
import app.callhistory.CallHistoryEntry
import app.callblock4.EmergencyContactStore
import app.log.AppGlobals
import app.log.Logger2
import app.util.AesCrypto
import com.pelsavio.callblock.database.CallDataBase
import com.pelsavio.callblock.database.CallDataBase_Impl
import com.pelsavio.callblock.receiver.CallIncomingReceiver
import com.pelsavio.tmmssuite.service.CheckPhoneRequest
import com.pelsavio.tmmssuite.service.NetworkJobManager
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

/**
 * Keeps only the context used to get the NetworkJobManager instance. Handlers run only after the
 * object is registered with an EventBus, and ThreadMode.BACKGROUND keeps the file and database
 * work off the main thread.
 */
class CallBlockObserver(val appContext: Context) {

    /**
     * Online, the whole list and its type go to checkPhone in one call and nothing is posted here.
     * Offline, each number ends in exactly one posted result, so a listener receives as many
     * results as there are numbers.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onCheckPhoneEvent(event: NumberGroup) {
        val _tag = "_CallblockObserver"
        Logger2.debug(_tag, "onCheckPhoneEvent, event = $event")
        if (Logger2.isNetworkAvailable()) {
            Logger2.info(_tag, "onCheckPhoneEvent network available, use online check")
            NetworkJobManager.getInstance(appContext)
                .checkPhone(event.numbers, event.type)
        } else {
            Logger2.info(_tag, "onCheckPhoneEvent network unavailable, use pattern")
            val numberIterator = event.numbers.iterator()

            while (numberIterator.hasNext()) {
                // Elements must be strings; a non-string element makes the cast throw, and the
                // remaining numbers are not checked.
                val num = numberIterator.next() as String
                val name = CallBlockUtil.getContactName(num)
                // A non-empty contact name takes priority: the number is reported "safe" with that
                // name, and neither pattern file is opened.
                if (!TextUtils.isEmpty(name)) {
                    Logger2.info(_tag, "onCheckPhoneEvent offline check result : contact")
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                        CheckResultHolder(
                            CheckPhoneRequest.Result(
                                num,
                                num,
                                "safe",
                                "",
                                name,
                                CheckPhoneRequest.Result.Category("", ""),
                                ArrayList()
                            )
                        )
                    )
                    continue
                }

                // Look the number up in the local block pattern file
                val phoneNumber = CallBlockUtil.getNormalizedNumber(num).replace("+", "")
                // The block file name is stored under the key "pattern_file_BLOCK_block"; a
                // missing entry falls back to the given default.
                var savePatternFileName = EmergencyContactStore.store.getString(
                    "pattern_file_" + "BLOCK_block",
                    ""
                ) ?: ""
                // Tri-state result: null means no matching line was found, and any non-null value,
                // even an empty one, means the number matched.
                var scamName: String? = null
                var patternFile = File(AppGlobals.appContext.filesDir.toString() + "/" + savePatternFileName)
                if (patternFile.exists() && patternFile.isFile) {
                    try {
                        // Lines are compared against the encrypted form of the number, not
                        // plaintext, using the same fixed parameters as the yellow page lookup
                        // below.
                        val encryptedNumber = AesCrypto.INSTANCE.encrypt(
                            phoneNumber,
                            "!CRYPT!523063D171DA64D2A3AD00E3B4675EEF8F710BFD40219F2759969E112DE8357979B5827E67F4B16CF104C66213B",
                            "!CRYPT!523D5698279B5B4FAEB3D77C83F96A8BA3FEE3A88227AA69B79D1E055D253DD1A29F82B7B85F1F2A2E64D6E7A6E"
                        )
                        Logger2.debug("b", "encryptedNumber = $encryptedNumber")
                        val stream = AppGlobals.appContext.openFileInput(savePatternFileName)
                        if (stream != null) {
                            val reader = BufferedReader(InputStreamReader(stream))
                            var line: String? = reader.readLine()
                            // Scans line by line and stops at the first line that contains the
                            // ciphertext anywhere in it, not only as a whole field.
                            while (line != null && !line.contains(encryptedNumber)) {
                                line = reader.readLine()
                            }
                            // A matching line that fails to parse leaves the stream open
                            var closeStream = true
                            if (line != null) {
                                try {
                                    // Example: the line {"n":"X","c":"Y"} loses its braces and
                                    // quotes to become n:X,c:Y, splits into n:X and c:Y, and each
                                    // field then splits at its colon. A value that contains a
                                    // comma or colon would be split apart as well.
                                    val fields = line.replace("{", "")
                                        .replace("}", "")
                                        .replace("\"", "")
                                        .split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                        .toTypedArray()

                                    // Set before parsing, so a matching line with no n field still
                                    // counts as a scam match with an empty name.
                                    scamName = ""
                                    for (field in fields) {
                                        val pair = field.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                        val key = pair[0]
                                        val value = pair[1]
                                        // Only the key n, in any case, is decrypted into the
                                        // display name; every other key is ignored.
                                        if ("n".equals(key, ignoreCase = true)) {
                                            scamName = AesCrypto.INSTANCE.decrypt(value)
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    // A field without a colon makes pair[1] throw; the match is
                                    // still kept, with an empty name.
                                    scamName = ""
                                    closeStream = false
                                    Logger2.info("b", e.message)
                                }
                            }
                            if (closeStream) {
                                stream.close()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        // An error while opening or scanning, before any match, leaves scamName
                        // null, so the number goes on to the yellow page lookup.
                        Logger2.info("b", e.message)
                    }
                } else {
                    Logger2.info("b", "no pattern file, abort")
                }

                // Any block-file match, even with an empty name, is reported as "scam", and the
                // yellow page file is skipped.
                if (scamName != null) {
                    Logger2.info("_CallblockObserver", "onCheckPhoneEvent offline check result : scam")
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                        CheckResultHolder(
                            CheckPhoneRequest.Result(
                                num,
                                num,
                                "scam",
                                "",
                                scamName,
                                CheckPhoneRequest.Result.Category("", ""),
                                ArrayList()
                            )
                        )
                    )
                    continue
                }

                // Not a known scam number, try the yellow page pattern file
                val yellowPageNumber = CallBlockUtil.getNormalizedNumber(num).replace("+", "")
                // Reuses the same variables for the yellow page file, whose name is stored under
                // "yellow_page_pattern_file_name". Lookup and parsing match the block file step
                // for step.
                savePatternFileName = EmergencyContactStore.store.getString(
                    "yellow_page_pattern_file_name",
                    ""
                ) ?: ""
                // Same tri-state as scamName: null means no match, and non-null becomes the
                // display name of a "safe" result.
                var res: String? = null
                patternFile = File(AppGlobals.appContext.filesDir.toString() + "/" + savePatternFileName)
                if (patternFile.exists() && patternFile.isFile) {
                    try {
                        val encryptedNumber = AesCrypto.INSTANCE.encrypt(
                            yellowPageNumber,
                            "!CRYPT!523063D171DA64D2A3AD00E3B4675EEF8F710BFD40219F2759969E112DE8357979B5827E67F4B16CF104C66213B",
                            "!CRYPT!523D5698279B5B4FAEB3D77C83F96A8BA3FEE3A88227AA69B79D1E055D253DD1A29F82B7B85F1F2A2E64D6E7A6E"
                        )
                        Logger2.debug("b", "encryptedNumber = $encryptedNumber")
                        val stream = AppGlobals.appContext.openFileInput(savePatternFileName)
                        if (stream != null) {
                            val reader = BufferedReader(InputStreamReader(stream))
                            var line: String? = reader.readLine()
                            while (line != null && !line.contains(encryptedNumber)) {
                                line = reader.readLine()
                            }
                            // A matching line that fails to parse leaves the stream open
                            var closeStream = true
                            if (line != null) {
                                try {
                                    val fields = line.replace("{", "")
                                        .replace("}", "")
                                        .replace("\"", "")
                                        .split(",".toRegex()).dropLastWhile { it.isEmpty() }
                                        .toTypedArray()

                                    res = ""
                                    for (field in fields) {
                                        val pair = field.split(":".toRegex()).dropLastWhile { it.isEmpty() }
                                            .toTypedArray()
                                        val key = pair[0]
                                        val value = pair[1]
                                        if ("n".equals(key, ignoreCase = true)) {
                                            res = AesCrypto.INSTANCE.decrypt(value)
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    res = ""
                                    closeStream = false
                                    Logger2.info("b", e.message)
                                }
                            }
                            if (closeStream) {
                                stream.close()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        Logger2.info("b", e.message)
                    }
                } else {
                    Logger2.info("b", "no pattern file, abort")
                }

                // A yellow page match is reported as "safe", unlike a block-file match.
                if (res != null) {
                    Logger2.info("_CallblockObserver", "onCheckPhoneEvent offline check result : ")
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                        CheckResultHolder(
                            CheckPhoneRequest.Result(
                                num,
                                num,
                                "safe",
                                "",
                                res,
                                CheckPhoneRequest.Result.Category("", ""),
                                ArrayList()
                            )
                        )
                    )
                } else {
                    // Reached when there is no contact, the number appears in neither file, or no
                    // file exists; the result is "no_result" with an empty name.
                    Logger2.info("_CallblockObserver", "onCheckPhoneEvent offline check result : no_result")
                    org.greenrobot.eventbus.EventBus.getDefault().post(
                        CheckResultHolder(
                            CheckPhoneRequest.Result(
                                num, num,
                                "no_result", "", "",
                                CheckPhoneRequest.Result.Category("", ""), ArrayList()
                            )
                        )
                    )
                }
            }
        }
    }

    /**
     * Receives every posted CheckResultHolder, including the offline results above, and rewrites
     * history rows whose Number equals the result's raw number.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onCheckPhoneResultEvent(event: CheckResultHolder) {
        val result = event.result
        Logger2.debug("_CallblockObserver", "onCheckPhoneResultEvent, event = $event")
        // Exceptions from afterCheck are swallowed, so the history update below still runs.
        try {
            CallIncomingReceiver.afterCheck(result)
        } catch (e: Exception) {
        }

        // Despite its name, this holds the call DAO; it is used only to reach the database.
        val number = CallDataBase.getDatabase(AppGlobals.appContext).callDao
        val rawNumber = result.rawNumber
        // A hand-built Room query with one bind argument. A null raw number binds NULL, and in SQL
        // "Number = NULL" matches no row, so nothing is rewritten.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM CallHistory WHERE Number = ?", 1)
        if (rawNumber == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, rawNumber)
        }

        val database: RoomDatabase = number.database as CallDataBase_Impl
        // Room throws here if the thread is inside a suspending transaction, because this blocking
        // query would conflict with it.
        database.assertNotSuspendingTransaction()
        // Passing false asks Room not to copy the cursor into memory, so rows are read straight
        // from the live cursor and it must be closed below.
        val cursor: Cursor = androidx.room.util.query(database, query, false)

        val entries: ArrayList<CallHistoryEntry> = try {
            // Each lookup throws if the column is missing; the finally block still closes the
            // cursor and releases the query.
            val uriIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "URI")
            val nameIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Name")
            val numberIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Number")
            val stateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "State")
            val dateIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Date")
            val resultIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Result")
            val displayTagIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "DisplayTag")
            val typeIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Type")
            val purgedIndex = androidx.room.util.getColumnIndexOrThrow(cursor, "Purged")
            val list = ArrayList<CallHistoryEntry>(cursor.count)

            while (cursor.moveToNext()) {
                val uri: String? = if (cursor.isNull(uriIndex)) null else cursor.getString(uriIndex)
                val name: String? = if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex)
                val entryNumber: String? = if (cursor.isNull(numberIndex)) null else cursor.getString(numberIndex)
                val state: String? = if (cursor.isNull(stateIndex)) null else cursor.getString(stateIndex)
                // Primitive columns are read without a null check, so a NULL in Date, Result,
                // DisplayTag, Type or Purged is read as 0.
                val date = cursor.getLong(dateIndex)
                val checkResult = cursor.getInt(resultIndex)
                val displayTag = cursor.getInt(displayTagIndex)
                val type = cursor.getInt(typeIndex)
                val purged = cursor.getInt(purgedIndex)
                list.add(CallHistoryEntry(uri, name, entryNumber, state, date, checkResult, displayTag, type, purged))
            }
            list
        } finally {
            // Runs on success and failure alike, closing the cursor and returning the query to
            // Room's pool. The order matters, because the query must not be reused while the
            // cursor is open.
            cursor.close()
            query.release()
        }

        // Each matching row is rewritten. Its uri, number, type and date are kept from storage,
        // while name, country, check type and international tag come from the new result. No
        // matching row means nothing is inserted.
        for (entry in entries) {
            val uri = entry.uri
            val displayName = result.displayName
            val country = result.country
            // These values depend only on the result, so every row gets the same values.
            val checkType = CallBlockUtil.getCheckResultType(result)
            val internationalTag = CallBlockUtil.hasInternationalTag(result.tags)
            CallManagerHolder.companion.getInstance() as DefaultCallBlockProvider
            CallHistoryStore.insertHistory(
                uri,
                displayName,
                entry.number,
                country,
                checkType,
                internationalTag,
                entry.type,
                entry.date
            )
        }
    }

    /**
     * Passes the event's state and value unchanged to downloadPhonePattern; no check is done here.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onDownloadPatternEvent(event: StateInfo) {
        Logger2.debug("_CallblockObserver", "onDownloadPatternEvent, event = $event")
        val jobManager = NetworkJobManager.getInstance(appContext)
        val value = event.value
        jobManager.downloadPhonePattern(event.state, value)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onGetContactsEvent(event: GetContactsEvent) {
        Logger2.debug("_CallblockObserver", "onGetContactsEvent, event = $event")
        NetworkJobManager.getInstance(appContext).getSagaContacts()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onGetYellowBookInfoEvent(event: GetYellowBookInfoEvent) {
        Logger2.debug("_CallblockObserver", "onGetYellowBookInfoEvent, event = $event")
        NetworkJobManager.getInstance(appContext).downloadYellowBook()
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onRegisterEvent(event: RegisterEvent) {
        Logger2.debug("_CallblockObserver", "onRegisterEvent, event = $event")
        NetworkJobManager.getInstance(appContext).registerSaga()
    }

    /**
     * Passes the reported number, type and category unchanged to reportPhone.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReportPhoneEvent(event: NumberInfo) {
        Logger2.debug("_CallblockObserver", "onReportPhoneEvent, event = $event")
        val jobManager = NetworkJobManager.getInstance(appContext)
        val type = event.type
        val category = event.category
        jobManager.reportPhone(event.number, type, category)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onUpdateContactsEvent(event: UpdateContactsEvent) {
        Logger2.debug("_CallblockObserver", "onUpdateContactsEvent, event = $event")
        NetworkJobManager.getInstance(appContext).updateSagaContacts()
    }
}
