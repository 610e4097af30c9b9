/*
 * Holds an abstract interpolator base whose subclasses createInterpolator picks from a style code.
 * Its companion collects static helpers: directional-focus geometry on Rect and a PBKDF2-HmacSHA1
 * key derivation. It also has an AES key schedule with a little-endian block writer, exact integer
 * log2, ceiling division and trace detection cached through reflection. The rest are UI launchers
 * for login, password check, the billing error and one shared progress dialog. The progress-dialog
 * helpers share the progressDialog field, so a dismiss must come before a later showProgressDialog
 * can build a new dialog.
 */
package common

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import app.crash2.AppAuthManager
import app.debugtools.DialogClickListener
import app.dialog2.DialogBuilder
import dialog.listeners.DialogListener
import app.guard.DeferredTask
import app.log.AppGlobals
import app.media.ByteUtils
import callback.LoginCallback
import com.pelsavio.tmmssuite.R
import com.pelsavio.tmmssuite.consumer.login.ui.Login
import com.pelsavio.tmmssuite.consumer.main.ui.ActionClickListener
import com.pelsavio.tmmssuite.password.ui.PasswordCheckActivity
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.TrackedActivity
import crypto.AesKey
import curve.CubicSpline
import curve.LinearInterpolator2
import curve.PolynomialInterpolator
import net.lingala.zip4j.exception.ZipException
import strings.StringUtils2
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.RoundingMode
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max

/**
 * Interpolator base type: the objects createInterpolator returns extend it. getPosition(t) gives
 * the curve value at t, while the array overloads and getSlope take caller-supplied arrays.
 */
abstract class CommonUtils {

    abstract fun getPosition(t: Double): Double

    abstract fun getPosition(t: Double, values: FloatArray)

    abstract fun getPosition(values: DoubleArray, t: Double)

    abstract fun getSlope(values: DoubleArray, t: Double)

    companion object {
        var active = false

        // The one dialog shared by the show and dismiss helpers; non-null means a dialog is held,
        // whether or not it is on screen.
        var progressDialog: ProgressDialog? = null

        // Cached TRACE_TAG_APP value read by reflection; it is only meaningful once
        // isTagEnabledMethod has been set.
        var traceTag = 0L

        // Reflected Trace.isTagEnabled(long), looked up on the first reflective call and reused
        // afterwards; while null, isTraceEnabled first tries Trace.isEnabled().
        var isTagEnabledMethod: Method? = null

        // One-shot guard: once it is set, later startBackgroundTask calls start no thread.
        var started = false

        @JvmStatic
        fun rethrowFatal(e: Throwable) {
            if (e is VirtualMachineError) {
                throw e
            }
            if (e is ThreadDeath) {
                throw e
            }
            if (e is LinkageError) {
                throw e
            }
        }

        // The first call starts a DeferredTask on a new thread; the arguments of every later call
        // are ignored.
        fun startBackgroundTask(i:Int, context: Context) {
            if (!started){
                started = true
                Thread(DeferredTask(i, context)).start()
            }
        }

        // Prefers Trace.isEnabled(). If that API is absent, shown by NoSuchMethodError or
        // NoClassDefFoundError, it falls back to isTagEnabled through reflection with the app tag.
        fun isTraceEnabled(): Boolean {
            var enabled = false
            try {
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (ignore: NoSuchMethodError) {
            } catch (ignore: NoClassDefFoundError) {
            }

            try {
                if (isTagEnabledMethod == null) {
                    traceTag = android.os.Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod =
                        android.os.Trace::class.java.getMethod("isTagEnabled", java.lang.Long.TYPE)
                }

                // An exception thrown inside isTagEnabled is rethrown unwrapped when it is a
                // RuntimeException and wrapped otherwise; any other reflection failure is only
                // logged, and the result stays false.
                enabled = isTagEnabledMethod!!.invoke(null, traceTag) as Boolean
            } catch (e: Exception) {
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw (cause as RuntimeException)
                    }
                    throw RuntimeException(cause)
                }
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
            }

            return enabled
        }

