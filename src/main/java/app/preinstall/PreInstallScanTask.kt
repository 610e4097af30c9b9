/*
 * Asks a remote service about an app by name, developer and locale, and turns the JSON reply into
 * a VirusScanResult for PreInstallPopup. scan runs on the IO dispatcher. It builds a signed query
 * URL, makes one blocking request and maps the reply fields onto the result. It then pads the
 * elapsed time to at least 1.4 seconds and posts the result to the main thread.
 * marsResult.statusCode carries the outcome: 0 when offline, 404 after a failed reply, otherwise
 * the server's code. An exception, a filtered developer or a missing context gives a null result,
 * which closes the popup.
 */
package app.preinstall

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import app.coroutine.AppTmmTrackers
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.listeners.DefaultCallback
import app.log.AppGlobals
import app.log.Logger2
import app.mars.AppUrlInfo
import app.scan7.ScanSettings
import app.sss.SssHelper
import app.stats.PreInstallStats
import app.task4.AppConstants
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.pelsavio.tmmssuite.tracker.FireBaseTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import security.scan.VirusScanResult
import tls.platform.AppScope
import java.math.BigInteger

/**
 * Holds the view and animation from PreInstallPopup only so it can hand them back with the result.
 */
class PreInstallScanTask(
    private val appName: String,
    private val developer: String?,
    private val startTime: Long,
    private val popupView: View,
    private val scanningBody: View,
    private val animation: Animation
) {
    suspend fun scan() {
        AppTmmTrackers.init(SssHelper.getInstance(), DefaultCallback())
        EventBus.init(EventBusHolder.getInstance(), DefaultCallback())

        var scanResult: VirusScanResult? = null
        // Same developer filter as PreInstallPopup.showPopup. When the filter rejects the
        // developer, or AppGlobals has no context, scanResult stays null.
        if (!developer.isNullOrEmpty() && !developer.startsWith("", false)
            && !developer.startsWith("...", false)
            && !Regex("[0-9]+%${"$"}").containsMatchIn(developer)
            && !Regex("^[0-9]+%").containsMatchIn(developer)
        ) {
            AppGlobals.appContext?.let { context ->
                val doScanResult = VirusScanResult()
                doScanResult.marsResult = AppUrlInfo()
                val connectivityManager = context.applicationContext.getSystemService(
                    Context.CONNECTIVITY_SERVICE
                ) as ConnectivityManager
                val info = connectivityManager.activeNetworkInfo
                // With no connected active network, no request is made and the result gets
                // statusCode 0, which shows the error panel.
                if (info != null && info.isConnected) {
                    val url = AppConstants.marsServerUrl
                    val user = AppConstants.marsServerUser
                    val pwd = AppConstants.marsServerPwd
                    val urlBuilder = Uri.EMPTY.buildUpon()
                        .appendPath("app")
                        .appendPath("tmmi")
                    var mapLocal: String? =
                        context.resources.configuration.locale.toString()
                    // Longer locale strings are cut to five characters, so en_US_POSIX becomes
                    // en_US.
                    if (!TextUtils.isEmpty(mapLocal) && mapLocal!!.length > 5) {
                        mapLocal = mapLocal.substring(0, 5)
                    }
                    Logger2.log("Google Play Pre-Install:mapLocal:" + context.resources.configuration.locale + ";" + mapLocal)

                    val appNameTmp = appName
                    urlBuilder.appendQueryParameter("0501", appNameTmp)
                        .appendQueryParameter("0502", developer)
                        .appendQueryParameter("0503", mapLocal)
                        .appendQueryParameter("", "GooglePlay")
                        .appendQueryParameter("Version", "1.0")
                        .appendQueryParameter("Uid", AppGlobals.name)
                    // params is captured before UserName is appended. The signed text is therefore
                    // this shorter query followed by the user, not the final query.
                    val params: String = urlBuilder.build().toString()
                    urlBuilder.appendQueryParameter("UserName", user)
                    val query = urlBuilder.build()
                    val securityCode: String = Logger2.sign(pwd, params + user)
                    val postUrl = "$url$query&SecurityCode=$securityCode"
                    try {
                        val client = OkHttpClient()
                        // If the concatenated string cannot be parsed as a URL, statusCode stays
                        // 400 and the body stays empty, which leads to the failure branch.
                        val httpUrl = postUrl.toHttpUrlOrNull()
                        var statusCode = 400
                        var result = ""
                        if (httpUrl != null) {
                            val response = FirebasePerfOkHttpClient.execute(
                                client.newCall(Request.Builder().url(httpUrl).build())
                            )
                            statusCode = response.code
                            result = response.body!!.string()
                        }
                        Logger2.logTagged(
                            "Pre-Install-Scan",
                            "Google Play Pre-Install:app name:" + appNameTmp + ";app dev:" + developer + ";statusCode:" + statusCode + ";mapLocal=" + mapLocal + ";response:" + result
                        )
                        Logger2.log("Google Play Pre-Install: request:" + postUrl + "\nresponse:" + result)

                        // Any 2xx except 202 counts as an answer and resets the
                        // consecutive-failure counter.
                        if (statusCode in 200..299 && statusCode != 202) {
                            PreInstallStats.counter = 0
                            val obj = JSONObject(result).getJSONObject("app0")
                            val status = obj.optString("")
                            val marsResultCode = obj.optInt("8102")
                            var level: Int
                            // The level is read only when the status parses as an integer with its
                            // lowest bit set; otherwise it is 0. A non-numeric status throws
                            // NumberFormatException, which the catch below turns into a null
                            // result.
                            if (!TextUtils.isEmpty(status)
                                && BigInteger(status).testBit(0)
                            ) {
                                level = obj.optInt("")
                            } else {
                                level = 0
                            }
                            val virusName = obj.optString("8103")
                            // Level -1 clears the virus name. Server code 300 appends a comma and
                            // the class when a class is present.
                            if (level == -1) {
                                doScanResult.virusName = null
                            } else if (marsResultCode == 300) {
                                val virusClass = obj.optString("8105")
                                doScanResult.virusName = virusName + "" + (if (!TextUtils.isEmpty(
                                        virusClass
                                    )
                                ) ",$virusClass" else "")
                            } else {
                                doScanResult.virusName = virusName
                            }

                            // Unless the PUA cleaner scan setting is on, a name containing
                            // AndroidOS_FakeAdAlertCleaner in any letter case counts as no
                            // detection.
                            if (!ScanSettings.isPuaCleanerScan()
                                && doScanResult.virusName?.contains(
                                    "AndroidOS_FakeAdAlertCleaner",
                                    true
                                ) == true
                            ) {

                                doScanResult.virusName = null
                            }
                            doScanResult.packageName = obj.optString("0103")
                            doScanResult.marsResult.statusCode = marsResultCode
                            doScanResult.marsResult.description = obj.optString("8110")
                            doScanResult.marsResult.behaviorText = obj.optString("8112")
                            doScanResult.behavior = doScanResult.marsResult.behaviorText
                            val vulnerabilityLevel = obj.optInt("")
                            // Maps server levels to 0–3: 200→1, 250→2, 300→3, and 100 or any other
                            // value→0. updateResultViews shows level 3 as dangerous.
                            doScanResult.marsResult.vulnerabilityLevel =
                                if (vulnerabilityLevel != 100) if (vulnerabilityLevel == 200) 1 else if (vulnerabilityLevel == 250) 2 else if (vulnerabilityLevel == 300) 3 else 0 else 0
                            scanResult = doScanResult
                        } else {
                            // Counts consecutive failures. The fifth one reports a non-fatal
                            // exception and restarts the count, and the 404 code makes the popup
                            // close.
                            PreInstallStats.counter++
                            if (PreInstallStats.counter >= 5) {
                                FireBaseTracker.trackNonFetalException(Exception("Pre-Install Scan Failure"))
                                PreInstallStats.counter = 0
                            }
                            doScanResult.marsResult.statusCode = 404
                            scanResult = doScanResult
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        scanResult = null
                    }

                } else {
                    scanResult = doScanResult
                    scanResult!!.marsResult.statusCode = 0
                    Logger2.log("network is not connected")
                }
            }
        }

        // Pads the time since showPopup to 1.4 seconds. After 600 ms of work it waits another 800
        // ms; after 2 seconds it does not wait at all.
        val elapsedTime = System.currentTimeMillis() - startTime
        if (1400 > elapsedTime) {
            delay(1400 - elapsedTime)
        }
        // Views may only be touched on the main thread, so the result is posted there even when it
        // is null.
        AppScope.scope().launch(Dispatchers.Main) {
            PreInstallPopup.showScanResult(
                scanResult, popupView,
                scanningBody, animation, appName, developer
            )
        }
    }
}
