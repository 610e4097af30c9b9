/*
 * Gathers app-wide helpers in one singleton: network and Wi-Fi probes built on
 * ConnectivityManager, WifiManager and short HttpURLConnection requests, start and stop of the MPA
 * store with its feedback and locale-to-host configuration, daily usage feedback, FCM analytics
 * logging, foreground-app detection and first-run deployment of a pattern file from the APK. The
 * only shared state is two lazy caches, one for the application context and one for the job
 * manager, which the LDP checks, the feature gate and the device-admin check read through
 * getAppContext and getJobManager. stopMpa acts only while the store's prefs report it started,
 * and startMpa configures the store before calling start(). Many of the probes catch their own
 * exceptions and return a fixed fallback value instead of throwing.
 */
package app.browserhistory

import strings.StringUtils2
import android.content.pm.PackageManager
import app.database.migration.UsageManager
import app.dispatch2.TaggedHolder
import app.guard.SecurityHelper
import app.log.AppGlobals
import app.log.DigestUtil
import app.log.Logger2
import app.net2.LibraryAdapter
import app.scan4.ScanPaths
import app.melrebex.ResourceRegistry
import app.tasks.ActionModeCallbackWrapper
import app.tutorial.ViewFinder
import app.usage.db.PermissionDescriptionBinding
import app.util.AppUtils
import app.util.NumberedListSpan
import app.util.UsageStatsHelper
import app.license.LicenseUtils
import app.security2.CryptoUtil
import app.certificate.CertCheckCallback
import hub.config.HubFeatureFlags
import common.CommonUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.connector.AnalyticsConnector
import crypto.AesUtil
import app.prefs.PrefsHolder
import app.feature.FeatureGate
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.exceptions.Exceptions
import io.reactivex.Scheduler
import com.pelsavio.mpa.MpaLog
import com.pelsavio.mpa.MpaBroadcastReceiver
import com.pelsavio.mpa.MpaUtil
import com.pelsavio.mpa.datacollect.DataCollectManager
import com.pelsavio.mpa.feedback.FeedbackSender
import com.pelsavio.mpa.feedback.PipeStreamSource
import com.pelsavio.tmmssuite.consumer.wtp.symenix.ui.SymeNixActivity
import com.pelsavio.tmmssuite.featurelocker.receiver.TMMSDeviceAdminReceiver
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import com.pelsavio.tmmssuite.tracker.VidTracker
import androidx.appcompat.content.res.AppCompatResources
import app.task4.TaskExecutors
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.tencent.mmkv.MMKV
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.admin.DevicePolicyManager
import android.app.usage.UsageStats
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteOrder
import java.util.Calendar
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.Callable
import java.util.zip.ZipFile
import org.json.JSONObject

object MpaNetworkUtils {
    var initialized = false
    /**
     * Combined with a fixed build suffix by getVersionName, so it feeds both the platform version
     * in buildMpaConfig and the version_name sent in usage feedback.
     */
    const val version = "17.1.0"
    /**
     * Lazy cache filled from AppGlobals by getAppContext; getForegroundPackageName reads this
     * field directly, so it sees null until getAppContext has run once.
     */
    private var appContext: Context? = null
    /**
     * Lazy cache filled by getJobManager; while getInstance hands back null it stays null and the
     * lookup is repeated on the next call.
     */
    private var jobManager: NetworkJobManager? = null

    /**
     * Returns false when no network is connected or when the probe answers anything but HTTP 200.
     * An IOException counts as no access only when checkUrl is one of the two fixed search-engine
     * addresses tested in the catch; for any other URL the default true is kept, so a caller
     * passing its own URL gets true when the probe fails to connect.
     */
    fun hasInternetAccess(context: Context, checkUrl: String): Boolean {
        var hasAccess = true
        var conn: HttpURLConnection? = null
        try {
            val cm =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no default network, which takes the else
            // branch and returns false without any request.
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isConnected) {
                Logger2.info("NetworkUtils", "current wifi has internet access")
                val url = URL(checkUrl)
                // The Firebase Performance wrapper only instruments the connection for network
                // tracing; the result is still used as a plain HttpURLConnection.
                conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
                conn.setRequestProperty("User-Agent", "Test")
                // Connection: close asks the server not to keep the socket alive, since the
                // connection is dropped in finally in any case.
                conn.setRequestProperty("Connection", "close")
                // Only the connect phase is bounded at 1.5 s; no read timeout is set, so a slow
                // response is waited for.
                conn.connectTimeout = 1500
                conn.connect()
                val rspCode = conn.responseCode
                // Only exactly 200 counts as access: a redirect such as 301 or an empty 204 both
                // report false.
                if (rspCode != 200) {
                    hasAccess = false
                }
            } else {
                Logger2.error("NetworkUtils", "Internet not available!")
                hasAccess = false
            }
        } catch (e: IOException) {
            Logger2.debug("NetworkUtils", "Couldn't check internet connection, e:$e")
            if (checkUrl.equals("https://www.bing.com") || checkUrl.equals("https://www.google.com")) {
                hasAccess = false
            }
        } finally {
            if (conn != null) {
                try {
                    // Closing the input stream releases the response body before disconnect; for
                    // an error status getInputStream itself throws, and that IOException is only
                    // printed so disconnect still runs.
                    conn.inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                conn.disconnect()
            }
        }
        return hasAccess
    }

