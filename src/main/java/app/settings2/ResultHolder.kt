package app.settings2

import R0.G_2
import android.net.Uri
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.analytics.AnalyticsProvider
import app.content.ContentInfoWrapper
import app.coroutine.AnalyticsTrackerFallback
import app.coroutine.EventBus
import app.coroutine.EventBusHolder
import app.dispatch2.TaggedHolder
import app.dispatch4.MultiRoleHandler
import app.guard.DeferredTask
import app.log.AppLog
import app.evrivo.ui.EvriVoListFragment
import app.result.ErrorInfo
import service.ServiceHolder
import app.task.DispatchTask
import app.wifi.cert.WifiCheckUploader
import com.google.android.gms.tasks.OnFailureListener
import com.pelsavio.tmmssuite.consumer.login.ui.Login
import com.pelsavio.tmmssuite.wifisecurity.internel.service.WifiCheckService
import enums.EnumUnboxing
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.HashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds two loosely typed values whose roles depend on the constructor used.
 */
open class ResultHolder : ha.f, s0.e_2, OnFailureListener {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(container: LinearLayout?, idField: View?, innerContainerField: ViewGroup?) {
        this.first = idField
        this.second = innerContainerField
    }

    /**
     * A Comparable first argument selects this overload over the (Any?, Any?) one.
     */
    constructor(timestampField: Comparable<*>?, keyField: Any?) {
        this.second = keyField
        this.first = timestampField
    }

    constructor(keyField: Any?, deletedField: Any?) {
        first = keyField
        second = deletedField
    }

    /**
     * Holds the query and its bind arguments, which l() and d() read back.
     */
    constructor(query: String, argsField: Array<Any?>?) {
        first = query
        second = argsField
    }

    constructor(query: String) : this(query, null)


    /**
     * Tags other than 10, 13, 14 and 17 leave both fields null.
     */
    constructor(deletedField: Int) {
        when (deletedField) {
            10 -> {
                first = e1.b_2<Any?>()
                second = null
            }

            14 -> {
                first = AtomicInteger()
                second = AtomicInteger()
            }

            13 -> {
                first = HashMap<Any?, Any?>()
                second = TaggedHolder(28)
            }

            17 -> {
                first = AtomicReference<Any?>()
                second = q.b_2<Any, Any>(0)
            }
        }
    }

    constructor()

    override fun l(): String? {
        return first as String?
    }

