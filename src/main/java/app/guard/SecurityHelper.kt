/*
 * Groups app-wide static helpers behind one abstract alert contract: scam-pattern deployment and
 * version reading, lock and SIM-lock flags, browser and alert launches, and stream-to-byte-array
 * reading. Persistent flags live in the shared settingsStore, which must be assigned before any
 * getter or setter has an effect; every read returns false and every write does nothing while it
 * is null. deployScamPattern fills the folder under baseDir that getPatternVersion later reads
 * from, so baseDir must be set first. readAllBytes collects growing chunks in a deque and hands
 * them to joinChunks, which trims them to the exact byte count read.
 */
package app.guard


import com.pelsavio.tmmspersonal.R
import android.app.KeyguardManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import app.dialog2.DialogBuilder
import app.dispatch2.InstanceIdStore
import app.lifecycle.LocaleMapper
import app.log.AppGlobals
import app.log.Logger2
import app.receiver.DialogDismissListener
import app.task4.AppConstants
import app.util.AppUtils
import app.util.SimUtils
import app.compat2.AppCallbackAdapter
import com.tencent.mmkv.MMKV
import com.pelsavio.tmmssuite.consumer.TmmsBaseApplication
import com.pelsavio.tmmssuite.consumer.wtp.symenix.noti.ui.NotificationAlertActivity
import com.pelsavio.tmmssuite.encrypt.TmEncrypt
import com.pelsavio.tmmssuite.service.NetworkJobManager
import dialog.listeners.DialogListener
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.InputStream
import java.util.ArrayDeque
import java.util.Arrays
import kotlin.math.max
import kotlin.math.min