        fun requestNotificationPermission(activity: TrackedActivity) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions
            // request nothing; the result arrives with request code 236.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    236
                )
            }
        }

        // Compares candidate against rest for a focus move from source; true means candidate
        // should win. Trace for FOCUS_DOWN, with candidate in the beam, rest outside it and
        // rest.top at least 100: source.bottom 100 and candidate.top 110 give a major distance of
        // 10. rest.bottom 130 gives a far-edge distance of 30, and since 10 < 30 the result is
        // true. Directions other than the four FOCUS constants throw IllegalArgumentException.
        fun isBetterCandidate(
            direction: Int,
            source: Rect,
            candidate: Rect,
            rest: Rect
        ): Boolean {
            val candidateInBeam = isOverlappingInDirection(direction, source, candidate)
            // Only a candidate inside the source's beam can beat a rest outside of it
            if (isOverlappingInDirection(direction, source, rest) || !candidateInBeam) {
                return false
            }

            // rest does not lie fully in the given direction of the source
            val restNotAhead = when (direction) {
                View.FOCUS_LEFT -> source.left < rest.right
                View.FOCUS_UP -> source.top < rest.bottom
                View.FOCUS_RIGHT -> source.right > rest.left
                View.FOCUS_DOWN -> source.bottom > rest.top
                else -> throw IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            // A rest that is not fully ahead of the source loses to the in-beam candidate.
            if (restNotAhead) {
                return true
            }

            // Horizontal moves always prefer the candidate in the beam
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                return true
            }

            val majorDistance = getMajorAxisDistance(direction, source, candidate)
            val farEdgeDistance = when (direction) {
                View.FOCUS_LEFT -> source.left - rest.left
                View.FOCUS_UP -> source.top - rest.top
                View.FOCUS_RIGHT -> rest.right - source.right
                View.FOCUS_DOWN -> rest.bottom - source.bottom
                else -> throw IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            // max(1, ...) keeps the threshold positive, so a candidate with zero gap still wins
            // when rest's far edge is level with the source edge.
            return majorDistance < max(1, farEdgeDistance)
        }

        // True when current lies past other in the given direction. For FOCUS_LEFT, other's left
        // edge must be strictly left of current's. Also, current's right edge must pass other's
        // right, or current must start at or after other's right edge. Example: current 50..100
        // with other 0..80 gives true; with other 0..120 it gives false.
        fun isBeyondRect(direction: Int, current: Rect, other: Rect): Boolean {
            when (direction) {
                View.FOCUS_LEFT -> return (current.right > other.right || current.left >= other.right)
                        && current.left > other.left;
                View.FOCUS_RIGHT -> return (current.left < other.left || current.right <= other.left)
                        && current.right < other.right;
                View.FOCUS_UP -> return (current.bottom > other.bottom
                        || current.top >= other.bottom) && current.top > other.top;
                View.FOCUS_DOWN -> return (current.top < other.top || current.bottom <= other.top)
                        && current.bottom < other.bottom;
            }
            throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }

        // Offset between the two rect centres across the movement axis, in whole pixels because
        // height()/2 and width()/2 truncate. Example for FOCUS_LEFT: source top 0 with height 100
        // has centre 50, dest top 80 with height 40 has centre 100, so the result is 50.
        fun getMinorAxisDistance(
            direction: Int, source: Rect,
            dest: Rect
        ): Int {
            when (direction) { // the distance between the center verticals
                View.FOCUS_LEFT, View.FOCUS_RIGHT -> return abs(
                    source.top + source.height() / 2 -
                            (dest.top + dest.height() / 2)
                )
                View.FOCUS_UP, View.FOCUS_DOWN -> return abs(
                    source.left + source.width() / 2
                            - (dest.left + dest.width() / 2)
                )
            }
            throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
        }

        // Gap from the source's leading edge to the near edge of dest in the move direction.
        // Overlap gives a negative raw value that is clamped to 0; for example, FOCUS_RIGHT with
        // source.right 100 and dest.left 90 returns 0.
        fun getMajorAxisDistance(direction:Int, source:Rect, dest: Rect):Int{
            val distance = when (direction) {
                View.FOCUS_LEFT -> source.left - dest.right
                View.FOCUS_UP -> source.top - dest.bottom
                View.FOCUS_RIGHT -> dest.left - source.right
                View.FOCUS_DOWN -> dest.top - source.bottom
                else -> throw IllegalArgumentException("direction must be one of "
                        + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            return max(0, distance)
        }

        // Checks whether rect2 overlaps rect1's beam: vertical extents for horizontal moves,
        // horizontal extents for vertical moves. The comparisons are inclusive, so rects that only
        // share an edge count as overlapping.
        fun isOverlappingInDirection(direction: Int, rect1: Rect, rect2: Rect): Boolean {
            when (direction) {
                View.FOCUS_LEFT, View.FOCUS_RIGHT ->
                    return rect2.bottom >= rect1.top && rect2.top <= rect1.bottom;
                View.FOCUS_UP, View.FOCUS_DOWN -> return rect2.right >= rect1.left
                        && rect2.left <= rect1.right;
            }
            throw IllegalArgumentException("direction must be one of "
                    + "{FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }

        /**
         * Derives keyLength + macLength + 2 bytes from the password and salt,
         * running 1000 HMAC rounds per output block.
         */
        @Throws(ZipException::class)
        fun deriveKeyPbkdf2(
            salt: ByteArray?,
            pwd: CharArray?,
            keyStrength: Int
        ): ByteArray {
            val keyLength: Int = StringUtils2.getKeyLength(keyStrength)
            val macLength: Int = StringUtils2.getMacLength(keyStrength)
            val length = keyLength + macLength + 2

            // A null password throws NullPointerException here; a null salt does so on the first
            // block.
            val byteArray = ByteUtils.toBytes(pwd!!)
            // The keyed HmacSHA1 Mac; its output size in bytes is used as the block size.
            val mac = Mac.getInstance("HmacSHA1").apply {
                init(SecretKeySpec(byteArray, "HmacSHA1"))
            }

            // i is the output size (the Mac length when length is 0), and j is the 20-byte
            // HmacSHA1 block. intValue is the block count rounded up, and m is the number of bytes
            // used from the last block. Example with key and MAC lengths of 32: i is 66, intValue
            // 4 and m 6, so 80 bytes are produced and then cut to 66.
            val i = if (length == 0) mac.macLength else length
            val j = mac.macLength
            val intValue = i / j + if (i % j > 0) 1 else 0
            val m = i - (intValue - 1) * j
            var outBytes = ByteArray(intValue * j)

            var destPos = 0
            var blockNumber = 1
            while (blockNumber <= intValue) {
                // Each block starts from a zeroed accumulator, and its first HMAC input is the
                // salt followed by the 4-byte block index.
                val kByteArray = ByteArray(mac.macLength)
                var tByteArray = ByteArray(salt!!.size + 4)
                System.arraycopy(salt, 0, tByteArray, 0, salt.size)
                val kSize = salt.size
                // block number in big-endian order after the salt
                tByteArray[kSize] = (blockNumber / 16777216).toByte()
                tByteArray[kSize + 1] = (blockNumber / 65536).toByte()
                tByteArray[kSize + 2] = (blockNumber / 256).toByte()
                tByteArray[kSize + 3] = blockNumber.toByte()
                // tByteArray is replaced by each HMAC output, so every round feeds on the one
                // before and only round one sees the salt plus index.
                for (fCount in 0 until 1000) {
                    tByteArray = mac.doFinal(tByteArray)
                    for (uCount in kByteArray.indices) {
                        // Each HMAC output is folded in whole (the accumulator has the Mac's length).
                        kByteArray[uCount] =
                            (kByteArray[uCount].toInt() xor tByteArray[uCount].toInt()).toByte()
                    }
                }
                System.arraycopy(
                    kByteArray,
                    0,
                    outBytes,
                    destPos,
                    kByteArray.size
                )
                destPos += j
                ++blockNumber
            }

            // When the last block is only partly needed, the buffer is cut to exactly i bytes;
            // when i is a multiple of 20, no copy is made.
            if (m < j) {
                val smaller = ByteArray(i)
                System.arraycopy(outBytes, 0, smaller, 0, i)
                outBytes = smaller
            }

            // Checks that the result matches the key+MAC+2 size the caller asked for; a mismatch
            // raises ZipException naming both lengths.
            if (outBytes.size != length) {
                throw ZipException(
                    String.format(
                        "Derived Key invalid for Key Length [%d] MAC Length [%d]",
                        keyLength, macLength
                    )
                )
            }

            return outBytes
        }

        /**
         * Prepares the AES key expansion.
         *
         * @throws ZipException if the key length is not 128, 192 or 256 bits
         */
        @Throws(ZipException::class)
        fun expandAesKey(keyStrength: Int, bytes: ByteArray): AesKey {
            // Only the first keySize bytes of the input form the key; an input shorter than that
            // throws from arraycopy.
            val keySize: Int = StringUtils2.getKeyLength(keyStrength)
            val key = ByteArray(keySize)
            System.arraycopy(bytes, 0, key, 0, keySize)
            val aesKey =  AesKey().apply {
                roundKeys = null
            }
            // words counts the 32-bit key words (4, 6 or 8), and rounds is words + 6, i.e. 10, 12
            // or 14.
            val words: Int = key.size / 4
            if ((words == 4 || words == 6 || words == 8) && words * 4 == key.size) aesKey.rounds =
                words + 6 else throw ZipException("invalid key length (not 128/192/256)")
            // words + 7 equals rounds + 1 rows of four words, i.e. 11, 13 or 15 round keys.
            val roundKeys = Array(words + 7) { IntArray(4) }
            var temp: Int
            var i = 0
            var kPos = 0
            while (kPos < key.size) {
                // Key bytes are packed little-endian, with key[kPos] in the low byte; word i goes
                // to row i/4, column i%4.
                roundKeys[i shr 2][i and 3] = (key[kPos].toInt() and 0xFF)
                    .or(
                        ((key[kPos + 1].toInt() and 0xFF) shl 8)
                    ).or(
                        ((key[kPos + 2].toInt() and 0xFF) shl 16)
                    ).or((key[kPos + 3].toInt() shl 24))
                kPos += 4
                i++
            }
            i = words
            // Expands to 4 * (rounds + 1) words (44, 52 or 60). Each new word is the word `words`
            // positions back XORed with the previous word. At each multiple of words, that
            // previous word is first rotated, substituted and XORed with a round constant. Only
            // 256-bit keys add a plain substitution at position 4 of each group.
            while (i < (aesKey.rounds + 1) shl 2) {
                temp =
                    roundKeys[(i - 1) shr 2][(i - 1) and 3]
                if (i % words == 0) {
                    temp = AesKey.subWord(AesKey.rotateWord(temp, 8)).xor(AesKey.rcon[i / words - 1])
                } else if (words > 6 && i % words == 4) {
                    temp = AesKey.subWord(temp)
                }
                roundKeys[i shr 2][i and 3] = temp xor roundKeys[(i - words) shr 2][(i - words) and 3]
                i++
            }
            aesKey.roundKeys = roundKeys
            return aesKey
        }


        // Writes the value as 4 little-endian bytes and zeroes bytes 4 to 15, so block must hold
        // at least 16 bytes. Example: 0x01020304 becomes 04 03 02 01 followed by twelve zeros.
        fun writeIntToBlock(pwdVerifyLength: Int, block: ByteArray) {
            block[0] = pwdVerifyLength.toByte()
            block[1] = (pwdVerifyLength shr 8).toByte()
            block[2] = (pwdVerifyLength shr 16).toByte()
            block[3] = (pwdVerifyLength shr 24).toByte()
            for (i in 4..15) {
                block[i] = 0
            }
        }


        // mode is fixed to UNNECESSARY, so the result is the exact base-2 logarithm: 8 gives 31 -
        // 28 = 3. An input of 6 throws ArithmeticException, and 0 or a negative value fails
        // require with IllegalArgumentException.
        fun log2Ceiling(x: Int): Int {
            val mode =RoundingMode.UNNECESSARY

            require(x > 0){ "x ($x) must be > 0"}


            return when (mode) {
                RoundingMode.UNNECESSARY -> {
                    // x must be a power of two
                    if (((if (x > 0) 1 else 0) and
                                (if ((x - 1 and x) == 0) 1 else 0)) == 0
                    ) {
                        throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                    }
                    31 - Integer.numberOfLeadingZeros(x)
                }

                RoundingMode.DOWN, RoundingMode.FLOOR ->{
                    31 - Integer.numberOfLeadingZeros(x)
                }

                RoundingMode.UP, RoundingMode.CEILING ->{
                    32 - Integer.numberOfLeadingZeros(x - 1)
                }

                RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN ->{
                    val leadingZeros = Integer.numberOfLeadingZeros(x);
                    // -1257966797 is 2^31 * sqrt(2) read as an unsigned int
                    val cmp = (-1257966797 ushr leadingZeros) - x
                    (cmp ushr 31) + (31 - leadingZeros)
                }
            }
        }

        // Style 0 builds a PolynomialInterpolator, and 2 builds a LinearInterpolator2 given only
        // the first value row. Any other value builds a CubicSpline over X and Y. A one-point X
        // always takes the linear path.
        fun createInterpolator(
            style: Int,
            X: DoubleArray,
            Y: Array<DoubleArray>
        ): CommonUtils {
            var style = style
            // a single point always gives a constant curve
            if (X.size == 1) {
                style = 2
            }
            when (style) {
                0 -> return PolynomialInterpolator(X, Y)
                2 -> {
                    // Reading X[0] throws for an empty X before the spline is built.
                    X[0]
                    val spline = LinearInterpolator2()
                    spline.values = Y[0]
                    return spline
                }
                else -> {
                    val spline: CubicSpline = CubicSpline()
                    // The scratch buffer is sized to the width of the first value row.
                    spline.buffer = DoubleArray(Y[0].size)
                    spline.times = X
                    spline.values = Y
                    if (Y[0].size > 2) {
                        var prev = 0.0
                        for (i in 0..<X.size) {
                            val cur = Y[i][0]
                            if (i > 0) {
                                // the distance is computed but not kept
                                hypot(cur - prev, cur - prev)
                            }
                            prev = cur
                        }
                    }
                    return spline
                }
            }
        }

        // The reference is cleared even when dismiss throws, so the next show call builds a new
        // dialog.
        @JvmStatic
        fun dismissProgressDialog() {
            val dialog = progressDialog
            if (dialog != null) {
                try {
                    dialog.dismiss();
                    progressDialog = null
                } catch (e: Exception) {
                    e.printStackTrace();
                    progressDialog = null
                }
            }
        }

        /**
         * Tells the user that the store did not return the plans, in the page's error dialog; the
         * button only closes it.
         */
        @JvmStatic
        fun showBillingError(activity: Activity) {
            val builder = DialogBuilder(activity)
            builder.setTitle(2131888622)
            builder.setMessage(R.string.purchase_connect_store_error)
            builder.cancelable = true
            builder.setPositiveButton(2131887572, DialogListener(11))
            builder.create().show()
        }

        // fromPage is only sent on the Login path; the OIDC path starts auth with fixed arguments.
        // Example: loginFlag 3 gives page 0, while loginFlag 1 gives 112.
        fun openLogin(loginFlag: Int, activity: Context) {
            // bit 2 of loginFlag selects page 0, otherwise page 112 is used
            val fromPage = if ((loginFlag and 2) != 0) 0 else 112
            if (AppAuthManager.isOidcEnabled()) {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(true)
                AppAuthManager.startAuth(-1, 200, activity, null, null, "sign_up", null, null)
                return
            }
            FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(false)
            val intent = Intent(activity, Login::class.java)
            intent.putExtra("from_page", fromPage)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so a
            // first failure is retried once with it; a second failure propagates.
            try {
                activity.startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }

        // Routes either to OIDC auth with every argument or to the Login screen, which receives
        // only fromPage and a non-empty inputAk. requestCode, data, fromAction, param4 and param5
        // matter only on the OIDC path.
        @JvmStatic
        fun launchSignIn(
            fromPage: Int, requestCode: Int,
            context: Context, data: Intent?, inputAk: String?, fromAction: String,
            param4: String?, param5: String?
        ) {
            if (AppAuthManager.isOidcEnabled()) {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(true)
                AppAuthManager.startAuth(
                    requestCode, 8, context,
                    data, inputAk, fromAction, param4, param5
                )
            } else {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(false)
                val intent = Intent(context, Login::class.java)
                intent.putExtra("from_page", fromPage)
                if (!TextUtils.isEmpty(inputAk)) {
                    intent.putExtra("input_ak", inputAk)
                }
                try {
                    context.startActivity(intent)
                } catch (e: Throwable) {
                    e.printStackTrace()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        }

        @JvmStatic
        fun startLoginWithInput(context: Context, page: String?) {
            // Uses the fixed page 103; page travels as param4, so it reaches only the OIDC path.
            launchSignIn(103, -1, context, null, null, "sign_in", page, null)
        }

        @JvmStatic
        fun startLogin(fromPage: Int, context: Context) {
            launchSignIn(fromPage, -1, context, null, null, "sign_in", null, null)
        }

        @JvmStatic
        fun startLoginWithIntent(context: Context, fromPage: Int, data: Intent?) {
            launchSignIn(fromPage, -1, context, data, null, "sign_in", null, null)
        }

        // The defaults give page 0, no intent, request code -1, no inputAk and no page.
        @JvmStatic
        fun startSignInFlow(
            context: Context,
            fromPage: Int = 0,
            intent: Intent? = null,
            resultCode: Int = -1,
            inputAk: String? = null,
            page:String? = null
        ) {
            launchSignIn(fromPage, resultCode, context, intent, inputAk, "sign_in", page, null)
        }

        // mode is fixed to CEILING, so this returns p / q rounded toward positive infinity; a q of
        // 0 throws ArithmeticException from the division.
        fun ceilDivide(p: Int, q: Int): Int {
            val mode = RoundingMode.CEILING
            var div = p / q
            val absRem = p - q * div;

            var increment = false;

            if (absRem != 0) {
                // signum is +1 when p and q share a sign and -1 otherwise, because (p xor q) shr
                // 31 is 0 or -1. Example: 7/2 gives div 3, remainder 1 and signum 1, so the result
                // is 4. -7/2 gives div -3, remainder -1 and signum -1, so the result stays -3.
                val signum = 1 or ((p xor q) shr 31);
                when (mode) {
                    RoundingMode.UNNECESSARY ->
                        if (absRem != 0) {
                            throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
                        }

                    RoundingMode.DOWN -> {
                        increment = false
                        return div
                    }

                    RoundingMode.UP -> {
                        increment = true
                        return div + signum
                    }

                    RoundingMode.CEILING -> {
                        increment = signum > 0;
                        return if (increment) (div + signum) else div
                    }

                    RoundingMode.FLOOR -> {
                        increment = signum < 0
                        return if (increment) (div + signum) else div
                    }

                    RoundingMode.HALF_DOWN, RoundingMode.HALF_UP, RoundingMode.HALF_EVEN -> {
                        val absRemainder = abs(absRem);
                        val cmpRemToHalfDivisor = absRemainder - (abs(q) - absRemainder);
                        // subtracting two nonnegative ints can't overflow
                        // cmpRemToHalfDivisor has the same sign as compare(abs(remainder), abs(divisor) / 2).
                        if (cmpRemToHalfDivisor == 0) { // exactly half
                            increment = (mode == RoundingMode.HALF_UP
                                    || (mode == RoundingMode.HALF_EVEN && (div and 1) != 0));
                            return if (increment) (div + signum) else div
                        } else {
                            increment = cmpRemToHalfDivisor > 0; // closer to the higher value
                            return if (increment) (div + signum) else div
                        }
                    }
                    else -> throw AssertionError()
                }
            }
            return div
        }

        // Returns the external files dir plus /mpa/platinum/last.proto. It returns null when
        // external storage is not mounted or the app has no external files dir, and it creates no
        // directory.
        fun getLastProtoPath(context: Context): String? {
            val path: String? = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                context.getExternalFilesDir(null)?.let { it.path + "/mpa/platinum" }
            } else {
                null
            }
            if (TextUtils.isEmpty(path)) {
                return null
            }
            return path + File.separator + "last.proto"
        }

        @JvmStatic
        fun showProgressDialog(activity: FragmentActivity) {
            // A held dialog blocks rebuilding, so a second call does nothing until
            // dismissProgressDialog clears it. A failed show is only logged, and the reference is
            // kept.
            if (progressDialog == null) {
                progressDialog = ProgressDialog(
                    activity,
                    R.style.AppTheme_ProgressDialog
                )
                progressDialog!!.setMessage(activity.getString(R.string.loading))
                progressDialog!!.isIndeterminate = true
                progressDialog!!.setCanceledOnTouchOutside(false)

                try {
                    progressDialog!!.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        @JvmStatic
        fun showProgressDialogWithContext(context: Context) {
            // Unlike showProgressDialog, a held dialog is reused and shown again with its message
            // reset; setCancelable(false) keeps back from cancelling it.
            if (progressDialog == null) {
                progressDialog = ProgressDialog(context)
            }
            progressDialog!!.setMessage(context.getString(2131888725))
            progressDialog!!.isIndeterminate = true
            progressDialog!!.setCancelable(false)

            try {
                progressDialog!!.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        @JvmStatic
        fun verifyPassword(
            activity: Activity,
            listener: LoginCallback?
        ) {
            // The OIDC path asks through a dialog and needs a non-null listener for its negative
            // button. Otherwise PasswordCheckActivity is started for result 2001 with "uninstall"
            // set to 3, and a failed start is retried once with FLAG_ACTIVITY_NEW_TASK.
            if (AppAuthManager.isOidcEnabled()) {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(true)
                val builder = DialogBuilder(activity)
                builder.setTitle(R.string.splash_exit_title)
                builder.setMessage(R.string.splash_exit_mssg)
                builder.setNegativeButton(R.string.btn_exit_cancel, DialogClickListener(activity, listener!!, 5))
                builder.setPositiveButton(
                    R.string.btn_exit_ok,
                    ActionClickListener(16)
                )
                builder.show2()
            } else {
                FireBaseTracker.getInstance(AppGlobals.appContext).trackAuthMethodType(false)

                val intent: Intent = Intent(activity, PasswordCheckActivity::class.java)
                val bundle: Bundle = Bundle()
                bundle.putInt(
                    "uninstall",
                    3
                )
                intent.putExtras(bundle)
                try {
                activity.startActivityForResult(intent, 2001)
                } catch (t: Throwable) {
                t.printStackTrace()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivityForResult(intent, 2001)
                }
            }

        }

    }


}
