/*
 * Keeps one survey at a time as a process-wide singleton, persisted in an MMKV store, and decides
 * when it should be shown. save() records a newly received message and parses its URL query for
 * display type, event count, active window and delay; load() rebuilds the same state from storage
 * at startup. The checkMatched* calls count qualifying events, and once the count reaches its
 * threshold inside the window the matched tick is stamped. After the configured delay,
 * checkToShow() and the alarm it schedules lead to a notification, and getUrl() builds the survey
 * link with a hashed device identifier appended.
 */
package com.pelsavio.tmmssuite.service.pmac

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.util.Pair
import android.webkit.WebView
import app.background.WebLoadingHelper
import app.log.DigestUtil
import app.log.Logger2
import app.tutorial.ViewFinder
import alarm.AlarmScheduler
import com.tencent.mmkv.MMKV
import com.pelsavio.android.base.util.Base64DecoderException
import com.pelsavio.tmmssuite.service.NetworkJobManager
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.io.LineNumberReader

class PmacSurvey private constructor() {
    private var mMsg: PmacMessage? = null
    /**
     * Compared case-insensitively in isType; it stays "NULL" when the URL has no usable display
     * type, so such a survey is matched at once by checkMatchedNull during load.
     */
    private var mDisplayType: String = TYPE_NULL
    private var mDelayHours: Long = 0
    /**
     * Number of qualifying events needed before the survey counts as matched.
     */
    private var mTime: Long = 1
    /**
     * Length in days of the window, counted from mReceivedTick, in which events can still match.
     */
    private var mDuration: Long = 30

    private var mReceivedTick: Long = 0
    /**
     * Count of qualifying events, persisted under ESC_TIMES so it survives reloads.
     */
    private var mEscTimes: Long = 0
    /**
     * Zero means not yet matched; otherwise the wall-clock millis when the match was first
     * recorded.
     */
    private var mMatchedTick: Long = 0
    /**
     * This flag and mAlarmSet are never written to storage, so each load() starts them as false.
     */
    private var mShownNotification: Boolean = false
    private var mShownActivity: Boolean = false
    private var mAlarmSet: Boolean = false

    /**
     * Writes through to MMKV on every increment so load() sees the latest count.
     */
    private fun increaseEscTimes() {
        mEscTimes++
        mmkv.putLong(PREF_ESCTIMES, mEscTimes)
    }

    fun hasShownNotification(): Boolean {
        return mShownNotification
    }

    fun hasShownActivity(): Boolean {
        return mShownActivity
    }

    /**
     * With mDuration = 30 the window is 30 × 86,400,000 = 2,592,000,000 ms after receipt; outside
     * it this returns false even if the count has reached mTime.
     */
    private fun isMatched(): Boolean {
        if (System.currentTimeMillis() - mReceivedTick > mDuration * 86400000) {
            return false
        }

        // With mTime = 3, the third qualifying event makes this true and stamps the matched tick.
        if (mEscTimes >= mTime) {
            setMatched()
            Logger2.debug("PmacSurvey", "Survey condition matched")
            return true
        }

        return false
    }

    private fun isType(type: String): Boolean {
        return !TextUtils.isEmpty(mDisplayType) && mDisplayType.equals(type, ignoreCase = true)
    }

    /**
     * With mDelayHours = 2, this becomes true 7,200,000 ms after mMatchedTick; it is false while
     * unmatched because mMatchedTick is 0.
     */
    fun isTimeToShow(): Boolean {
        return (mMsg != null && mMatchedTick > 0
                && System.currentTimeMillis() - mMatchedTick >= mDelayHours * 3600000)
    }