abstract class SecurityHelper {
    companion object {
        // 应用上下文
        lateinit var appContext: Context
        /**
         * Root folder under which the Library/scam_pattern paths are joined.
         */
        @JvmField
        var baseDir: String? = null

        private const val LOCK_202 = 202
        private const val LOCK_203 = 203

        private val PROMO_EN = "CROSSPROMOGLOBAL"
        private val PROMO_JA = "CROSSPROMOJP"
        private val PROMO_FULL = "PREMIUMINTRO"

        // 外链/页签标记
        private const val LABEL_CHAT_SUPPORT = "ChatSupport"
        private const val LABEL_CHAT_SUPPORT_STARTAPP = "ChatSupportStartAPP"
        private const val PAGE_NOT_SUPPORT = "NotSupport"
        private const val PAGE_LICENSE = "LicenseAgreement"
        private const val PRIVACY_POLICY = "PelsaVioPrivacyPolicy"
        private const val PAGE_CALLBLOCK_HELP = "CallBlockHelp"
        private const val LOCATE_ARTICLE_ID = "MS27"

        // 对话框按钮监听器参数
        private const val ALERT_ID_LOCK = 10
        private const val ALERT_ID_SIM = 12

        /**
         * Set by deployScamPattern to the folder the pattern files are extracted into.
         */
        @JvmField
        var patternPath: String? = null

        @JvmStatic
        fun getPatternVersion(): String {
            val version =
                AppUtils.readFile(
                    Logger2.joinPath(baseDir, "Library", "scam_pattern", "version.txt"),
                    false,
                )
            // An absent or empty file falls back to the default version inside normalizeVersion.
            return normalizeVersion(version)
        }

        @JvmStatic
        fun normalizeVersion(version: String?): String {
            // Null or empty input yields the fixed default "1.0.1000", so callers always get a
            // non-empty version.
            if (TextUtils.isEmpty(version)) {
                return "1.0.1000"
            }
            // CR, LF and tab are turned into spaces and edge characters at or below space are
            // trimmed, so "2.3.1\r\n" becomes "2.3.1", while an inner break such as "2.3\n1"
            // becomes "2.3 1".
            return (
                version!!
                    .replace('\r', ' ')
                    .replace('\n', ' ')
                    .replace('\t', ' ')
                    .trim { it <= ' ' }
            )
        }

        @JvmStatic
        fun deployScamPattern() {
            Logger2.info("UpdateScamPatternAgent", "Deploy pattern ...")
            // copy pattern from assets to data folder
            patternPath = Logger2.joinPath(baseDir, "Library", "scam_pattern")
            // The folder is created if missing so that extraction has a target directory.
            val pathFile = File(patternPath)
            Logger2.info("UpdateScamPatternAgent", "PatternFolder: " + patternPath)

            if (!pathFile.exists()) {
                pathFile.mkdirs()
            }

            // extract pattern(assets/Library/scam_pattern)
            val sourceDir = AppGlobals.appContext.applicationInfo.sourceDir
            val source = "assets/Library/scam_pattern/"
            val output = patternPath
            // Only entries under the assets/Library/scam_pattern/ prefix are extracted into
            // patternPath.
            Logger2.extractZipEntries(sourceDir, source, output)
        }

        /**
         * Backing store for the LOCK, LOCK_SIM, LOCATE, UP_FEATURE_ENABLED, SimIMSI and
         * last_sdk_int keys.
         */
        @JvmField
        var settingsStore: MMKV? = null
        @JvmField
        var simDialogShown: Boolean = false
        @JvmField
        var lockDialogShown: Boolean = false
        @JvmField
        var observer: InstanceIdStore? = null
        @JvmField
        var featureEnabled: Boolean = false

        @JvmStatic
        fun readAllBytes(inputStream: InputStream): ByteArray {
            val bufs: ArrayDeque<ByteArray> = ArrayDeque<ByteArray>(20)
            // 初始块大小，限定在 128 到 8192 之间
            val capacity = min(8192, max(128, Integer.highestOneBit(0) * 2))
            var buf: ByteArray
            var totalRead = 0
            var bufSize = capacity
            while (totalRead < MAX_BUFFER_SIZE) {
                // Each chunk is capped by the bytes still allowed under MAX_BUFFER_SIZE, so the
                // total never passes that limit.
                buf = ByteArray(min(bufSize, MAX_BUFFER_SIZE - totalRead))
                bufs.add(buf)
                var read = 0
                while (read < buf.size) {
                    val nextRead = inputStream.read(buf, read, buf.size - read)
                    if (nextRead == -1) {
                        // On end of stream the last chunk may be only partly filled; passing
                        // totalRead lets joinChunks keep just the bytes actually read.
                        return joinChunks(bufs, totalRead)
                    }
                    read += nextRead
                    totalRead += nextRead
                }
                // Growth trace: 128, 512, 2048, then 8192 because 2048 is still below 4096, then
                // doubling to 16384, 32768 and so on.
                if (bufSize < MAX_CHUNK_ESTIMATE) {
                    bufSize *= 4
                } else {
                    // Doubling past Int.MAX_VALUE / 2 would overflow to a negative size, so the
                    // size is pinned to Int.MAX_VALUE and then capped by the remaining limit.
                    bufSize = if (bufSize > Int.MAX_VALUE / 2) Int.MAX_VALUE else bufSize * 2
                }
            }
            // Reaching the limit is only accepted if one more read confirms the stream has ended;
            // otherwise the input cannot fit in one array.
            if (inputStream.read() == -1) {
                return joinChunks(bufs, MAX_BUFFER_SIZE)
            }
            throw OutOfMemoryError("input is too large to fit in a byte array")
        }

        @JvmStatic
        fun hexToBytes(str: String): ByteArray {
            // Two hex digits form one byte, so an odd trailing character is dropped by the integer
            // division.
            val bytes = ByteArray(str.length / 2)
            for (i in bytes.indices) {
                val idx = i * 2
                // toByte wraps values above 127, so "0aff" gives bytes 10 and -1; a non-hex pair
                // throws NumberFormatException.
                bytes[i] = str.substring(idx, idx + 2).toInt(16).toByte()
            }
            return bytes
        }

        @JvmStatic
        fun isDeviceSecure(ctx: Context): Boolean {
            // A missing keyguard service is treated as an insecure device.
            val km = getKeyguardManager(ctx) ?: return false
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later this also counts a PIN, pattern or password without SIM
                // lock; older versions only have the keyguard check.
                km.isDeviceSecure
            } else {
                km.isKeyguardSecure
            }
        }

