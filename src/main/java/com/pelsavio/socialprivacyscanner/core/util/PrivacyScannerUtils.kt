/*
 * Small I/O helpers: copying streams, reading text from assets, files or streams with string error
 * codes, closing streams quietly, removing named JavaScript interfaces from a WebView, and
 * extracting a zip file. unzip ties several together: it reads entries through a ZipInputStream,
 * copies each file entry with copyIO, closes each output with tryClose, and uses isInsideDir to
 * skip any entry whose resolved path would land outside the destination folder.
 */
package com.pelsavio.socialprivacyscanner.core.util

import app.log.Logger2
import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.webkit.WebView
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.io.OutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

object PrivacyScannerUtils {
    // zip缓存区大小
    private const val BufferSize = 1 * 1024 * 1024

    /**
     * 拷贝输入输出
     * @throws IOException
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyIO(inputStream: InputStream, outputStream: OutputStream) {
        // Reads in 1 MiB chunks until read returns -1. Neither stream is closed here, which lets
        // unzip keep using its ZipInputStream, whose read stops at the end of the current entry.
        val buf = ByteArray(BufferSize)
        var count = inputStream.read(buf)
        while (count != -1) {
            outputStream.write(buf, 0, count)
            count = inputStream.read(buf)
        }
        outputStream.flush()
    }

    /**
     * 从asset目录读取文件, 转成字符串
     * @param filePath asset目录下文件路径
     */
    @JvmStatic
    fun getStringFromAsset(context: Context, filePath: String, jsony: Boolean): String {
        // Returns "-300" instead of throwing when the asset cannot be opened; read errors after
        // opening come back as "-200" from getStringFromInputStream.
        try {
            val `is` = (context.assets
                    .open(filePath))
            return getStringFromInputStream(`is`, jsony)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return "-300"
    }

    /**
     * 从文件中读取出字符串
     */
    @JvmStatic
    fun getStringFromFile(filePath: String, jsony: Boolean): String {

        // A missing path or a directory gives "-100". Because getStringFromInputStream catches its
        // own read errors, the inner "-100" is reached only if opening the FileInputStream fails.
        val f = File(filePath)
        if (f.exists() && f.isFile) {
            try {
                return getStringFromInputStream(FileInputStream(f), jsony)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return "-100"
        }

        return "-100"
    }

    /**
     * 从输入流中读取出字符串
     */
    @JvmStatic
    fun getStringFromInputStream(`is`: InputStream?, jsony: Boolean): String {
        var reader: LineNumberReader? = null
        var str = ""
        try {

            reader = LineNumberReader(InputStreamReader(`is`))
            var line: String? = reader.readLine()
            while (line != null) {
                // With jsony each line overwrites str, so only the last trimmed line survives;
                // otherwise trimmed lines are joined with no separator, e.g. " a" and " b " give
                // "ab".
                if (jsony) {
                    str = line.trim()
                } else {
                    str += line.trim()
                }
                line = reader.readLine()
            }

        } catch (e: Exception) {
            // Any read failure discards what was read so far and returns the code "-200".
            str = "-200";
            e.printStackTrace()
        } finally {
            // The reader and the raw stream are both closed in finally, each ignoring close
            // errors, so the caller's stream is closed on every path.
            try {
                reader?.close()
            } catch (e: Exception) {
            }

            try {
                `is`?.close()
            } catch (e: Exception) {
            }

        }
        return str
    }

    @JvmStatic
    @SuppressLint("NewApi")
    fun removeJavaScriptInterface(webView: WebView) {
        // Removes the bridge objects registered under these three names from the WebView.
        webView.removeJavascriptInterface("searchBoxJavaBridge_")
        webView.removeJavascriptInterface("accessibility")
        webView.removeJavascriptInterface("accessibilityTraversal")
    }

    /**
     * 关闭輸入輸出流
     */
    @JvmStatic
    fun tryClose(closeable: Closeable?) {
        // A null argument is ignored and close failures are only printed, so this can be called
        // from finally blocks.
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 解压缩zip文件到指定的路径下
     * @param zipFileName 要解压缩的文件的全路径名
     * @param destDir 解压缩到的路径
     * @return 解压成功打印log，失败返回false
     */
    @JvmStatic
    fun unzip(zipFileName: String, zipEntryPrefix: String, destDir: String?): Boolean {
        Logger2.infoWithTag("ZipUtil", "Unzipping " + zipFileName + " --> " + destDir)

        var zis: ZipInputStream? = null
        // True only once at least one entry has been created or written; a zip whose entries all
        // fail the prefix or location checks returns false, and so does any exception, after the
        // stream is closed.
        var success = false
        try {
            // 获取zip文件列表
            zis = ZipInputStream(FileInputStream(zipFileName))
            val baseDir = File(destDir, "")
            var zipentry: ZipEntry? = zis.nextEntry
            while (zipentry != null) {
                val entryName = zipentry.name
                // With a non-empty prefix, only entries whose names start with it, compared
                // case-sensitively, are extracted.
                if (!TextUtils.isEmpty(zipEntryPrefix) && !entryName.startsWith(zipEntryPrefix, false)) {
                    zipentry = zis.nextEntry
                    continue
                }
                Logger2.debugWithTag("ZipUtil", "entry: " + entryName)
                var tarName = zipentry.name
                if (!TextUtils.isEmpty(zipEntryPrefix)) {
                    // Strips the prefix so paths become relative to it; e.g. prefix "web/" turns
                    // "web/js/a.js" into "js/a.js", and the bare "web/" entry becomes "", which
                    // maps to destDir itself.
                    val idx = tarName.indexOf(zipEntryPrefix)
                    if (idx >= 0) {
                        tarName = tarName.substring(idx + zipEntryPrefix.length)
                    }
                }
                Logger2.debugWithTag("ZipUtil", "tarName: " + tarName)
                // Entries such as "../x" whose canonical path falls outside destDir are skipped
                // without setting success.
                if (!isInsideDir(baseDir, File(destDir, tarName))) {
                    Logger2.errorWithTag("ZipUtil", "skip entry outside of destination: " + entryName)
                    zipentry = zis.nextEntry
                    continue
                }
                if (zipentry.isDirectory) {// is it a folder
                    // ensures that the current file exists
                    val file = File(destDir, tarName)
                    if (!file.exists()) {
                        file.mkdirs()
                        Logger2.debugWithTag("ZipUtil", "mkdirs: " + file.canonicalPath)
                    }
                } else {// output a file
                    val file = File(destDir, tarName)
                    // create output path of this file
                    val parent = file.parentFile
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs()
                        Logger2.debugWithTag("ZipUtil", "mkdirs: " + parent.canonicalPath)
                    }
                    Logger2.infoWithTag("ZipUtil", "file created: " + file.canonicalPath)
                    // An existing file is overwritten; copyIO reads only this entry, and out is
                    // closed before the next entry is read.
                    val out = FileOutputStream(file)
                    copyIO(zis, out)
                    tryClose(out)
                    Logger2.infoWithTag("ZipUtil", "file uncompressed: " + file.canonicalPath)
                }
                zipentry = zis.nextEntry
                success = true
            }
        } catch (e: FileNotFoundException) {
            Logger2.errorWithTag("ZipUtil", "Failed to unzip $zipFileName, FileNotFound. ${e.message}")
            return false
        } catch (e: IOException) {
            Logger2.errorWithTag("ZipUtil", "Failed to unzip $zipFileName, IOException. ${e.message}")
            e.printStackTrace()
            return false
        } catch (e: Exception) {
            Logger2.errorWithTag("ZipUtil", "Failed to unzip $zipFileName")
            e.printStackTrace()
            return false
        } finally {
            // 关闭流
            tryClose(zis)
        }

        Logger2.infoWithTag("ZipUtil", (if (success) "Succeeded" else "Failed") + " to unzip " + zipFileName)
        return success
    }

    @Throws(IOException::class)
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        // Appending a separator before the prefix test stops a sibling such as /data/app2 from
        // passing for base /data/app; canonical paths resolve ".." segments first, and an exact
        // match counts as inside.
        val basePath = baseDir.canonicalPath
        val path = file.canonicalPath
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return path == basePath || path.startsWith(prefix)
    }
}
