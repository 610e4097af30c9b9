/*
 * Gathers a support bundle: it writes a storage usage listing and a device/app info text file,
 * captures the system log with logcat, and packs the report directory into an encrypted zip.
 * runCollection sets the order: it kills stale logcat processes, records logDir, writes the two
 * text files, runs logcat, then optionally hands this collector to BackgroundTask on a new thread.
 * Output folders come from SupportLogManager's static getters, each reached after building a
 * SupportLogManager from the context field. The companion map reports is shared by every instance,
 * and collectAppFiles both fills and reads it.
 */
package app.background2

import android.content.Context
import android.text.TextUtils
import app.browserhistory.MpaNetworkUtils
import app.license.LicenseUtils
import app.lock4.AppLockBase
import app.lock4.SupportLogManager
import app.log.AppGlobals
import app.log.DigestUtil
import app.log.Logger2
import app.log.ProcessOutputReader
import app.media.NameFilter
import app.tutorial.ViewFinder
import net.lingala.zip4j.ZipFile as ZipFileArchive
import net.lingala.zip4j.model.ZipParameters as ZipOptions
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod
import com.pelsavio.tmmssuite.encrypt.TmEncrypt
import com.pelsavio.tmmssuite.service.NetworkJobManager
import com.pelsavio.tmmssuite.service.PreferenceHelper
import com.pelsavio.tmmssuite.tracker.VidTracker
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.Locale

class SupportLogCollector {

    /** The Context the collector works with; callers set it before running a collection. */
    @JvmField var context: Any? = null
    /** The send-logs screen that started this collector, when there is one. */
    @JvmField var activity: Any? = null
    /**
     * Report directory set by runCollection; getLogPath reads it, so it stays null until
     * runCollection has run.
     */
    var logDir: String? = null
    /**
     * Logcat process started by runLogcat; in DEBUG mode it is left running, and
     * killLogcatProcesses destroys it on the next collection.
     */
    var logcatProcess: Process? = null
    /**
     * When true, runCollection starts a BackgroundTask thread after collecting.
     */
    @JvmField var uploadEnabled: Boolean = false
    val logTag = "SupportTool." + SupportLogCollector::class.java.simpleName

    companion object {
        /**
         * Shared across instances; the "StorageAnalyse" key collects the storage listing line by
         * line.
         */
        val reports: MutableMap<String, String> = HashMap()

        /**
         * Each call grows the "StorageAnalyse" entry by one newline-terminated line, so the entry
         * is a running log that collectAppFiles clears before a new scan.
         */
        fun appendStorageLog(logLine: String) {
            reports["StorageAnalyse"] = reports["StorageAnalyse"] + logLine + "\n"
        }

        /**
         * Recursively sums the lengths of every entry below file, logging one line per entry and
         * one total per directory. A directory's own length() is added as well as its recursive
         * total, and nested levels are always logged with a single tab indent. Example: a folder
         * holding files of 10 and 20 bytes returns 30 and logs "…/a uses 10 bytes", "…/b uses 20
         * bytes" and "… uses 30 bytes".
         */
        fun browseFiles(file: File, indent: String): Long {
            var totalSize: Long = 0
            try {
                // listFiles() returns null for plain files and unreadable directories, which then
                // count as 0.
                if (file.listFiles() == null) {
                    return 0
                }
                for (child in file.listFiles()) {
                    totalSize += child.length()
                    appendStorageLog(indent + file.absolutePath + "/" + child.name + " uses " + child.length() + " bytes")
                    if (child.isDirectory) {
                        totalSize += browseFiles(child, "\t")
                    }
                }
                appendStorageLog(indent + file.absolutePath + " uses " + totalSize + " bytes")
            } catch (e: Exception) {
                appendStorageLog("browseFiles error : " + e.message)
            }
            return totalSize
        }
    }

