/*
 * Adapts two socket channels to the readable and scattering channel interfaces. Reads go to
 * readSocket, while close and isOpen use socket. Both fields must be set before use, since each
 * method dereferences them without a null check.
 */
package app.net.frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.ScatteringByteChannel;
import java.nio.channels.SocketChannel;

public final class ChannelWrapper implements ReadableByteChannel, ScatteringByteChannel {

    public SocketChannel socket;
    public SocketChannel readSocket;

    @Override
    public final void close() throws IOException {
        socket.close();
    }

    @Override
    public final boolean isOpen() {
        return this.socket.isOpen();
    }

    @Override
    public final int read(ByteBuffer buffer) throws IOException {
        return readSocket.read(buffer);
    }

    @Override
    public final long read(ByteBuffer[] buffers) throws IOException {
        return readSocket.read(buffers);
    }

    /**
     * The offset and length are passed unchanged to SocketChannel.read.
     */
    @Override
    public final long read(ByteBuffer[] buffers, int i, int i2) throws IOException {
        return readSocket.read(buffers, i, i2);
    }
}
