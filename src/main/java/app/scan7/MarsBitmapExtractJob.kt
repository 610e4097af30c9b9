/*
 * Finds the app's data directory and keeps bitmap pattern files in a Library/marsbitmap folder
 * inside it. It refreshes those files from the APK when the packaged version.txt holds a higher
 * number than the local one. The folder path is stored in CallBlockUtils.lastValue, and the
 * extraction step later reads it back as its output directory, so it must be set first. After
 * that, the initial pattern is deployed, the engine manager receives the task as its scan config
 * and builds its engine, and a flag on VirusDataBase may schedule a delayed maintenance task.
 */
package app.scan7

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader

class MarsBitmapExtractJob(private val task: app.pkg2.ScanSettings) {
        fun run() {
            val ctx = app.log.AppGlobals.appContext
            var packageDataDir: String
            try {
                val pi = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                packageDataDir = pi.applicationInfo.dataDir
            } catch (e: Exception) {
                // If the package info lookup throws, the parent of filesDir is used as the data
                // directory instead.
                packageDataDir = ctx.filesDir.parent
            }
            var libraryFolderPath = packageDataDir
            // The slash is added only when it is missing, so "/data/x" and "/data/x/" both give
            // "/data/x/Library".
            if (!libraryFolderPath.endsWith("/")) {
                libraryFolderPath += "/"
            }
            libraryFolderPath += "Library"
            val libraryFolder = java.io.File(libraryFolderPath)
            if (!libraryFolder.exists()) {
                libraryFolder.mkdirs()
            }
            val patternFolder = File(libraryFolder, "marsbitmap")
            app.callblock3.CallBlockUtils.lastValue = patternFolder.absolutePath
            app.log.Logger2.verbose("MarsBitmapExtractor", "MarsBitmapPatternFolderPath: ${app.callblock3.CallBlockUtils.lastValue}")
            // This stays 0 when the folder, the version file or a parsable number is missing, so
            // any packaged version above 0 causes a replacement.
            var currentVersion = 0L
            if (patternFolder.exists()) {
                val verFile = File(patternFolder, "version.txt")
                if (verFile.exists()) {
                    val text = verFile.readText()
                    if (text.length > 0) {
                        try {
                            // a version like "1.2.3" is compared as 123
                            currentVersion = java.lang.Long.parseLong(text.trim().replace(".", ""))
                        } catch (t: Throwable) {
                            // A malformed local version leaves currentVersion at 0.
                            t.printStackTrace()
                        }
                    }
                }
                app.log.Logger2.debug("MarsBitmapExtractor", "bitmap patterns exist, currentVersion: $currentVersion")
            } else {
                patternFolder.mkdirs()
                app.log.Logger2.debug("MarsBitmapExtractor", "bitmap patterns don't exist, create new folder, currentVersion: 0L")
            }
            var shouldReplacePattern: Boolean
            val zip = app.log.Logger2.openApkZip()
            // Without a readable APK zip, the local patterns are marked for replacement.
            if (zip == null) {
                shouldReplacePattern = true
            } else {
                // This starts as true, so the patterns are still replaced when the zip has no
                // marsbitmap/version.txt entry or when its content fails to parse.
                var shouldSet = true
                try {
                    val entries = zip.entries()
                    var selected: java.util.zip.ZipEntry? = null
                    while (entries.hasMoreElements()) {
                        val e = entries.nextElement()
                        val name = e.name
                        // The name match ignores case, and the loop stops at the first entry that
                        // ends in marsbitmap/version.txt.
                        if (name != null && name.endsWith("marsbitmap/version.txt", true)) {
                            selected = e
                            break
                        }
                    }
                    if (selected != null) {
                        val input = zip.getInputStream(selected)
                        val reader = BufferedReader(InputStreamReader(input, Charsets.UTF_8), 8192)
                        val text = reader.use { it.readText() }
                        val txt = text.trim()
                        app.log.Logger2.debug("MarsBitmapExtractor", "bitmap patterns new version file: ${selected.name}, with content: $txt")
                        val newVersion = java.lang.Long.parseLong(txt.replace(".", ""))
                        app.log.Logger2.debug("MarsBitmapExtractor", "bitmap patterns new version: $newVersion")
                        // Example: a packaged "1.2.4" gives 124 and a local "1.2.3" gives 123, so
                        // 124 > 123 and the files are replaced; equal versions keep the local
                        // files.
                        shouldSet = newVersion > currentVersion
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
                // The zip is closed even when reading the version failed, because the catch above
                // has already handled that error.
                try {
                    zip.close()
                } catch (e: java.io.IOException) {
                    e.printStackTrace()
                }
                shouldReplacePattern = shouldSet
            }
            app.log.Logger2.debug("MarsBitmapExtractor", "bitmap patterns shouldReplacePattern?: $shouldReplacePattern")
            if (shouldReplacePattern) {
                if (patternFolder.exists()) {
                    // Each entry listed in the folder is deleted before extraction; if listFiles
                    // returns null, the loop is skipped.
                    val oldFiles = patternFolder.listFiles()
                    if (oldFiles != null && oldFiles.isNotEmpty()) {
                        for (f in oldFiles) {
                            f.delete()
                            app.log.Logger2.warn("MarsBitmapExtractor", "delete old bitmap pattern: ${f.name}")
                        }
                    }
                }
                val zip2 = app.log.Logger2.openApkZip()
                if (zip2 != null) {
                    val outDir = app.callblock3.CallBlockUtils.lastValue
                    val sep = File.separator
                    val marsAssets = StringBuilder("assets").append(sep).append("PelsaVio").append(sep).append("marsbitmap").append(sep).toString()
                    try {
                        val entries = zip2.entries()
                        while (entries.hasMoreElements()) {
                            val e = entries.nextElement() as java.util.zip.ZipEntry
                            val name = e.name
                            // Only entries under this asset prefix that end in .xml or version.txt
                            // are extracted, and both checks are case-sensitive.
                            if (name.startsWith(marsAssets, false) &&
                                (name.endsWith(".xml", false) || name.endsWith("version.txt", false))
                            ) {
                                // Only the part after the last separator is kept, so an entry
                                // ".../marsbitmap/a.xml" is written as "a.xml" directly in the
                                // pattern folder.
                                val idx = name.lastIndexOf(File.separator)
                                val targetName = name.substring(idx + 1)
                                val input = zip2.getInputStream(e)
                                if (input != null) {
                                    val outFile = File(outDir, targetName)
                                    app.log.Logger2.info("MarsBitmapExtractor", "bitmap patterns extract file $name to ${outFile.absolutePath}")
                                    val out = java.io.FileOutputStream(outFile)
                                    // The catch sits outside the loop, so an exception while
                                    // copying one entry stops extraction of all entries after it.
                                    app.log.Logger2.copyStream(input, out)
                                    app.log.Logger2.closeQuietly(input)
                                    app.log.Logger2.closeQuietly(out)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    try {
                        zip2.close()
                    } catch (e: java.io.IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // These steps run whether or not the patterns were replaced, and the task's settings
            // reach the engine manager before its engine is requested.
            app.browserhistory.MpaNetworkUtils.deployInitialPattern()
            app.scan4.MarsEngineManager.scanConfig = task
            val marsEngineManager = app.scan4.MarsEngineManager
            marsEngineManager.getEngine()
            try {
                if (com.pelsavio.tmmssuite.scan.internal.database.melrolin.VirusDataBase.initialized) {
                    android.util.Log.d("TMMS,Scan", "run manual update & manual scan by old version migration")
                    // When the database is flagged as initialized, a maintenance task is posted to
                    // the main looper 5000 ms later; the flag is then cleared, so one flag setting
                    // leads to at most one posting.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(app.callbacks.MaintenanceTask(17), 5000L)
                }
                com.pelsavio.tmmssuite.scan.internal.database.melrolin.VirusDataBase.initialized = false
                val vulItems = app.defaults.PatternParser.vulItems
                app.lock4.AppLockBase.getHolder().refresh()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
