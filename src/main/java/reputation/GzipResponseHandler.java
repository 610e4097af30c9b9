/*
 * Parses a gzip header as it arrives asynchronously. onResult checks the magic number and the flag
 * byte, then either waits for two extra bytes or calls continueReading. That method queues reads
 * for the optional name or comment fields, waits for the two header CRC bytes, or starts the body
 * read. The no-argument constructor instead uses the same fields to hold URL details for toString.
 */
package reputation;

import java.io.IOException;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.Locale;

import app.net.frame.SslEngineInput;
import app.net.frame.PendingRead;
import app.net.frame.ResultCallback;
import app.net.frame.FrameDecoder;

import app.net2.LibraryAdapter;

import app.net.callback.ResultCallbackHolder;

import app.certificate.CertCheckCallback;
import app.certificate.GzipDecodingInput;

import app.common.callback.ForwardingHandler;

public final class GzipResponseHandler implements ResultCallback {

    /**
     * Holds the gzip FLG byte in kind 1 and a port in kind 0.
     */
    public int flags;
    public final int kind;
    /**
     * Kind 1 stores the SslEngineInput here; kind 0 stores a URL string, read by toString.
     */
    public Object callback;
    public boolean hasHeaderCrc;
    public Object decoder;
    /**
     * Kind 1 stores the FrameDecoder that supplies the next header bytes; kind 0 stores the full
     * URL string.
     */
    public Object taskQueue;

    public GzipResponseHandler() {
        this.kind = 0;
        this.hasHeaderCrc = false;
    }

    public GzipResponseHandler(GzipDecodingInput gzipDecodingInput, SslEngineInput sslEngineInput, FrameDecoder sslEngine) {
        this.kind = 1;
        this.decoder = gzipDecodingInput;
        this.callback = sslEngineInput;
        this.taskQueue = sslEngine;
    }
	
    @Override
    public void onResult(Object object) {
        byte[] header = (byte[]) object;
        ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
        short magic = GzipDecodingInput.peekShort(header);
        GzipDecodingInput input = (GzipDecodingInput) this.decoder;
        // -29921 is the gzip magic 0x8b1f read as a little-endian short
        if (magic != -29921) {
            // A wrong magic both fails the decoding input and reports the error to the stream
            // input, then stops reading.
            input.fail(new IOException(String.format(Locale.ENGLISH, "unknown format (magic number %x)", Short.valueOf(magic))));
            LibraryAdapter e = new LibraryAdapter(22);
            ((SslEngineInput) this.callback).reportError(e);
            return;
        }
        // Offset 3 of a gzip header is the FLG byte; bit 2 (FHCRC) means a two-byte header CRC
        // follows the optional fields.
        this.flags = header[3];
        this.hasHeaderCrc = (this.flags & 2) != 0;
        if (this.hasHeaderCrc) {
            // The header is fed into the CRC now so the checksum read later covers these bytes.
            // For example, FLG 0x0A sets FHCRC and FNAME, so this runs and continueReading takes
            // its name branch.
            input.crc.update(header, 0, header.length);
        }
        if ((this.flags & 4) != 0) {
            CertCheckCallback extraCallback = new CertCheckCallback(this, 0);
            ((FrameDecoder) this.taskQueue).expectBytes(2, extraCallback);
            return;
        }
        continueReading();
    }
	
    public void continueReading() {
    	SslEngineInput sslEngineInput = (SslEngineInput) this.callback;
    	FrameDecoder socketChannel = new FrameDecoder(sslEngineInput);
        ResultCallbackHolder callbackHolder = new ResultCallbackHolder(this);
        // Bit 8 is FNAME and bit 16 is FCOMMENT; each queues a one-byte read on a new decoder,
        // with this handler wrapped as its callback. If both bits are set, only the name branch
        // runs.
        if ((this.flags & 8) != 0) {
            LinkedList list = socketChannel.pending;
            PendingRead readTask = new PendingRead(1, 1);
            readTask.callback = callbackHolder;
            list.add(readTask);
        } else if ((this.flags & 16) != 0) {
            LinkedList list2 = socketChannel.pending;
            PendingRead readTask2 = new PendingRead(1, 1);
            readTask2.callback = callbackHolder;
            list2.add(readTask2);
        } else if (this.hasHeaderCrc) {
            ForwardingHandler crcHandler = new ForwardingHandler(this);
            ((FrameDecoder) this.taskQueue).expectBytes(2, crcHandler);
        } else {
            GzipDecodingInput input = (GzipDecodingInput) this.decoder;
            // Once no optional field remains, the header is finished and the input switches to
            // reading the compressed body.
            input.readingHeader = false;
            input.readBody(sslEngineInput);
        }
    }

    @Override
    public String toString() {
        // Only kind 0 prints the URL fields; kind 1 uses Object's default text.
        switch (this.kind) {
            case 0:
	        String urlString = (String) this.callback;
	        String fullUrl = (String) this.taskQueue;
        	int port = this.flags;
        	boolean specifiedPort = this.hasHeaderCrc;
	        return "url: " + urlString + ", fullUrl: " + fullUrl + ", port: " + port + ", specifiedPort: " + specifiedPort;
            default:
                return super.toString();
        }
    }
}
