package com.pelsavio.tmmssuite.service.localsurvey

import app.settings.PreferenceHelper2

/** Whether surveys may be offered: the user's survey notification setting ("notify_survey_enable"). */
object SurveyConditionChecker {
    fun isSurveyAllowed(): Boolean = PreferenceHelper2.prefs.getBoolean("notify_survey_enable", true)
}