    override fun d(statement: s0.d_2) {
        val bindArgs = second as Array<Any?>?
        bindArgs?.forEachIndexed { index, arg ->
            val position = index + 1
            when (arg) {
                null -> statement.J(position)
                is ByteArray -> statement.B(position, arg)
                is Float -> statement.f(position, arg.toDouble())
                is Double -> statement.f(position, arg)
                is Long -> statement.A(position, arg)
                is Int -> statement.A(position, arg.toLong())
                is Short -> statement.A(position, arg.toLong())
                is Byte -> statement.A(position, arg.toLong())
                is String -> statement.u(position, arg)
                is Boolean -> statement.A(position, if (arg) 1L else 0L)
                else -> {
                    throw IllegalArgumentException(
                        "Cannot bind $arg at index $position Supported types:" +
                                " Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                    )
                }
            }
        }
    }

    fun getPersistedInstallationFile(): File {
        // The File is resolved once under the lock; later calls return the cached value without
        // locking.
        if (first == null) {
            synchronized(this) {
                if (first == null) {
                    val app = second as a2.f
                    app.a()
                    val filesDir = app.a.filesDir
                    // The file name embeds second.d(), so each value of d() gets its own file in
                    // filesDir.
                    val fileName = "PersistedInstallation." + (second as a2.f).d() + ".json"
                    first = File(filesDir, fileName)
                }
            }
        }

        return first as File
    }

    override fun onFailure(call: ha.e_2, e: IOException) {
        AppLog.log("CertificatePin", "onFailure:" + e.toString())
        with((second as ServiceHolder).service as WifiCheckService) {
            WifiCheckUploader.uploadCheck(
                this,
                2131820552,
                WifiCheckUploader.tagChars,
                resources.getString(2131888824),
                ContentInfoWrapper(this@ResultHolder, 13)
            )
        }
    }

    fun readPersistedInstallation(): J2.b_2 {
        val outputStream = ByteArrayOutputStream()
        val buf = ByteArray(16384)
        // A missing or unparsable file becomes an empty object, so every field falls back to its
        // default below.
        val jsonObject: JSONObject = try {
            FileInputStream(
                getPersistedInstallationFile()
            ).use { stream ->
                while (true) {
                    val bytesRead = stream.read(buf, 0, 16384)
                    if (bytesRead < 0) {
                        break
                    }
                    outputStream.write(buf, 0, bytesRead)
                }
                JSONObject(outputStream.toString())
            }
        } catch (ioe: IOException) {
            JSONObject()
        } catch (je: JSONException) {
            JSONObject()
        }
        val fid = jsonObject.optString("Fid", null)
        val registrationStatus =
            jsonObject.optInt("Status", 0)
        val authToken = jsonObject.optString("AuthToken", null)
        val refreshToken = jsonObject.optString("RefreshToken", null)
        val tokenCreationEpochInSecs =
            jsonObject.optLong("TokenCreationEpochInSecs", 0)
        val expiresInSecs = jsonObject.optLong("ExpiresInSecs", 0)
        val fisError = jsonObject.optString("FisError", null)
        // A stored Status outside the range of the values table throws here.
        val status = EnumUnboxing.values(5)[registrationStatus]
        // A status of 0 counts as absent and throws.
        if (status == 0) {
            throw NullPointerException("Null registrationStatus")
        }
        val missing = if (status == 0) " registrationStatus" else ""
        if (missing.isNotEmpty()) {
            throw IllegalStateException("Missing required properties:$missing")
        }
        return J2.b_2(
            fid,
            status,
            authToken,
            refreshToken,
            expiresInSecs,
            tokenCreationEpochInSecs,
            fisError
        )
    }

    open fun resolveSecondary(frameInfo: e1.b_2<*>?): Any? {
        return second as G_2?
    }

    fun updateKeyframe(
        a: Float,
        b: Float,
        c: Any?,
        d: Any?,
        e: Float,
        f: Float,
        g: Float
    ): Any? {
        // first must be the e1.b_2 created by tag 10. Its fields are overwritten in place, and the
        // same object is then passed to resolveSecondary.
        with(first as e1.b_2<Any?>) {
            this.a = a
            this.b = b
            this.c = c
            this.d = d
            this.e = e
            this.f = f
            this.g = g
        }
        return resolveSecondary(first as e1.b_2<*>)
    }

    /**
     * When the dynamic link lookup fails, the Uri held in first is still passed to
     * Login.handleDeepLink.
     */
    override fun onFailure(exception: Exception) {
        AppLog.logThrowable(Login.logTag, "getDynamicLink:onFailure", exception)
        with(second as Login) {
            handleDeepLink(first as Uri)
        }
    }

    fun writePersistedInstallation(installation: J2.b_2) {
        val json = JSONObject()
        try {
            json.put("Fid", installation.a)
            json.put(
                "Status",
                EnumUnboxing.ordinal(installation.b)
            )
            json.put("AuthToken", installation.c)
            json.put("RefreshToken", installation.d)
            json.put(
                "TokenCreationEpochInSecs",
                installation.f_2
            )
            json.put("ExpiresInSecs", installation.e)
            json.put("FisError", installation.g)
            val app = second as a2.f
            app.a()
            // The JSON goes to a temp file in filesDir and is then renamed over the target, so the
            // target is never written in place.
            val tmpFile = File.createTempFile(
                "PersistedInstallation",
                "tmp", app.a.filesDir
            )
            val output = FileOutputStream(tmpFile)
            output.write(json.toString().toByteArray(Charset.forName("UTF-8")))
            output.close()

            val result = tmpFile.renameTo(getPersistedInstallationFile())
            if (!result) {
                throw IOException("unable to rename the tmpfile to PersistedInstallation")
            }
        } catch (ignored: JSONException) {
        } catch (ignored: IOException) {
        }
    }

    fun notifyListeners(items: ArrayList<*>) {
        (first as EvriVoListFragment).run {
            // Clears everything pending on this handler, so only the latest items are dispatched.
            handler.removeCallbacksAndMessages(null)
            handler.post(
                DispatchTask(
                    this,
                    items,
                    22
                )
            )
        }
    }

    /**
     * 分发加载结果
     */
    fun dispatchResult(result: M.f) {
        val errorCode = result.b
        val holder = first as MultiRoleHandler
        val handler = second as Handler
        // Code 0 posts result.a. Any other code posts a DeferredTask carrying that code. Either
        // way the work runs on the handler's thread.
        if (errorCode == 0) {
            handler.post(
                DispatchTask(
                    4,
                    holder,
                    result.a,
                    false
                )
            )
        } else {
            handler.post(
                DeferredTask(
                    errorCode,
                    2,
                    holder
                )
            )
        }
    }

    /**
     * 以三个类为键缓存结果列表
     */
    fun putCachedList(
        annoColor: Class<*>,
        annoBackground: Class<*>,
        annoPrivacy: Class<*>,
        results: List<*>
    ) {
        // second must be the q.b_2 created by tag 17. Locking on it keeps concurrent puts from
        // interleaving.
        synchronized(second as q.b_2<*, *>) {
            (second as q.b_2<Any, Any>)
                .put(
                    E1.o_2(
                        annoColor,
                        annoBackground,
                        annoPrivacy
                    ),
                    results
                )
        }
    }

    override fun onResponse(call: ha.e_2, response: ha.D_2) {
        AppLog.log("CertificatePin", "onResponse:$response")
        EventBus.post(EventBusHolder.getInstance(), ErrorInfo("cert_detect", "wifi_safe"))
        AnalyticsTrackerFallback.track(AnalyticsProvider.tracker(), ErrorInfo("cert_detect", "wifi_safe"))
        // The body is never read; closing the response releases it.
        response.close()
    }


    fun releaseLock(resource: String) {
        val lock: n1.b_2
        // Count bookkeeping and removal happen under this object's monitor; the real unlock
        // happens after leaving it.
        synchronized(this@ResultHolder) {
            val found = (first as HashMap<Any?, Any?>)[resource]
            E1.h_2.c(found, "Argument must not be null")
            lock = found as n1.b_2
            val holdCount = lock.b
            // Releasing a key with no holders fails with IllegalStateException.
            check(holdCount >= 1) { "Cannot release a lock that is not held, safeKey: $resource, interestedThreads: ${lock.b}" }
            val newHoldCount: Int = holdCount - 1
            lock.b = newHoldCount
            // The last holder removes the entry and hands it back to the TaggedHolder from tag 13.
            if (newHoldCount == 0) {
                val removed = (first as HashMap<Any?, Any?>).remove(resource) as n1.b_2
                check(removed == lock) {
                    "Removed the wrong lock, expected to remove: $lock, but actually removed: $removed, safeKey: $resource"
                }
                (second as TaggedHolder).recycleBuffer(removed)
            }
        }
        lock.a.unlock()
    }
}
