/*
 * Installs and tracks the social-network pattern scripts kept under the app's data directory. init
 * parses the installed version from version.js there and compares it with the version bundled in
 * the APK assets. When the installed one compares lower, init calls deploy to unpack the bundled
 * set. update instead runs one cached PatternDownloader. Both record the resulting version under
 * the key "Social Pattern" in the caller's map. Every path getter builds on appDir, which is
 * resolved only once, so AppGlobals.appContext must be set before the first use of any path.
 */
package com.pelsavio.socialprivacyscanner.core.util

import android.content.Context
import android.text.TextUtils
import app.log.AppGlobals
import app.log.Logger2
import app.scan4.PatternDownloader
import java.io.File
import java.util.Locale
import org.json.JSONObject

object UpdateSocialAgent {

    private const val TAG = "UpdateSocialAgent"

    /**
     * The first update call creates this, and it lives for the rest of the process, so later calls
     * reuse its server settings.
     */
    private var downloader: PatternDownloader? = null

    @JvmStatic
    fun init(keyVersionMap: HashMap<String, String>) {
        Logger2.logDebug(TAG, "Data Dir: $appDir")
        // Both versions come from getVersion, so a missing or unreadable file yields "1.0.1000".
        // AppGlobals.appContext must be non-null, or the !! throws.
        val currentVersion = version
        val builtinVersion = getBuiltinVersion(AppGlobals.appContext!!)
        Logger2.logInfo(TAG, "Current Pattern: $currentVersion")
        Logger2.logInfo(TAG, "Builtin Pattern: $builtinVersion")
        // This is plain String comparison, character by character: "1.0.0999" < "1.0.1000"
        // triggers a deploy, and equal versions skip it.
        if (currentVersion < builtinVersion) {
            deploy(AppGlobals.appContext!!)
            Logger2.logMessage("install finish")
        }
        // version.js is read again here, so after a deploy the map holds the deployed version. The
        // deploy result is not checked.
        keyVersionMap.put("Social Pattern", version)
    }

    @JvmStatic
    fun deploy(context: Context): Boolean {
        Logger2.logInfo(TAG, "Deploy social pattern ...")
        val ret: Boolean
        val folder = File(patternFolder)
        Logger2.logInfo(TAG, "SocialPatternFolder: $patternFolder")
        // The mkdirs result is ignored.
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // sourceDir is the installed APK file. It goes with the assets/Library/pattern/ prefix and
        // patternFolder to PrivacyScannerUtils.unzip, whose Boolean is returned unchanged.
        val sourceDir = context.applicationInfo.sourceDir
        ret = PrivacyScannerUtils.unzip(
                sourceDir,
                "assets/Library/pattern/",
                patternFolder)
        return ret
    }

    @JvmStatic
    val version: String
        get() {
            // The file is read from disk on every access, so the value reflects a deploy or
            // download done since the last call.
            val fileBody: String = PrivacyScannerUtils.getStringFromFile(versionFilePath, false)
            return getVersion(fileBody)
        }

    // Reads the "version" object passed to JSON.stringify(...) in version.js
    @JvmStatic
    fun getVersion(fileBody: String): String {
        val strVersionDefault = "1.0.1000"
        var strVersion = strVersionDefault
        if (TextUtils.isEmpty(fileBody)) {
            return strVersion
        }
        // 14 is the length of "JSON.stringify", so the search for "(" starts right after it.
        // Everything up to the first ")" after that is parsed as JSON. Example:
        // JSON.stringify({"version":{"MajorVersion":2,"MinorVersion":3,"BuildNumber":45}}) gives
        // "2.3.0045".
        var idxStart = fileBody.indexOf("JSON.stringify")
        if (idxStart >= 0) {
            idxStart = fileBody.indexOf("(", idxStart + 14)
            if (idxStart >= 0) {
                val idxEnd = fileBody.indexOf(")", idxStart + 1)
                if (idxEnd >= 0) {
                    val sub = fileBody.substring(idxStart + 1, idxEnd)
                    try {
                        // Any parse failure, or a missing "version" object (getJSONObject throws),
                        // falls back to the default. Missing number fields default one by one to
                        // 1, 0 and 1000.
                        val jv = JSONObject(sub)
                        val jver = jv.getJSONObject("version")
                        val majorVer = jver.optInt("MajorVersion", 1)
                        val minorVer = jver.optInt("MinorVersion", 0)
                        val buildVer = jver.optInt("BuildNumber", 1000)
                        // %04d pads the build number with zeros to at least four digits.
                        // Locale.ENGLISH keeps the digits ASCII.
                        strVersion = String.format(Locale.ENGLISH, "%d.%d.%04d", majorVer, minorVer,
                                buildVer)
                    } catch (e: Exception) {
                        strVersion = strVersionDefault
                        e.printStackTrace()
                    }

                }
            }
        }
        return strVersion
    }

