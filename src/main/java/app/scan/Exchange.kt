package app.scan

import app.certificate.FolderResponseBody
import network.Handshake
import app.http.HttpResponse2
import app.codec.ResponseCodec
import app.connection.RealCall
import app.connection.RealConnection
import app.connection.ResponseListener
import app.connection.ResponseSource
import app.io.BufferedStream
import app.log.Logger2
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.StreamResetException
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList

/**
 * These fields are untyped and used two ways. For a scan, call and listener are the f.f value and
 * path lists and codec is a lazy mount point. For an HTTP exchange they hold the call, the
 * response listener and the codec.
 */
class Exchange {

    var hasFailure = false
    var call: Any? = null
    var listener: Any? = null
    var sessionData: Any? = null
    var codec: Any? = null
    /**
     * The failure is tracked before the call is notified, so onMessageDone sees updated connection
     * state. Note that z and z1 are passed in swapped order.
     */
    fun callDone(z: Boolean, z1: Boolean, e: IOException?): IOException? {
        e?.let { trackFailure(it) }
        val call = this.call as RealCall
        return call.onMessageDone(this, z1, z, e)
    }

    /**
     * A path is accepted only if its f.f value is nonzero and not yet recorded, the path itself is
     * not recorded, and it doesn't sit under a recorded path. With "/storage/sd" recorded,
     * "/storage/sd/x" is rejected but "/storage/sdx" passes.
     */
    fun addScanDir(s: String?): Boolean {
        if (s == null) {
            return false
        }
        val f1 = com.google.common.util.concurrent.f.f(s)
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

    @Throws(IOException::class)
    fun openResponseBody(d: HttpResponse2): FolderResponseBody {
        val d1 = codec as ResponseCodec
        try {
            val s = HttpResponse2.header(d, "Content-Type")
            val d11 = d1.contentLength(d)
            val w = d1.openSource(d)
            val d111 = ResponseSource(this, w, d11)
            return FolderResponseBody(s, d11, BufferedStream(d111), 1)
        } catch (e: IOException) {
            trackFailure(e)
            throw e
        }
    }

    @Throws(IOException::class)
    fun readResponseHeaders(z: Boolean): Handshake? {
        var c: Handshake?
        try {
            c = (codec as ResponseCodec).readHeaders(z)
            c?.let { it.exchange = this }
        } catch (e: IOException) {
            trackFailure(e)
            throw e
        }
        return c
    }

    fun trackFailure(e: IOException) {
        hasFailure = true
        (listener as ResponseListener).onFailure(e)
        val k = (codec as ResponseCodec).connection()
        val b = call as RealCall
        // The connection's counters are changed only under its own lock.
        synchronized(k) {
            if (e is StreamResetException) {
                val a = e.errorCode
                if (a == ErrorCode.REFUSED_STREAM) {
                    // One refused stream is tolerated. A second stops new exchanges on the
                    // connection and counts as a failure.
                    k.refusedStreamCount++
                    if (k.refusedStreamCount > 1) {
                        k.noNewExchanges = true
                        k.failureCount++
                    }
                } else if (!(a == ErrorCode.CANCEL && b.canceled)) {
                    k.noNewExchanges = true
                    k.failureCount++
                }
            } else if (k.http2Connection == null || e is ConnectionShutdownException) {
                k.noNewExchanges = true
                // The route failure is recorded only if the connection never completed an
                // exchange.
                if (k.successCount == 0) {
                    RealConnection.recordFailure(b.client, k.route, e)
                    k.failureCount++
                }
            }
        }
    }
}
