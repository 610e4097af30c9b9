package com.pelsavio.tmmssuite.service.localsurvey

import android.content.Context
import app.log.AppGlobals
import app.log.Logger2
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.localsurvey.mmkv.SurveyKeyValue
import com.pelsavio.tmmssuite.service.pmac.PmacSurvey
import com.pelsavio.tmmssuite.tracker.ABTest

/**
 * Decides which survey is current. A PMAC survey that the server pushed goes first, from the
 * moment it is due to show (PmacSurvey) until its duration ends. Otherwise the NPS survey is
 * offered: the first time after the user has used the app for the first number of days of the
 * remote config "nps_time_config", then again each time the second number of days has passed since
 * the last one was answered, skipped or expired. An offered NPS survey expires after the first
 * number of days. Each survey screen shows by itself once; the menu entry stays while the survey
 * is current.
 */
object SurveyManager {
    private const val TAG = "SurveyManager"
    private const val DAY_MILLIS = 86_400_000L

    private fun context(): Context? = AppGlobals.appContext

    // ---------------------------------------------------------------- PMAC

    fun isPmacMatchLaunchApp(): Boolean = PmacSurvey.checkMatchedLaunchApp()

    fun isPmacMatchExpired(): Boolean = PmacSurvey.checkMatchedExpired()

    fun isPmacMatchNull(): Boolean = PmacSurvey.checkMatchedNull()

    /**
     * Makes the loaded PMAC survey current once it is due; until then its alarm is scheduled so
     * that the check runs again in time.
     */
    fun tryAddPmacSurvey() {
        if (!PmacSurvey.hasSurvey()) {
            return
        }
        val matched = PmacSurvey.getMatchedTime()
        if (matched > 0) {
            SurveyKeyValue.setPmacSurveyMatchTime(matched)
            SurveyKeyValue.setPmacSurveyExpireTime(PmacSurvey.getExpiredTime())
            Logger2.info(TAG, "pmac survey is current")
        } else {
            context()?.let { PmacSurvey.checkToShow(it, false) }
        }
    }

    /** Posts the PMAC survey notification when it is due; true when the survey screen should show. */
    fun tryShowNotification(topRunning: Boolean): Boolean {
        val context = context() ?: return false
        return PmacSurvey.checkToShow(context, topRunning)
    }

    fun isCurrentSurveyPmac(): Boolean {
        if (!PmacSurvey.hasSurvey()) {
            return false
        }
        val now = System.currentTimeMillis()
        val matched = SurveyKeyValue.getPmacSurveyMatchTime()
        return matched in 1..now && now < SurveyKeyValue.getPmacSurveyExpireTime()
    }

    fun shouldShowPmacActivity(): Boolean = isCurrentSurveyPmac() && !PmacSurvey.isActivityShown()

    fun notifyPmacSurveyActivityShown() {
        PmacSurvey.setActivityShown()
    }

    fun getPmacSurveyUrl(): String? = context()?.let { PmacSurvey.getUrl(it) }

    fun isUrlPmacSurvey(url: String?): Boolean = samePage(url, getPmacSurveyUrl())

    // ---------------------------------------------------------------- NPS

    private fun isPremium(): Boolean {
        val context = context() ?: return false
        return NetworkJobManager.getInstance(context).isLogin() && !NetworkJobManager.getInstance(context).isTrial()
    }

    private fun npsType(): SurveyType = if (isPremium()) SurveyType.NPSPRO else SurveyType.NPSFREE

    fun getNpsSurveyUrl(): String? = ABTest.getNpsSurveyLink(npsType() == SurveyType.NPSPRO)

    fun isUrlNpsSurvey(url: String?): Boolean =
        samePage(url, ABTest.getNpsSurveyLink(true)) || samePage(url, ABTest.getNpsSurveyLink(false))

    private fun npsMatchTime(type: SurveyType): Long =
        if (type == SurveyType.NPSPRO) SurveyKeyValue.getNpsSurveyMatchTimePro() else SurveyKeyValue.getNpsSurveyMatchTimeFree()

    private fun npsExpireTime(type: SurveyType): Long =
        if (type == SurveyType.NPSPRO) SurveyKeyValue.getNpsSurveyExpireTimePro() else SurveyKeyValue.getNpsSurveyExpireTimeFree()

