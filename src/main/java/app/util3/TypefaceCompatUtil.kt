/*
 * Collects static helpers that share little state: copying raw resources or streams into files,
 * creating uniquely named temp files in the cache directory, memory-mapping content URIs, parsing
 * media types with OkHttp, and mapping update status codes to strings. writeResourceToFile opens
 * the resource and hands it to copyStreamToFile; both close their streams through closeQuietly.
 * getOrCreateProvider caches its result in provider, and getSharedInstance caches its result in
 * ScanRecordManager.cachedRepository. Each one checks and fills its cache while holding a lock.
 */
package app.util3

import com.pelsavio.tmmspersonal.R

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.os.Process
import android.os.StrictMode
import android.util.Log
import app.alert.handler.DefaultAppHandler
import app.dispatch2.TaggedHolder
import app.scan3.ScanRecordManager
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.util.Locale

abstract class TypefaceCompatUtil {

    abstract fun getLabel(): String?

    abstract fun createIntent(): Intent?

    companion object {
        // This is the cache read and filled by getOrCreateProvider; it is null until that method
        // first runs.
        @JvmField
        var provider: PsiMode? = null

        @JvmField
        var count: Int = 0

        /** Check that `obj` is not null.  */
        @JvmStatic
        fun checkNotNull(obj: Any?, message: String?) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Closes the given [Closeable] if it is not null, ignoring any [IOException].
         */
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            try {
                // Only IOException is swallowed; any other exception thrown by close still
                // propagates.
                closeable?.close()
            } catch (e: IOException) {
                // pass
            }
        }


        /**
         * Write a raw resource to a file synchronously.
         *
         * @return true if no error occurred, false otherwise
         */
        @JvmStatic
        fun writeResourceToFile(
            file: File,
            resources: Resources, resId: Int
        ): Boolean {
            var `in`: InputStream? = null
            val result: Boolean
            try {
                // If openRawResource throws, for example Resources.NotFoundException for a bad id,
                // the exception propagates instead of producing false; only copy errors become
                // false.
                `in` = resources.openRawResource(resId)
                result = copyStreamToFile(file, `in`)
            } finally {
                // The input is closed whether or not the copy succeeds, because copyStreamToFile
                // closes only its output.
                closeQuietly(`in`)
            }
            return result
        }

        /**
         * Copy an InputStream to a file synchronously.
         *
         * @return true if no error occurred, false otherwise
         */
        @JvmStatic
        fun copyStreamToFile(file: File, `in`: InputStream): Boolean {
            // Disk writes are allowed under StrictMode for this thread during the copy; the
            // finally block restores the policy saved here.
            val oldPolicy = StrictMode.allowThreadDiskWrites()
            var out: FileOutputStream? = null
            try {
                // Passing false truncates and overwrites an existing file rather than appending to
                // it.
                out = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                var bytesRead: Int
                // The data is copied in 1024-byte chunks until read returns -1; for example, a
                // 2500-byte stream is written as 1024, 1024 and 452 bytes.
                while (`in`.read(buffer).also { bytesRead = it } != -1) {
                    out.write(buffer, 0, bytesRead)
                }
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                            + e.message)
                return false
            } finally {
                closeQuietly(out)
                StrictMode.setThreadPolicy(oldPolicy)
            }
        }

        @JvmStatic
        @Synchronized
        fun getOrCreateProvider(): PsiMode? {
            // A cached provider is returned as is. Otherwise DbCursorUtil is chosen on API 26 (O)
            // and above, DefaultAppHandler(23) below that, and the choice is cached.
            var localPr = provider
            if (localPr != null) return localPr
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                localPr = DbCursorUtil()
            } else {
                localPr = DefaultAppHandler(23)
            }
            provider = localPr
            return localPr
        }


        @JvmStatic
        fun parseMediaType(contentType: String): okhttp3.MediaType {
            // Throws IllegalArgumentException when the type/subtype or a parameter is malformed.
            return with(okhttp3.MediaType.Companion) { contentType.toMediaType() }
        }

        // This is the same parse, but malformed input yields null instead of throwing; for
        // example, "text" with no slash returns null.
        @JvmStatic
        fun parseMediaTypeOrNull(contentType: String): okhttp3.MediaType? {
            try {
                return parseMediaType(contentType)
            } catch (_: IllegalArgumentException) {
                return null
            }
        }

        /**
         * Creates a new empty file in the cache directory, or returns null if none could be created.
         */
        @JvmStatic
        fun createTempFontFile(context: Context): File? {
            val privateRootDir = context.cacheDir ?: return null
            // The prefix joins the process id and thread id, so with a pid of 1234 and a tid of
            // 5678 the candidates are .font1234-5678-0, .font1234-5678-1, and so on.
            val prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
            var i = 0
            val maxTries = 100
            while (i < maxTries) {
                val file = File(privateRootDir, prefix + i)
                try {
                    // createNewFile returns false when the name already exists, so the counter
                    // moves on; an IOException is skipped the same way.
                    if (file.createNewFile()) return file
                } catch (ignored: IOException) { /* continue */
                }
                i++
            }
            // Reached when none of the 100 names, 0 to 99, could be created.
            return null
        }

        /**
         * Returns the message for an update result code.
         */
        @JvmStatic
        fun getUpdateMessage(status: Int, activity1: Context): String {
            // Codes 10, 21, 20, 30 and 27 each have their own string; any other code, such as 0,
            // gets the generic failure text.
            if (status == 10) {
                return activity1.getString(R.string.update_success)
            } else if (status == 21) {
                return activity1.getString(R.string.update_cancel)
            } else if (status == 20) {
                return activity1.getString(R.string.update_no_need)
            } else if (status == 30) {
                return activity1.getString(R.string.update_network_error)
            } else if (status == 27) {
                return activity1.getString(R.string.update_limited_storage)
            } else {
                return activity1.getString(R.string.update_failed)
            }
        }

        /**
         * Maps the content behind [uri] read-only into memory, or returns null if it cannot be read.
         */
        @JvmStatic
        fun mapUriToBuffer(context: Context?, uri: Uri?): MappedByteBuffer? {
            // A null context or uri throws NullPointerException, which the IOException handler
            // below does not catch.
            val resolver = context!!.contentResolver
            try {
                val parcelFileDescriptor: ParcelFileDescriptor =
                    resolver.openFileDescriptor(uri!!, "r", null) ?: return null
                // The buffer stays valid after use closes the stream and the descriptor, because a
                // mapping does not depend on its channel staying open.
                parcelFileDescriptor.use { descriptor ->
                    FileInputStream(descriptor.fileDescriptor).use { resourceChannel ->
                        val fileChannel = resourceChannel.channel
                        return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size())
                    }
                }
            } catch (e: IOException) {
                // A FileNotFoundException from openFileDescriptor, such as for a missing file,
                // also ends here, since it is an IOException.
                return null
            }
        }

        // The first call creates TaggedHolder(context, 1) and stores it; later calls return that
        // instance and ignore their context. The check and the creation happen under
        // ScanRecordManager.lock.
        @JvmStatic
        fun getSharedInstance(context: Context) : TaggedHolder = synchronized(ScanRecordManager.lock) {
            var instance = ScanRecordManager.cachedRepository
            if (instance == null) {
                instance = TaggedHolder(context, 1)
                ScanRecordManager.cachedRepository = instance
            }
            instance!!
        }
    }


}
