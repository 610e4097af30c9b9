/*
 * Walks a file tree depth-first from one folder and passes each qualifying file to ScanJob.enqueue
 * as a manual storage scan request. A Stack of File holds the current path, and scan seeds it with
 * the folder. traverse always examines the top entry and pops it when done, so every push by a
 * caller is matched by exactly one pop.
 */
package app.scan

import app.callbacks.ScanAgent
import app.request.ScanRequest

import strings.StringUtils2
import O9.StringUtils3

import java.io.File
import java.util.Locale
import java.util.Stack

import app.log.Logger2

class FolderScanJob : ScanJob {
    var folder: File? = null
    var recursive: Boolean = false

    constructor() {

    }

    constructor(folder: String, recursive: Boolean) {
        this.folder = File(folder)
        this.recursive = recursive
    }

    override fun scan(taskConsumer: ScanAgent) {
        val paths = Stack<File?>().apply { push(folder) }
        try {
            traverse(taskConsumer, paths)
        } catch (e: Exception) {
            Logger2.error("Failed to traversalDir:$e")
        }
    }

    fun traverse(taskConsumer: ScanAgent, paths: Stack<File?>) {
        val file: File = paths.peek()!!
        // Entries whose names end in @ are skipped, files and directories alike.
        if (!StringUtils2.endsWith(file.name, "@", false)) {
            when {
                file.isFile -> {
                    val path = file.absolutePath
                    if (!path.isNullOrEmpty() && !StringUtils3.contains(path, ".thumbdata", false)) {
                        val input = ScanRequest().apply {
                            scanType = "ManualScan"
                        }
                        file.length()
                        // In recursive mode only .apk files get a file attached; other files leave
                        // file null, and enqueue drops them. Non-recursive mode attaches every
                        // file.
                        if (recursive) {
                            if (StringUtils2.endsWith(file.name.lowercase(Locale.ENGLISH), ".apk", false)) {
                                input.file = file
                                input.targetType = 2
                                input.source = "Storage"
                            }
                        } else {
                            input.file = file
                            input.targetType = 2
                            input.source = "Storage"
                        }
                        enqueue(taskConsumer, input)
                    }
                }
                // Directories are opened only if readable and only while the stack holds fewer
                // than 100 entries, which caps the depth of the walk.
                paths.size < 100 && file.canRead() -> {
                    if (file.isDirectory) {
                        file.listFiles()?.forEach {
                            paths.push(it)
                            traverse(taskConsumer, paths)
                        }
                    }
                }
            }
        }
        paths.pop()
    }
}
