/*
 * Holds helpers shared by the call-blocking feature: a permission gate, one-time setup, phone
 * number normalization, contact and call-log lookups, and the mapping of a phone check result to
 * an integer code. initCallBlock checks callBlockInitialized, so its observer registration and
 * network jobs run until one pass finishes. getRecentCall keeps limitParamUnsupported between
 * calls to remember which row-limit form the call-log provider accepted. getContactName uses
 * getNormalizedNumber to match contacts stored in international form, and most lookups log their
 * exceptions and return null or an empty string instead of throwing.
 */
package app.callblock

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.provider.CallLog
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.text.TextUtils
import app.callblock4.EmergencyContactStore
import app.callhistory.CallHistoryEntry
import app.log.AppGlobals
import app.log.Logger2
import app.permission.util.SystemUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.pelsavio.tmmssuite.service.CheckPhoneRequest
import com.pelsavio.tmmssuite.service.NetworkJobManager
import hub.config.HubFeatureFlags
import java.net.URLDecoder
import java.util.Locale

object CallBlockUtil {
    private const val TAG = "b"

    @JvmField
    var callBlockInitialized = false
    /**
     * Starts false, so getRecentCall first appends LIMIT 1 to the sort order; once the provider
     * rejects that with IllegalArgumentException, this stays true for the process and the "limit"
     * query parameter is used instead.
     */
    var limitParamUnsupported = false

    init {
        ArrayList<Any>()
    }

    /**
     * Logs each requirement, then returns true only if the feature flag is on, the app is default
     * caller, contacts, call log and phone state are readable and overlays allowed.
     * ANSWER_PHONE_CALLS is required only on API 26 and up, and POST_NOTIFICATIONS only on API 33
     * and up. The checks short-circuit at the first failure.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun hasCallBlockPermissions(): Boolean {
        Logger2.debug(
            TAG,
            "checkCallBlockPermission has Callbock : " + HubFeatureFlags.isIncludingCallBlock()
        )
        Logger2.debug(
            TAG,
            "checkCallBlockPermission default caller : " + SystemUtils.isDefaultCaller()
        )
        Logger2.debug(
            TAG,
            "checkCallBlockPermission READ_CONTACTS : " + SystemUtils.hasPermission(
                AppGlobals.appContext, "android.permission.READ_CONTACTS"
            )
        )
        Logger2.debug(
            TAG,
            "checkCallBlockPermission READ_CALL_LOG : " + SystemUtils.hasPermission(
                AppGlobals.appContext, "android.permission.READ_CALL_LOG"
            )
        )
        Logger2.debug(
            TAG,
            "checkCallBlockPermission READ_PHONE_STATE : " + SystemUtils.hasPermission(
                AppGlobals.appContext, "android.permission.READ_PHONE_STATE"
            )
        )
        Logger2.debug(
            TAG,
            "checkCallBlockPermission DeviceUtil.isAndroidO() : " + (Build.VERSION.SDK_INT >= 26)
        )
        Logger2.debug(
            TAG, "checkCallBlockPermission ANSWER_PHONE_CALLS : " + ((Build.VERSION.SDK_INT < 26) || (SystemUtils.hasPermission(
                AppGlobals.appContext, "android.permission.ANSWER_PHONE_CALLS"
            )))
        )
        Logger2.debug(
            TAG,
            "checkCallBlockPermission checkAlertWindow : " + SystemUtils.canDrawOverlays(
                AppGlobals.appContext
            )
        )
        Logger2.debug(
            TAG,
            "checkCallBlockPermission Build.VERSION_CODES.TIRAMISU : " + (Build.VERSION.SDK_INT >= 33)
        )
        Logger2.debug(
            TAG,
            "checkCallBlockPermission POST_NOTIFICATIONS : " + SystemUtils.hasPermission(
                AppGlobals.appContext, "android.permission.POST_NOTIFICATIONS"
            )
        )
        return (HubFeatureFlags.isIncludingCallBlock()
                && SystemUtils.isDefaultCaller() && SystemUtils.hasPermission(
            AppGlobals.appContext, "android.permission.READ_CONTACTS"
        ) && SystemUtils.hasPermission(
            AppGlobals.appContext, "android.permission.READ_CALL_LOG"
        ) && SystemUtils.hasPermission(
            AppGlobals.appContext, "android.permission.READ_PHONE_STATE"
        ) && ((Build.VERSION.SDK_INT < 26) || SystemUtils.hasPermission(
            AppGlobals.appContext, "android.permission.ANSWER_PHONE_CALLS"
        )) && SystemUtils.canDrawOverlays(
            AppGlobals.appContext
        ) && ((Build.VERSION.SDK_INT < 33) || SystemUtils.hasPermission(
            AppGlobals.appContext,
            "android.permission.POST_NOTIFICATIONS"
        )))
    }

    /** Call blocking runs once its permissions are held, as CallBlockFragment.onResume checks. */
    @JvmStatic
    fun isEnabled(): Boolean = hasCallBlockPermissions()

