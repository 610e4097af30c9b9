package app.buffer;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * The queue of byte buffers that a buffer list holds, read from the head as data is consumed.
 */
public final class ByteBufferQueue extends ArrayDeque<ByteBuffer> {
}
