package app.lifecycle

import android.text.TextUtils

import enums.ConstraintAnchorType
import app.task4.AppConstants

import java.util.Locale

abstract class LocaleMapper {
	companion object {
		/**
		 * Map language regions to supported language.
		 */
		@JvmStatic
		fun mapLanguage(language: String): String {
			// first, try truncating the extension.
			var lang = language
			if (!TextUtils.isEmpty(lang)) {
				// Drops everything from "_#" on, so "zh_CN_#Hans" becomes "zh_CN". An index of 0
				// is skipped, so a string that starts with "_#" is kept whole.
				val index = lang.indexOf("_#")
				if (index > 0) {
					lang = lang.substring(0, index)
				}
			}

			// Map keys are upper case with "-", so "en_gb" becomes "EN-GB" before the lookup.
			lang = lang.uppercase(Locale.getDefault())
			lang = lang.replace("_", "-")

			var ret = regionMap[lang]
			// Anything not in the map falls back to EN-US. This includes an empty string and any
			// language left out by the current language set.
			if (ret == null) {
				ret = "EN-US"
			}
			return ret
		}

		/**
		 * Convert language string to a locale string like "zh_CN" or "fr_FR".
		 *
		 * Firstly calling [mapLanguage] to map to supported language,
		 * then changing its case and its delimiter.
		 *
		 * @param language - Language value, for example "en_US".
		 * @param delimiter - We can specify delimiter ourself, for example: "-", "_".
		 * @return Locale string.
		 */
		@JvmStatic
		fun formatLocale(language: String, delimiter: String): String {
			// The case rule depends on ConstraintAnchorType.ordinal(3). 0 gives all upper case, 1
			// gives all lower case, and 2 gives a lower-case language with an upper-case region,
			// such as "zh-CN". Any other value keeps the mapped form.
			var ret = when (ConstraintAnchorType.ordinal(3)) {
				0 -> mapLanguage(language).uppercase(Locale.getDefault())
				1 -> mapLanguage(language).lowercase(Locale.getDefault())
				2 -> mapLanguage(language).substring(0, 2).lowercase(Locale.getDefault()) + mapLanguage(
					language).substring(2).uppercase(Locale.getDefault())
				else -> mapLanguage(language)
			}
			// Every "-" becomes the delimiter, so "zh-CN" with "_" gives "zh_CN".
			ret = ret.replace(Regex("-"), delimiter)
			return ret
		}

		/**
		 * Filled once in the companion's init. Keys are upper-case "LL-RR" tags, and values are
		 * the supported language each one maps to.
		 */
		@JvmField
		val regionMap: HashMap<String?, String?> = HashMap()

		init {
			/* Maps regional variants to the supported languages; which ones are added depends on the language set.
		 * Target languages:
		 * EN-US, ZH-CN, ZH-TW, RU-RU, TR-TR, VI-VN, FR-FR, IT-IT, DE-DE, ES-ES, NL-NL, KO-KR, PT-BR, JA-JP
		 * for english and french, we use EN-US and FR-FR for all types. others mapping is as follows
		 * DE-DE - DE-AT, DE-LI, DE-LU, DE-CH
		 * IT-IT - IT-CH
		 * NL-NL - NL-BE
		 * PT-BR - PT-PT, PT-BR
		 * ES-ES - ES-(rest)
		 * ZH-TW - ZH-TW, ZH-HK, ZH-MO
		 * ZH-CN - ZH-CN, ZH-SG
		 */
			regionMap["EN-AU"] = "EN-US"
			regionMap["EN-BZ"] = "EN-US"
			regionMap["EN-CA"] = "EN-US"
			regionMap["EN-CB"] = "EN-US"
			regionMap["EN-IE"] = "EN-US"
			regionMap["EN-JM"] = "EN-US"
			regionMap["EN-NZ"] = "EN-US"
			regionMap["EN-PH"] = "EN-US"
			regionMap["EN-ZA"] = "EN-US"
			regionMap["EN-TT"] = "EN-US"
			regionMap["EN-GB"] = "EN-US"
			regionMap["EN-US"] = "EN-US"
			regionMap["EN-ZW"] = "EN-US"
			// English entries are always added. Every other block depends on this value, which is
			// compared without case and read once when the companion initializes. ALL matches
			// every non-empty block.
			val languageSet: String = AppConstants.languageSet
			if ("ALL".equals(languageSet, ignoreCase = true) || "JP".equals(languageSet, ignoreCase = true)
				|| "CESSP".equals(languageSet, ignoreCase = true)
			) {
				regionMap["JA-JP"] = "JA-JP"
			}
			if ("ALL".equals(languageSet, ignoreCase = true) || "NABU".equals(languageSet, ignoreCase = true)
				|| "EMEA".equals(languageSet, ignoreCase = true)|| "CESSP".equals(languageSet, ignoreCase = true)
			) {
				regionMap["FR-FR"] = "FR-FR"
				regionMap["FR-BE"] = "FR-FR"
				regionMap["FR-LU"] = "FR-FR"
				regionMap["FR-CH"] = "FR-FR"
				regionMap["FR-MC"] = "FR-FR"
				regionMap["FR-CA"] = "FR-FR"
				regionMap["ES-US"] = "ES-ES"
				regionMap["ES-ES"] = "ES-ES"
				regionMap["ES-AR"] = "ES-ES"
				regionMap["ES-BO"] = "ES-ES"
				regionMap["ES-CL"] = "ES-ES"
				regionMap["ES-CO"] = "ES-ES"
				regionMap["ES-CR"] = "ES-ES"
				regionMap["ES-DO"] = "ES-ES"
				regionMap["ES-EC"] = "ES-ES"
				regionMap["ES-GT"] = "ES-ES"
				regionMap["ES-HN"] = "ES-ES"
				regionMap["ES-MX"] = "ES-ES"
				regionMap["ES-NI"] = "ES-ES"
				regionMap["ES-PA"] = "ES-ES"
				regionMap["ES-PE"] = "ES-ES"
				regionMap["ES-PR"] = "ES-ES"
				regionMap["ES-PY"] = "ES-ES"
				regionMap["ES-SV"] = "ES-ES"
				regionMap["ES-UY"] = "ES-ES"
				regionMap["ES-VE"] = "ES-ES"
			}
			if ("ALL".equals(languageSet, ignoreCase = true) || "EMEA".equals(languageSet, ignoreCase = true)
				|| "CESSP".equals(languageSet, ignoreCase = true)
			) {
				regionMap["DE-DE"] = "DE-DE"
				regionMap["DE-AT"] = "DE-DE"
				regionMap["DE-LI"] = "DE-DE"
				regionMap["DE-LU"] = "DE-DE"
				regionMap["DE-CH"] = "DE-DE"
				regionMap["IT-IT"] = "IT-IT"
				regionMap["IT-CH"] = "IT-IT"
				regionMap["NL-NL"] = "NL-NL"
				regionMap["NL-BE"] = "NL-NL"
				regionMap["PT-PT"] = "PT-BR"
				regionMap["PT-BR"] = "PT-BR"
				regionMap["TR-TR"] = "TR-TR"
			}
			if ("ALL".equals(languageSet, ignoreCase = true) || "EMEA".equals(languageSet, ignoreCase = true)) {
				regionMap["RU-RU"] = "RU-RU"
				regionMap["RU-MO"] = "RU-RU"
			}
			if ("ALL".equals(languageSet, ignoreCase = true) || "APAC".equals(languageSet, ignoreCase = true)) {
				regionMap["ZH-CN"] = "ZH-CN"
				regionMap["ZH-SG"] = "ZH-CN"
				regionMap["ZH-HK"] = "ZH-TW"
				regionMap["ZH-MO"] = "ZH-TW"
				regionMap["ZH-TW"] = "ZH-TW"
				regionMap["KO-KR"] = "KO-KR"
			}
			// The ZH-TW entries appear here as well, so CESSP gets Traditional Chinese without
			// ZH-CN or KO-KR.
			if ("ALL".equals(languageSet, ignoreCase = true) || "APAC".equals(languageSet, ignoreCase = true) || "CESSP".equals(languageSet, ignoreCase = true)) {
				regionMap["VI-VN"] = "VI-VN"
				regionMap["ZH-HK"] = "ZH-TW"
				regionMap["ZH-MO"] = "ZH-TW"
				regionMap["ZH-TW"] = "ZH-TW"
			}
			if ("CESSP".equals(languageSet, ignoreCase = true)) {
			}
		}
	}
}
