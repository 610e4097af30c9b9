package com.pelsavio.tmmssuite.service.localsurvey

/** The surveys that the app offers; [source] names them in tracking events. */
enum class SurveyType(val source: String) {
    /** The NPS survey for users without a paid license. */
    NPSFREE("nps_free"),

    /** The NPS survey for paying users. */
    NPSPRO("nps_pro"),

    /** A survey that the PMAC server pushed. */
    PMAC("pmac"),
}
