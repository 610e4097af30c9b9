/*
 * Builds the URL of the online block page for a blocked address. It starts from the mapped device
 * language and the encoded address, then appends query parameters chosen by the rating's
 * blockedType. Type 0 sends the category name, a localized rating label, the nonzero category
 * bytes and the risk index; type 1 sends only the category name; types 2 and 3 send a fixed
 * localized label. Types 0 and 2 also add OpenBlockPage=true.
 */
package app.resources2

import android.content.Context
import android.net.Uri
import debug.DebugLog
import app.lifecycle.LocaleMapper
import app.text2.EnumMappers
import com.pelsavio.tmmssuite.util.ActivityHelper
import reputation.ReputationDetail

@JvmField
val cache: HashMap<String, Any> = HashMap()

fun createOnlineBlockPage(context: Context, url: String, rating: ReputationDetail): String {

    val baseUrl = "https://mobilesecurity.example/utility/mobile/WTPBlockPage"

    val locale = context.resources.configuration.locale
    val locStrRaw = locale.toString()
    val lang = LocaleMapper.mapLanguage(locStrRaw)

    var page = baseUrl + "?" + java.lang.String.format("LOCALE=%s&Address=%s", lang, Uri.encode(url))

    val categories = rating.category
    var riskIndex = rating.risk
    // Risk values of 4 or more become 0 before they index styleIds and are sent as RatingInt.
    if (riskIndex >= 4) riskIndex = 0
    // Any other blockedType returns a page that carries only the locale and the address.
    when (rating.blockedType) {
        0 -> {
            page = EnumMappers.concat2(page, "&Type=")
            page = EnumMappers.concat2(page, Uri.encode(ActivityHelper.getCategoryName(categories, context)))
            val genericLabelId = ResourceIds.styleIds[riskIndex]
            val ratingText = context.getString(genericLabelId)
            page = EnumMappers.concat2(page, java.lang.String.format("&Rating=%s", ratingText))

            var typeInt = "0"
            // category packs up to four category bytes, lowest first, and each nonzero byte is
            // joined with '|'. Example: 0x00051F02 yields bytes 2, 31 and 5, so TypeInt=2|31|5; a
            // category of 0 keeps TypeInt=0.
            if (categories != 0) {
                val sb = StringBuffer()
                for (k in 0..3) {
                    val value = (categories shr (k * 8)) and 0xFF
                    if (value != 0) {
                        sb.append(value.toString())
                        sb.append('|')
                    }
                }
                // Any appended value makes the length at least 2, so this drops the trailing '|'.
                if (sb.length > 1) {
                    sb.deleteCharAt(sb.length - 1)
                    typeInt = sb.toString()
                }
            }

            page = EnumMappers.concat2(page, java.lang.String.format("&TypeInt=%s", typeInt))
            page = EnumMappers.concat2(page, java.lang.String.format("&RatingInt=%d", riskIndex))
            page = EnumMappers.concat2(page, "&BlockedType=WRS")
            page = EnumMappers.concat2(page, "&OpenBlockPage=true")
        }
        1 -> {
            page = EnumMappers.concat2(page, "&Type=")
            page = EnumMappers.concat2(page, Uri.encode(ActivityHelper.getCategoryName(categories, context)))
            page = EnumMappers.concat2(page, "&BlockedType=PC")
            page = EnumMappers.concat2(page, "&TypeInt=0&RatingInt=0")
        }
        2 -> {
            val blockedByDefault = context.getString(2131888200)
            page = EnumMappers.concat2(page, java.lang.String.format("&Type=%s&TypeInt=0&RatingInt=0&BlockedType=WRS", blockedByDefault))
            page = EnumMappers.concat2(page, "&OpenBlockPage=true")
        }
        3 -> {
            val blockedByDefault = context.getString(2131888200)
            page = EnumMappers.concat2(page, java.lang.String.format("&Type=%s&TypeInt=0&RatingInt=0&BlockedType=PC", blockedByDefault))
        }
    }

    DebugLog.verbose("createOnlineBlockPage onlineBlockPage: ", page, "BlockPage")
    return page
}