    /**
     * Reads the newest call-log row by descending _ID and wraps it as a CallHistoryEntry; returns
     * null when the log is empty, the query fails or the row limit was not applied.
     */
    @SuppressLint("Range")
    @JvmStatic
    fun getRecentCall(): CallHistoryEntry? {
        var callHistoryEntry: CallHistoryEntry? = null
        try {
            val uri: Uri
            val sortOrder: String
            if (limitParamUnsupported) {
                uri = CallLog.Calls.CONTENT_URI.buildUpon()
                    .appendQueryParameter("limit", 1.toString()).build()
                sortOrder = CallLog.Calls._ID + " DESC"
            } else {
                uri = CallLog.Calls.CONTENT_URI
                sortOrder = CallLog.Calls._ID + " DESC LIMIT 1"
            }
            val cursor = AppGlobals.appContext.contentResolver.query(
                uri, null, null, null, sortOrder
            )!!
            Logger2.debug(
                TAG,
                "generateRecentCallList cursor.count = " + cursor.count
            )
            // More than one row means neither limit form took effect, so the method gives up
            // instead of choosing from an unbounded cursor.
            if (cursor.count > 1) {
                Logger2.error(TAG, "limit not work skip")
                cursor.close()
                return null
            }
            if (cursor.moveToFirst()) {
                while (true) {
                    val id = cursor.getString(cursor.getColumnIndex(CallLog.Calls._ID))
                    var number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER))
                    try {
                        // Percent-encoded numbers are decoded, e.g. "%2B" becomes "+"; on a
                        // decoding error the raw string is kept.
                        if (number.contains("%")) {
                            number = URLDecoder.decode(number, "UTF-8")
                        }
                    } catch (e: Exception) {
                        Logger2.debug(
                            TAG,
                            "URL decode number error " + e.message
                        )
                    }
                    val name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME))
                    val s = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))
                    @SuppressLint("Range") val type =
                        cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))
                    // Arguments follow the order CallHistoryStore.insertHistory uses: the URI is
                    // the call-log URI with the _ID appended, the name falls back to the number
                    // when empty, the state is empty, and the result is 5, the same code
                    // getCheckResultType returns when no rating matches.
                    callHistoryEntry = CallHistoryEntry(
                        Uri.parse(CallLog.Calls.CONTENT_URI.toString() + "/" + id).toString(),
                        if (name != null && name.isNotEmpty()) name else number,
                        number,
                        "",
                        s,
                        5,
                        0,
                        type,
                        0
                    )
                    try {
                        if (!cursor.moveToNext()) break
                    } catch (e: IllegalArgumentException) {
                        // Rethrown so the outer handler treats it like a rejected query, setting
                        // limitParamUnsupported and retrying.
                        throw e
                    } catch (e: Exception) {
                        Logger2.error(
                            TAG,
                            e.message
                        )
                        return callHistoryEntry
                    }
                }
            }
            cursor.close()
            return callHistoryEntry
        } catch (e: IllegalArgumentException) {
            // The provider rejected the query, retry with the "limit" query parameter instead
            limitParamUnsupported = true
            return getRecentCall()
        } catch (e: Exception) {
            Logger2.error(TAG, e.message)
        }
        return callHistoryEntry
    }

    /**
     * Parses with libphonenumber against the SIM country, or against Japan if that fails, and
     * returns an empty string when both fail. Numbers starting with 0 or + use the parsed national
     * number; others only get the country code prefixed. With a JP SIM, "09012345678" gives code
     * 81 and national number 9012345678, so "+819012345678".
     */
    fun getNormalizedNumber(number: String?): String {
        var normalizedNumber = ""
        try {
            val tm = AppGlobals.appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // simCountryIso is lower case, so it is upper-cased to the region form libphonenumber
            // expects, e.g. "jp" to "JP".
            val parseInfo = PhoneNumberUtil.getInstance().parse(number, tm.simCountryIso.uppercase(Locale.getDefault()))
            normalizedNumber = if (number!!.startsWith("0") || number.startsWith("+")) {
                String.format("+" + parseInfo.countryCode + parseInfo.nationalNumber)
            } else {
                Logger2.debug(
                    TAG,
                    "getNormalizedNumber just add country code for number that not start with 0 or +"
                )
                String.format("+" + parseInfo.countryCode + number)
            }
        } catch (e: Exception) {
            try {
                val parseInfo = PhoneNumberUtil.getInstance()
                    .parse(number, Locale.JAPAN.country.uppercase(Locale.getDefault()))
                normalizedNumber = if (number!!.startsWith("0") || number.startsWith("+")) {
                    String.format("+" + parseInfo.countryCode + parseInfo.nationalNumber)
                } else {
                    Logger2.debug(
                        TAG,
                        "getNormalizedNumber just add country code for number that not start with 0 or +"
                    )
                    String.format("+" + parseInfo.countryCode + number)
                }
            } catch (e1: Exception) {
                //ignore
            }
        }
        Logger2.debug(TAG, "getNormalizedNumber number $number = $normalizedNumber")
        return normalizedNumber
    }

    /**
     * Registers a ContentChangeObserver on the call log, then starts network jobs. The
     * "registered_saga" flag chooses between registerSaga and getSagaContacts.
     * callBlockInitialized is set only after all calls return, so an exception from them leaves it
     * false and a later call repeats the setup.
     */
    fun initCallBlock() {
        Logger2.debug(TAG, "initCallBlock")
        if (!callBlockInitialized) {
            val callManagerImpl = com.pelsavio.callblock.CallManager.getInstance() as DefaultCallBlockProvider
            Logger2.debug(TAG, "registerRecentCallObserver")
            try {
                // Handler() binds to the calling thread's Looper; on a thread without one it
                // throws, which the catch only logs.
                AppGlobals.appContext.contentResolver
                    .registerContentObserver(CallLog.Calls.CONTENT_URI, false, ContentChangeObserver(Handler()))
            } catch (e: Exception) {
                Logger2.error(TAG, "registerRecentCallObserver error : $e")
            }
            if (!EmergencyContactStore.store
                    .getBoolean("registered_saga", false)
            ) {
                NetworkJobManager.getInstance(
                    AppGlobals.appContext
                ).registerSaga()
            } else {
                NetworkJobManager.getInstance(
                    AppGlobals.appContext
                ).getSagaContacts()
            }
            NetworkJobManager.getInstance(
                AppGlobals.appContext
            ).downloadPhonePattern("BLOCK", "block")
            NetworkJobManager.getInstance(AppGlobals.appContext).downloadYellowBook()
            callBlockInitialized = true
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     */
    @JvmStatic
    fun dialNumber(context: Context, number: String?) {
        val callIntent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:$number")
        )
        context.startActivity(callIntent)
    }

    /**
     * Matches the given number against NUMBER, or its normalized form against NORMALIZED_NUMBER,
     * and reads the last row sorted by NUMBER. Returns its display name, the number when that name
     * is empty, or null when nothing matches or the query fails.
     */
    @SuppressLint("Range")
    @JvmStatic
    fun getContactName(number: String?): String? {
        try {
            val arg = arrayOf(number, getNormalizedNumber(number))
            val cursor = AppGlobals.appContext.contentResolver
                .query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR " +
                            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER + " = ?",
                    arg,
                    ContactsContract.CommonDataKinds.Phone.NUMBER + " ASC"
                )!!
            if (cursor.moveToLast()) {
                val name = cursor.getString(
                    cursor.getColumnIndex(
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                    )
                )
                cursor.close()
                return if (name != null && !name.isEmpty()) {
                    name
                } else number
            }
            cursor.close()
        } catch (e: Exception) {
            Logger2.error(TAG, "getContact error " + e.message)
        }
        return null
    }


    /**
     * Tests in a fixed order: "scam" gives 2001, "noise" 2002, an "international" tag 10, "safe"
     * 1004, 1001, 1003 or 1005 by sub-category or else 1, "no_result" 4, anything else 5. So a
     * safe result tagged international returns 10, while a scam one still returns 2001.
     */
    @JvmStatic
    fun getCheckResultType(result: CheckPhoneRequest.Result): Int {
        if (TextUtils.equals("scam", result.rating)) {
            return 2001
        } else if (TextUtils.equals("noise", result.rating)) {
            return 2002
        } else if (hasInternationalTag(result.tags) != 0) {
            return hasInternationalTag(result.tags)
        } else if (TextUtils.equals("safe", result.rating)) {
            return if (TextUtils.equals("transport", result.category.sub)) {
                1004
            } else if (TextUtils.equals("govern_and_schools", result.category.sub)) {
                1001
            } else if (TextUtils.equals("catering", result.category.sub)) {
                1003
            } else if (TextUtils.equals("business", result.category.sub)) {
                1005
            } else {
                1
            }
        } else if (TextUtils.equals("no_result", result.rating)) {
            return 4
        }
        return 5
    }

    /**
     * Returns 10 at the first "international" element and 0 otherwise, including for an empty
     * list; null elements simply do not match.
     */
    fun hasInternationalTag(tags: ArrayList<String?>): Int {
        for (t in tags) {
            if (TextUtils.equals("international", t)) {
                return 10
            }
        }
        return 0
    }
}