        @JvmStatic
        fun isLocked(): Boolean {
            Logger2.debug("AntiTheftSetting", "in isLocked")
            return settingsStore?.getBoolean("LOCK", false) == true
        }

        @JvmStatic
        fun countEvent(
            eventId: Int,
            increment: Boolean,
        ) {
            // Only a true increment for event 202 or 203 changes a counter; any other id, or
            // increment false, does nothing.
            when {
                (eventId == LOCK_202) && increment -> sim203Count++
                (eventId == LOCK_203) && increment -> sim202Count++
                else -> {}
            }
        }

        @JvmStatic
        fun setLocked(locked: Boolean) {
            settingsStore?.putBoolean("LOCK", locked)
        }

        @JvmStatic
        fun isSimLocked(): Boolean = settingsStore?.getBoolean("LOCK_SIM", false) == true

        @JvmStatic
        fun clearSimLock(restoreNonSim: Boolean) {
            settingsStore?.putBoolean("LOCK_SIM", false)
            // The current IMSI becomes the new stored baseline once the SIM lock is cleared.
            val simInfo = SimUtils.getImsi(AppGlobals.appContext)
            saveSimImsi(simInfo)
            // When restoreNonSim is true the general LOCK flag is cleared as well, fully unlocking
            // the device state.
            if (restoreNonSim) {
                setLocked(false)
            }
        }

        @JvmStatic
        fun isLocateEnabled(): Boolean = settingsStore?.getBoolean("LOCATE", false) == true

        @JvmStatic
        fun buildMoreDetailUrl(
            context: Context,
            baseUrl: String,
            tabId: String,
        ): String {
            // Starts from the device locale mapped to the page language code, then tab-specific
            // rules may override it.
            var lang = LocaleMapper.mapLanguage(context.resources.configuration.locale.toString())
            // 指定条件下使用日文页
            if ((tabId == LABEL_CHAT_SUPPORT || tabId == LABEL_CHAT_SUPPORT_STARTAPP) && isCesspEnabled()) {
                lang = "JA-JP"
            }
            // 高级版介绍页使用英文
            if (tabId == PROMO_FULL && isGlobalPromoEnabled()) {
                lang = "EN-US"
            }
            if (tabId == PROMO_JA) {
                val jpVariant = AppConstants.variantName
            }
            // 全球版交叉推广强制英文
            if (tabId == PROMO_EN && isGlobalPromoEnabled()) {
                lang = "EN-US"
            }
            val variant = AppConstants.variantName

            // The template takes four arguments in order: base URL, article id, tab id and
            // language.
            val template =
                context.getString(
                    R.string.splashapp,
                )
            val formatted: String =
                if (template != null) {
                    when (tabId) {
                        // These four pages use article id "MS27"; for example tabId
                        // "LicenseAgreement" formats with baseUrl, "MS27", "LicenseAgreement" and
                        // the chosen language, while any other tab uses "TMMS25".
                        PAGE_LICENSE, PAGE_NOT_SUPPORT, PAGE_CALLBLOCK_HELP, PRIVACY_POLICY ->
                            String.format(
                                template,
                                baseUrl,
                                LOCATE_ARTICLE_ID,
                                tabId,
                                lang,
                            )

                        else ->
                            String.format(
                                template,
                                baseUrl,
                                "TMMS25",
                                tabId,
                                lang,
                            )
                    }
                } else {
                    ""
                }
            Logger2.log("more detail formatted url:$formatted")
            return formatted
        }

