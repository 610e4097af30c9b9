/*
 * Holds one of three unrelated values in the same three untyped fields, and the constructor used
 * decides which. The list constructor stores a Room LiveData of WtpBWList rows that
 * containsAuthority later reads. The status-line constructor feeds toString. The complex-color
 * constructor is used by fromXml, which parses a gradient or selector resource, and its result is
 * read by isStateful. Only toString checks kind; the other methods cast the fields directly, so
 * calling them on a holder of the wrong kind throws ClassCastException.
 */
package app.dispatch3

import androidx.core.R.styleable as StyleableIds
import androidx.core.content.res.ColorStateListInflaterCompat
import androidx.core.content.res.TypedArrayUtils as TypedArrayHelper
import datasource.WtpDataSource
import app.task2.WtpHelper
import wtpmodel.BlockListItem
import androidx.lifecycle.LiveData
import app.fraud.QueryTask
import app.fraud.WtpDataStore
import app.locator.ServiceLocator
import app.settings2.ResultHolder
import androidx.room.RoomSQLiteQuery
import com.pelsavio.tmmssuite.wtp.database.WtpDataBase_Impl
import okhttp3.Protocol
import app.util2.AppUtils
import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.graphics.LinearGradient
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Xml
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException

/**
 * Multi-purpose value holder; [kind] tells which constructor built it:
 * 0 complex color (shader or color state list), 2 WTP black/white list, 4 HTTP status line.
 */
class ColorValue {

    /**
     * Set once by the constructor that ran (0, 2 or 4), and never changed afterwards.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the list Type code, the HTTP status code, or the default color; gradients built by
     * fromXml store 0 here.
     */
    @JvmField
    var intValue: Int = 0

    /**
     * Holds WtpDataSource.store, the status message, or the ColorStateList, depending on kind.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Holds the list LiveData, the Protocol, or the Shader, depending on kind.
     */
    @JvmField
    var primary: Any? = null

    // ── Constructors ──────────────────────────────────────────────────────────

    /** Live list of the WTP black/white list entries of the given type. */
    constructor(code: Int) {
        kind = 2
        intValue = code
        // Throws if the registered instance is missing or of another type
        ServiceLocator.provider.getInstance() as WtpHelper
        // The data source is kept only as a reference; the queries go through its dataStore below.
        secondary = WtpDataSource.store
        val store: WtpDataStore = WtpDataSource.store.dataStore
        // The query has a single placeholder, so it is acquired with one argument slot and bound
        // once.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM WtpBWList WHERE Type = ?", 1)
        // The code becomes the Type filter; for example, code 1 matches only rows whose Type
        // column is 1.
        query.bindLong(1, code.toLong())
        // Registering the WtpBWList table lets the invalidation tracker rerun QueryTask whenever
        // that table changes, so the LiveData value follows inserts and deletes. The false
        // argument means the query runs outside a transaction.
        primary = (store.database as WtpDataBase_Impl).invalidationTracker
            .createLiveData(arrayOf("WtpBWList"), false, QueryTask(store, query, 2))
    }

    /** HTTP status line constructor. */
    constructor(protocol: Protocol?, code: Int, message: String?) {
        kind = 4
        primary = protocol
        intValue = code
        secondary = message
    }

    /** Complex color constructor — either a shader or a color state list. */
    constructor(shader: Shader?, stateList: ColorStateList?, color: Int) {
        kind = 0
        primary = shader
        secondary = stateList
        intValue = color
    }

    // ── Public API ────────────────────────────────────────────────────────────

    /** Returns `true` if the given [url] matches the current black/white list. */
    @Suppress("UNCHECKED_CAST")
    fun containsAuthority(url: String?): Boolean {
        // This early return happens before primary is cast, so null or empty input returns false
        // on a holder of any kind.
        if (url.isNullOrEmpty()) {
            return false
        }
        // primary must hold the list's LiveData here, so only a holder built by the list
        // constructor supports this call. A list not loaded yet matches nothing.
        val list = (primary as LiveData<*>).value as List<BlockListItem?>? ?: return false
        // A linear scan with exact, case-sensitive string equality and no URL normalisation, so
        // two forms of a URL that differ only in a trailing slash do not match. Null entries are
        // skipped.
        for (item in list) {
            if (item != null && item.url == url) {
                return true
            }
        }
        return false
    }