    private fun setNpsTimes(type: SurveyType, match: Long, expire: Long) {
        if (type == SurveyType.NPSPRO) {
            SurveyKeyValue.setNpsSurveyMatchTimePro(match)
            SurveyKeyValue.setNpsSurveyExpireTimePro(expire)
        } else {
            SurveyKeyValue.setNpsSurveyMatchTimeFree(match)
            SurveyKeyValue.setNpsSurveyExpireTimeFree(expire)
        }
    }

    /** Brings the NPS schedule up to date and tells whether an NPS survey is offered now. */
    @Synchronized
    private fun checkNps(): Boolean {
        val type = npsType()
        val now = System.currentTimeMillis()
        val (firstDays, intervalDays) = ABTest.getNpsTimeConfig().let { it[0] to it[1] }
        var userTime = if (type == SurveyType.NPSPRO) SurveyKeyValue.getPremiumUserTime() else SurveyKeyValue.getFreemiumUserTime()
        if (userTime <= 0L) {
            userTime = now
            if (type == SurveyType.NPSPRO) SurveyKeyValue.setPremiumUserTime(now) else SurveyKeyValue.setFreemiumUserTime(now)
        }
        val match = npsMatchTime(type)
        if (match > 0L) {
            if (now < npsExpireTime(type)) {
                return getNpsSurveyUrl() != null
            }
            // offered and never answered
            Logger2.info(TAG, "nps survey expired: $type")
            SurveyKeyValue.setNpsSurveyExpireCount(SurveyKeyValue.getNpsSurveyExpireCount() + 1)
            finishNps(type, now + intervalDays * DAY_MILLIS)
            return false
        }
        if (getNpsSurveyUrl() == null
            || now < userTime + firstDays * DAY_MILLIS
            || now < SurveyKeyValue.getSurveyNextAvailableTime()
        ) {
            return false
        }
        Logger2.info(TAG, "nps survey matched: $type")
        setNpsTimes(type, now, now + firstDays * DAY_MILLIS)
        SurveyKeyValue.setNpsSurveyAvailableTime(now)
        SurveyKeyValue.setActivityShown(false)
        return true
    }

    private fun finishNps(type: SurveyType, nextAvailable: Long) {
        setNpsTimes(type, 0L, 0L)
        SurveyKeyValue.setSurveyNextAvailableTime(nextAvailable)
        SurveyKeyValue.setActivityShown(false)
    }

    fun isCurrentSurveyNps(): Boolean = !isCurrentSurveyPmac() && checkNps()

    fun shouldShowNpsActivity(): Boolean = isCurrentSurveyNps() && !SurveyKeyValue.isActivityShown()

    fun notifyNpsSurveyActivityShown() {
        SurveyKeyValue.setActivityShown(true)
    }

    // ---------------------------------------------------------------- both

    fun getCurrentSurveyType(): SurveyType? = when {
        isCurrentSurveyPmac() -> SurveyType.PMAC
        checkNps() -> npsType()
        else -> null
    }

    fun getCurrentSurveySource(): String? = getCurrentSurveyType()?.source

    fun notifySurveyComplete(type: SurveyType) {
        Logger2.info(TAG, "survey complete: $type")
        endSurvey(type)
    }

    fun notifySurveySkipped(type: SurveyType) {
        Logger2.info(TAG, "survey skipped: $type")
        endSurvey(type)
    }

    private fun endSurvey(type: SurveyType) {
        if (type == SurveyType.PMAC) {
            SurveyKeyValue.setPmacSurveyMatchTime(0L)
            SurveyKeyValue.setPmacSurveyExpireTime(0L)
            context()?.let {
                PmacSurvey.clearNotification(it)
                PmacSurvey.reset(it)
            }
        } else {
            finishNps(type, System.currentTimeMillis() + ABTest.getNpsTimeConfig()[1] * DAY_MILLIS)
        }
    }

    /** Reloads the stored PMAC survey after a restart and brings both schedules up to date. */
    fun recover() {
        val context = context() ?: return
        PmacSurvey.load(context)
        tryAddPmacSurvey()
        checkNps()
    }

    /** The same page: equal up to the query, so added tracking parameters do not matter. */
    private fun samePage(url: String?, surveyUrl: String?): Boolean {
        if (url.isNullOrEmpty() || surveyUrl.isNullOrEmpty()) {
            return false
        }
        return url.substringBefore('?').trimEnd('/') == surveyUrl.substringBefore('?').trimEnd('/')
    }
}
