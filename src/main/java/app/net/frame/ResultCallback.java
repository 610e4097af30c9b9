package app.net.frame;

/**
 * Receives what a queued read produced, such as the bytes FrameDecoder.expectBytes asked for.
 */
public interface ResultCallback {
    void onResult(Object result);
}