    /** Returns `true` when there is no shader and the color state list is stateful. */
    fun isStateful(): Boolean {
        // A shader makes the result false even if a list is present. A holder from fromXml never
        // has both: a gradient has a null list, and a selector has a null shader, so for a
        // selector the result is just the list's isStateful.
        if (primary as Shader? == null) {
            val stateList = secondary as ColorStateList?
            if (stateList != null && stateList.isStateful) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the status line for HTTP variants
     * (e.g. `"HTTP/1.1 200 OK"`); delegates to [Any.toString] for other variants.
     */
    override fun toString(): String {
        return when (kind) {
            4 -> {
                val builder = StringBuilder()
                // Only HTTP_1_0 prints as 1.0; any other protocol, null included, prints as
                // HTTP/1.1. For example, HTTP_2 with 404 and "Not Found" gives "HTTP/1.1 404 Not
                // Found".
                if (primary as Protocol? == Protocol.HTTP_1_0) {
                    builder.append("HTTP/1.0")
                } else {
                    builder.append("HTTP/1.1")
                }
                // A null message is appended as the text "null".
                builder.append(' ').append(intValue).append(' ').append(secondary as String?).toString()
            }
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Used only to test whether an attribute is written in the raw XML, not to read its value.
         */
        private const val ANDROID_NS = "http://schemas.android.com/apk/res/android"

        // ── Static factory ───────────────────────────────────────────────────
        /** Inflates a `<gradient>` or `<selector>` color resource. */
        @Throws(IOException::class, XmlPullParserException::class)
        @JvmStatic
        fun fromXml(resources: Resources, resId: Int, theme: Resources.Theme?): ColorValue {
            val xml: XmlResourceParser = resources.getXml(resId)
            val set: AttributeSet = Xml.asAttributeSet(xml)
            var next: Int
            // Skips everything before the root element; a document with no element reaches
            // END_DOCUMENT and throws below.
            do {
                next = xml.next()
            } while (next != XmlPullParser.START_TAG && next != XmlPullParser.END_DOCUMENT)
            if (next != XmlPullParser.START_TAG) {
                throw XmlPullParserException("No start tag found")
            }
            val name: String = xml.name
            if (name != "gradient") {
                if (name != "selector") {
                    throw XmlPullParserException(
                        xml.positionDescription + ": unsupported complex color tag " + name
                    )
                }
                // A selector is handed to the compat inflater in full, and the list's default
                // color becomes intValue.
                val list = ColorStateListInflaterCompat.createFromXmlInner(resources, xml, set, theme)
                val defaultColor = list.defaultColor
                return ColorValue(null, list, defaultColor)
            }
            val gradientName: String = xml.name
            if (gradientName != "gradient") {
                throw XmlPullParserException(
                    xml.positionDescription + ": invalid gradient color tag " + gradientName
                )
            }
            // Values come from a theme-aware TypedArray; the index passed to each getter must line
            // up with that attribute's position in StyleableIds.GradientColor.
            val array: TypedArray =
                TypedArrayHelper.obtainAttributes(resources, theme, set, StyleableIds.GradientColor)
            // Each attribute is read only when it is present in the XML, so any missing one,
            // including colors, falls back to 0.
            val startX = if (xml.getAttributeValue(ANDROID_NS, "startX") != null) array.getFloat(8, 0.0f) else 0.0f
            val startY = if (xml.getAttributeValue(ANDROID_NS, "startY") != null) array.getFloat(9, 0.0f) else 0.0f
            val endX = if (xml.getAttributeValue(ANDROID_NS, "endX") != null) array.getFloat(10, 0.0f) else 0.0f
            val endY = if (xml.getAttributeValue(ANDROID_NS, "endY") != null) array.getFloat(11, 0.0f) else 0.0f
            val centerX = if (xml.getAttributeValue(ANDROID_NS, "centerX") != null) array.getFloat(3, 0.0f) else 0.0f
            val centerY = if (xml.getAttributeValue(ANDROID_NS, "centerY") != null) array.getFloat(4, 0.0f) else 0.0f
            val type = if (xml.getAttributeValue(ANDROID_NS, "type") != null) array.getInt(2, 0) else 0
            val startColor = if (xml.getAttributeValue(ANDROID_NS, "startColor") != null) array.getColor(0, 0) else 0
            val hasCenterColor = xml.getAttributeValue(ANDROID_NS, "centerColor") != null
            val centerColor = if (xml.getAttributeValue(ANDROID_NS, "centerColor") != null) array.getColor(7, 0) else 0
            val endColor = if (xml.getAttributeValue(ANDROID_NS, "endColor") != null) array.getColor(1, 0) else 0
            val tileMode = if (xml.getAttributeValue(ANDROID_NS, "tileMode") != null) array.getInt(6, 0) else 0
            val gradientRadius =
                if (xml.getAttributeValue(ANDROID_NS, "gradientRadius") != null) array.getFloat(5, 0.0f) else 0.0f
            // Recycled before the child loop, which obtains its own array for each item.
            array.recycle()

            // Collect the <item> color stops
            val innerDepth = xml.depth + 1
            val parser: XmlPullParser = xml
            val offsets = ArrayList<Float>(20)
            val colors = ArrayList<Int>(20)
            // Ends at END_DOCUMENT or at the first end tag shallower than the items, which is the
            // closing gradient tag.
            while (true) {
                val eventType = parser.next()
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break
                }
                val depth = parser.depth
                if (depth < innerDepth && eventType == XmlPullParser.END_TAG) {
                    break
                }
                // Only direct children named item count; deeper elements and other tags are read
                // past without effect.
                if (eventType == XmlPullParser.START_TAG && depth <= innerDepth && parser.name == "item") {
                    val itemArray =
                        TypedArrayHelper.obtainAttributes(resources, theme, set, StyleableIds.GradientColorItem)
                    val hasColor = itemArray.hasValue(0)
                    val hasOffset = itemArray.hasValue(1)
                    // An item lacking either attribute aborts the whole inflation instead of being
                    // skipped.
                    if (!hasColor || !hasOffset) {
                        throw XmlPullParserException(
                            parser.positionDescription +
                                ": <item> tag requires a 'color' attribute and a 'offset' attribute!"
                        )
                    }
                    val color = itemArray.getColor(0, 0)
                    val offset = itemArray.getFloat(1, 0.0f)
                    itemArray.recycle()
                    colors.add(color)
                    offsets.add(offset)
                }
            }

            // first holds the IntArray of colors and second the FloatArray of offsets, always the
            // same length.
            var stops: ResultHolder?
            if (colors.size > 0) {
                stops = ResultHolder()
                val size = colors.size
                stops.first = IntArray(size)
                stops.second = FloatArray(size)
                for (i in 0 until size) {
                    (stops.first as IntArray)[i] = colors[i]
                    (stops.second as FloatArray)[i] = offsets[i]
                }
            } else {
                stops = null
            }
            // Without items, the start, center and end colors become stops. With a center color
            // the result is three stops at 0, 0.5 and 1; otherwise it is two stops at 0 and 1.
            // When items exist, these three color attributes are ignored entirely.
            if (stops == null) {
                if (hasCenterColor) {
                    stops = ResultHolder()
                    stops.first = intArrayOf(startColor, centerColor, endColor)
                    stops.second = floatArrayOf(0.0f, 0.5f, 1.0f)
                } else {
                    stops = ResultHolder()
                    stops.first = intArrayOf(startColor, endColor)
                    stops.second = floatArrayOf(0.0f, 1.0f)
                }
            }

            val shader: Shader
            // Type 1 is radial, 2 is sweep, and any other value, including an absent type, gives
            // linear. Tile mode 1 maps to REPEAT and 2 to MIRROR; anything else gives CLAMP.
            if (type != 1) {
                if (type != 2) {
                    val mode = if (tileMode != 1) {
                        if (tileMode != 2) Shader.TileMode.CLAMP else Shader.TileMode.MIRROR
                    } else {
                        Shader.TileMode.REPEAT
                    }
                    shader = LinearGradient(
                        startX, startY, endX, endY,
                        stops.first as IntArray, stops.second as FloatArray, mode
                    )
                } else {
                    // The sweep shader uses only the center and the stops; the tile mode and the
                    // start and end points are not used.
                    shader = SweepGradient(centerX, centerY, stops.first as IntArray, stops.second as FloatArray)
                }
            } else {
                // An absent gradientRadius was read as 0, so a radial type without a positive
                // radius always throws.
                if (gradientRadius <= 0.0f) {
                    throw XmlPullParserException("<gradient> tag requires 'gradientRadius' attribute with radial type")
                }
                val mode = if (tileMode != 1) {
                    if (tileMode != 2) Shader.TileMode.CLAMP else Shader.TileMode.MIRROR
                } else {
                    Shader.TileMode.REPEAT
                }
                shader = RadialGradient(
                    centerX, centerY, gradientRadius,
                    stops.first as IntArray, stops.second as FloatArray, mode
                )
            }
            // Gradients carry no state list and color 0, so isStateful returns false for them.
            return ColorValue(shader, null, 0)
        }
    }
}
