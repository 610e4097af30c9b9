/*
 * Asks a remote service for a URL's reputation, using a native library loaded when the object
 * initializes. `queryUrlReputation` builds the request URL natively and adds a header encrypted
 * from the package version and `sha256`. It then collapses an extra double slash and runs the call
 * through a shared `OkHttpClient`. A body is read only from a 200 response; it is parsed natively,
 * and the parsed fields are copied into a `ReputationInfo`. Empty input, a non-200 response, a
 * failed parse or a caught exception all give null. The cached client and its timeout, and the
 * native result fields read under `resultLock`, are shared across calls.
 */
package app.urlcheck2

import android.content.pm.PackageInfo
import android.text.TextUtils
import app.util.AppUtils
import app.log.Logger2
import app.log.PackageUtils
import strings.StringConcat
import app.task2.WtpFeedback
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.pelsavio.tmmssuite.wtp.urlcheck.jni.TmmsJni
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import reputation.ReputationInfo

object UrlCheckHelper {

    /**
     * Load failures are only printed, so the object still initializes even when the native library
     * is absent.
     */
    init {
        try {
            System.loadLibrary("tmwtp")
        } catch (unsatisfiedLinkError: UnsatisfiedLinkError) {
            unsatisfiedLinkError.printStackTrace()
        } catch (sEx: SecurityException) {
            sEx.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Example: package `com.example.app` with version `2.1` gives `com.example.app-2.1`. With no
     * version it gives the bare name; with package info but an empty name it gives an empty
     * string; with no package info it returns `pkgName` unchanged, even null.
     */
    fun getPackageWithVersion(pkgName: String?): String? {
        val info: PackageInfo? = PackageUtils.getPackageInfo(pkgName)
        if (info != null) {
            val versionName = info.versionName
            if (!pkgName.isNullOrEmpty()) {
                return if (!versionName.isNullOrEmpty()) StringConcat.concat(pkgName, "-", versionName) else pkgName
            }
            return ""
        }
        return pkgName
    }

    /**
     * 读取状态码为200的响应正文
     */
    fun readResponseBody(response: Response?): String? {
        if (response == null) {
            Logger2.warn(TAG, "response is null")
            return null
        }

        var body: String? = null
        // Any status other than 200, such as 204 or 404, yields null; `string()` reads the whole
        // body and may throw an `IOException` to the caller.
        if (response.code == 200) {
            val res: ResponseBody? = response.body
            if (res != null) {
                body = res.string()
            }
        }

        return body
    }

    private const val TAG = "WtpUrlJniHelper"

    /**
     * The cached client and the timeout it was built with; `getHttpClient` reads and replaces them
     * together under the object's monitor.
     */
    var httpClient: OkHttpClient? = null
    var requestTimeout: Int = 0

    @Synchronized
    fun getHttpClient(timeout: Int): OkHttpClient {
        // Example: two calls with 5000 reuse one client, and a later call with 3000 builds a new
        // client with all three timeouts set to 3000 ms.
        if (httpClient == null || requestTimeout != timeout) {
            requestTimeout = timeout
            val builder = OkHttpClient.Builder()
            builder.retryOnConnectionFailure(true)
            builder.connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
            builder.readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
            builder.callTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
            httpClient = builder.build()
            httpClient!!.dispatcher.cancelAll()
        }
        return httpClient!!
    }

    val clientLock = Any()
    /**
     * Serializes parsing with the reads of the native result fields, so concurrent queries cannot
     * overwrite one another's values between parse and read.
     */
    val resultLock = Any()

    fun queryUrlReputation(
        baseUrl: String?,
        version: String?,
        port: Int,
        timeout: Int,
        jsonData: String?,
        pkgName: String?,
        sha256: String?
    ): ReputationInfo? {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(jsonData)) {
            return null
        }

        // The port is turned into a string by concatenating it with an empty string.
        val requestURL =
            TmmsJni.getRequestURL(baseUrl, version, StringConcat.concat(port, ""), jsonData, false)

        if (TextUtils.isEmpty(requestURL)) {
            return null
        }

        try {
            val requestBuilder = Request.Builder()
            // A null package string falls back to empty before encryption, and the header is added
            // only when the encrypted value is non-empty.
            val tmufValue = WtpFeedback.encryptInfo(getPackageWithVersion(pkgName) ?: "", sha256)
            Logger2.info(TAG, "tmufInfo: $tmufValue")
            if (!TextUtils.isEmpty(tmufValue)) {
                requestBuilder.header("X-TM-UF-INFO", tmufValue!!)
            }
            var httpUrl: HttpUrl? = null
            try {
                // 将协议部分以外的第一个"//"替换为"/"
                val safeUrl = requestURL.replaceFirst("(?<!:)//".toRegex(), "/")
                // An invalid URL gives null here, which skips the request and reaches the final
                // `return null`.
                httpUrl = safeUrl.toHttpUrlOrNull()
            } catch (ex: Throwable) {
                ex.printStackTrace()
                return null
            }
            if (httpUrl != null) {
                val request = requestBuilder.url(httpUrl).build()
                val attachedCallback = getHttpClient(timeout).newCall(request)
                // Executes synchronously through the Firebase Performance wrapper, so it blocks
                // the calling thread until the response or the timeout.
                val resp: Response? = FirebasePerfOkHttpClient.execute(attachedCallback)
                var resultInfo: ReputationInfo? = null
                val body = readResponseBody(resp)
                if (!TextUtils.isEmpty(body)) {
                    synchronized(resultLock) {
                        // A parse result of 0 means success; the values are then read from the
                        // native object's fields while the lock is still held.
                        if (TmmsJni.parseResponse(body) == 0) {
                            val info = ReputationInfo()
                            info.lastUpdate = 0L
                            info.category = TmmsJni.type
                            info.score = TmmsJni.score
                            info.risk = TmmsJni.risk
                            info.wildcardLevel = TmmsJni.wildcardLevel
                            info.timeToLive = TmmsJni.timeToLive
                            resultInfo = info
                        }
                    }
                }
                resp?.close()
                return resultInfo
            }
        } catch (jniEx: IllegalStateException) {
            jniEx.printStackTrace()
        } catch (ex: IllegalArgumentException) {
            ex.printStackTrace()
        } catch (e: SocketTimeoutException) {
            Logger2.error(TAG, "Time out to check $baseUrl:$port$version")
        } catch (e: SocketException) {
            e.message?.let {
                Logger2.error(TAG, "$it for $baseUrl:$port$version")
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }
}
