package app.callblock3


import com.pelsavio.tmmspersonal.R
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.Button
import app.alert.handler.PerfLogger
import app.callblock.listeners.DialogDismissClickListener
import app.sss.SssPkgInfo
import okio.Buffer
import okio.ByteString
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import java.io.EOFException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.X509Certificate

/**
 * Helper utility methods.
 */
abstract class CallBlockUtils {

    companion object {

        @JvmField
        var lastValue: String? = null

        /**
         * Null means the manifest value has not been read yet.
         */
        @JvmField
        var perfLogcatEnabled: Boolean? = null

        @JvmStatic
        fun findProductInfo(prodCode: String?): SssPkgInfo? {
            // Null and empty codes return null before the lookup.
            if (prodCode.isNullOrEmpty()) {
                return null
            }
            // Codes are matched as exact strings, so forms such as "030" or " 30" fall through to
            // null.
            when (prodCode) {
                // Posa Premium 3yr (VB)
                "30" -> return SssPkgInfo(2, 1, 
                        prodCode, "Virusbuster Total Security Premium 3year POSA")
                // Posa Premium 1yr (VB)
                "35" -> return SssPkgInfo(2, 1, 
                        prodCode, "Virusbuster Total Security Premium 1year POSA")
                // Pkg Standard 3yr (VB)
                "36" -> return SssPkgInfo(1, 1, 
                        prodCode, "Virusbuster Total Security Standard 3year PKG")
                // Pkg Standard 1yr (VB)
                "37" -> return SssPkgInfo(1, 1, 
                        prodCode, "Virusbuster Total Security Standard 1year PKG")
                // these are Posa Premium 3yr
                "43" -> return SssPkgInfo(2, 2, 
                        prodCode, "Virusbuster Total Security Premium (Free Dial) 3year ”Purchase w/PC\" POSA ALPHA MAR")
                // these are Pkg Premium 1yr
                "44" -> return SssPkgInfo(2, 2, 
                        prodCode, "Virusbuster Total Security Premium 1year ”Purchase w/PC\" PKG ALPHA MART")
                // these are Pkg Standard 3yr
                "45" -> return SssPkgInfo(1, 2, 
                        prodCode, "Virusbuster Total Security Standard 3year ”Purchase w/PC\" PKG ALPHA MART")
                // these are Pkg Standard 1yr
                "46" -> return SssPkgInfo(1, 2, 
                        prodCode, "Virusbuster Total Security Standard 1year ”Purchase w/PC\" PKG ALPHA MART")
                // these are Posa Premium 3yr
                "47" -> return SssPkgInfo(2, 3, 
                        prodCode, "Virusbuster Total Security Premium (Free Dial) 3year ”Purchase w/PC\" POSA BETA MART")
                // these are Pkg Premium 1yr
                "48" -> return SssPkgInfo(2, 3, 
                        prodCode, "Virusbuster Total Security Premium 1year ”Purchase w/PC\" PKG BETA MART")
                // these are Pkg Standard 3yr
                "49" -> return SssPkgInfo(1, 3, 
                        prodCode, "Virusbuster Total Security Standard 3year ”Purchase w/PC\" PKG BETA MART")
                // these are Pkg Standard 1yr
                "50" -> return SssPkgInfo(1, 3, 
                        prodCode, "Virusbuster Total Security Standard 1year ”Purchase w/PC\" PKG BETA MART")
                // these are Purchase w/PC Pkg Standard 1yr (VB)
                "51" -> return SssPkgInfo(1, 1, 
                        prodCode, "Virusbuster Total Security Standard 1year \"Purchase w/PC\" PKG")
                // these are Purchase w/PC Pkg Standard 3yr (VB)
                "52" -> return SssPkgInfo(1, 1, 
                        prodCode, "Virusbuster Total Security Standard 3year \"Purchase w/PC\" PKG")
                // these are Purchase w/PC Campus Pkg Standard 4yr (VB)
                "53" -> return SssPkgInfo(1, 1, 
                        prodCode, "Virusbuster Total Security Standard 4year \"Purchase w/PC\" Campus PKG")
                // these are Support Serial Standard 1yr (VB)
                "54" -> return SssPkgInfo(1, 1, 
                        prodCode, "Virusbuster Total Security Standard Support Serial 1year")
                // these are Support Serial Standard 3yr (VB)
                "55" -> return SssPkgInfo(1, 1, 
                        prodCode, "Virusbuster Total Security Standard Support Serial 3year")
                // these are Support Serial Standard 5yr (VB)
                "56" -> return SssPkgInfo(1, 1, 
                        prodCode, "Virusbuster Total Security Standard Support Serial 5year")
                // these are Purchase w/PC Pkg Premium 1yr (VB)
                "57" -> return SssPkgInfo(2, 1, 
                        prodCode, "Virusbuster Total Security Premium 1year \"Purchase w/PC\" PKG")
                // these are Purchase w/PC Pkg Premium 3yr (VB)
                "58" -> return SssPkgInfo(2, 1,
                        prodCode, "Virusbuster Total Security Premium 3year \"Purchase w/PC\" PKG")
                // these are Pkg Premium 3yr
                "59" -> return SssPkgInfo(2, 2, 
                        prodCode, "Virusbuster Total Security Premium 3year ”Purchase w/PC\" PKG ALPHA MART")
                // these are Pkg Standard 4yr
                "60" -> return SssPkgInfo(1, 2, 
                        prodCode, "Virusbuster Total Security Standard 4year ”Purchase w/PC\" Campus PKG ALPHA MART")
                // these are Pkg Premium 3yr
                "61" -> return SssPkgInfo(2, 3, 
                        prodCode, "Virusbuster Total Security Premium 3year ”Purchase w/PC\" PKG BETA MART")
                // these are Pkg Standard 4yr
                "62" -> return SssPkgInfo(1, 3, 
                        prodCode, "Virusbuster Total Security Standard 4year ”Purchase w/PC\" Campus PKG BETA MART")
                // these are Pkg Premium 1yr
                "63" -> return SssPkgInfo(2, 4, 
                        prodCode, "Virusbuster Total Security Premium 1year ”Purchase w/PC\" PKG GAMMA MART")
                // these are Pkg Premium 3yr
                "64" -> return SssPkgInfo(2, 4, 
                        prodCode, "Virusbuster Total Security Premium 3year ”Purchase w/PC\" PKG GAMMA MART")
                // these are Posa Premium 1yr
                "65" -> return SssPkgInfo(2, 4, 
                        prodCode, "Virusbuster Total Security Premium 1year POSA GAMMA MART")
                // these are Posa Premium 3yr
                "66" -> return SssPkgInfo(2, 4, 
                        prodCode, "Virusbuster Total Security Premium 3year POSA GAMMA MART")
                // these are Pkg Standard 1yr
                "67" -> return SssPkgInfo(1, 4, 
                        prodCode, "Virusbuster Total Security Standard 1year PKG GAMMA MART")
                // these are Pkg Standard 3yr
                "68" -> return SssPkgInfo(1, 4, 
                        prodCode, "Virusbuster Total Security Standard 3year PKG GAMMA MART")
                // these are Pkg Standard 1yr
                "69" -> return SssPkgInfo(1, 4, 
                        prodCode, "Virusbuster Total Security Standard 1year ”Purchase w/PC\" PKG GAMMA MART")
                // these are Pkg Standard 3yr
                "70" -> return SssPkgInfo(1, 4, 
                        prodCode, "Virusbuster Total Security Standard 3year ”Purchase w/PC\" PKG GAMMA MART")
                // these are Pkg Standard 4yr
                "71" -> return SssPkgInfo(1, 4, 
                        prodCode, "Virusbuster Total Security Standard 4year ”Purchase w/PC\" Campus PKG GAMMA MART")
                // these are Pkg Premium 1yr
                "72" -> return SssPkgInfo(2, 5, 
                        prodCode, "Virusbuster Total Security Premium 1year ”Purchase w/PC\" PKG DELTA MART")
                // these are Pkg Premium 3yr
                "73" -> return SssPkgInfo(2, 5, 
                        prodCode, "Virusbuster Total Security Premium 3year ”Purchase w/PC\" PKG DELTA MART")
                // these are Pkg Standard 1yr
                "74" -> return SssPkgInfo(1, 5, 
                        prodCode, "Virusbuster Total Security Standard 1year ”Purchase w/PC\" PKG DELTA MART")
                // these are Pkg Standard 3yr
                "75" -> return SssPkgInfo(1, 5, 
                        prodCode, "Virusbuster Total Security Standard 3year ”Purchase w/PC\" PKG DELTA MART")
                // these are Pkg Standard 4yr
                "76" -> return SssPkgInfo(1, 5, 
                        prodCode, "Virusbuster Total Security Standard 4year ”Purchase w/PC\" Campus PKG DELTA MART")
                // these are Pkg Premium 1yr
                "77" -> return SssPkgInfo(2, 6, 
                        prodCode, "Virusbuster Total Security Premium 1year ”Purchase w/PC\" PKG EPSILON MART")
                // these are Pkg Premium 3yr
                "78" -> return SssPkgInfo(2, 6, 
                        prodCode, "Virusbuster Total Security Premium 3year ”Purchase w/PC\" PKG EPSILON MART")
                // these are Pkg Standard 1yr
                "79" -> return SssPkgInfo(1, 6, 
                        prodCode, "Virusbuster Total Security Standard 1year ”Purchase w/PC\" PKG EPSILON MART")
                // these are Pkg Standard 3yr
                "80" -> return SssPkgInfo(1, 6, 
                        prodCode, "Virusbuster Total Security Standard 3year ”Purchase w/PC\" PKG EPSILON MART")
                // these are Pkg Standard 4yr
                "81" -> return SssPkgInfo(1, 6, 
                        prodCode, "Virusbuster Total Security Standard 4year ”Purchase w/PC\" Campus PKG EPSILON MART")
                // these are Pkg Standard 1yr
                "82" -> return SssPkgInfo(1, 7,
                        prodCode, "Virusbuster Total Security Standard 1year ”Purchase w/PC\" PKG ZETA MART")
                // these are Pkg Standard 3yr
                "83" -> return SssPkgInfo(1, 7,
                        prodCode, "Virusbuster Total Security Standard 3year ”Purchase w/PC\" PKG ZETA MART")
                // these are Pkg Standard 4yr
                "84" -> return SssPkgInfo(1, 7,
                        prodCode, "\tVirusbuster Total Security Standard 4year ”Purchase w/PC\" Campus PKG ZETA MART")
            }
            // Any code not listed above returns null.
            return null
        }

        @JvmStatic
        fun isPerfLogcatEnabled(context: Context): Boolean {
            // The cached value is returned without another lookup. It is stored only after a
            // successful read, so a failed lookup is retried on every call.
            perfLogcatEnabled?.let { return it }
            try {
                val applicationInfo = context.packageManager.getApplicationInfo(
                        context.packageName, PackageManager.GET_META_DATA)
                // If the key is absent, the value is false.
                val value = applicationInfo.metaData.getBoolean(
                        "firebase_performance_logcat_enabled", false);
                perfLogcatEnabled = value
                return value
            } catch (e: PackageManager.NameNotFoundException) {
                PerfLogger.getInstance().debug("No perf logcat meta data found " + e.message)
            } catch (e: NullPointerException) {
                PerfLogger.getInstance().debug("No perf logcat meta data found " + e.message)
            }
            return false
        }

        @JvmStatic
        fun hasSource(event: MotionEvent, source: Int): Boolean {
            // This is true only when every bit of source is set in event.source. A source of 0
            // always matches.
            return event.source and source == source
        }

        /**
         * Returns true if the first 16 code points read from at most the first 64 bytes of this
         * buffer contain no control characters other than whitespace.
         */
        @JvmStatic
        fun Buffer.isProbablyText(): Boolean {
            try {
                var codePointCount = 0
                val prefix = Buffer()
                // At most 64 bytes are examined. All reads happen on prefix, not on this buffer.
                val byteCount = this.size.coerceAtMost(64)
                this.copyTo(prefix, 0, byteCount)
                // The loop stops after 16 code points or when prefix runs out. An empty buffer
                // therefore counts as text.
                while (codePointCount < 16 && !prefix.exhausted()) {
                    val codePoint = prefix.readUtf8CodePoint()
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                    codePointCount++
                }
                return true
            } catch (e: EOFException) {
                return false
            }
        }

        /**
         * Returns the public key pin for the given certificate: "sha256/" followed by the base64
         * of the SHA-256 of the certificate's encoded public key.
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun getPublicKeyPin(certificate: X509Certificate): String {
            val encoded = certificate.publicKey.encoded
            val byteCount = encoded.size
            // Offset 0 with the full array length always passes this check.
            if (byteCount < 0 || byteCount > encoded.size) throw ArrayIndexOutOfBoundsException("size=${encoded.size} offset=0 byteCount=$byteCount")
            // This copies the whole encoded key, so the digest covers every byte of it.
            val keyBytes = ByteString.of(*encoded.copyOfRange(0, byteCount))
            val messageDigest = MessageDigest.getInstance("SHA-256")
            messageDigest.update(keyBytes.toByteArray(), 0, keyBytes.size)
            val digestBytes = messageDigest.digest()
            val data = ByteString.of(*digestBytes).toByteArray()
            val map = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toByteArray()

            // Base64-encode the digest, padding with '='
            val out = ByteArray((data.size + 2) / 3 * 4)
            // end is the largest multiple of 3 not above data.size. For a 32-byte SHA-256 digest,
            // end is 30, the loop encodes 10 groups, and 2 bytes remain. out then holds (32 + 2) /
            // 3 * 4 = 44 characters.
            val end = data.size - data.size % 3
            var i = 0
            var index = 0
            while (i < end) {
                // toInt() sign-extends negative bytes, so each byte is masked with 0xff before any
                // right shift. Without the mask, high bits would leak into the index. b2 and 0x3f
                // needs no such mask because it keeps only the low six bits.
                val b0 = data[i++].toInt()
                val b1 = data[i++].toInt()
                val b2 = data[i++].toInt()
                // Each 3-byte group becomes four 6-bit indices into map. Example: bytes 0x4D 0x61
                // 0x6E give indices 19, 22, 5 and 46.
                out[index++] = map[(b0 and 0xff) shr 2]
                out[index++] = map[(b0 and 0x03) shl 4 or ((b1 and 0xff) shr 4)]
                out[index++] = map[(b1 and 0x0f) shl 2 or ((b2 and 0xff) shr 6)]
                out[index++] = map[b2 and 0x3f]
            }
            // One leftover byte gives two characters plus "==". Two leftover bytes give three
            // characters plus "=". A remainder of 0 writes nothing more, so out is exactly filled.
            when (data.size - end) {
                1 -> {
                    val b0 = data[i].toInt()
                    out[index++] = map[(b0 and 0xff) shr 2]
                    out[index++] = map[(b0 and 0x03) shl 4]
                    out[index++] = '='.code.toByte()
                    out[index] = '='.code.toByte()
                }
                2 -> {
                    val b0 = data[i++].toInt()
                    val b1 = data[i].toInt()
                    out[index++] = map[(b0 and 0xff) shr 2]
                    out[index++] = map[(b0 and 0x03) shl 4 or ((b1 and 0xff) shr 4)]
                    out[index++] = map[(b1 and 0x0f) shl 2]
                    out[index] = '='.code.toByte()
                }
            }
            return "sha256/" + String(out, Charsets.UTF_8)
        }

        @JvmStatic
        fun Int.multiplyExact(y: Int): Int {
            // The product of two ints always fits in a Long. Narrowing it back shows whether it
            // fits in an Int. Example: 65536 * 65536 = 4294967296, which does not round-trip, so
            // this throws.
            val r = this.toLong() * y
            val ri = r.toInt()
            if (ri.toLong() != r) {
                throw ArithmeticException("Multiplication overflows an int: $this * $y")
            }
            return ri
        }

        @JvmStatic
        fun Long.toIntSaturated(): Int = when {
            this > Integer.MAX_VALUE -> Integer.MAX_VALUE
            this < Integer.MIN_VALUE -> Integer.MIN_VALUE
            else -> this.toInt()
        }

        @JvmStatic
        fun showCallBlockDialog(context: Context) {

            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // With a null root, the layout parameters declared on the inflated root are not
            // applied. The view gets its size from the dialog.
            val dialogView = inflater.inflate(R.layout.dailog_fcm_callblock, null)

            val alertDialog = AlertDialog.Builder(context, R.style.TransparentDialog)
                .setView(dialogView)
                .create()
            val btnDismiss = dialogView.findViewById<Button>(R.id.btn_dismiss)
            val dismissClickListener = DialogDismissClickListener(alertDialog, 3)

            // Set background for dialog window
            alertDialog.window?.setBackgroundDrawableResource(R.drawable.bg_dialog_callblock)

            // The listener is bound to this particular dialog instance, so each call wires its own
            // dismiss button.
            btnDismiss.setOnClickListener(dismissClickListener)
            alertDialog.show()
            val tracker = FireBaseTracker.getInstance(context)
            // The tracking event is recorded after show(), once for every call, even when the
            // dialog is shown repeatedly.
            tracker.trackCallblockNoSIM()
        }
    }

    abstract fun onLocation(location: Location, fromUser: Boolean)
}
