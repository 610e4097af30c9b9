/*
 * Result-callback variant that receives the completed read as a plain object.
 */
package app.net.frame;

public interface ReadCallback extends ResultCallback {
    void onResult(Object result);
}
