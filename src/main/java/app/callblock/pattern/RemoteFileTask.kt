/*
 * Runs one of two background jobs as an AsyncTask, chosen by the constructor that built it. In
 * mode 0 it sends the token to a validation endpoint through the token store's HTTP client, caches
 * the boolean answer in the store's map, saves the cache and reports the result to the callback,
 * all on the background thread. In mode 1, doInBackground copies the URL in params[0] to the path
 * in params[1] and keeps both in source and target. onPostExecute then checks the file's MD5
 * against payload's checksum, unzips it into the app files directory and records the pattern file
 * name and timestamps in EmergencyContactStore.store. That follow-up runs only if payload has been
 * set to a ConnectionFeature.
 */
package app.callblock.pattern

import net.lingala.zip4j.ZipFile as ZipFileArchive
import app.callblock4.EmergencyContactStore
import debug.DebugLog
import feature.ConnectionFeature
import okhttp3.OkHttpClient as HttpClient
import okhttp3.Request
import app.log.AppGlobals
import app.log.Logger2
import app.scan.apps.SafetyNetTokenStore
import app.util.callbacks.CallbackHandler
import android.os.AsyncTask
import android.text.TextUtils
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.pelsavio.tmmssuite.service.GetPhonePatternInfoRequest
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.net.URL
import java.net.URLConnection
import java.net.URLEncoder
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class RemoteFileTask : android.os.AsyncTask<Any?, Any?, Any?> {

    // 0: validates a SafetyNet token, 1: downloads a call-block pattern file
    @JvmField
    val mode: Int

    // Token store (mode 0) or destination file path (mode 1)
    @JvmField
    var target: Any? = null

    // Token (mode 0) or download URL (mode 1)
    @JvmField
    var source: String? = null

    // Result callback (mode 0) or pattern download info (mode 1)
    @JvmField
    var payload: Any? = null

    /**
     * This form leaves target, source and payload null. doInBackground fills source and target
     * from its params, while payload has to be assigned separately for onPostExecute to process
     * the download.
     */
    constructor() {
        mode = 1
    }

    constructor(safetyNetTokenStore: SafetyNetTokenStore?, token: String?, callbackHandler: CallbackHandler?) {
        mode = 0
        target = safetyNetTokenStore
        source = token
        payload = callbackHandler
    }

    /**
     * Percentage strings published during mode-1 downloads end here; other modes go to the default
     * handler.
     */
    override fun onProgressUpdate(vararg values: Any?) {
        if (mode != 1) {
            super.onProgressUpdate(*values)
        }
    }

    override fun doInBackground(vararg params: Any?): Any? {
        if (mode == 0) {
            val callback = payload as CallbackHandler?
            val safetyNetTokenStore = target as SafetyNetTokenStore?
            val token = source
            var isValid = false
            // Encoding stops characters such as & or = in the token from breaking the query. A
            // null token is sent as the text "null" because of toString.
            val url = "https://safetynet.account.service.example/api/v1/token/validate?token=" +
                URLEncoder.encode(token.toString(), "UTF-8")
            val builder = Request.Builder()
            builder.url(url)
            builder.method("GET", null)
            val request = builder.build()
            try {
                // use closes the response once the body is read. The callback is invoked on this
                // background thread, not the main thread.
                FirebasePerfOkHttpClient.execute((safetyNetTokenStore!!.holder as HttpClient).newCall(request)).use { response ->
                    val responseBody = response.body
                    // A failed status or a missing body reports false without caching, so the same
                    // token is asked about again next time.
                    if (response.isSuccessful && responseBody != null) {
                        // A missing "valid" key counts as false. Only a successful answer is
                        // stored in the map under the token and then persisted.
                        isValid = JSONObject(responseBody.string()).optBoolean("valid", false)
                        Logger2.info("[Safetynet]", "validateTokenAsync, check from server, isValid=$isValid")
                        (safetyNetTokenStore.cache as ConcurrentHashMap<Any?, Any?>).put(token, isValid)
                        SafetyNetTokenStore.saveTokenCache(safetyNetTokenStore)
                        callback!!.handleSafetynetResult(isValid)
                    } else {
                        Logger2.info("[Safetynet]", "validateTokenAsync, check from server, isValid=false")
                        callback!!.handleSafetynetResult(false)
                        isValid = false
                    }
                }
            } catch (e: Exception) {
                Logger2.info("[Safetynet]", "validateTokenAsync, check from server, exception$e")
                // Network or parsing failures also report false and leave the cache untouched.
                callback!!.handleSafetynetResult(false)
                e.printStackTrace()
            }
            DebugLog.logBoolean("validateTokenAsync, check from server, isValid=", "[Safetynet]", isValid)
            // Both modes return null, so onPostExecute always receives a null result.
            return null
        }
        try {
            source = params[0] as String?
            val url = URL(params[0] as String?)
            val openConnection = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection
            openConnection.connect()
            val destination = params[1] as String?
            target = destination
            val fileLength = openConnection.contentLength
            val inputStream = BufferedInputStream(FirebasePerfUrlConnection.openStream(url), 8192)
            val fileOutputStream: OutputStream = FileOutputStream(destination)
            val data = ByteArray(1024)
            var total: Long = 0
            while (true) {
                val count = inputStream.read(data)
                if (count == -1) {
                    break
                }
                total += count.toLong()
                // Percentage of the reported length so far: 4096 of 16384 bytes publishes "25".
                publishProgress("" + (total * 100 / fileLength).toInt())
                fileOutputStream.write(data, 0, count)
            }
            fileOutputStream.flush()
            fileOutputStream.close()
            inputStream.close()
        } catch (e: Exception) {
            // Any failure, such as a bad URL or an unwritable path, is only logged. onPostExecute
            // still runs on whatever is at the destination.
            Logger2.error("Error: ", e.message)
        }
        return null
    }

    override fun onPostExecute(result: Any?) {
        if (mode == 0) {
            Logger2.info("[Safetynet]", "validateTokenAsync, onPostExecute, result=" + (result as Boolean?))
        } else {
            val connectionFeature = payload as ConnectionFeature?
            if (connectionFeature != null) {
                val url = source
                val destination = target as String?
                val checksum = connectionFeature.checksum as String?
                val getPhonePatternInfoRequest = connectionFeature.request as GetPhonePatternInfoRequest?
                Logger2.debug("_Callblock", "downloadFileTask download success")
                try {
                    // Takes the last non-empty segment of the URL's file part as the archive name,
                    // so ".../p/b.zip" gives "b.zip". The unzip password is derived from this
                    // name, salted with the version bytes.
                    val parts = URL(url).file.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val oldName = parts[parts.size - 1]
                    val unzipPassword = GetPhonePatternInfoRequest.hashPasswordWithSalt(oldName, (connectionFeature.version as String).toByteArray())
                    val calculateMD5 = app.log.DigestUtil.digestBytes("MD5", File(destination).readBytes())
                    Logger2.debug("_Callblock", "updateCallerPattern Download file finished : $url")
                    Logger2.debug("_Callblock", "updateCallerPattern file name : $oldName")
                    // The MD5 string of the whole downloaded file has to equal the given checksum
                    // exactly. On a mismatch nothing is extracted or recorded.
                    if (TextUtils.equals(checksum, calculateMD5)) {
                        Logger2.debug("_Callblock", "CheckSum passed")
                        val zipFileArchive = ZipFileArchive(File(destination))
                        if (zipFileArchive.isEncrypted()) {
                            // Only the first 20 characters of the derived password are used. A
                            // shorter string throws here and lands in the catch below.
                            zipFileArchive.setPassword(unzipPassword.substring(0, 20).toCharArray())
                        }
                        zipFileArchive.extractAll(AppGlobals.appContext.getFilesDir().toString())
                        // Every ".zip" becomes ".txt", so "b.zip" expects "b.txt". Success is
                        // judged only by that file existing in the files directory after
                        // extraction.
                        val patternFileName = oldName.replace(".zip", ".txt")
                        Logger2.debug("_Callblock", "pattern file name : $patternFileName")
                        if (File(AppGlobals.appContext.getFilesDir().toString() + "/" + patternFileName).exists()) {
                            Logger2.debug("_Callblock", "pattern unzip success")
                            val sb = StringBuilder()
                            sb.append(GetPhonePatternInfoRequest.getState(getPhonePatternInfoRequest))
                            sb.append("_")
                            sb.append(GetPhonePatternInfoRequest.getAction(getPhonePatternInfoRequest))
                            val edit = EmergencyContactStore.store
                            // Keyed by state and action: state S with action A is stored under
                            // "pattern_file_S_A". States without "BLOCK" also become the
                            // yellow-page pattern file.
                            edit.putString("pattern_file_" + sb.toString(), patternFileName)
                            if (!GetPhonePatternInfoRequest.getState(getPhonePatternInfoRequest).contains("BLOCK")) {
                                edit.putString("yellow_page_pattern_file_name", patternFileName)
                            }
                            edit.putString("last_pattern_date_" + GetPhonePatternInfoRequest.getState(getPhonePatternInfoRequest) + "_" + GetPhonePatternInfoRequest.getAction(getPhonePatternInfoRequest), connectionFeature.updateTime as String)
                            // Wall-clock milliseconds of this successful install.
                            edit.putLong("last_download_pattern_time", Date().getTime())
                        } else {
                            Logger2.error("_Callblock", "pattern unzip failed")
                        }
                    } else {
                        Logger2.error("_Callblock", "CheckSum different")
                        Logger2.error("_Callblock", "CheckSum : $checksum")
                        Logger2.error("_Callblock", "CheckSum Calculated : $calculateMD5")
                    }
                } catch (e: Exception) {
                    Logger2.error("_Callblock", e.message)
                }
            }
        }
    }

    override fun onPreExecute() {
        when (mode) {
            1 -> super.onPreExecute()
            else -> super.onPreExecute()
        }
    }
}
