/*
 * Holds two case-insensitive tables that map a language tag to a date pattern: one for
 * month-and-year text and one for the day part. Both are filled once, in the object initializer,
 * on first access to DatePatterns. Every language has a bare tag plus its regional tags. Looking
 * up a tag that is not listed returns null.
 */
package app.notification

import java.util.TreeMap

/**
 * Static lookup tables of locale-specific date format patterns.
 *
 * [MONTH_YEAR_PATTERNS] maps language tags (e.g. "ru", "zh-TW") to month/year pattern strings.
 * [DAY_PATTERNS] maps the same keys to day patterns.
 * Both maps are case-insensitive [TreeMap]s.
 */
object DatePatterns {

    /**
     * Because keys compare with String.CASE_INSENSITIVE_ORDER, "PT-br" finds the "pt-BR" entry,
     * and a put under a key differing only in case replaces the existing value.
     */
    val MONTH_YEAR_PATTERNS: TreeMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)
    /**
     * Has the same key set as MONTH_YEAR_PATTERNS, because every tag put in one map below is also
     * put in the other.
     */
    val DAY_PATTERNS: TreeMap<String, String> = TreeMap(String.CASE_INSENSITIVE_ORDER)

    /**
     * Runs once, on first access to the object; both maps stay mutable, so any later put changes
     * what every reader sees.
     */
    init {
        // Russian
        MONTH_YEAR_PATTERNS["ru"] = "MMMM yyyy 'г.'"
        MONTH_YEAR_PATTERNS["ru-RU"] = "MMMM yyyy 'г.'"
        DAY_PATTERNS["ru"] = "d"
        DAY_PATTERNS["ru-RU"] = "d"

        // Portuguese
        MONTH_YEAR_PATTERNS["pt"] = "MMMM' de 'yyyy"
        MONTH_YEAR_PATTERNS["pt-BR"] = "MMMM' de 'yyyy"
        MONTH_YEAR_PATTERNS["pt-PT"] = "MMMM' de 'yyyy"
        // In the usual Java date-pattern letters, EEEE is the full weekday name and d is the day
        // of month without padding, so the 5th prints as the weekday followed by 5.
        DAY_PATTERNS["pt"] = "EEEE d"
        DAY_PATTERNS["pt-BR"] = "EEEE d"
        DAY_PATTERNS["pt-PT"] = "EEEE d"

        // Chinese
        MONTH_YEAR_PATTERNS["zh"] = "yyyy'年'M'月'"
        MONTH_YEAR_PATTERNS["zh-TW"] = "yyyy'年'M'月'"
        MONTH_YEAR_PATTERNS["zh-HK"] = "yyyy'年'M'月'"
        MONTH_YEAR_PATTERNS["zh-CN"] = "yyyy'年'M'月'"
        DAY_PATTERNS["zh"] = "d'日'"
        DAY_PATTERNS["zh-TW"] = "d'日'"
        DAY_PATTERNS["zh-HK"] = "d'日'"
        DAY_PATTERNS["zh-CN"] = "d'日'"

        // Spanish
        MONTH_YEAR_PATTERNS["es"] = "MMMM' de 'yyyy"
        MONTH_YEAR_PATTERNS["es-ES"] = "MMMM' de 'yyyy"
        DAY_PATTERNS["es"] = "EEEE d"
        DAY_PATTERNS["es-ES"] = "EEEE d"

        // Italian
        MONTH_YEAR_PATTERNS["it"] = "MMMM yyyy"
        MONTH_YEAR_PATTERNS["it-IT"] = "MMMM yyyy"
        DAY_PATTERNS["it"] = "EEEE d"
        DAY_PATTERNS["it-IT"] = "EEEE d"

        // Dutch
        MONTH_YEAR_PATTERNS["nl"] = "MMMM yyyy"
        MONTH_YEAR_PATTERNS["nl-NL"] = "MMMM yyyy"
        MONTH_YEAR_PATTERNS["nl-BE"] = "MMMM yyyy"
        DAY_PATTERNS["nl"] = "EEEE d"
        DAY_PATTERNS["nl-NL"] = "EEEE d"
        DAY_PATTERNS["nl-BE"] = "EEEE d"

        MONTH_YEAR_PATTERNS["fr"] = "MMMM yyyy"
        MONTH_YEAR_PATTERNS["fr-FR"] = "MMMM yyyy"
        MONTH_YEAR_PATTERNS["fr-CA"] = "MMMM yyyy"
        DAY_PATTERNS["fr"] = "EEEE d"
        DAY_PATTERNS["fr-FR"] = "EEEE d"
        // fr-CA shows only the day number, unlike fr and fr-FR, which also show the weekday.
        DAY_PATTERNS["fr-CA"] = "d"

        MONTH_YEAR_PATTERNS["vi"] = "MMMM yyyy"
        MONTH_YEAR_PATTERNS["vi-VN"] = "MMMM yyyy"
        DAY_PATTERNS["vi"] = "d"
        DAY_PATTERNS["vi-VN"] = "d"

        MONTH_YEAR_PATTERNS["ko"] = "yyyy'년' M'월'"
        MONTH_YEAR_PATTERNS["ko-KR"] = "yyyy'년' M'월'"
        DAY_PATTERNS["ko"] = "d'일'"
        DAY_PATTERNS["ko-KR"] = "d'일'"

        MONTH_YEAR_PATTERNS["de"] = "MMMM yyyy"
        MONTH_YEAR_PATTERNS["de-DE"] = "MMMM yyyy"
        DAY_PATTERNS["de"] = "EEEE d"
        DAY_PATTERNS["de-DE"] = "EEEE d"

        MONTH_YEAR_PATTERNS["tr"] = "MMMM yyyy"
        MONTH_YEAR_PATTERNS["tr-TR"] = "MMMM yyyy"
        // Turkish puts the day number before the weekday name, the reverse of the "EEEE d" order
        // used by the other languages.
        DAY_PATTERNS["tr"] = "d EEEE"
        DAY_PATTERNS["tr-TR"] = "d EEEE"

        MONTH_YEAR_PATTERNS["ja"] = "yyyy'年'M'月'"
        MONTH_YEAR_PATTERNS["ja-JP"] = "yyyy'年'M'月'"
        DAY_PATTERNS["ja"] = "d'日'"
        DAY_PATTERNS["ja-JP"] = "d'日'"
    }
}
