/*
 * Runs a pattern download as a blocking task on the shared engine from MarsEngineManager. On errno
 * 0 it passes the saved file and its parent directory to Logger2.copyFile, deletes the saved file
 * and reads the new pattern version out of the task result. It returns true only when an engine
 * exists and the task reports errno 0.
 */
package app.scan4

import debug.DebugLog
import android.text.TextUtils
import app.log.AppLog
import com.pelsavio.mars.marssdk.scan.PTaskResult
import com.pelsavio.mars.marssdk.scan.ScanEngine
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class PatternDownloader(val url: String?, val path: String?, val patternId: String, val localPath: String) {
    /**
     * Both versions are sent as task parameters; on success patternVersion is replaced by the
     * parsed version, so a second download call sends the new value.
     */
    var engineVersion: String? = null
    var patternVersion: String? = null

    fun download(): Boolean {
        val taskInfo = ScanEngine.PTaskInfo()
        taskInfo.setType("downloadPattern.ams")
        taskInfo.setStringParam("url", url)
        taskInfo.setStringParam("path", path)
        taskInfo.setStringParam("pattern_id", patternId)
        taskInfo.setStringParam("engine_version", engineVersion)
        taskInfo.setStringParam("pattern_version", patternVersion)
        taskInfo.setStringParam("save_pattern_path", localPath)
        taskInfo.setStringParam("param_others", "abc=1")

        // 可能阻塞
        val engine: ScanEngine? = MarsEngineManager.getEngine()
        // With no engine the result is null and download returns false.
        val result: PTaskResult? = engine?.triggerPTaskBlocked(taskInfo)
        if (result != null) {
            val errno = result.errno
            AppLog.verbose("SpecialDownloader", "download " + patternId + ", errno: " + errno + ", msg: " + result.errmsg)
            if (errno == 0) {
                // 将下载好的特定病毒库移动到引擎病毒库路径中
                val patternDestDir = File(localPath).parentFile
                if (patternDestDir != null) {
                    app.log.Logger2.copyFile(File(localPath), patternDestDir)
                }
                // A failed delete is swallowed and does not change the result.
                try {
                    val localPatFile = File(localPath)
                    if (localPatFile.exists()) {
                        localPatFile.delete()
                    }
                } catch (e: Exception) {
                }

                var version: String? = null
                if (result.errno == 0) {
                    val oResult: Map<String, String>? = result.result

                    if (oResult != null) {
                        val ptnInfo = oResult["ptn_info"]
                        DebugLog.logValue("ptnInfo: ", ptnInfo, "SpecialDownloader")
                        if (!(ptnInfo == null || ptnInfo.isEmpty())) {
                            try {
                                // Expects ptn_info like {"full":{"version":"x"}}; a missing "full"
                                // throws JSONException, and a missing version gives an empty
                                // string, so patternVersion stays unchanged in both cases.
                                version = JSONObject(ptnInfo).getJSONObject("full").optString("version")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(version)) {
                    AppLog.notice("SpecialDownloader", "Succeeded updating pattern " + patternId + " to " + version)
                    patternVersion = version
                }
                // True even when no version could be parsed.
                return true
            }
        }
        return false
    }
}
