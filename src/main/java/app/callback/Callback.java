/*
 * Delivers, for one package name, whether it is whitelisted.
 */
package app.callback;

public interface Callback {
    void onResult(String packageName, boolean isWhitelisted);
}