        @JvmStatic
        fun saveSimImsi(imsi: String?) {
            // Nothing is stored when the settings store has not been assigned.
            if (settingsStore != null) {
                settingsStore!!.putString("SimIMSI", imsi)
                val sdk: Int = Build.VERSION.SDK_INT
                if (settingsStore != null) {
                    // The SDK level is saved alongside the IMSI each time one is stored.
                    settingsStore!!.putInt("last_sdk_int", sdk)
                }
            }
        }

        @JvmStatic
        fun isCesspEnabled(): Boolean =
            NetworkJobManager.getInstance(
                TmmsBaseApplication.application,
            ).isCESSP()

        @JvmStatic
        fun isGlobalPromoEnabled(): Boolean = AppConstants.isGlobal && !isCesspEnabled()

        @JvmStatic
        fun isLocaleFeatureEnabled(): Boolean = AppConstants.isGlobal && !isCesspEnabled()

        @JvmStatic
        fun isNonCesspMode(): Boolean = !isCesspEnabled()

        @JvmStatic
        fun isUpFeatureEnabled(): Boolean = settingsStore?.getBoolean("UP_FEATURE_ENABLED", false) == true

        @JvmStatic
        fun showLockPrompt(context: Context) {
            // Once the flag is set, further calls return without building another dialog.
            if (simDialogShown) {
                return
            }
            val builder =
                DialogBuilder(
                    context,
                )
            builder.setTitle(R.string.deviceid_premiumX_alert_title)
            builder.setMessage(R.string.deviceid_lock_iftt_alert_msg_Ver2)
            // Touching outside dismisses the prompt, which also triggers the dismiss listener.
            builder.canceledOnTouchOutside = true
            builder.setNegativeButton(
                R.string.common_cancel_button,
                DialogDismissListener(ALERT_ID_SIM),
            )
            builder.dismissListener = DialogListener(2)
            builder.create().show()
            // The flag is set only after show, so an exception in create or show leaves it false
            // and a later call retries.
            simDialogShown = true
        }

        @JvmStatic
        fun showSimLockPrompt(context: Context) {
            // Once the flag is set, further calls return without building another dialog.
            if (lockDialogShown) {
                return
            }
            val builder =
                DialogBuilder(
                    context,
                )
            builder.setTitle(R.string.deviceid_premiumX_alert_title)
            builder.setMessage(R.string.deviceid_lock_iftt_alert_msg)
            builder.canceledOnTouchOutside = true
            builder.setNegativeButton(
                R.string.common_cancel_button,
                DialogDismissListener(ALERT_ID_LOCK),
            )
            builder.dismissListener = DialogListener(0)
            builder.create().show()
            // The flag is set only after show, so an exception in create or show leaves it false
            // and a later call retries.
            lockDialogShown = true
        }

        @JvmStatic
        fun setUpFeatureEnabled(enabled: Boolean) {
            settingsStore?.putBoolean("UP_FEATURE_ENABLED", enabled)
        }