    // Formats an IPv4 address held in an int according to the native byte order.
    fun ipToString(addr: Int): String {
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            return ("" + (addr and 0xFF).toString() + "." + (addr shr 8 and 0xFF) + "." + (addr shr 16 and 0xFF) + "." + (addr shr 24 and 0xFF))
        }
        return ("" + (addr shr 24 and 0xFF).toString() + "." + (addr shr 16 and 0xFF) + "." + (addr shr 8 and 0xFF) + "." + (addr and 0xFF))
    }

    /**
     * Returns the Wi-Fi DHCP gateway as dotted text via ipToString, or null when the Wi-Fi service
     * or its DhcpInfo is unavailable; the two DNS servers are formatted only for the debug log.
     */
    fun getGatewayIp(context: Context): String? {
        var gateway: String? = null
        val wifiManager =
            context.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        var info: DhcpInfo? = null
        if (wifiManager != null) {
            info = wifiManager.dhcpInfo
        }
        if (info != null) {
            gateway = ipToString(info.gateway)
            Logger2.debug(
                "NetworkUtils",
                "gate way ip = " + gateway + ";dns1 = " + ipToString(info.dns1)
                        + ";dns2 = " + ipToString(info.dns2)
            )
        }
        return gateway
    }

    /**
     * True only when the active network is connected and its detailed state is exactly
     * CAPTIVE_PORTAL_CHECK; a missing or disconnected network returns false.
     */
    fun isCaptivePortalCheck(context: Context): Boolean {
        val cm =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo
        if (netInfo != null && netInfo.isConnected) {
            val detailedState = netInfo.detailedState
            Logger2.debugLine("current network state:$detailedState")
            if (detailedState == NetworkInfo.DetailedState.CAPTIVE_PORTAL_CHECK) {
                return true
            }
        }
        return false
    }

    /**
     * Reports whether the Wi-Fi network type is available, not whether it is connected; a null
     * NetworkInfo or a NullPointerException from the lookup gives false.
     */
    fun isWifiAvailable(context: Context): Boolean {
        try {
            val cm =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            if (netInfo != null) {
                return netInfo.isAvailable
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * The first configured network that matches the current connection decides the answer, and it
     * counts as safe when hasKeyManagement finds a key scheme. With no matching entry, a null
     * configured list or any exception the method returns true.
     */
    fun isWifiSafe(context: Context): Boolean {
        try {
            val wifimanager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val datas = wifimanager.configuredNetworks
            // removeQuote is false because WifiConfiguration.SSID keeps its surrounding quotes, so
            // both sides are compared in the same quoted form.
            val curName = getConnectedWifiName(context, false)
            if (datas != null) {
                for (i in datas.indices) {
                    val wifi = datas[i]
                    // A CURRENT entry goes straight to the key-management test; any other entry
                    // must be ENABLED and carry the connected SSID, and a null connected name
                    // skips all non-current entries.
                    if (wifi.status != WifiConfiguration.Status.CURRENT) {
                        if (wifi.status != WifiConfiguration.Status.ENABLED || curName == null) {
                            continue
                        }
                        val ssid = wifi.SSID
                        if (ssid == null || !curName.equals(ssid)) {
                            // not same ssid, ignore it
                            continue
                        }
                    }
                    // check auth type
                    return hasKeyManagement(wifi)
                }
            }
            return true
        } catch (e: Exception) {
            Logger2.error("NetworkUtils", "exception in isConnectedWifiSafe:$e")
        }
        return true
    }

    /**
     * Requests an endpoint that normally answers an empty HTTP 204, with redirects off so a
     * portal's 3xx shows up as its own code. Any received code other than 204 returns true; any
     * exception, such as hitting the 10 s connect or read limit, returns false.
     */
    fun isWifiSetPortal(): Boolean {
        var result = false
        var inStream: InputStream? = null
        var conn: HttpURLConnection? = null
        var responseCode: Int
        try {
            val pingUrl = "http://connectivitycheck.gstatic.com/generate_204"
            val url = URL(pingUrl)
            conn = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            conn.instanceFollowRedirects = false
            conn.connectTimeout = 10 * 1000
            conn.readTimeout = 10 * 1000
            conn.useCaches = false
            // For a status of 400 or above getInputStream throws, so such answers end in the catch
            // and return false, while 2xx and 3xx answers reach the code check.
            inStream = conn.inputStream
            responseCode = conn.responseCode
            Logger2.error("NetworkUtils", "isWifiSetPortal getResponseCode: $responseCode")
            result = responseCode != 204
        } catch (e: Exception) {
            result = false
        } finally {
            if (inStream != null) {
                try {
                    inStream.close()
                } catch (e: Exception) {
                }
            }
            if (conn != null) {
                conn.disconnect()
            }
        }
        return result
    }

    /**
     * Index 0 of KeyMgmt.strings is NONE, so the loop starts at 1: any other allowed scheme bit,
     * such as WPA_PSK at index 1, returns true, while a set holding only NONE or nothing returns
     * false.
     */
    fun hasKeyManagement(config: WifiConfiguration): Boolean {
        for (i in 1 until WifiConfiguration.KeyMgmt.strings.size) {
            if (config.allowedKeyManagement.get(i)) {
                Logger2.info(
                    "NetworkUtils",
                    "Wifi: " + config.SSID + ", KeyMgmt: " + WifiConfiguration.KeyMgmt.strings[i]
                )
                return true
            }
        }
        Logger2.info("NetworkUtils", "Wifi: " + config.SSID + ", KeyMgmt: NONE")
        return false
    }

    /**
     * Returns null when Wi-Fi is switched off or on any exception. Android reports a UTF-8 SSID
     * wrapped in double quotes, and removeQuote strips every double quote, so the reported "Home"
     * with its quotes becomes Home.
     */
    @JvmStatic
    fun getConnectedWifiName(context: Context, removeQuote: Boolean): String? {
        try {
            val wifimanager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!wifimanager.isWifiEnabled) {
                return null
            }
            val info = wifimanager.connectionInfo
            if (removeQuote) {
                return info.ssid.replace("\"", "")
            } else {
                return info.ssid
            }
        } catch (e: Exception) {
            Logger2.error("NetworkUtils", "exception in getConnectedWifiName:$e")
        }
        return null
    }

    /**
     * Returns the capabilities text of the scan result whose BSSID equals the connected one, or an
     * empty string when none matches, the connection info is null, or an exception is thrown.
     */
    fun getConnectedWifiCapabilities(context: Context): String {
        try {
            val wifimanager = context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifimanager.connectionInfo
            if (null != info) {
                val scanList = wifimanager.scanResults
                // Only the last completed scan is searched, so a connected network absent from it
                // ends in the warning and the empty string.
                for (result in scanList) {
                    if (info.bssid.equals(result.BSSID)) {
                        Logger2.info(
                            "NetworkUtils",
                            "Current connect wifi, SSID:" + result.SSID + "  capability:" + result.capabilities
                        )
                        return result.capabilities
                    }
                }
                Logger2.warn(
                    "NetworkUtils",
                    "not same bssid for connect wifi " + info.ssid
                )
            }
        } catch (e: Exception) {
            Logger2.error("NetworkUtils", "exception in isConnectedWifiSafe:$e")
        }
        return ""
    }


    /**
     * MPA 是否启用
     *
     * @return boolean
     */
    fun isMpaEnabled(): Boolean {
        // False until PrefsHolder is initialized; once it is, a missing mpa_normal key counts as
        // enabled.
        return PrefsHolder.isInitialized() && PrefsHolder.prefs.getBoolean("mpa_normal", true)
    }

    /**
     * Every element must be a SpannableStringBuilder or the cast throws ClassCastException. Each
     * paragraph plus its newline gets a NumberedListSpan numbered from 1 with an 8 dp gap, so two
     * paragraphs get spans 1 and 2 over their own ranges.
     */
    fun setTextWithLineBreaks(textView: TextView, paragraphs: ArrayList<*>) {
        val ssb = SpannableStringBuilder()
        val gap = AppUtils.dpToPx(AppGlobals.appContext, 8f)
        for ((index, formattedText) in paragraphs.withIndex()) {
            formattedText as SpannableStringBuilder
            val start = ssb.length
            ssb.append(formattedText)
            ssb.append('\n')  // 添加换行
            // start is read before appending, so the span covers the paragraph and its trailing
            // newline and never overlaps the next one.
            ssb.setSpan(NumberedListSpan(index + 1, gap), start, ssb.length, 0)
        }
        textView.text = ssb
    }


    /**
     * AppCompatResources resolves vector and tinted drawables on older API levels as well as newer
     * ones.
     */
    fun getDrawableCompat(context: Context, resId: Int): Drawable? {
        return AppCompatResources.getDrawable(context, resId)
    }

    /**
     * Maps direct to a tab index: 1 gives 1 when call blocking is included and 0 otherwise, 2
     * gives getPremiumTabIndex(), and any other value gives 0; the index is passed in the
     * tab_index extra.
     */
    @JvmStatic
    fun openSymeNixTab(context: Context, direct: Int) {
        var tabIndex: Int

        when (direct) {
            1 -> tabIndex = if (HubFeatureFlags.isIncludingCallBlock()) 1 else 0
            2 -> tabIndex = getPremiumTabIndex()
            else -> tabIndex = 0
        }

        val fraudIntent: Intent = Intent(
            context,
            SymeNixActivity::class.java
        )
        fraudIntent.putExtra("tab_index", tabIndex)
        context.startActivity(fraudIntent)
    }

    /**
     * Puts the premium tab after the optional call-block tab: 2 when call blocking is included,
     * otherwise 1.
     */
    fun getPremiumTabIndex(): Int {
        var tabIndex = 0
        if (HubFeatureFlags.isIncludingCallBlock()) {
            tabIndex = 1
        }
        return tabIndex + 1
    }

    /**
     * Starts only when isMpaEnabled() is true and the store is not yet started, so repeated calls
     * do nothing more. The start event is tracked on every call, even when nothing starts, and any
     * Throwable is printed and swallowed.
     */
    @JvmStatic
    fun startMpa(context: Context) {
        try {
            FireBaseTracker.getInstance(AppGlobals.appContext).trackMpaStart()
            val mpaStore = MpaUtil.getStore(context.applicationContext)
            if (isMpaEnabled() && !mpaStore.prefsHolder.isStarted()) {
                Logger2.infoLine("Mpa starting ...")
                // The encrypted asset is read only while AesUtil.salt is unset; CryptoUtil then
                // receives the same value so both use one salt.
                if (AesUtil.salt == null) {
                    AesUtil.salt = SecurityHelper.readEncryptedAsset("PelsaVio/salt")
                }
                CryptoUtil.salt = AesUtil.salt
                // The feedback info, locale hosts, logging, data collection and frequency are all
                // set before start(), so the store starts with its full configuration.
                mpaStore.setFeedbackInfo(buildMpaConfig(context))
                mpaStore.setSpnSetting(buildCertConfig())
                mpaStore.disableLogging()
                mpaStore.setDataCollectEnabled()
                mpaStore.setFeedbackFrequency()
                mpaStore.start()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing unless the store reports started. It then tears down in three steps: data
     * collection when its prefs say it is running, the feedback sender unless it is already in
     * state 9 or 7, and finally the MPA prefs and the started flag.
     */
    @JvmStatic
    fun stopMpa(context: Context) {
        FireBaseTracker.getInstance(AppGlobals.appContext).trackMpaStop()
        val mpaStore = MpaUtil.getStore(context.applicationContext)
        if (mpaStore.prefsHolder.isStarted()) {
            Logger2.infoLine("Mpa stopping ...")
            val dataCollector = mpaStore.dataCollector
            val prefUtil = dataCollector.prefs
            // When j() is false the collector counts as not running and only a debug line is
            // logged; the feedback and prefs steps below still run.
            if (!prefUtil.j()) {
                if (MpaLog.DEBUG) {
                    val tag = DataCollectManager.TAG
                    Log.d(tag, "Mpa Data Collection is not started, no need to stop, so ignore!")
                }
            } else {
                if (MpaLog.DEBUG) {
                    val tag = DataCollectManager.TAG
                    Log.d(tag, "Stop data collection, and reset all values to default")
                }
                // The alarm is cancelled first, then the collector's prefs are cleared with a
                // synchronous commit, then the last proto file is removed.
                dataCollector.cancelAlarm()
                (prefUtil.b as SharedPreferences).edit().clear().commit()
                // An empty or null path skips the delete, and a path whose file no longer exists
                // is ignored.
                val proto = CommonUtils.getLastProtoPath(dataCollector.context)
                if (!TextUtils.isEmpty(proto)) {
                    val file = File(proto)
                    if (file.exists()) {
                        file.delete()
                    }
                }
            }
            val feedbackStore = mpaStore.feedbackModule
            val feedbackSender = feedbackStore.sender
            val state = feedbackSender.getState()
            // States 9 and 7 skip the stop; the stop itself sets state 7 below, so a second
            // stopMpa takes this branch.
            if (state == 9 || state == 7) {
                if (MpaLog.WARN) {
                    val tag = FeedbackSender.TAG
                    val stateStr = state.toString()
                    Log.w(tag, "Current state is $stateStr, no need to stop, so ignore!")
                }
            } else {
                val collectService = feedbackSender.service
                val am = collectService.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val ctx: Context = collectService.context
                // The cancel only hits the scheduled alarm when this PendingIntent matches the one
                // used to schedule it in request code, action and component; PendingIntent
                // matching ignores extras.
                val alarmIntent = Intent(ctx, MpaBroadcastReceiver::class.java)
                alarmIntent.action = "com.pelsavio.mpa.ALARM_FEEDBACK"
                val action = PendingIntent.getBroadcast(
                    ctx, 0, alarmIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                am.cancel(action)
                // Setting state 7 and dropping the config leave the sender in the stopped state
                // checked above.
                feedbackSender.setState(7)
                feedbackSender.config = null
                if (MpaLog.DEBUG) {
                    val tag = FeedbackSender.TAG
                    Log.d(tag, "FeedbackManager stopped.")
                }
            }
            val prefStore = feedbackStore.mpaPrefs
            prefStore.prefs.edit().clear().commit()
            // The started flag is written false and the whole prefs file is then cleared, which
            // also removes the is_started key.
            val prefHolder = mpaStore.prefsHolder
            (prefHolder.payload as SharedPreferences).edit().putBoolean("is_started", false).commit()
            (prefHolder.payload as SharedPreferences).edit().clear().commit()
        }
    }

    /**
     * Builds the feedback config from the job manager's pid, falling back to a fixed default when
     * it is empty, and from the platform version cut to major.minor: "17.1.0.5586" splits into 17,
     * 1, 0, 5586 and gives "17.1". The "9.0" fallback applies only when the version has fewer than
     * two parts. The wrapper carries an MD5 digest of the account identifier, or null when there
     * is none, plus the consumer account id.
     */
    fun buildMpaConfig(context: Context): PermissionDescriptionBinding {
        val config: PermissionDescriptionBinding =
            PermissionDescriptionBinding(0)
        var pid: String? = NetworkJobManager.getInstance(context).pid()
        if (TextUtils.isEmpty(pid)) {
            pid = "MS21"
        }
        val versionName = getVersionName()
        var platformVer: String? = null
        if (!TextUtils.isEmpty(versionName)) {
            // dropLastWhile removes empty trailing parts, so a version ending in a dot still
            // yields the same major and minor.
            val parts = versionName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
            if (parts.size >= 2) {
                platformVer = parts[0] + "." + parts[1]
            }
        }
        val finalPlatformVer = if (TextUtils.isEmpty(platformVer)) "9.0" else platformVer


        val fbInfo: PipeStreamSource = PipeStreamSource()
        fbInfo.productCode = "TMMS"
        fbInfo.productVersion = finalPlatformVer
        fbInfo.vid = VidTracker.getVid()
        fbInfo.licensePid = "538"
        fbInfo.pid = pid
        fbInfo.stage = 3
        config.feedbackInfo = fbInfo
        val wrapper: ActionModeCallbackWrapper = ActionModeCallbackWrapper()
        val accountStr: String? = ViewFinder.getIdentifier(context)
        var hid: String? = null
        if (accountStr != null) {
            // Kotlin's toByteArray encodes as UTF-8, so the digest does not depend on the device's
            // default charset.
            val bytes = accountStr.toByteArray()
            hid = DigestUtil.digestBytes("MD5", bytes)
        }
        wrapper.callback = hid
        wrapper.menuMap = PreferenceHelper.getInstance(context).consumerAccountId()
        config.wrapper = wrapper
        val helper: LibraryAdapter =
            LibraryAdapter(15)
        config.adapter = helper
        return config
    }

    /**
     * Registers one feedback host per locale, with a single host shared by every region of a
     * language; for example all thirteen English regions map to the same host. The context and
     * preferenceHolder fields get a fixed name and the English host.
     */
    fun buildCertConfig(): ResourceRegistry {
        val localeList = ResourceRegistry(2)
        localeList.context = "tmms900.cert"
        localeList.preferenceHolder = "feedback-en.service.example"
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "AU")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "BZ")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "CA")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "CB")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "IE")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "JM")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "NZ")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "PH")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "ZA")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "TT")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "GB")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "US")
        )
        localeList.putLocalizedString(
            "feedback-en.service.example",
            Locale("en", "ZW")
        )
        localeList.putLocalizedString(
            "feedback-jp.service.example",
            Locale("ja", "JP")
        )
        localeList.putLocalizedString(
            "feedback-tc.service.example",
            Locale("zh", "HK")
        )
        localeList.putLocalizedString(
            "feedback-tc.service.example",
            Locale("zh", "TW")
        )
        localeList.putLocalizedString(
            "feedback-tc.service.example",
            Locale("zh", "MO")
        )

        localeList.putLocalizedString("feedback-sc.service.example", Locale("zh", "CN"))
        localeList.putLocalizedString("feedback-sc.service.example", Locale("zh", "SG"))
        localeList.putLocalizedString(
            "feedback-kr.service.example",
            Locale("ko", "KR")
        )
        localeList.putLocalizedString(
            "feedback-it.service.example",
            Locale("it", "IT")
        )
        localeList.putLocalizedString(
            "feedback-it.service.example",
            Locale("it", "CH")
        )
        localeList.putLocalizedString(
            "feedback-de.service.example",
            Locale("de", "DE")
        )
        localeList.putLocalizedString(
            "feedback-de.service.example",
            Locale("de", "AT")
        )
        localeList.putLocalizedString(
            "feedback-de.service.example",
            Locale("de", "LI")
        )
        localeList.putLocalizedString(
            "feedback-de.service.example",
            Locale("de", "LU")
        )
        localeList.putLocalizedString(
            "feedback-de.service.example",
            Locale("de", "CH")
        )
        localeList.putLocalizedString(
            "feedback-fr.service.example",
            Locale("fr", "FR")
        )
        localeList.putLocalizedString(
            "feedback-fr.service.example",
            Locale("fr", "BE")
        )
        localeList.putLocalizedString(
            "feedback-fr.service.example",
            Locale("fr", "LU")
        )
        localeList.putLocalizedString(
            "feedback-fr.service.example",
            Locale("fr", "CH")
        )
        localeList.putLocalizedString(
            "feedback-fr.service.example",
            Locale("fr", "MC")
        )
        localeList.putLocalizedString(
            "feedback-fr.service.example",
            Locale("fr", "CA")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "ES")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "AR")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "BO")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "CL")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "CO")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "CR")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "DO")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "EC")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "GT")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "HN")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "MX")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "NI")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "PA")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "PE")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "PR")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "PY")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "SV")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "UY")
        )
        localeList.putLocalizedString(
            "feedback-sp.service.example",
            Locale("es", "VE")
        )
        localeList.putLocalizedString(
            "feedback-pt.service.example",
            Locale("pt", "PT")
        )
        localeList.putLocalizedString(
            "feedback-pt.service.example",
            Locale("pt", "BR")
        )
        localeList.putLocalizedString(
            "feedback-nl.service.example",
            Locale("nl", "NL")
        )
        localeList.putLocalizedString(
            "feedback-nl.service.example",
            Locale("nl", "BE")
        )
        localeList.putLocalizedString(
            "feedback-ru.service.example",
            Locale("ru", "RU")
        )
        localeList.putLocalizedString(
            "feedback-ru.service.example",
            Locale("ru", "MO")
        )
        localeList.putLocalizedString(
            "feedback-tr.service.example",
            Locale("tr", "TR")
        )
        localeList.putLocalizedString(
            "feedback-th.service.example",
            Locale("th", "TH")
        )
        // A language-only Thai locale is registered next to th_TH, so a locale with no country
        // also has an entry.
        localeList.putLocalizedString("feedback-th.service.example", Locale("th"))
        localeList.putLocalizedString(
            "feedback-vi.service.example",
            Locale("vi", "VN")
        )

        localeList.putLocalizedString("feedback-id.service.example", Locale("id", "ID"))
        localeList.putLocalizedString("feedback-id.service.example", Locale("in", "ID"))
        // Indonesian is registered as id_ID, in_ID and language-only in, because Java locales have
        // reported this language under the older in code.
        localeList.putLocalizedString("feedback-id.service.example", Locale("in"))

        return localeList
    }

    /**
     * Appends a fixed build number to version, giving "17.1.0.5586".
     */
    @JvmStatic
    fun getVersionName(): String {
        return version + ".5586"
    }

    /**
     * False when the job manager still needs both the C2DM and the GCM registration; otherwise the
     * SIMWATCH flag decides, defaulting to false and giving false when the settings store is null.
     */
    @JvmStatic
    fun isSimWatchEnabled(): Boolean {
        val context = AppGlobals.appContext
        if ((NetworkJobManager.getInstance(context).isNeedToRegisterC2DM() &&
                    NetworkJobManager.getInstance(context).isNeedToRegisterGCM())
        ) {
            return false
        }
        val settings: MMKV? = SecurityHelper.settingsStore
        return settings != null && settings.getBoolean("SIMWATCH", false)
    }

    /**
     * Checks in order that a job manager exists, the feature gate is on, the user is logged in,
     * the license has not expired, no GCM registration is pending and location is enabled; the
     * first failed check returns false.
     */
    @JvmStatic
    val isLdpReady: Boolean
        get() {
            val jobManager = getJobManager() ?: return false
            if (!isFeatureEnabled()) {
                return false
            }
            if (!jobManager.isLogin()) {
                return false
            }
            if (LicenseUtils.isLicenseExpired(getAppContext())) {
                return false
            }
            if (jobManager.isNeedToRegisterGCM()) {
                return false
            }
            if (!SecurityHelper.isLocateEnabled()) {
                return false
            }
            return true
        }

    /**
     * Uses the same gate, login and license checks as isLdpReady plus the premium-service check,
     * without the GCM and location checks; it relies on getJobManager() returning non-null.
     */
    val isLdpPremiumLoggedIn: Boolean
        get() {
            return (isFeatureEnabled()
                    && getJobManager()!!.isHaveLDPPremiumService()
                    && getJobManager()!!.isLogin()
                    && !LicenseUtils.isLicenseExpired(getAppContext()))
        }

    /**
     * Turns the notification data in an FCM bundle into analytics parameters and logs them under
     * the fcm origin. It returns early when the default FirebaseApp is missing, and a null bundle
     * is treated as empty.
     */
    fun logFcmEvent(inputBundle: Bundle?, event: String?) {
        try {
            // getInstance throws IllegalStateException when no default app is initialized; that is
            // the only thing this call checks.
            FirebaseApp.getInstance()
        } catch (e: IllegalStateException) {
            Log.e(
                "FirebaseMessaging",
                "Default FirebaseApp has not been initialized. Skip logging event to GA."
            )
            return
        }
        val bundle = inputBundle ?: Bundle()
        val params = Bundle()
        // Campaign id and name are copied whenever present, even when empty, while label and
        // channel need non-empty text.
        var value = bundle.getString("google.c.a.c_id")
        if (value != null) {
            params.putString("_nmid", value)
        }
        value = bundle.getString("google.c.a.c_l")
        if (value != null) {
            params.putString("_nmn", value)
        }
        value = bundle.getString("google.c.a.m_l")
        if (!TextUtils.isEmpty(value)) {
            params.putString("label", value)
        }
        value = bundle.getString("google.c.a.m_c")
        if (!TextUtils.isEmpty(value)) {
            params.putString("message_channel", value)
        }
        var topic: String? = bundle.getString("from")
        // Only topic senders are reported: a from value of /topics/news becomes _nt, while a
        // sender id without that prefix adds nothing.
        if (topic == null || !topic.startsWith("/topics/")) {
            topic = null
        }
        if (topic != null) {
            params.putString("_nt", topic)
        }
        value = bundle.getString("google.c.a.ts")
        if (value != null) {
            try {
                // The timestamp text must parse as an Int; "abc" or a value above 2147483647
                // throws NumberFormatException, which is logged and the key skipped.
                params.putInt("_nmt", value.toInt())
            } catch (e: NumberFormatException) {
                Log.w("FirebaseMessaging", "Error while parsing timestamp in GCM event", e)
            }
        }
        value = if (bundle.containsKey("google.c.a.udt")) bundle.getString("google.c.a.udt") else null
        if (value != null) {
            try {
                params.putInt("_ndt", value.toInt())
            } catch (e: NumberFormatException) {
                Log.w("FirebaseMessaging", "Error while parsing use_device_time in GCM event", e)
            }
        }
        // composer is display when hasNotificationFlag is true and data otherwise, and it is
        // attached only to the _nr and _nf events.
        val composer: String =
            if (TaggedHolder.hasNotificationFlag(bundle)) "display" else "data"
        if ("_nr".equals(event) || "_nf".equals(event)) {
            params.putString("_nmc", composer)
        }
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d(
                "FirebaseMessaging",
                "Logging to scion event=$event scionPayload=$params"
            )
        }
        val analytics = FirebaseApp.getInstance()
            .get(AnalyticsConnector::class.java) as AnalyticsConnector?
        if (analytics != null) {
            // event must be non-null at this point; the !! throws otherwise.
            analytics.logEvent("fcm", event!!, params)
        } else {
            Log.w("FirebaseMessaging", "Unable to log event: analytics library is missing")
        }
    }

    /**
     * Normalises an error before handing it to the current thread's uncaught-exception handler:
     * null becomes a NullPointerException with an explanatory message, the six listed types pass
     * unchanged, and anything else, such as an IOException, is wrapped in UndeliverableException.
     */
    @JvmStatic
    fun handleUndeliverableError(throwable: Throwable?) {
        var ex = throwable
        if (ex == null) {
            ex =
                NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.")
        } else if (!(ex is OnErrorNotImplementedException
                    || ex is MissingBackpressureException
                    || ex is IllegalStateException
                    || ex is NullPointerException
                    || ex is IllegalArgumentException
                    || ex is CompositeException)
        ) {
            // The wrapper's message tells that the flow was already disposed, followed by the cause.
            ex = UndeliverableException(ex)
        }
        ex!!.printStackTrace()
        val currentThread = Thread.currentThread()
        val uncaughtExceptionHandler = currentThread.uncaughtExceptionHandler
        uncaughtExceptionHandler.uncaughtException(currentThread, ex)
    }

    /**
     * Feedback usage
     */
    @JvmStatic
    fun sendUsageFeedback(context: Context) {
        // Gathers app and second-repository counts for the days since the last stored feedback
        // time and sends them through the MPA store, unless MPA is disabled, less than a day has
        // passed, or all five maps are empty.
        if (!isMpaEnabled()) {
            return
        }
        // Clearing the time fields pulls the instant back toward the start of the day, so the day
        // count compares day boundaries rather than exact times.
        val feedbackTime = Calendar.getInstance()
        feedbackTime.clear(Calendar.HOUR)
        feedbackTime.clear(Calendar.MINUTE)
        feedbackTime.clear(Calendar.SECOND)
        feedbackTime.clear(Calendar.MILLISECOND)
        val lastFeedbackTime = PrefsHolder.prefs.getLong("UsageCounter_LastFeedBackTime", 0L)
        // Integer division by 86,400,000 ms: 36 hours since the last feedback gives 1, 20 hours
        // gives 0 and returns below. With no stored time the default 0 makes the count the days
        // since the epoch, so the first run always proceeds.
        val recentDay = ((feedbackTime.getTimeInMillis() - lastFeedbackTime) / (1000 * 60 * 60 * 24)).toInt()
        if (recentDay < 1) {
            return
        }

        val appUsageManager = UsageManager.getInstance(context)
        val recentAppScannedMap = appUsageManager.queryRecentMonthly(recentDay)
        val recentAppInfectedMap = appUsageManager.queryRecentDaily(recentDay)
        var recentAppHighRiskMap: Map<*, *>? = null
        // recentDay is at least 1 after the early return, so this block always runs and the map is
        // non-null when tested below.
        if (recentDay >= 1) {
            // The window starts recentDay days back and ends one millisecond before the truncated
            // current time, so entries from the current truncated day are left out.
            val startTime = UsageManager.truncateToDayUtc(System.currentTimeMillis() - recentDay * 86400000L)
            val endTime = UsageManager.truncateToDayUtc(System.currentTimeMillis()) - 1L
            recentAppHighRiskMap = appUsageManager.repository.queryHighRisk(startTime, endTime)
            if (recentAppHighRiskMap == null) {
                recentAppHighRiskMap = HashMap<Any?, Any?>()
            }
        }

        // A separate UsageManager pointed at repository 2 runs the same monthly and daily queries
        // against a second data set, reported under the url keys.
        val urlUsageManager = UsageManager(context.applicationContext, TaskExecutors.getInstance())
        urlUsageManager.selectRepository(2)
        val recentUrlScannedMap = urlUsageManager.queryRecentMonthly(recentDay)
        val recentUrlInfectedMap = urlUsageManager.queryRecentDaily(recentDay)

        // When every map is empty only a no_events_feedback tracking event is recorded and nothing
        // is sent.
        if (recentAppScannedMap.isEmpty() && recentAppInfectedMap.isEmpty() && recentAppHighRiskMap!!.isEmpty() && recentUrlScannedMap.isEmpty() && recentUrlInfectedMap.isEmpty()) {
            FireBaseTracker.getInstance(
                AppGlobals.appContext
            ).trackMpaFeedback("no_events_feedback")
            return
        }

        val info = HashMap<String, Any?>()
        info.put("pid", NetworkJobManager.getInstance(context).pid())
        info.put("vid", VidTracker.getVid())
        // hashedpackagekey is always sent as an empty string.
        info.put("hashedpackagekey", "")
        info.put("version_name", getVersionName())

        val eventsMap = HashMap<String, Any?>()
        eventsMap.put("scanned_app", JSONObject(recentAppScannedMap))
        eventsMap.put("app_malware", JSONObject(recentAppInfectedMap))
        eventsMap.put("app_high_risk", JSONObject(recentAppHighRiskMap))
        eventsMap.put("scanned_url", JSONObject(recentUrlScannedMap))
        eventsMap.put("url_malicious", JSONObject(recentUrlInfectedMap))
        // Each map becomes a JSONObject nested under stat, so the sent text has the shape
        // {"pid":…,"stat":{"scanned_app":{…},…}}.
        info.put("stat", JSONObject(eventsMap))

        FireBaseTracker.getInstance(
            AppGlobals.appContext
        ).trackMpaFeedback("events_feedback")
        // The payload goes out as JSON text under the events_feedback type, with the truncated
        // feedback time and 6 handed to CertCheckCallback.
        MpaUtil.getStore(context).sendFeedback(
            "events_feedback", JSONObject(
                info
            ).toString(), CertCheckCallback(feedbackTime, 6)
        )
    }

    /**
     * Rejects null intents and the direct-boot receive action, then returns true only when the
     * extras carry google.c.a.e equal to "1"; missing extras give false.
     */
    fun isFcmDataIntent(i: Intent?): Boolean {
        if (i == null || "com.google.firebase.messaging.RECEIVE_DIRECT_BOOT" == i.action) {
            return false
        }
        val args = i.extras ?: return false
        return "1" == args.getString("google.c.a.e")
    }

    /**
     * Fills the cache on first use from getAppContext(); later calls return the same instance.
     */
    @JvmStatic
    fun getJobManager(): NetworkJobManager? {
        if (jobManager == null) {
            jobManager = NetworkJobManager.getInstance(getAppContext())
        }
        return jobManager
    }

    /**
     * Copies AppGlobals.appContext once it is non-null; while it is null each call tries again.
     */
    fun getAppContext(): Context? {
        if (appContext == null) {
            appContext = AppGlobals.appContext
        }
        return appContext
    }

    /**
     * Asks FeatureGate with the fixed feature number and the cached context.
     */
    fun isFeatureEnabled(): Boolean {
        return FeatureGate.isEnabled(
            3,
            getAppContext()
        )
    }

    /**
     * Checks whether the app's device-admin receiver is an active admin; throws
     * NullPointerException while no application context is available.
     */
    @JvmStatic
    val isDeviceAdminActive: Boolean
        get() {
            val componentName = ComponentName(getAppContext()!!, TMMSDeviceAdminReceiver::class.java)
            val dpm: DevicePolicyManager
            dpm =
                getAppContext()!!.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            return dpm.isAdminActive(componentName)
        }

    // Returns the package in the foreground: via usage stats on newer systems, via running processes otherwise.
    @JvmStatic
    fun getForegroundPackageName(context: Context): String? {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // SDK_INT above 21 means API 22 and later take the usage-stats path; API 21 and below read
        // the running processes.
        if (Build.VERSION.SDK_INT > 21) {
            try {
                // Uses the cached appContext rather than the parameter; while the cache is unset
                // the !! throws, the catch prints it and the method ends with null.
                val ctx = appContext!!
                val appInfo = ctx.packageManager.getApplicationInfo(ctx.packageName, 0)
                val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode means usage access is not
                // granted, and the method returns null without querying.
                if (appOps.checkOpNoThrow("android:get_usage_stats", appInfo.uid, appInfo.packageName) != 0) {
                    Logger2.debug("LdpUtils", "need USAGE_ACCESS")
                    return null
                }
                val statsList = UsageStatsHelper.queryRecentUsageStats(ctx)
                if (statsList != null) {
                    // Keying by lastTimeUsed orders entries by time, so lastKey is the most recent
                    // use; entries with equal times keep the later one in the list. With times 100
                    // for a and 250 for b, b's package is returned.
                    val sortedStats = TreeMap<Long, UsageStats>()
                    for (item in statsList) {
                        val stats = item as UsageStats
                        sortedStats.put(stats.lastTimeUsed, stats)
                    }
                    if (!sortedStats.isEmpty()) {
                        return sortedStats.get(sortedStats.lastKey())!!.packageName
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val processes: List<ActivityManager.RunningAppProcessInfo?>
            try {
                processes = activityManager.runningAppProcesses ?: return null
            } catch (e: Exception) {
                return null
            }
            for (info in processes) {
                // Importance 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND; the first such
                // process name is returned, and null if none qualifies.
                if (info == null || info.importance != 100) {
                    continue
                }
                return info.processName
            }
        }
        return null
    }

    /**
     * Makes sure a pattern file is present in the pattern folder, copying one out of the packaged
     * assets when none is found; returns true when a pattern is in place afterwards.
     */
    fun deployInitialPattern(): Boolean {
        Logger2.debug("MarsPatternManager", "try to deploy initial pattern")

        // A null folder path stops the method with false before any file work.
        val patternPath = ScanPaths.lazyPatternFolder.value as String?
        if (patternPath == null) {
            Logger2.error("MarsPatternManager", "pattern folder is null")
            return false
        }

        var patternExist = false
        val patternFolder = File(patternPath)
        if (!patternFolder.exists()) {
            // A folder that did not exist is created and counts as holding no pattern, so
            // deployment follows.
            patternFolder.mkdirs()
        } else {
            patternFolder.listFiles()?.let { files ->
                for (file in files) {
                    if (file.isFile) {
                        val fileName = file.name.lowercase(Locale.ENGLISH)
                        if (fileName == "msdkaosl.100") {
                            // This one file must be exactly 259071 bytes; any other size wipes and
                            // recreates the folder, marks no pattern and stops the scan, so files
                            // seen earlier in the listing no longer count.
                            if (file.length() != 259071L) {
                                Logger2.error(
                                    "MarsPatternManager",
                                    "msdkaos 100 check fail, clear folder."
                                )
                                try {
                                    patternFolder.deleteRecursively()
                                    patternFolder.mkdirs()
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                                patternExist = false
                                break
                            } else {
                                Logger2.trace("MarsPatternManager", "msdkaos 100 check pass.")
                            }
                        }

                        // Any file whose lowercase name starts with one of these prefixes counts
                        // as a pattern, including the checked file once its size passes.
                        if (StringUtils2.startsWith(fileName, "msdkaos", false) || StringUtils2.startsWith(
                                fileName,
                                "msdkaosl",
                                false
                            )
                        ) {
                            patternExist = true
                        }
                    }
                }
            }
        }
        Logger2.trace("MarsPatternManager", "deployInitialPattern patternExist: $patternExist")
        if (patternExist) {
            return true
        }
        val context = AppGlobals.appContext!!
        val am = context.assets
        if (am != null) {
            val assets: Array<String>?
            try {
                // A listing failure ends the method with false; a null list skips deployment and
                // falls through to the final error log.
                assets = am.list("PelsaVio")
            } catch (e: IOException) {
                Logger2.error("MarsPatternManager", "Can't list assets path, $e")
                return false
            }
            if (assets != null) {
                for (asset in assets) {
                    // Once an asset is copied the flag is true and later matching assets are
                    // skipped; a failed copy leaves it false so the next matching asset is tried.
                    if (!patternExist && (StringUtils2.startsWith(
                            asset,
                            "msdkaos.ptn",
                            false
                        ) || StringUtils2.startsWith(
                            asset,
                            "msdkaosl",
                            false
                        ))
                    ) {
                        // The APK is opened again for each matching asset and closed after it; a
                        // null zip skips that asset.
                        val zip: ZipFile? = Logger2.openApkZip()
                        if (zip == null) {
                            Logger2.error("MarsPatternManager", "Deploy pattern file error: zip is null")
                            patternExist = false
                            continue
                        }
                        var `in`: InputStream? = null
                        var out: FileOutputStream? = null
                        try {
                            // ZIP entry names use forward slashes, which File.separator also is on
                            // Android, so the path matches the packaged asset.
                            val zipEntry = zip.getEntry(
                                "assets" + File.separator + "PelsaVio" + File.separator + asset
                            )
                            try {
                                if (zipEntry != null) {
                                    `in` = zip.getInputStream(zipEntry)
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            if (`in` != null) {
                                val mars = File(patternPath, asset)
                                // createNewFile refuses an existing file, so a leftover file with
                                // the same name is not overwritten and the deploy counts as
                                // failed.
                                if (mars.createNewFile()) {
                                    Logger2.info(
                                        "MarsPatternManager",
                                        "Deploy pattern: " + mars.absolutePath
                                    )
                                    out = FileOutputStream(mars)
                                    Logger2.copyStream(
                                        `in`,
                                        out
                                    )
                                    patternExist = true
                                } else {
                                    Logger2.error(
                                        "MarsPatternManager",
                                        "Deploy pattern file error: in is null"
                                    )
                                    patternExist = false
                                }
                            } else {
                                patternExist = false
                            }
                        } catch (e: IOException) {
                            Logger2.error("MarsPatternManager", "Deploy pattern file error, $e")
                            patternExist = false
                        } finally {
                            // A failure to close either stream also marks the deploy as failed,
                            // even after a complete copy.
                            if (`in` != null) {
                                try {
                                    `in`.close()
                                } catch (e: IOException) {
                                    Logger2.error("MarsPatternManager", "Close input file error, $e")
                                    patternExist = false
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close()
                                } catch (e: IOException) {
                                    Logger2.error("MarsPatternManager", "Close output file error, $e")
                                    patternExist = false
                                }
                            }
                        }
                        try {
                            zip.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        if (!patternExist) {
            Logger2.error("MarsPatternManager", "Deploy pattern file error, patternExist: false")
        }
        return patternExist
    }

    /**
     * Calls the callable and returns its result as a Scheduler. Exceptions.propagate rethrows
     * RuntimeException and Error unchanged and wraps checked exceptions in RuntimeException, so
     * callers only see unchecked exceptions; a result that is not a Scheduler fails the cast
     * inside the try and leaves the same way.
     */
    fun fromCallable(callable: Callable<*>): Scheduler {
        try {
            val result = callable.call()
            // A null result fails inside the try, so it also leaves through
            // Exceptions.propagate.
            ObjectHelper.requireNonNull(result, "Scheduler Callable result can't be null")
            return result as Scheduler
        } catch (t: Throwable) {
            throw Exceptions.propagate(t)
        }
    }

    @JvmStatic
    fun hasBiometricFeature(context: Context?): Boolean {
        // FEATURE_FINGERPRINT is queried only from API 23; older systems and a null context or
        // package manager give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && context.packageManager != null) {
                return context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
            }
        }
        return false
    }
}
