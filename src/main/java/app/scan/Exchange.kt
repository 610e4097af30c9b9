package app.scan

import app.log.Logger2
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.ArrayList

/**
 * These fields are untyped and used two ways. For a scan, call and listener are the used size and
 * path lists and codec is a lazy mount point.
 */
class Exchange {

    var hasFailure = false
    var call: Any? = null
    var listener: Any? = null
    var sessionData: Any? = null
    var codec: Any? = null
    /**
     * A path is accepted only if its used size is nonzero and not yet recorded, the path itself is
     * not recorded, and it doesn't sit under a recorded path. With "/storage/sd" recorded,
     * "/storage/sd/x" is rejected but "/storage/sdx" passes.
     */
    fun addScanDir(s: String?): Boolean {
        if (s == null) {
            return false
        }
        val f1 = com.google.common.util.concurrent.f.getUsedSdCardSize(s)
        if (f1 != 0L) {
            val b = call as ArrayList<Long>
            if (!b.contains(f1)) {
                val c = listener as ArrayList<String>
                if (!c.contains(s)) {
                    for (s1 in c) {
                        if (s.startsWith("$s1/", false)) {
                            Logger2.verbose("$s has already been added.$s1 sdpath:$s")
                            return false
                        }
                    }
                    b.add(f1)
                    c.add(s)
                    return true
                }
            }
        }
        Logger2.verbose("$s has already been added, usedSize: $f1")
        return false
    }

    @Throws(FileNotFoundException::class)
    fun getStream(i: Int): FileOutputStream {
        val d = codec as Array<FileOutputStream?>
        if (d[i] == null) {
            d[i] = FileOutputStream((listener as Array<File>)[i])
        }
        return d[i]!!
    }

}