    /**
     * Reads the survey settings from the message URL's query string, e.g.
     * "?SurveyDisplayType=LaunchApp&Time=3" sets the type and an event threshold of 3; names match
     * case-insensitively and unknown names are ignored.
     */
    private fun parseParams(queryUrl: String) {
        try {
            val uri = Uri.parse(queryUrl)
            val paramNames = uri.queryParameterNames
            val nvps = ArrayList<Pair<String, String?>>()
            for (paramName in paramNames) {
                val nvp = Pair(paramName, uri.getQueryParameter(paramName))
                nvps.add(nvp)
            }
            if (nvps.size > 0) {
                for (nvp in nvps) {
                    if (nvp.first.equals(NAME_SurveyDisplayType, ignoreCase = true)) {
                        // An empty value leaves the previous display type in place.
                        if (!TextUtils.isEmpty(nvp.second)) {
                            mDisplayType = nvp.second!!
                        }
                    } else if (nvp.first.equals(NAME_DelayHours, ignoreCase = true)) {
                        var delayHours = 0L
                        try {
                            // A missing or non-numeric value resets the delay to 0, so the survey
                            // becomes showable as soon as it matches.
                            delayHours = java.lang.Long.parseLong(nvp.second)
                        } catch (e: Exception) {
                        }
                        mDelayHours = delayHours
                    } else if (nvp.first.equals(NAME_Time, ignoreCase = true)) {
                        var time = 1L
                        try {
                            // A non-numeric value falls back to a threshold of 1 event.
                            time = java.lang.Long.parseLong(nvp.second)
                        } catch (e: Exception) {
                        }
                        mTime = time
                    } else if (nvp.first.equals(NAME_Duration, ignoreCase = true)) {
                        // an unparsable value falls back to 1 day
                        var duration = 1L
                        try {
                            duration = java.lang.Long.parseLong(nvp.second)
                        } catch (e: Exception) {
                        }
                        mDuration = duration
                    }
                }
            } else {
                Logger2.warn(LOG_TAG, "NameValuePair is empty for $queryUrl")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only the first match is recorded; later matches keep the original tick so the delay is not
     * restarted.
     */
    private fun setMatched() {
        if (mMatchedTick <= 0) {
            mMatchedTick = System.currentTimeMillis()
            mmkv.putLong(PREF_MATCHED_TICK, mMatchedTick)
        }
    }

    override fun toString(): String {
        return ("mReceivedTick: $mReceivedTick, mMatchedTick: $mMatchedTick, type: $mDisplayType, mDuration: $mDuration, mTime: $mTime, mEscTimes: $mEscTimes, mDelayHours: $mDelayHours, mShownNotification: $mShownNotification, mAlarmSet: $mAlarmSet, : $mMsg")
    }

    companion object {

        private val LOG_TAG = "PmacSurvey"

        private val PREF_SURVEY = "pmac_survey_pref"
        private val PREF_ENCODED_RAW = "ENCODED_RAW"
        private val PREF_RECEIVED_TICK = "RECEIVED_TICK"
        private val PREF_ESCTIMES = "ESC_TIMES"
        private val PREF_MATCHED_TICK = "MATCHED_TICK"
        private val PREF_SHOWN_ACTIVITY = "SHOWN_ACTIVITY"

        private val NAME_SurveyDisplayType = "SurveyDisplayType"
        private val NAME_DelayHours = "DelayHours"
        private val NAME_Time = "Time"
        private val NAME_Duration = "Duration"

        private val TYPE_NULL = "NULL"
        private val TYPE_LaunchApp = "LaunchApp" // use escape
        private val TYPE_PurchaseIAP = "PurchaseIAP" // use escape
        private val TYPE_LicenseExpire = "LicenseExpire" // use escape

        private var sContext: Context? = null

        /**
         * Shared store for all persisted survey keys; the PREF_* names above are its keys.
         */
        private val mmkv = MMKV.mmkvWithID(PREF_SURVEY)

        const val TEST = false

        /**
         * Changes nothing when no survey is loaded or the flag is already set.
         */
        @Synchronized
        fun setActivityShown() {
            if (sPmacSurvey != null && !sPmacSurvey!!.mShownActivity) {
                sPmacSurvey!!.mShownActivity = true
                mmkv.putBoolean(PREF_SHOWN_ACTIVITY, true)
            }
        }

        @Synchronized
        fun isActivityShown(): Boolean {
            return mmkv.getBoolean(PREF_SHOWN_ACTIVITY, false)
        }

        /**
         * Returns the first line of survey.txt in the external storage root that is not blank and
         * does not start with "#", after trimming control and space characters; a missing file or
         * no such line gives null.
         */
        private fun loadUrlFromSd(): String? {
            val file = File(Environment.getExternalStorageDirectory(), "survey.txt")
            var reader: LineNumberReader? = null
            try {
                reader = LineNumberReader(InputStreamReader(FileInputStream(file)))
                var ln = reader.readLine()
                while (ln != null) {
                    ln = ln.trim { it <= ' ' }
                    if (!TextUtils.isEmpty(ln) && !ln.startsWith("#")) {
                        return ln
                    }
                    ln = reader.readLine()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: Exception) {
                    }

                }
            }
            return null
        }

        private var sPmacSurvey: PmacSurvey? = null

        @Synchronized
        fun getUrl(context: Context): String? {
            if (sPmacSurvey == null || sPmacSurvey!!.mMsg == null) {
                return null
            }
            NetworkJobManager.getInstance(context.applicationContext)
            val deviceId = ViewFinder.getDeviceId(context.applicationContext)
            var mac: String? = null
            // With no device id, mac stays null and the query ends in "sguid=null".
            if (deviceId != null) {
                mac = DigestUtil.digestBytes("MD5", deviceId.toByteArray())
            }
            var uri = sPmacSurvey!!.mMsg!!.mUrl
            // Picks the separator so an existing query is extended: "path?a=1" becomes
            // "path?a=1&sguid=<md5>", while "path" becomes "path?sguid=<md5>".
            if (uri.contains("?")) {
                uri += "&"
            } else {
                uri += "?"
            }
            return uri + "sguid=" + mac
        }

        /**
         * Not synchronized itself; the three checkMatched* wrappers below call it under the
         * companion lock.
         */
        fun checkMatchedType(type: String): Boolean {
            if (sPmacSurvey != null && sPmacSurvey!!.isType(type)) {
                // The count is raised before the check, so the current event is included, and it
                // rises even after the window has passed.
                sPmacSurvey!!.increaseEscTimes()
                return sPmacSurvey!!.isMatched()
            }
            return false
        }

        @Synchronized
        fun checkMatchedNull(): Boolean {
            if (sPmacSurvey != null && sPmacSurvey!!.isType(TYPE_NULL)) {
                sPmacSurvey!!.setMatched()
                return true
            }

            return false
        }

        @Synchronized
        fun checkMatchedLaunchApp(): Boolean {
            return checkMatchedType(TYPE_LaunchApp)
        }

        @Synchronized
        fun checkMatchedExpired(): Boolean {
            return checkMatchedType(TYPE_LicenseExpire)
        }

        @Synchronized
        fun checkMatchedPurchase(): Boolean {
            return checkMatchedType(TYPE_PurchaseIAP)
        }

        @Synchronized
        fun getExpiredTime(): Long {
            if (hasSurvey() && getSurvey()!!.isTimeToShow()) {
                return sPmacSurvey!!.mReceivedTick + sPmacSurvey!!.mDuration * 86400000
            }
            return 0
        }

        @Synchronized
        fun getMatchedTime(): Long {
            if (hasSurvey() && getSurvey()!!.isTimeToShow()) {
                return sPmacSurvey!!.mMatchedTick + sPmacSurvey!!.mDelayHours * 3600000
            }
            return 0
        }

        @Synchronized
        fun init(context: Context) {
            sContext = context.applicationContext
        }

        @Synchronized
        fun load(context: Context) {
            init(context)
            val encodedRaw = mmkv.getString(PREF_ENCODED_RAW, null)
            if (!TextUtils.isEmpty(encodedRaw)) {
                try {
                    // A Base64 failure is caught below before the new instance is created, so the
                    // previous singleton stays in place.
                    val content = String(Logger2.decodeBase64(encodedRaw))
                    sPmacSurvey = PmacSurvey()
                    sPmacSurvey!!.mReceivedTick = mmkv.getLong(PREF_RECEIVED_TICK, 0)
                    sPmacSurvey!!.mMatchedTick = mmkv.getLong(PREF_MATCHED_TICK, 0)
                    sPmacSurvey!!.mShownActivity = mmkv.getBoolean(PREF_SHOWN_ACTIVITY, false)
                    sPmacSurvey!!.mEscTimes = mmkv.getLong(PREF_ESCTIMES, 0)
                    sPmacSurvey!!.mMsg = PmacMessage.parseJson(content)
                    // Settings come from the stored URL, not from storage, so defaults are
                    // reapplied and then overridden by the query.
                    sPmacSurvey!!.parseParams(sPmacSurvey!!.mMsg!!.mUrl)
                    Logger2.debug(LOG_TAG, "load: " + sPmacSurvey!!.mMsg!!.toString())

                    // Runs after restoring the stored state so a "NULL" survey gets its matched
                    // tick, and checkSetAlarm can then schedule the show time.
                    checkMatchedNull()
                    checkSetAlarm(context)
                } catch (e: Base64DecoderException) {
                    e.printStackTrace()
                }

            }
        }

        @Synchronized
        fun save(context: Context, content: String, msg: PmacMessage) {
            init(context)
            // Clears stored keys and cancels any pending alarm first, so counts and the matched
            // tick start from zero for the new survey.
            reset(context)
            sPmacSurvey = PmacSurvey()
            sPmacSurvey!!.mReceivedTick = System.currentTimeMillis()
            sPmacSurvey!!.mMsg = msg
            sPmacSurvey!!.parseParams(msg.mUrl)
            mmkv.putString(PREF_ENCODED_RAW, content)
            mmkv.putLong(PREF_RECEIVED_TICK, sPmacSurvey!!.mReceivedTick)
            mmkv.putBoolean(PREF_SHOWN_ACTIVITY, sPmacSurvey!!.mShownActivity)
            Logger2.debug(LOG_TAG, "save: " + sPmacSurvey!!.mMsg!!.toString())
        }

        @Synchronized
        fun reset(context: Context) {
            init(context)
            sPmacSurvey = null
            mmkv.removeValueForKey(PREF_ENCODED_RAW)
            mmkv.removeValueForKey(PREF_RECEIVED_TICK)
            mmkv.removeValueForKey(PREF_ESCTIMES)
            mmkv.removeValueForKey(PREF_MATCHED_TICK)
            mmkv.removeValueForKey(PREF_SHOWN_ACTIVITY)
            AlarmScheduler.cancelPmacSurveyAlarm(context.applicationContext)
            Logger2.debug(LOG_TAG, "Survey reset")
        }

        fun isSurvey(content: String?): Boolean {
            // Plain substring test, case-sensitive, unlike the case-insensitive name matching in
            // parseParams.
            return (!TextUtils.isEmpty(content)
                    && content!!.contains(NAME_SurveyDisplayType))
        }

        @Synchronized
        fun getSurvey(): PmacSurvey? {
            return sPmacSurvey
        }

        @Synchronized
        fun hasSurvey(): Boolean {
            return sPmacSurvey != null && sPmacSurvey!!.mMsg != null
        }

        /**
         * Schedules one alarm at the show time when the survey is matched but still inside its
         * delay; mAlarmSet stops a second alarm in the same process.
         */
        private fun checkSetAlarm(context: Context) {
            if (sPmacSurvey != null && sPmacSurvey!!.mMatchedTick > 0 && !sPmacSurvey!!.isTimeToShow()) {
                if (!sPmacSurvey!!.mAlarmSet) {
                    val showTime = sPmacSurvey!!.mMatchedTick + sPmacSurvey!!.mDelayHours * 3600000
                    Logger2.debug(LOG_TAG, "setAlarm for: " + sPmacSurvey!!.mMsg)
                    val appContext = context.applicationContext
                    synchronized(AlarmScheduler::class.java) {
                        AlarmScheduler.setAlarm(appContext, showTime, "com.pelsavio.tmmssuite.PMAC_SURVEY_CHECK", 285, true)
                    }
                    sPmacSurvey!!.mAlarmSet = true
                }
            }
        }

        fun migrate(context: Context) {
            Logger2.migrateToMmkv(context, PREF_SURVEY, mmkv)
        }

        /**
         * Defaults to the foreground path, which posts the notification.
         */
        fun checkToShow(context: Context): Boolean {
            return checkToShow(context, true)
        }

        /**
         * When due and topRunning, posts the notification once and returns true only that first
         * time. When due but not topRunning, returns true until the activity has been shown, then
         * posts the notification once if needed and returns false. When matched but not yet due,
         * it schedules the same alarm as checkSetAlarm and returns false.
         */
        fun checkToShow(context: Context, topRunning: Boolean): Boolean {
            if (sPmacSurvey != null && sPmacSurvey!!.mMatchedTick > 0) {
                if (sPmacSurvey!!.isTimeToShow()) {
                    Logger2.debug(LOG_TAG, "time to show: " + sPmacSurvey!!.mMsg)
                    if (topRunning) {
                        if (!sPmacSurvey!!.mShownNotification) {
                            setNotification(context.applicationContext)
                            return true
                        }
                    } else {
                        if (sPmacSurvey!!.hasShownActivity()) {
                            if (!sPmacSurvey!!.hasShownNotification()) {
                                setNotification(context.applicationContext)
                            }
                            return false
                        } else {
                            return true
                        }
                    }
                } else {
                    // not time to show yet
                    if (!sPmacSurvey!!.mAlarmSet) {
                        val showTime = sPmacSurvey!!.mMatchedTick + sPmacSurvey!!.mDelayHours * 3600000
                        Logger2.debug(LOG_TAG, "setAlarm for: " + sPmacSurvey!!.mMsg)
                        val appContext = context.applicationContext
                        synchronized(AlarmScheduler::class.java) {
                            AlarmScheduler.setAlarm(appContext, showTime, "com.pelsavio.tmmssuite.PMAC_SURVEY_CHECK", 285, true)
                        }
                        sPmacSurvey!!.mAlarmSet = true
                    }
                }
            }
            return false
        }

        @Synchronized
        fun setNotification(context: Context) {
            if (sPmacSurvey != null && sPmacSurvey!!.mMsg != null) {
                Logger2.debug(LOG_TAG, "setNotification for :" + sPmacSurvey!!.mMsg!!)
                sPmacSurvey!!.mMsg!!.setNotification(context, 34953)
                sPmacSurvey!!.mShownNotification = true
            }
        }

        @Synchronized
        fun clearNotification(context: Context) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            nm?.cancel(34953)
        }

        @Synchronized
        fun getContext(): Context? {
            return sContext
        }

        fun setWebViewClient(
            webView: WebView,
            helper: WebLoadingHelper
        ): PmacSurveyWebViewClient {
            return setWebViewClient(null, webView, helper)
        }

        /**
         * Installs the client both as the page handler and as a JavaScript object that page
         * scripts reach under the name "doneSurvey_callback"; the overload above passes a null
         * activity.
         */
        fun setWebViewClient(
            activity: Activity?,
            webView: WebView,
            helper: WebLoadingHelper
        ): PmacSurveyWebViewClient {
            val webClient = PmacSurveyWebViewClient(activity, helper)
            webView.setWebViewClient(webClient)
            webView.addJavascriptInterface(webClient, "doneSurvey_callback")
            return webClient
        }
    }
}
