package com.pelsavio.tmmssuite.service.localsurvey.mmkv;

import com.tencent.mmkv.MMKV;

/**
 * Static accessors over a single MMKV file holding survey times, a shown flag and an expire count;
 * it has no instances.
 */
public class SurveyKeyValue {

    /**
     * These key strings are persisted. Renaming one loses the stored value, and the old data then
     * reads as the default 0 or false.
     */
    private static final String FREEMIUM_USER_TIME = "freemium_user_time";
    private static final String PREMIUM_USER_TIME = "premium_user_time";
    private static final String SURVEY_NEXT_AVAILABLE_TIME = "survey_next_available_time";

    /**
     * The file name keeps these keys apart from other MMKV stores; changing it starts from empty
     * values.
     */
    private static final String NPS_SURVEY_MMKV_FILE_NAME = "nps_survey_key_value";
    private static final String NPS_SURVEY_AVAILABLE_TIME = "nps_survey_available_time";
    private static final String NPS_SURVEY_ACTIVITY_SHOWN = "nps_survey_activity_shown";
    /**
     * Unlike its pro twin, this key has no "_free" suffix; keep it as is so existing values stay
     * readable.
     */
    private static final String NPS_SURVEY_EXPIRE_TIME_FREE = "nps_survey_expire_time";
    private static final String NPS_SURVEY_EXPIRE_TIME_PRO = "nps_survey_expire_time_pro";
    private static final String NPS_SURVEY_EXPIRE_COUNT = "nps_survey_expire_count";
    private static final String NPS_SURVEY_MATCH_TIME_FREE = "nps_survey_match_time_free";
    private static final String NPS_SURVEY_MATCH_TIME_PRO = "nps_survey_match_time_pro";
    private static final String PMAC_SURVEY_MATCH_TIME = "pmac_survey_match_time";
    private static final String PMAC_SURVEY_EXPIRE_TIME = "pmac_survey_expire_time";

    /**
     * Opened once at class load and shared by every accessor.
     */
    private static MMKV mmkv = MMKV.mmkvWithID(NPS_SURVEY_MMKV_FILE_NAME);

    private SurveyKeyValue() {

    }

    /**
     * Get the freemium user time.
     *
     * @return freemium user time
     */
    public static long getFreemiumUserTime() {
        return mmkv.getLong(FREEMIUM_USER_TIME, 0);
    }

    /**
     * Set the freemium user time.
     */
    public static void setFreemiumUserTime(long time) {
        mmkv.putLong(FREEMIUM_USER_TIME, time);
    }

    /**
     * Get the premium user time.
     *
     * @return premium user time
     */
    public static long getPremiumUserTime() {
        return mmkv.getLong(PREMIUM_USER_TIME, 0);
    }

    /**
     * Set the premium user time.
     */
    public static void setPremiumUserTime(long time) {
        mmkv.putLong(PREMIUM_USER_TIME, time);
    }

    /**
     * Get the next available time.
     *
     * @return next available time
     */
    public static long getSurveyNextAvailableTime() {
        // A key that was never written reads as 0.
        return mmkv.getLong(SURVEY_NEXT_AVAILABLE_TIME, 0);
    }

    /**
     * Set the next available time.
     */
    public static void setSurveyNextAvailableTime(long time) {
        mmkv.putLong(SURVEY_NEXT_AVAILABLE_TIME, time);
    }

    /**
     * Get the nps survey available time.
     *
     * @return nps survey available time
     */
    public static long getNpsSurveyAvailableTime() {
        return mmkv.getLong(NPS_SURVEY_AVAILABLE_TIME, 0);
    }

    /**
     * Set the nps survey available time.
     */
    public static void setNpsSurveyAvailableTime(long time) {
        mmkv.putLong(NPS_SURVEY_AVAILABLE_TIME, time);
    }

    /**
     * Stays false until setActivityShown(true) has been stored.
     */
    public static boolean isActivityShown() {
        return mmkv.getBoolean(NPS_SURVEY_ACTIVITY_SHOWN, false);
    }

    public static void setActivityShown(boolean isShown) {
        mmkv.putBoolean(NPS_SURVEY_ACTIVITY_SHOWN, isShown);
    }

    /**
     * Get the free nps survey expire time.
     *
     * @return nps survey expire time free
     */
    public static long getNpsSurveyExpireTimeFree() {
        return mmkv.getLong(NPS_SURVEY_EXPIRE_TIME_FREE, 0);
    }

    /**
     * Set the free nps survey expire time.
     */
    public static void setNpsSurveyExpireTimeFree(long time) {
        mmkv.putLong(NPS_SURVEY_EXPIRE_TIME_FREE, time);
    }

    /**
     * Get the pro nps survey expire time.
     *
     * @return nps survey expire time pro
     */
    public static long getNpsSurveyExpireTimePro() {
        return mmkv.getLong(NPS_SURVEY_EXPIRE_TIME_PRO, 0);
    }

    /**
     * Set the pro nps survey expire time.
     */
    public static void setNpsSurveyExpireTimePro(long time) {
        mmkv.putLong(NPS_SURVEY_EXPIRE_TIME_PRO, time);
    }

    /**
     * Get the free nps survey match time.
     *
     * @return nps survey match time free
     */
    public static long getNpsSurveyMatchTimeFree() {
        return mmkv.getLong(NPS_SURVEY_MATCH_TIME_FREE, 0);
    }

    /**
     * Set the free nps survey match time.
     */
    public static void setNpsSurveyMatchTimeFree(long time) {
        mmkv.putLong(NPS_SURVEY_MATCH_TIME_FREE, time);
    }

    /**
     * Get the pro nps survey match time.
     *
     * @return nps survey match time pro
     */
    public static long getNpsSurveyMatchTimePro() {
        return mmkv.getLong(NPS_SURVEY_MATCH_TIME_PRO, 0);
    }

    /**
     * Set the pro nps survey match time.
     */
    public static void setNpsSurveyMatchTimePro(long time) {
        mmkv.putLong(NPS_SURVEY_MATCH_TIME_PRO, time);
    }

    /**
     * Starts at 0. The caller does the counting; this only stores the number.
     */
    public static int getNpsSurveyExpireCount() {
        return mmkv.getInt(NPS_SURVEY_EXPIRE_COUNT, 0);
    }

    public static void setNpsSurveyExpireCount(int count) {
        mmkv.putInt(NPS_SURVEY_EXPIRE_COUNT, count);
    }

    public static long getPmacSurveyMatchTime() {
        return mmkv.getLong(PMAC_SURVEY_MATCH_TIME, 0);
    }

    public static void setPmacSurveyMatchTime(long time) {
        mmkv.putLong(PMAC_SURVEY_MATCH_TIME, time);
    }

    public static long getPmacSurveyExpireTime() {
        return mmkv.getLong(PMAC_SURVEY_EXPIRE_TIME, 0);
    }

    public static void setPmacSurveyExpireTime(long time) {
        mmkv.putLong(PMAC_SURVEY_EXPIRE_TIME, time);
    }
}