        @JvmStatic
        fun openServiceLink(
            suffix: String,
            activity: FragmentActivity,
        ) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // The base URL passed into the template is the fixed "SERVICE" value, and the
                // suffix becomes the tab id.
                intent.data = Uri.parse(buildMoreDetailUrl(activity, "SERVICE", suffix))
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Logger2.error("Open More Link", " no browser could be opened for link")
            }
        }

        @JvmStatic
        fun openMoreLinkInBrowser(
            context: Context,
            suffix: String,
        ) {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                // Same as openServiceLink, but the fixed base value is "Full" and any Context can
                // start the intent.
                intent.data = Uri.parse(buildMoreDetailUrl(context, "Full", suffix))
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Logger2.error("Open More Link", " no browser could be opened for link")
            }
        }

        @JvmStatic
        fun openNotificationAlert(
            context: Context,
            key: String?,
            pkgName: String,
            risk: Int,
            type: Int,
            url: String?,
        ) {
            val alertIntent = Intent(context, NotificationAlertActivity::class.java)
            // NEW_TASK lets a non-activity context start the alert, and MULTIPLE_TASK alongside it
            // allows a separate task for each alert.
            alertIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK,
            )
            // The extras use the key names declared at the bottom of the companion, which the
            // alert activity must read with matching keys.
            val args = bundleOf(NOTIFICATION_KEY to key, PACKAGE_NAME to pkgName)
            args.putInt(RATING_INT, risk)
            args.putInt(TYPE_INT, type)
            args.putString("url", url)
            alertIntent.putExtras(args)
            context.startActivity(alertIntent)
        }

        @JvmStatic
        fun joinChunks(
            bufs: ArrayDeque<ByteArray>,
            expectedSize: Int,
        ): ByteArray {
            var buf: ByteArray
            var result: ByteArray
            var remaining: Int
            when (bufs.size) {
                // An empty deque yields an empty array rather than an error.
                0 -> return ByteArray(0)
                1 -> {
                    buf = bufs.remove()
                    if (buf.size == expectedSize) return buf
                    // A single chunk is returned as is when it is exactly full, otherwise
                    // truncated by copy.
                    return Arrays.copyOf(buf, expectedSize)
                }
                else -> {
                    result = ByteArray(expectedSize)
                    remaining = expectedSize
                    // Chunks are copied in read order, and only the last may be partly used; with
                    // chunks of 128 and 512 and expectedSize 300, 128 bytes then 172 are copied.
                    while (remaining > 0) {
                        buf = bufs.remove()
                        val chunkSize = min(remaining, buf.size)
                        System.arraycopy(buf, 0, result, expectedSize - remaining, chunkSize)
                        remaining -= chunkSize
                    }
                    return result
                }
            }
        }

        @JvmStatic
        fun getKeyguardManager(context: Context): KeyguardManager? =
            if (Build.VERSION.SDK_INT >= 23) {
                // API 23 offers the typed lookup, and older versions fall back to the service name
                // with a safe cast that gives null on a mismatch.
                context.getSystemService(KeyguardManager::class.java)
            } else {
                (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
            }

        @JvmStatic
        fun readEncryptedAsset(assetName: String): String? {
            var inputStream: InputStream? = null
            var buffered: BufferedInputStream? = null
            var dataIn: DataInputStream? = null
            return try {
                inputStream = AppGlobals.appContext.assets.open(assetName)
                buffered = BufferedInputStream(inputStream)
                dataIn = DataInputStream(buffered)
                val builder = StringBuilder()
                // Lines are appended without separators, so the decrypted input is the asset text
                // with all line breaks removed.
                while (dataIn.available() != 0) {
                    builder.append(dataIn.readLine())
                }
                TmEncrypt.decryptStr(builder.toString())
            } catch (e: Throwable) {
                e.printStackTrace()
                ""
            } finally {
                // Each stream is closed in its own try so that one failing close does not skip the
                // others.
                try {
                    inputStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    buffered?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    dataIn?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        private const val NOTIFICATION_KEY = "notification_key"
        private const val PACKAGE_NAME = "package_name"
        private const val RATING_INT = "rating_int"
        private const val TYPE_INT = "type_int"

        /**
         * Equals Int.MAX_VALUE minus 8, the largest total that readAllBytes will gather into one
         * array.
         */
        private const val MAX_BUFFER_SIZE = 2147483639
        // 块大小低于该值时按 4 倍增长，否则按 2 倍增长
        private const val MAX_CHUNK_ESTIMATE = 4096

        @JvmField
        var sim202Count = 0

        @JvmField
        var sim203Count = 0
    }

    // 认证回调
    abstract fun showAlert(code: Int, message: CharSequence?)

    abstract fun hideAlert()

    abstract fun showNotice(code: Int, message: CharSequence?)

    /**
     * Implementations receive the adapter to call when the flow should go on.
     */
    abstract fun handleAction(onContinue: AppCallbackAdapter)
}