    /**
     * Scans the app's data directory (the parent of filesDir) and writes the listing to
     * app_file.txt in the collect directory.
     */
    fun collectAppFiles() {
        Logger2.debug(logTag, "start collect app files")
        val context = AppGlobals.appContext
        if (context == null) {
            Logger2.warn(logTag, "App context is null, skip")
            return
        }

        // Clears text left by an earlier scan so the file holds only this run.
        reports.remove("StorageAnalyse")
        val totalSize = browseFiles(context.filesDir.parentFile, "")
        appendStorageLog("App uses $totalSize total bytes")

        val result = reports["StorageAnalyse"]
        if (android.text.TextUtils.isEmpty(result)) {
            Logger2.warn(logTag, "StorageAnalyse result is empty, skip")
            return
        }

        var out: FileOutputStream? = null
        try {
            // The constructor call is made only for its effect before getCollect2Dir is read; the
            // browsing above uses AppGlobals.appContext, but this uses the context field.
            SupportLogManager(this.context as Context?)
            val collectDirPath = SupportLogManager.getCollect2Dir()
            val file = File(collectDirPath, "app_file.txt")
            // The old file is removed first so the new text replaces it.
            if (file.exists() && file.isFile) {
                file.delete()
            }
            out = FileOutputStream(file)
            out.write(result!!.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            Logger2.debug(logTag, "IOException when write file")
            e.printStackTrace()
        } finally {
            if (out != null) {
                try { out.close() } catch (e: IOException) { e.printStackTrace() }
            }
        }
    }

    /**
     * Writes manufacturer, model, OS and SDK, package name and version, PID, VID, hashed
     * identifiers and the user to device_info.txt, one CRLF-terminated "key = value" line each.
     */
    fun collectDeviceInfo() {
        Logger2.debug(logTag, "start collect device info")
        val sb = StringBuffer()
        val appCtx = context as Context?
        val infoList = ArrayList<String>()

        // With no context, or if building any line throws before the adds, infoList stays empty
        // and an empty device_info.txt is still written.
        if (appCtx != null) {
            try {
                synchronized(infoList) {
                    if (infoList.size > 0) {
                        infoList.clear()
                    }
                    val line1 = "MANUFACTURER = " + android.os.Build.MANUFACTURER + "\r\n"
                    val line2 = "Device Model = " + android.os.Build.MODEL + "\r\n"
                    val line3 = "OS version = " + android.os.Build.VERSION.RELEASE + "\r\n"
                    val line4 = "Android SDK = " + android.os.Build.VERSION.SDK_INT + "\r\n"
                    val line5 = "Package Name = " + appCtx.packageName + "\r\n"
                    val line6 = "Package Version = " + MpaNetworkUtils.getVersionName() + "\r\n"
                    val line7 = "PID = " + NetworkJobManager.getInstance(appCtx).pid() + "\r\n"
                    val line8 = "VID = " + VidTracker.getVid() + "\r\n"
                    // The device UID is written only as an MD5 digest; if getDeviceUid gives null,
                    // the let is skipped and "null" is written.
                    val line9 = "UID = " + ViewFinder.getDeviceUid(appCtx.applicationContext)?.let { DigestUtil.digestBytes("MD5", it.toByteArray()) } + "\r\n"
                    var userHash: String? = null
                    try {
                        // The account is preferred; when it is empty, the MD5 of the device UID is
                        // used, and a failure here only leaves User as null.
                        userHash = PreferenceHelper.getInstance(appCtx).account()
                        if (TextUtils.isEmpty(userHash)) {
                            userHash = ViewFinder.getDeviceUid(appCtx)?.let { DigestUtil.digestBytes("MD5", it.toByteArray()) }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger2.debug("SupportConfig", "get getIdentifyAccount failed")
                    }
                    val line10 = "User = " + userHash + "\r\n"
                    val trackUidHash = DigestUtil.md5(LicenseUtils.getDeviceId(appCtx), "trackuserid")
                    val line11 = "Track Uid = " + trackUidHash + "\r\n"
                    infoList.add(line1)
                    infoList.add(line2)
                    infoList.add(line3)
                    infoList.add(line4)
                    infoList.add(line5)
                    infoList.add(line6)
                    infoList.add(line7)
                    infoList.add(line8)
                    infoList.add(line9)
                    infoList.add(line10)
                    infoList.add(line11)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        for (i in infoList.indices) {
            sb.append(infoList[i])
        }

        var out: FileOutputStream? = null
        try {
            SupportLogManager(appCtx)
            val collectDirPath = SupportLogManager.getCollect2Dir()
            val file = File(collectDirPath, "device_info.txt")
            if (file.exists() && file.isFile) {
                file.delete()
            }
            out = FileOutputStream(file)
            out.write(sb.toString().toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            Logger2.debug(logTag, "IOException when write file")
            e.printStackTrace()
        } finally {
            if (out != null) {
                try { out.close() } catch (e: IOException) { e.printStackTrace() }
            }
        }
    }

    /**
     * Builds and runs a logcat command that writes to sys_log.txt in the collect directory.
     */
    fun runLogcat() {
        Logger2.debug(logTag, "start execute logcat process")
        val cmd = ArrayList<String>()
        cmd.add("logcat")
        cmd.add("-f")
        getLogPath()
        var logPath: String? = null
        SupportLogManager(context as Context?)
        val collectDir = SupportLogManager.getCollect2Dir()
        val f = File(collectDir, "sys_log.txt")
        logPath = f.absolutePath
        Logger2.debug(logTag, "Log path2 is:$logPath")
        cmd.add(logPath)
        // Outside DEBUG, -d makes logcat dump the current buffer and exit, so the waitFor below
        // returns; in DEBUG it keeps streaming into the file.
        if (!SupportLogManager.DEBUG) {
            cmd.add("-d")
        }
        // Output uses the "time" format, shows every tag at Debug or above except ResourceType
        // (errors only), and rotates the file at 2048 KB keeping 3 rotated files.
        cmd.add("-v")
        cmd.add("time")
        cmd.add("*:D")
        cmd.add("ResourceType:e")
        cmd.add("-r")
        cmd.add("2048")
        cmd.add("-n")
        cmd.add("3")
        try {
            val runtime = Runtime.getRuntime()
            logcatProcess = runtime.exec(cmd.toTypedArray<String>())
        } catch (e: Exception) {
            Logger2.logException(logTag, "CollectorThread == >" + e.message, e)
        }

        // In DEBUG the process is not awaited or destroyed here; it is left in logcatProcess.
        if (!SupportLogManager.DEBUG) {
            try {
                logcatProcess!!.waitFor()
                Logger2.debug(logTag, "logcat process finished")
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try { logcatProcess!!.destroy() } catch (e: Exception) { e.printStackTrace() }
            }
        }
    }

    /**
     * Gives the sys_log.txt path inside logDir; logDir must be set first or the file is resolved
     * without a parent.
     */
    fun getLogPath(): String? {
        val logFile = File(logDir, "sys_log.txt")
        var path: String? = null
        path = logFile.absolutePath
        val logMsg = "Log path is:$path"
        Logger2.debug(logTag, logMsg)
        return path
    }

    /**
     * Stops logcat processes started by earlier collections so a new run does not compete with
     * them for the log file.
     */
    fun killLogcatProcesses() {
        if (logcatProcess != null) {
            logcatProcess!!.destroy()
        }
        val logTag1 = logTag
        val output1 = ArrayList<String>()
        var proc1: Process? = null
        var myUser: String? = null
        try {
            // Runs ps, with one reader on stderr and one on stdout; the stdout reader is given
            // output1, which the parsing below reads.
            proc1 = Runtime.getRuntime().exec("ps")
            var r1 = ProcessOutputReader(1)
            r1.stream = proc1.getErrorStream()
            var r2 = ProcessOutputReader(1)
            r2.stream = proc1.getInputStream()
            r2.lines = output1
            r1.start()
            r2.start()
            val exitCode = proc1.waitFor()
            if (exitCode != 0) {
                Logger2.warn(logTag1, "getAllProcess proc.waitFor() != 0")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try { if (proc1 != null) proc1.destroy() } catch (e: Exception) { Logger2.logException(logTag1, "getAllProcess failed", e) }
        }

        // Skip the header line of the ps output and keep rows with all 9 columns
        val procList = ArrayList<ProcessInfo>()
        var line = 0
        while (line < output1.size - 1) {
            line = line + 1
            // Columns are split on single spaces and the blank pieces dropped, so runs of spaces
            // still give one column each; column 0 is the user, 1 the pid, 2 the ppid and 8 the
            // name.
            val parts = output1[line].split(" ")
            val cleaned = ArrayList<String>()
            for (p in parts) {
                if ("" != p) {
                    cleaned.add(p)
                }
            }
            if (cleaned.size == 9) {
                val pi = ProcessInfo()
                pi.user = cleaned[0]
                pi.pid = cleaned[1]
                pi.ppid = cleaned[2]
                pi.name = cleaned[8]
                procList.add(pi)
            }
        }

        // Kill only the logcat processes running under this app's user
        val mainPackage = (context as Context).packageName
        // The app's user is taken from the ps row whose name equals the package name.
        for (pi in procList) {
            if (pi.name == mainPackage) {
                myUser = pi.user
                break
            }
        }
        for (pi in procList) {
            // A logcat row is killed only when its user matches that user; if the package row was
            // not found, myUser stays null.
            if (pi.name.lowercase(Locale.US) == "logcat" && pi.user == myUser) {
                android.os.Process.killProcess(pi.pid.toInt())
            }
        }
    }

    /**
     * Order matters: old logcat is stopped before a new one writes sys_log.txt, and logDir is set
     * before getLogPath runs. Any exception ends the run and is only printed.
     */
    fun runCollection() {
        try {
            killLogcatProcesses()
            SupportLogManager(context as Context?)
            logDir = SupportLogManager.getReportDir(SupportLogManager.DEBUG)
            collectAppFiles()
            collectDeviceInfo()
            runLogcat()
            if (uploadEnabled) {
                Thread(BackgroundTask(this, 0)).start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves the files of the report directory into an encrypted zip and deletes the directory when
     * that succeeds.
     */
    fun zipLogs(logType: Int) {
        val TAG = logTag
        AppLockBase.log(TAG, "save2Local")

        val manager = SupportLogManager(context as Context?)
        manager.setMaxBackupCount(9)
        Logger2.debug(SupportLogManager.TAG, "compress(), log type:$logType")
        SupportLogManager.ensureDirectories()

        // 100 gives "_general_", 102 "_crash_", and every other value "_simlock_".
        val typeStr = when (logType) {
            100 -> "_general_"
            102 -> "_crash_"
            else -> "_simlock_"
        }

        val zipDirPath = SupportLogManager.getZipDir()
        val zipDir = File(zipDirPath)
        val zipFilter = NameFilter()
        zipFilter.name = ".zip".lowercase()
        // Zips already in the zip folder are moved into the report directory, so they go inside
        // the new archive; .bak files there are deleted.
        val oldZips = zipDir.listFiles(zipFilter)
        if (oldZips != null) {
            for (i in oldZips.indices) {
                Logger2.debug(SupportLogManager.TAG, "found old cache file: " + oldZips[i].absolutePath)
                oldZips[i].renameTo(File(SupportLogManager.getReportDir(SupportLogManager.DEBUG), oldZips[i].getName()))
            }
        }
        val bakFilter = NameFilter()
        bakFilter.name = ".bak".lowercase()
        val bakFiles = zipDir.listFiles(bakFilter)
        if (bakFiles != null) {
            for (i in bakFiles.indices) {
                Logger2.debug(SupportLogManager.TAG, "delete unused file:" + bakFiles[i].absolutePath)
                bakFiles[i].delete()
            }
        }

        // Example: with a type of 102 the name is appName + "_crash_" + the formatted timestamp +
        // ".zip", under getLogDir()/files/zip.
        val zipPath = SupportLogManager.getLogDir() + "/files/zip/" +
                manager.appName + typeStr +
                SupportLogManager.formatTimestamp() + ".zip"
        val zipFile = File(zipPath)
        val password = TmEncrypt.decryptStr("!CRYPT!20A875D2FD78FF24FE7C500F2A4F225089153393E63")
        val logDirPath = SupportLogManager.getReportDir(SupportLogManager.DEBUG)
        var success = false
        try {
            val passwordChars = password.toCharArray()
            val zipFileObj = File(zipFile.absolutePath)
            val zipArchive = ZipFileArchive(zipFileObj, passwordChars)
            // ZipParameters() starts from zip4j's defaults; the archive is then deflated at the
            // normal level and encrypted with standard zip encryption.
            val params = ZipOptions()
            params.compressionMethod = CompressionMethod.DEFLATE
            params.compressionLevel = CompressionLevel.NORMAL
            params.isEncryptFiles = true
            params.encryptionMethod = EncryptionMethod.ZIP_STANDARD
            // If the report directory cannot be listed, listFiles gives null, spreading it throws,
            // and the catch leaves success false.
            val logDirFiles = File(logDirPath).listFiles()
            val fileList = ArrayList(Arrays.asList(*logDirFiles))
            zipArchive.addFiles(fileList, params)
            Logger2.info(SupportLogManager.TAG, "Succeeded to zip $logDirPath")
            success = true
        } catch (e: Exception) {
            Logger2.error(SupportLogManager.TAG, "Failed to zip $logDirPath")
            e.printStackTrace()
        }
        // The report directory is deleted only after addFiles returns without throwing, so a
        // failed zip keeps the collected files.
        if (success) {
            Logger2.debug(SupportLogManager.TAG, "Succeeded to zip, delete " + SupportLogManager.getReportDir(SupportLogManager.DEBUG))
            Logger2.deleteDirectory(SupportLogManager.getReportDir(SupportLogManager.DEBUG))
        }
        AppLockBase.log(TAG, "zip.getName():" + zipFile.getName())
    }
}
