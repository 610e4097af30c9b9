/*
 * Callback that receives one message as a string.
 */
package app.net.frame;

public interface MessageListener {

    void onMessage(String message);
}
