/*
 * Single-method callback that receives a string message.
 */
package app.util;

public interface MessageCallback {
    void onMessage(String str);
}
