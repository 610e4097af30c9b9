/*
 * Looks in /etc/vold.fstab for a mount point other than the primary external storage directory and
 * returns it as a FolderItem, or null. The first dev_mount entry with a different mount point
 * supplies the candidate path, and the entry for the primary directory supplies a device path to
 * compare against. If both entries name the same device path the candidate is dropped, and a
 * candidate under the primary directory is flagged as a subfolder. A surviving path is returned
 * only if listing it yields at least one entry.
 */
package app.scan

import android.os.Environment

import app.log.Logger2

import strings.StringUtils2

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Exceptions from starting the process or reading its output are not caught here and reach the
 * caller, though the finally block still closes the reader and destroys the process.
 */
class ExternalMountFinder : () -> Any? {

    override fun invoke(): Any? {
        val folderItem = FolderItem()
        var process: Process? = null
        var bufferedReader: BufferedReader? = null

        var mExternalStorageDirectoryPath: String
        try {
            mExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString()
            process = Runtime.getRuntime().exec("cat /etc/vold.fstab")
            bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            // parse current mountpoint to get mounted physical device name
            var line: String? = bufferedReader.readLine()
            var mountpointSysfspath: String? = null
            var externalstorageSysfspath: String? = null

            while (line != null) {
                // Reading stops once both the candidate mount point and the primary storage's
                // device path are known.
                if (null != folderItem.path && null != externalstorageSysfspath) break
                // The third space-separated field of a dev_mount line is its mount point; a value
                // equal to the primary directory is rejected and path stays null, so the next line
                // is tried.
                if (null == folderItem.path) {
                    folderItem.path = line.trim().let {
                        if (it.startsWith("dev_mount")) {
                            val tokens: Array<String> = it.split(" ".toRegex()).toTypedArray()
                            if (tokens.size >= 3 && tokens[2] != Environment.getExternalStorageDirectory()
                                    .toString()
                            ) tokens[2] else null
                        } else null
                    }

                    // This is recomputed on every line until a candidate exists, so it ends up
                    // holding the device path of the line that set path, and null after earlier
                    // lines.
                    mountpointSysfspath = line.trim().let { trimmed ->
                        if (trimmed.startsWith("dev_mount"))
                            trimmed.split(" ".toRegex()).toTypedArray()
                                .takeIf { it.size >= 3 && it[2] == folderItem.path }
                                ?.let {
                                    val linex: String = trimmed.trim()
                                    // The pattern matches dev_mount followed by three fields and
                                    // their trailing whitespace, and removing that prefix leaves
                                    // the rest of the line. For example, "dev_mount sd /mnt/ext
                                    // auto /devices/x" yields "/devices/x".
                                    val p2: Pattern = Pattern.compile("dev_mount\\s([^\\s]+\\s){3}")
                                    val m2: Matcher = p2.matcher(linex)
                                    if (m2.find() && m2.group(0) != null) linex.replaceFirst(Regex(m2.group(0)), "") else null
                                } else null
                    }
                }
                // The primary storage's entry is searched for independently, so it may come before
                // or after the candidate's line.
                if (null == externalstorageSysfspath) {
                    externalstorageSysfspath = line.trim().let { trimmed ->
                        if (trimmed.startsWith("dev_mount"))
                            trimmed.split(" ".toRegex()).toTypedArray()
                                .takeIf { it.size >= 3 && it[2] == Environment.getExternalStorageDirectory().toString() }
                                ?.let {
                                    val line2: String = trimmed.trim()
                                    val p3: Pattern = Pattern.compile("dev_mount\\s([^\\s]+\\s){3}")
                                    val m3: Matcher = p3.matcher(line2)
                                    if (m3.find() && m3.group(0) != null) line2.replaceFirst(Regex(m3.group(0)), "") else null
                                }
                        else null
                    }
                }
                line = bufferedReader.readLine()
            }
            Logger2.debug(String.format("mountpoint : %s", folderItem.path))
            Logger2.debug(
                String.format(
                    "mountpoint sysfspath : %s",
                    mountpointSysfspath
                )
            )
            Logger2.debug(
                String.format(
                    "external storage sysfspath : %s",
                    externalstorageSysfspath
                )
            )

            // check whether mountpoint & external storage has same physical mounted device
            if (null != mountpointSysfspath && mountpointSysfspath == externalstorageSysfspath) {
                Logger2.debug(
                    String.format(
                        "mountpoint[%s] has same physical device with external storage, return null",
                        folderItem.path
                    )
                )
                // A matching device path means the candidate is another view of the primary
                // storage, so it is discarded.
                folderItem.path = null
            } else {
                val mountPath = folderItem.path
                // The trailing slash keeps a sibling such as /mnt/sdcard2 from counting as a child
                // of /mnt/sdcard.
                if (null != mountPath && StringUtils2.startsWith(
                        mountPath,
                        "$mExternalStorageDirectoryPath/",
                        false
                    )
                ) {
                    Logger2.debug(
                        String.format(
                            "mountpoint[%s] is a child folder in external storage[%s]",
                            folderItem.path,
                            mExternalStorageDirectoryPath
                        )
                    )
                    folderItem.isSubfolder = true
                }
            }
        } finally {
            bufferedReader?.close()
            process?.destroy()
        }

        if (folderItem.path != null) {
            // listFiles returns null for a path that is not a readable directory; that case and an
            // empty listing both log a warning and return null.
            if (File(folderItem.path).listFiles()?.isNotEmpty() == true) {
                return folderItem
            } else {
                Logger2.warn("${folderItem.path} has no files")
            }
        }
        return null
    }

}
