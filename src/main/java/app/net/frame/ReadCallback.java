package app.net.frame;

public interface ReadCallback {
    /**
     * Receives the result of a completed read.
     */
    void onResult(Object result);
}
