package app.workers

import java.io.IOException
import stream.Buffer
import stream.DelegatingSource
import stream.Source

/**
 * Reads from the delegate and records any [IOException] on [owner] before rethrowing it.
 */
class ForwardingSource(@JvmField val owner: CatchingResponseBody, delegate: Source) : DelegatingSource(delegate) {
    /**
     * The exception is recorded on owner before it is rethrown, so it stays there after the caller
     * handles or drops it.
     */
    override fun read(sink: Buffer, byteCount: Long): Long = try { delegate.read(sink, 8192L) } catch (e: IOException) { owner.thrownException = e ; throw e }
}