    @JvmStatic
    fun getBuiltinVersion(context: Context): String {
        // This reads the copy bundled in the APK assets, at the same relative path that
        // versionFilePath uses under appDir.
        val content = PrivacyScannerUtils.getStringFromAsset(context, "Library/pattern/version.js", false)
        return getVersion(content)
    }

    /**
     * This is evaluated once, on first use. If appContext is still null then, every path below
     * stays rooted at "invalid-dir/".
     */
    private val appDir: String by lazy {
        AppGlobals.appContext?.applicationInfo?.dataDir ?: "invalid-dir/"
    }

    // Facebook
    @JvmStatic
    val FBScannerPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Facebook", "Scanner.js")
    @JvmStatic
    val FBFixerPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Facebook", "Fixer.js")
    @JvmStatic
    val FBScannerHelperPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Facebook", "ScannerHelper.js")
    @JvmStatic
    val FBFixerHelperPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Facebook", "FixerHelper.js")
    @JvmStatic
    val FBConstantsPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Facebook", "Constants.js")
    // MFacebook
    @JvmStatic
    val MFBScannerPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "MFacebook", "Scanner.js")
    @JvmStatic
    val MFBFixerPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "MFacebook", "Fixer.js")
    @JvmStatic
    val MFBScannerHelperPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "MFacebook", "ScannerHelper.js")
    @JvmStatic
    val MFBFixerHelperPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "MFacebook", "FixerHelper.js")
    @JvmStatic
    val MFBConstantsPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "MFacebook", "Constants.js")
    // Twitter
    @JvmStatic
    val TWScannerPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Twitter", "Scanner.js")
    @JvmStatic
    val TWFixerPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Twitter", "Fixer.js")
    @JvmStatic
    val TWScannerHelperPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Twitter", "ScannerHelper.js")
    @JvmStatic
    val TWFixerHelperPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Twitter", "FixerHelper.js")
    @JvmStatic
    val TWConstantsPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "Twitter", "Constants.js")
    /**
     * These shared scripts sit directly in the pattern folder or in its PSEngine, 3rd_party and
     * jQuery subfolders, not in a per-network folder.
     */
    @JvmStatic
    val FPSAJavaScriptPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "fpsa.js")
    @JvmStatic
    val TWSAJavaScriptPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "twsa.js")
    @JvmStatic
    val FPSUtilLibPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "PSUtil.js")
    @JvmStatic
    val FPSScanLibPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "PSScan.js")
    @JvmStatic
    val FPSFixLibPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "PSFix.js")
    @JvmStatic
    val PCContextHelperPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "PSEngine", "ContextHelper7.0.js")
    @JvmStatic
    val contextHelperPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "PSEngine", "ContextHelper.js")
    @JvmStatic
    val pUtilPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "PSEngine", "PUtil.js")
    @JvmStatic
    val jQueryPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "3rd_party", "jQuery.js")
    @JvmStatic
    val oldJQueryPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "jQuery", "jQuery.js")
    @JvmStatic
    val sprintfPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "3rd_party", "sprintf.js")
    @JvmStatic
    val jQueryJsonPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "3rd_party", "jquery.json.js")
    @JvmStatic
    val versionFilePath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern", "version.js")
    private val patternFolder: String by lazy {
        val folder = patternPath
        folder
    }

    @JvmStatic
    val patternPath: String
        get() = Logger2.joinPath(appDir, "Library", "pattern")

    @JvmStatic
    @Synchronized
    fun update(
            keyVersionMap: HashMap<String, String>,
            version: String,
            serverAddress: String,
            serverPatternPath: String,
            patternId: String): Boolean? {
        Logger2.logSection("Special Update (START) - Social Pattern")
        // Create downloader if its null
        var downloaderFlag: Boolean? = false
        // The server arguments take effect only here: later calls keep the first downloader and
        // ignore new ones. The download target sntmp.zip sits inside the pattern folder.
        if (downloader == null) {
            downloader = PatternDownloader(serverAddress, serverPatternPath, patternId, patternPath + "/sntmp.zip")
            downloader!!.engineVersion = version
        }
        try {
            // this.version is the installed pattern version, read before the download. The
            // parameter version is passed on as the engine version.
            downloader?.patternVersion = this.version
            downloaderFlag = downloader?.download()
            val currentVersion: String = this.version
            Logger2.logVerbose(TAG, "Exec:$downloaderFlag, Current Pattern: $currentVersion")
            // This runs only when download does not throw. The map then holds the version read
            // again after the download.
            keyVersionMap.put("Social Pattern", currentVersion)
        } catch (e: Exception) {
            Logger2.logVerbose(TAG, "Exec Failed, exception: $e")
            e.printStackTrace()
        }

        Logger2.logSection("Special Update (END) - Social Pattern, $downloaderFlag")
        // The result is false when download threw, otherwise whatever download returned.
        return downloaderFlag

    }
}
