/*
 * Loads a pattern file in the background and fills process-wide lists from it. On an IO coroutine,
 * refresh picks a locale-specific XML file under CallBlockUtils.lastValue, or the default file
 * when that one is missing, reads it as text, decrypts it with AesDecryptor and passes the XML to
 * parse. parse walks the pull-parser events. It builds one holder per vulnerability, privacy or
 * behavior element and appends that holder to the matching companion list when the element's end
 * tag arrives. The lists and version live in the companion object, so every instance reads and
 * writes the same state.
 */
package app.defaults

import android.util.Xml
import app.callblock3.CallBlockUtils
import app.fraud.DataHolder
import app.lifecycle.LocaleMapper
import app.log.AppGlobals
import debug.DebugLog
import app.log.Logger2
import crypto.AesDecryptor
import security.scan.CertIdentity
import security.scan.SignerInfo
import tls.platform.AppScope
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.InputStreamReader
import java.math.BigInteger
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.xmlpull.v1.XmlPullParser

class PatternParser {
    /** The behaviour items of the last parsed pattern, shared by all parsers. */
    val behaviorList: MutableList<SignerInfo>
        get() = behaviorItems

    /**
     * Returns at once because the work runs on Dispatchers.IO in AppScope.scope, so callers cannot
     * tell when the lists have been refilled.
     */
    fun refresh() {
        Logger2.log("MarsBitmapPatternParser", "reload data for mars pattern")
        AppScope.scope.launch(Dispatchers.IO) {
            val s = LocaleMapper.formatLocale(AppGlobals.appContext!!.resources.configuration.locale.toString(), "")

            DebugLog.log("", s, "MarsBitmapPatternParser")
            val defaultFileName = CallBlockUtils.lastValue + "/mars_vul_privacy_pattern.xml"

            val logFileName = if (s.contains("")) {
                defaultFileName
            } else {
                CallBlockUtils.lastValue + "/mars_vul_privacy_pattern_" + s + ".xml"
            }

            DebugLog.log("mars pattern file: \n", logFileName, "MarsBitmapPatternParser")
            try {
                // If the default file is missing too, inputStream throws and the catch below only
                // prints the trace.
                val xmlFile = if (File(logFileName).exists()) {
                    File(logFileName)
                } else {
                    File(defaultFileName)
                }
                val inputStream = xmlFile.inputStream()
                val reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                val stringBuffer = StringBuffer("")

                // Each line is appended with a trailing newline, so the text given to the
                // decryptor ends in a newline even when the file does not. forEachLine also closes
                // the reader when it finishes.
                reader.forEachLine {
                    stringBuffer.append(it)
                    stringBuffer.append("\n")
                }

                // toByteArray encodes the decrypted String as UTF-8, which matches the encoding
                // parse gives the pull parser.
                val result = AesDecryptor.decryptCbc(stringBuffer.toString())
                val input = ByteArrayInputStream(result.toByteArray())
                inputStream.close()
                parse(input)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The three tmp holders mark which element is open. A start tag creates one, child tags write
     * into it, and the matching end tag adds it to its list and resets it to null. Child fields go
     * to the vulnerability holder when one is open, otherwise to the privacy holder.
     */
    private fun parse(inStream: ByteArrayInputStream) {
        var tmpVul: DataHolder? = null
        var tmpPrivacy: CertIdentity? = null
        var tmpBehavior: SignerInfo? = null
        val parser = Xml.newPullParser()
        parser.setInput(inStream, "UTF-8")
        var eventType = parser.eventType

        var vulNum = 0
        var privacyNum = 0
        var behaviorNum = 0
        val privacy = privacyItems
        val vul = vulItems

        while (eventType != XmlPullParser.END_DOCUMENT) {
            val nodeName = parser.name
            when (eventType) {
                XmlPullParser.START_DOCUMENT -> {
                    // Only these two lists are cleared per document. behaviorItems keeps entries
                    // from earlier parses and relies on the contains check at its end tag to skip
                    // equal ones.
                    vul.clear()
                    privacy.clear()
                }

                XmlPullParser.START_TAG -> {
                    when {
                        "VERSION" == nodeName -> {
                            version = parser.nextText()
                            AppGlobals.registry["MarsBitmap"] = version
                            DebugLog.log("MarsPatternVersion: ", version, "MarsBitmapPatternParser")
                        }

                        "" == nodeName -> tmpVul = DataHolder(3)

                        "privacy" == nodeName -> tmpPrivacy = CertIdentity()

                        "behavior" == nodeName -> tmpBehavior = SignerInfo()

                        "" != nodeName -> {
                            when {
                                "name" == nodeName -> {
                                    val text = parser.nextText()
                                    if (tmpVul != null) {
                                        tmpVul.database = text
                                    } else {
                                        tmpPrivacy?.subject = text
                                    }
                                }

                                "description" == nodeName -> {
                                    if (tmpVul != null) {
                                        tmpVul.helper = parser.nextText()
                                    } else {
                                        tmpPrivacy?.issuer = parser.nextText()
                                    }
                                }

                                "" == nodeName -> {
                                    if (tmpVul != null) {
                                        tmpVul.source = parser.nextText()
                                    } else if (tmpPrivacy != null) {
                                        parser.nextText()
                                    }
                                }

                                "securityLevel" == nodeName -> {
                                    if (tmpVul != null) {
                                        // For a vulnerability the level is parsed and then
                                        // discarded. Text that is not an integer still throws
                                        // NumberFormatException, which nothing inside parse
                                        // catches.
                                        parser.nextText().toInt()
                                    } else {
                                        tmpPrivacy?.keyUsage = parser.nextText().toInt()
                                    }
                                }

                                "label" == nodeName -> tmpBehavior?.subject = parser.nextText()
                            }
                        }

                        else -> {
                            // Characters up to and including space are trimmed from both ends and
                            // the text is lowercased, so " 101\n" becomes "101" before conversion.
                            val hexStr = parser.nextText().trim { it <= ' ' }.lowercase(Locale.ENGLISH)
                            try {
                                // Hex when it carries the prefix, binary otherwise
                                val number = if (hexStr.startsWith("")) {
                                    BigInteger(hexStr.replace("", ""), 16)
                                } else {
                                    BigInteger(hexStr, 2)
                                }
                                // A serial is stored only when no vulnerability holder is open: on
                                // the privacy holder if one is open, otherwise on the behavior
                                // holder.
                                if (tmpVul == null) {
                                    if (tmpPrivacy != null) {
                                        tmpPrivacy.serial = number
                                    } else {
                                        tmpBehavior?.serial = number
                                    }
                                }
                            } catch (e: NumberFormatException) {
                                // Text that is not a valid number in the chosen radix drops the
                                // innermost open holder, checked in vulnerability, privacy,
                                // behavior order. Its end tag then adds nothing.
                                if (tmpVul != null) {
                                    tmpVul = null
                                } else if (tmpPrivacy != null) {
                                    tmpPrivacy = null
                                } else {
                                    tmpBehavior = null
                                }
                            }
                        }
                    }
                }
                XmlPullParser.END_TAG -> {
                    when {
                        "" == nodeName -> {
                            if (tmpVul != null) {
                                // contains uses the holder type's equals, so an element equal to a
                                // listed one is dropped. contains and add are two separately
                                // locked calls, not one atomic step.
                                if (!vul.contains(tmpVul)) {
                                    vulNum++
                                    vul.add(tmpVul)
                                }
                                tmpVul = null
                            }
                        }

                        "privacy" == nodeName -> {
                            if (tmpPrivacy != null) {
                                if (!privacy.contains(tmpPrivacy)) {
                                    privacyNum++
                                    privacy.add(tmpPrivacy)
                                }
                                tmpPrivacy = null
                            }
                        }

                        "behavior".equals(nodeName) -> {
                            if (tmpBehavior != null) {
                                if (!behaviorItems.contains(tmpBehavior)) {
                                    behaviorNum++
                                    behaviorItems.add(tmpBehavior)
                                }
                                tmpBehavior = null
                            }
                        }
                    }
                }
            }
            eventType = parser.next()
        }
        Logger2.log("MarsBitmapPatternParser", "parse vul-item:$vulNum , privacy-item:$privacyNum, behavior-item:$behaviorNum")
    }

    companion object {
        val vulItems: MutableList<DataHolder> = Collections.synchronizedList(ArrayList())

        val privacyItems: MutableList<CertIdentity> = Collections.synchronizedList(ArrayList())

        val behaviorItems: MutableList<SignerInfo> = Collections.synchronizedList(ArrayList())

        var version: String = ""

        /**
         * The default synchronized lazy runs parserSupplier once, so the first access creates a
         * single PatternParser. The value is typed Any and must be cast.
         */
        val lazyScope = lazy(PatternSupplier.parserSupplier)

    }
}
